package com.selmemex.smart_movement.bean;

/**
 * An SOS contact: name and phone. rowID is the _id of its database row.
 */
public class EmergencyContact {
	private int rowID;
	private String contact;
	private String phone;

	public int getRowID() {
		return rowID;
	}

	public void setRowID(int rowID) {
		this.rowID = rowID;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
