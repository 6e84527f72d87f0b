/*
 * Background task that recomputes burn values for the hourly history records with
 * CalculateHelper.calculateAllBurn, then saves those records and the sleep records through
 * DatabaseProvider under the given profile ID, passing 0 for history and 1 for sleep. When it
 * finishes on the main thread it sends message 15 to the given Handler, or clears the history list
 * if there is no handler.
 */
package com.selmemex.smart_movement.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class SaveAsyncTask extends AsyncTask<Object, Object, Object> {
    Context context;

    private List<HistoryHour> historyHourList = new ArrayList<HistoryHour>();
    private List<HistoryHour> sleepHourList = new ArrayList<HistoryHour>();
    private int profileID = -1;
    private Handler myHandler = null;

    public SaveAsyncTask(Context context, List<HistoryHour> historyHourList, List<HistoryHour> sleepHourList, int profileID, Dialog dialog_sync, Handler handler) {
        super();
        this.historyHourList = historyHourList;
        this.sleepHourList = sleepHourList;
        this.context = context;
        this.profileID = profileID;
        this.myHandler = handler;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // The field is replaced by calculateAllBurn's result before saving, so the records saved
        // are the ones that method returns.
        historyHourList = CalculateHelper.calculateAllBurn(context, historyHourList);
        DatabaseProvider.saveHistoryHour(context, historyHourList, profileID, 0);
        DatabaseProvider.saveHistoryHour(context, sleepHourList, profileID, 1);

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {

        if (myHandler != null) {
            // 15 is the what-code the handler's owner must recognise as "save finished".
            myHandler.sendEmptyMessage(15);
        } else {
            // Clears whichever list calculateAllBurn returned, which is the caller's own list if
            // that method hands back its input.
            historyHourList.clear();
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }
}
