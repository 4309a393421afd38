package com.meldavo.database;

public class Event {
	/** The uuids of the event's booths, separated by spaces. */
	private String booths = "";

	public String getBooths() {
		return booths;
	}

	public void setBooths(String booths) {
		this.booths = booths;
	}
}
