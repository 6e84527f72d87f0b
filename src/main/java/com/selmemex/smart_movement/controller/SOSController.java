/*
 * Runs emergency-contact reads and writes for one profile off the calling thread. Each method
 * starts a new Thread, calls the matching DatabaseProvider method with the stored Context, and
 * passes the result to the caller's listener. Listeners therefore run on that worker thread, not
 * the caller's. Two calls started back to back have no guaranteed order between them.
 */
package com.selmemex.smart_movement.controller;

import android.content.Context;

import com.selmemex.smart_movement.bean.EmergencyContact;
import com.selmemex.smart_movement.database.DatabaseProvider;

import java.util.List;

public class SOSController {
    /**
     * Shared by every worker thread this class starts; it is used only as the argument to
     * DatabaseProvider.
     */
    private Context context;

    public SOSController(Context context) {
        this.context = context;
    }

    public interface OnQueryContact {
        void onQuery(List<EmergencyContact> emergencyContact);
    }

    /**
     * The list handed to onQuery is passed through unchanged from DatabaseProvider, so the
     * listener must handle a null or empty result itself.
     */
    public void QueryContact(final OnQueryContact queryContact, final int profileID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EmergencyContact> list = DatabaseProvider.queryContact(context, profileID);
                queryContact.onQuery(list);
            }
        }).start();
    }

    public interface OnDeleteContact {
        void onDelete(int r);
    }

    /**
     * The int is forwarded as-is, so its meaning follows DatabaseProvider.deleteContact.
     */
    public void deleteContact(final OnDeleteContact deleteContact, final int profileID, final EmergencyContact contact) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int r = DatabaseProvider.deleteContact(context, contact, profileID);
                deleteContact.onDelete(r);
            }
        }).start();

    }

    public interface OnUpdateContact {
        void onUpdate(int r);
    }

    /**
     * As with delete, the result of DatabaseProvider.updateContact reaches the listener unchanged.
     */
    public void updateContact(final OnUpdateContact updateContact, final int profileID, final EmergencyContact contact) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int r = DatabaseProvider.updateContact(context, profileID, contact);
                updateContact.onUpdate(r);
            }
        }).start();
    }

    public interface OnInsertContact {
        void onInsert(long r);
    }

    /**
     * The long returned by DatabaseProvider.saveContact is forwarded unchanged to onInsert.
     */
    public void insertContact(final OnInsertContact insertContact, final int profileID, final EmergencyContact contact) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long r = DatabaseProvider.saveContact(context, contact, profileID);
                insertContact.onInsert(r);
            }
        }).start();
    }
}
