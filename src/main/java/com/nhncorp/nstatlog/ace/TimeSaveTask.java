package com.nhncorp.nstatlog.ace;

import android.app.Activity;

/**
 * Saves the client's last event time when it runs; posted when a screen goes to the background.
 */
public class TimeSaveTask implements Runnable {

	private final AceClient client;

	public TimeSaveTask(Activity activity, AceClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.saveLastEventTime();
	}
}
