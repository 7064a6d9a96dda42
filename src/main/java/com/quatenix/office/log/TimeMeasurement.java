/*
 * Lazily created singleton that stores start timestamps by string key. setStartTime records the
 * current time, and getDuration returns the elapsed milliseconds and removes the key, or returns
 * -1 when no start exists. getTimeMeasurementKey hands out increasing ints that callers append to
 * keys so overlapping measurements stay apart. All public methods synchronize on the instance.
 */
package com.quatenix.office.log;

import com.quatenix.office.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeMeasurement {

	private static volatile TimeMeasurement instance = null;

	private Map<String, Long> startTime = null;
	/**
	 * Static counter starting at 0, so the first key handed out is 1.
	 */
	private static AtomicInteger timeMeasurementKey = new AtomicInteger(0);

	private TimeMeasurement() {
		super();

		startTime = new HashMap<String, Long>();
	}

	public synchronized static TimeMeasurement getInstance() {
		if (instance == null)
			instance = new TimeMeasurement();

		return instance;
	}

	public synchronized int getTimeMeasurementKey() {
		return timeMeasurementKey.incrementAndGet();
	}

	public synchronized void setStartTime(String key) {
		// Overwrites any earlier start stored under the same key.
		startTime.put(key, System.currentTimeMillis());
		Logger.d("logging called : startTime : %d", startTime.get(key));
	}

	public synchronized long getDuration(String key) {
		long duration = -1;

		if (!startTime.containsKey(key))
			duration = -1;
		else {
			Long endTime = System.currentTimeMillis();
			duration = endTime - startTime.get(key);

			Logger.d("logging called : startTime : %d, endTime : %d, duration : %d", startTime.get(key), endTime, duration);

			// Removing the key makes a second getDuration return -1, so there is one timing per
			// start.
			clearStartTime(key);
		}

		return duration;
	}

	public synchronized boolean containsKey(String key) {
		return startTime.containsKey(key);
	}

	private void clearStartTime(String key) {
		startTime.remove(key);
	}

}
