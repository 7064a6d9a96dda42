package com.nhncorp.nstatlog;

import android.content.Context;

import com.nhncorp.nstatlog.ace.AceClient;

/**
 * Makes the stat log clients of one app: each carries the app id and the device's ClientInfo.
 */
public class StatLogClientFactory {

	private final Context context;
	private final String appId;

	public StatLogClientFactory(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	/**
	 * A client that sends its records to baseUrl.
	 */
	public AceClient createAceClient(String baseUrl) {
		return new AceClient(context, appId, baseUrl, new ClientInfo(context));
	}
}
