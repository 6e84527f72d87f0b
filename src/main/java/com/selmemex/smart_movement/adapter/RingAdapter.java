package com.selmemex.smart_movement.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.Music;
import com.selmemex.smart_movement.bean.MyApp;

import java.util.ArrayList;

/**
 * Ring list of the heart alarm: one row per ringtone showing its title. Rows are plain TextViews
 * built here.
 */
public class RingAdapter extends BaseAdapter {

	private ArrayList<Music> lists;
	private Context context;

	public RingAdapter(ArrayList<Music> lists, Context context) {
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text_title;
		if (convertView == null) {
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					context.getResources().getDisplayMetrics());
			text_title = new TextView(context);
			text_title.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			text_title.setPadding(padding, padding, padding, padding);
			text_title.setGravity(Gravity.CENTER_VERTICAL);
			text_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			text_title.setSingleLine(true);
			text_title.setTypeface(MyApp.getIntance().face);
		} else {
			text_title = (TextView) convertView;
		}
		text_title.setText(lists.get(position).getTitle());
		return text_title;
	}
}
