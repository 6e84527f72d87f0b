/*
 * Adapts a list of Device objects to list rows, each showing the device name, its signal number
 * and a signal-level icon. The constructor and notifymDataSetChanged keep a shallow clone of the
 * caller's list, so adding or removing items in the caller's list does not change the rows until
 * the list is passed in again. getView inflates the row layout only when no recycled view is
 * given, and caches the row's child views in a Holder kept in the view's tag.
 */
package com.selmemex.smart_movement.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.Device;
import com.selmemex.smart_movement.helper.RssiHelper;
import com.yundong.trasense.R;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {

	private ArrayList<Device> lists;
	private Context context;

	/**
	 * A null list gives an empty adapter with zero rows instead of failing later in getCount.
	 */
	public DeviceAdapter(ArrayList<Device> lists, Context context) {
		if (lists != null) {
			this.lists = (ArrayList<Device>) lists.clone();
		} else {
			this.lists = new ArrayList<Device>();
		}
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	/**
	 * A null argument is ignored: the old rows stay and no change notice is sent.
	 */
	public void notifymDataSetChanged(ArrayList<Device> lists) {
		if (lists != null) {
			this.lists = (ArrayList<Device>) lists.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a refresh that reorders the
		// list.
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// This new Holder is only used for a freshly inflated row; a recycled row replaces it with
		// the Holder from its tag.
		Holder holder = new Holder();

		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.view_ride_device_item_watch, null);
			holder.text_name = (TextView) view.findViewById(R.id.text_name);
			holder.text_signal = (TextView) view.findViewById(R.id.text_signal);
			holder.image_signal = (ImageView) view
					.findViewById(R.id.image_signal);
			holder.name_img = (ImageView) view.findViewById(R.id.name_img);
			holder.tv_id1 = (TextView) view.findViewById(R.id.tv_id1);
			holder.tv_id2 = (TextView) view.findViewById(R.id.tv_id2);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		Device entity = lists.get(position);
		holder.text_name.setText(entity.getName());
		// These four visibilities are set on every bind, so any row, new or recycled, always ends
		// with the name shown and the image and both id texts hidden.
		holder.text_name.setVisibility(View.VISIBLE);
		holder.name_img.setVisibility(View.GONE);
		holder.tv_id1.setVisibility(View.GONE);
		holder.tv_id2.setVisibility(View.GONE);
		int rssi = entity.getRssi();
		holder.text_signal.setText(rssi + "");
		// Levels 1 to 5 map to the matching icon; any other value, such as 0 or a negative, falls
		// to the level-0 icon.
		int type = RssiHelper.getRssiLevel(rssi);
		if (type==5) {
			holder.image_signal.setImageResource(R.drawable.image_signal_5_watch);
		} else if (type==4) {
			holder.image_signal.setImageResource(R.drawable.image_signal_4_watch);
		} else if (type==3) {
			holder.image_signal.setImageResource(R.drawable.image_signal_3_watch);
		} else if (type==2) {
			holder.image_signal.setImageResource(R.drawable.image_signal_2_watch);
		} else if (type==1) {
			holder.image_signal.setImageResource(R.drawable.image_signal_1_watch);
		} else {
			holder.image_signal.setImageResource(R.drawable.image_signal_0_watch);
		}
		return view;
	}

	public class Holder {
		public TextView text_name;
		public TextView text_signal;
		public ImageView image_signal;
		public ImageView name_img;
		public TextView tv_id1;
		public TextView tv_id2;
	}
}
