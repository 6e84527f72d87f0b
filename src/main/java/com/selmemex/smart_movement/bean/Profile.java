package com.selmemex.smart_movement.bean;

/**
 * One user profile row. Height and weight are stored in metric units, gender is 1 for male and 0
 * for female.
 */
public class Profile {
	private int ID;
	private String name;
	private String language;
	private int age;
	private int gender;
	private double height;
	private double weight;
	private int datetimeBegin;
	private int datetimeEnd;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getDatetimeBegin() {
		return datetimeBegin;
	}

	public void setDatetimeBegin(int datetimeBegin) {
		this.datetimeBegin = datetimeBegin;
	}

	public int getDatetimeEnd() {
		return datetimeEnd;
	}

	public void setDatetimeEnd(int datetimeEnd) {
		this.datetimeEnd = datetimeEnd;
	}
}
