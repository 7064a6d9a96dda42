/*
 * Sends HTTP GET requests for log URLs on one background thread and keeps the "NNB" cookie
 * returned by the LCS and nClicks endpoints. Each static send method builds an anonymous
 * SendRequestTask whose updateCookie decides where a returned cookie goes. It then queues the task
 * on the shared single-thread executor with positional parameters url, user agent, referer and
 * cookie. The task calls sendRequest, which issues the request and extracts the cookie through
 * getCookie, and it passes a non-null cookie to updateCookie. LCS and nClicks cookies are kept
 * apart, and each is sent with the next request of its own kind.
 */
package com.quatenix.office.nhn;

import com.quatenix.office.Logger;
import com.quatenix.office.osutils.AsyncTask2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class HttpRequestSender {
	private static final boolean IS_DEBUG = true;
	private static final char NAME_VALUE_SEPARATOR = '=';

	private static final String COOKIE_VALUE_DELIMITER = ";";
	private static final String SET_COOKIE = "Set-Cookie";
	private static final String BCOOKIE_KEY = "NNB";

	/**
	 * Single shared instance: the inner task class needs an enclosing instance, and the cookie
	 * fields and the executor live on it.
	 */
	private static HttpRequestSender instance = new HttpRequestSender();
	// Written on the sending thread, read on the thread that queues the next request.
	private volatile String lcsCookie = null;
	private volatile String nClicksCookie = null;

	/**
	 * One worker thread, so queued requests run one at a time in the order they were submitted.
	 */
	private Executor serialExecutor = Executors.newSingleThreadExecutor();

	/*
	 * TEST인 경우 log 출력함
	 */
	private static final void DEBUG(String msg) {
		if (IS_DEBUG)
			Logger.d("[HttpRequestSender]:" + msg);
	}

	static String getLCSBCookie() {
		return instance.lcsCookie;
	}

	/**
	 * Plain request with no headers; any cookie it returns is dropped.
	 */
	static void sendHTTPRequest(final String url) {
		NHNService.DEBUG("HttpRequestSender.sendHTTPRequest(" + url + ")");
		instance.new SendRequestTask() {
			@Override
			protected void updateCookie(String new_cookie) {
			}
		}.executeOnExecutor(instance.serialExecutor, new String[] { url, null,
				null, null });
	}

	/**
	 * The appinfo string goes in the User-Agent slot. The cookie is read when the task is queued,
	 * not when it runs, so a request queued while an earlier one is still pending carries the
	 * cookie known at queue time.
	 */
	static void sendLCSRequest(final String url, final String appinfo) {
		NHNService.DEBUG("HttpRequestSender.sendLCSRequest(" + url + ","
				+ appinfo + ")");
		instance.new SendRequestTask() {
			@Override
			protected void updateCookie(String new_cookie) {
				instance.lcsCookie = new_cookie;
			}
		}.executeOnExecutor(instance.serialExecutor, new String[] { url,
				appinfo, null, instance.lcsCookie });
	}

	static void sendNClicksRequest(final String url, final String userAgent,
			final String referer) {
		NHNService.DEBUG("HttpRequestSender.sendNClicksRequest(" + url + ","
				+ userAgent + "," + referer + ")");
		instance.new SendRequestTask() {
			@Override
			protected void updateCookie(String new_cookie) {
				instance.nClicksCookie = new_cookie;
			}
		}.executeOnExecutor(instance.serialExecutor, new String[] { url,
				userAgent, referer, instance.nClicksCookie });
	}

	/**
	 * Returns the extracted cookie only for an HTTP 200 reply that carries one; any other status,
	 * a malformed URL or an I/O failure yields null.
	 */
	private static String sendRequest(String host, String userAgent,
			String referer, String cookie) {
		HttpURLConnection con = null;
		String new_cookie = null;

		try {
			URL url = new URL(host);

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");

			if (userAgent != null)
				con.setRequestProperty("User-Agent", userAgent);

			if (referer != null)
				con.setRequestProperty("Referer", referer);

			if (cookie != null)
				con.setRequestProperty("Cookie", cookie);

			printCollections(host, con.getRequestProperties());

			int retCode = con.getResponseCode();
			DEBUG("retCode:" + retCode);

			if (retCode != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				new_cookie = null;
			} else {
				printCollections(host, con.getHeaderFields());
				new_cookie = getCookie(con);
				con.disconnect();
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
			// The connection is released when the server can't be reached or the reply breaks off.
			if (con != null)
				con.disconnect();
		}

		return new_cookie;
	}

	/**
	 * Example: the header "NNB=ABC; Path=/; HttpOnly" gives the map {NNB=ABC, Path=/}. "HttpOnly"
	 * has no '=', so indexOf returns -1, substring throws and the token is skipped. The result is
	 * "NNB=ABC", or null when there is no NNB pair or no Set-Cookie header. getHeaderField returns
	 * only the last Set-Cookie value when several are sent.
	 */
	private static String getCookie(HttpURLConnection con) {
		String cookieValue = con.getHeaderField(SET_COOKIE);
		String cookie = null;

		if (cookieValue != null) {
			Map<String, String> cookieMap = new HashMap<String, String>();
			StringTokenizer st = new StringTokenizer(cookieValue,
					COOKIE_VALUE_DELIMITER);
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				try {
					String key = token.substring(0, token
							.indexOf(NAME_VALUE_SEPARATOR));
					String value = token.substring(token
							.indexOf(NAME_VALUE_SEPARATOR) + 1, token.length());
					cookieMap.put(key, value);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

			if (cookieMap.containsKey(BCOOKIE_KEY)) {
				cookie = BCOOKIE_KEY + NAME_VALUE_SEPARATOR
						+ cookieMap.get(BCOOKIE_KEY);
			}
		}

		return cookie;
	}

	private static void printCollections(String url, Map<String, List<String>> headers) {
		if (!IS_DEBUG)
			return;

		Set<String> set = headers.keySet();
		Iterator<String> iter_key = set.iterator();
		StringBuffer sb = new StringBuffer();
		sb.append("-----------------------\n");
		sb.append(" URL:[" + url + "]\n");

		while (iter_key.hasNext()) {
			String key = iter_key.next();
			List<String> value = headers.get(key);
			sb.append("    [" + key + ":");

			Iterator<String> iter_value = value.iterator();

			while (iter_value.hasNext()) {
				String value_str = iter_value.next();
				sb.append(value_str + "\n");
			}

			// Removes the newline after the last value so the closing bracket stays on the same
			// line; with an empty value list it removes the ':' instead.
			sb.deleteCharAt(sb.length() - 1);
			sb.append("]\n");
		}
		sb.append("-----------------------\n");

		DEBUG(sb.toString());
	}

	private abstract class SendRequestTask extends
			AsyncTask2<String, String, String> {
		protected abstract void updateCookie(String new_cookie);

		@Override
		protected String doInBackground(String... params) {
			String host = null, userAgent = null;
			String referer = null, cookie = null;

			// Parameters are positional: a shorter array leaves the remaining fields null, and
			// entries past index 3 are ignored.
			for (int i = 0; i < params.length; i++) {
				switch (i) {
				case 0:
					host = params[i];
					break;
				case 1:
					userAgent = params[i];
					break;
				case 2:
					referer = params[i];
					break;
				case 3:
					cookie = params[i];
					break;
				default:
					break;
				}
			}

			if (host == null) {
				NHNService
						.DEBUG("SendRequestTask.doInBackground() return : host is null");
			} else {
				NHNService.DEBUG("SendRequestTask.doInBackground(" + host
						+ ") started...");

				String new_cookie = sendRequest(host, userAgent, referer,
						cookie);

				// A failed request or a reply without the cookie leaves the previously stored
				// cookie in place.
				if (new_cookie != null)
					updateCookie(new_cookie);

				NHNService.DEBUG("SendRequestTask.doInBackground(" + host
						+ ") end...");
			}

			// The task result is always null; callers get nothing back.
			return null;
		}

	}

}
