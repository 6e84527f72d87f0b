/*
 * Holds three int states, one each for call, SMS and mail reminders. The values are stored as
 * given with no range check, and each is 0 until set.
 */
package com.selmemex.smart_movement.bean;

public class Remind {
	private int CallRemindState;
	private int SMSRemindState;
	private int MailRemindState;

	public int getCallRemindState() {
		return CallRemindState;
	}

	public void setCallRemindState(int callRemindState) {
		CallRemindState = callRemindState;
	}

	public int getSMSRemindState() {
		return SMSRemindState;
	}

	public void setSMSRemindState(int sMSRemindState) {
		SMSRemindState = sMSRemindState;
	}

	public int getMailRemindState() {
		return MailRemindState;
	}

	public void setMailRemindState(int mailRemindState) {
		MailRemindState = mailRemindState;
	}

}
