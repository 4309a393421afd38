package com.meldavo.database;

/** A person named inside a booth; only its text is kept. */
public class Person {
	private String temp;

	public Person(String temp) {
		this.temp = temp;
	}

	public String getTemp() {
		return temp;
	}
}
