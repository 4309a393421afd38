/*
 * Keeps the one event currently chosen as app-wide state, set and read through the application
 * object.
 */
package com.meldavo;

import android.app.Application;

import com.meldavo.database.Event;

public class ConfGeniusApplication extends Application {
	private Event selectedEvent;

	public Event getSelectedEvent() {
		return selectedEvent;
	}

	public void setSelectedEvent(Event selectedEvent) {
		this.selectedEvent = selectedEvent;
	}
}
