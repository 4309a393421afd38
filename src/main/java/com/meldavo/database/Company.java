package com.meldavo.database;

/** A company named inside a booth; only its text is kept. */
public class Company {
	private String temp;

	public Company(String temp) {
		this.temp = temp;
	}

	public String getTemp() {
		return temp;
	}
}
