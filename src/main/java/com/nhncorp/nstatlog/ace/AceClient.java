package com.nhncorp.nstatlog.ace;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nhncorp.nstatlog.ClientInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends usage records (site views, events, timings) with the app id and the device's ClientInfo to
 * its base URL, one GET each, on its own background thread. A record the server can't take is
 * dropped. The time of the last record is kept on the device by saveLastEventTime.
 */
public class AceClient {

	private static final String TAG = "AceClient";
	private static final String PREFS_NAME = "nstatlog_ace";
	private static final String KEY_LAST_EVENT_TIME = "lastEventTime";
	private static final int TIMEOUT_MS = 10000;

	private final Context context;
	private final String appId;
	private final String baseUrl;
	private final ClientInfo clientInfo;
	private final ExecutorService sender;
	private volatile long lastEventTime;

	public AceClient(Context context, String appId, String baseUrl, ClientInfo clientInfo) {
		this.context = context;
		this.appId = appId;
		this.baseUrl = baseUrl;
		this.clientInfo = clientInfo;
		this.lastEventTime = getPreferences().getLong(KEY_LAST_EVENT_TIME, 0);
		this.sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, TAG);
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * A view of the named site (a screen or a kind of document).
	 */
	public void site(String site) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "site");
		params.put("site", site);
		send(params);
	}

	/**
	 * A user action: screen, category, action and an optional label (null for none).
	 */
	public void event(String screen, String category, String action, String label) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "event");
		params.put("sc", screen);
		params.put("ca", category);
		params.put("ac", action);
		params.put("lb", label);
		send(params);
	}

	/**
	 * A measured duration in milliseconds.
	 */
	public void timing(String screen, String category, String action, long time) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "timing");
		params.put("sc", screen);
		params.put("ca", category);
		params.put("ac", action);
		params.put("tm", String.valueOf(time));
		send(params);
	}

	/**
	 * Stores the time of the last record in the app's preferences.
	 */
	public void saveLastEventTime() {
		getPreferences().edit().putLong(KEY_LAST_EVENT_TIME, lastEventTime).apply();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void send(Map<String, String> record) {
		lastEventTime = System.currentTimeMillis();

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("app", appId);
		params.putAll(record);
		params.put("ts", String.valueOf(lastEventTime));
		params.put("did", clientInfo.getDeviceId());
		params.put("av", clientInfo.getAppVersion());
		params.put("os", clientInfo.getOsVersion());
		params.put("model", clientInfo.getDeviceModel());
		params.put("res", clientInfo.getResolution());

		final String url;
		try {
			url = baseUrl + "?" + encode(params);
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e);
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				get(url);
			}
		});
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() == null) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	private static void get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.w(TAG, "record dropped, server answered " + code);
			}
		} catch (IOException e) {
			Log.w(TAG, "record dropped: " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
