package com.selmemex.smart_movement.bean;

import java.util.Calendar;

/**
 * A firmware version split into its parts, as "yyyyMMdd.type.number[.version]".
 */
public class ImgVersion {
	private Calendar date;
	private String type;
	private String number;
	private String version;

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
