package com.selmemex.smart_movement.bean;

/**
 * A ringtone from the media store. url is the file path; it is what the heart alarm stores.
 */
public class Music {
	private int id;
	private String title;
	private String url;
	private String album;
	private String artist;
	private int duration;
	private long size;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
