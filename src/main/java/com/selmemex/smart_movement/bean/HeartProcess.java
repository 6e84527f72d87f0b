/*
 * Holds a date as a long and two strings, and implements Parcelable so instances can be passed in
 * a Parcel. writeToParcel and CREATOR must use the same order, a long and then the two strings, or
 * the fields are read back mixed up.
 */
package com.selmemex.smart_movement.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartProcess implements Parcelable {
	private long date;
	private String heartProcess;
	private String heartTime;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Returns the heartProcess field, although the accessor is named getHeart.
	 */
	public String getHeart() {
		return heartProcess;
	}

	public void setHeart(String heartprocess) {
		this.heartProcess = heartprocess;
	}

	public String getTime() {
		return heartTime;
	}

	public void setTime(String heartTime) {
		this.heartTime = heartTime;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no fields hold file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(date);
		dest.writeString(heartProcess);
		dest.writeString(heartTime);
	}

	public static final Parcelable.Creator<HeartProcess> CREATOR = new Creator<HeartProcess>() {

		@Override
		public HeartProcess createFromParcel(Parcel source) {
			HeartProcess heartProcess = new HeartProcess();
			// Reads come in the same order as writeToParcel writes them; changing one side alone
			// swaps the two strings or corrupts the date.
			heartProcess.date = source.readLong();
			heartProcess.heartProcess = source.readString();
			heartProcess.heartTime = source.readString();
			return heartProcess;
		}

		@Override
		public HeartProcess[] newArray(int size) {
			return new HeartProcess[size];
		}

	};
}
