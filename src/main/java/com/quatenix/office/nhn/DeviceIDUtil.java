/*
 * Produces a per-device identifier as an MD5 hex digest of the telephony device ID, falling back
 * to the secure ANDROID_ID setting. The first non-null result is cached in a static field for the
 * rest of the process.
 */
package com.quatenix.office.nhn;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class DeviceIDUtil {
	private static String uniqueDeviceId = null;

	static String getUniqueDeviceId(Context context) {
		// A null result is not cached, so each later call tries generation again.
		if (uniqueDeviceId == null) {
			uniqueDeviceId = generateUniqueDeviceId(context);
		}

		return uniqueDeviceId;
	}

	private static String generateUniqueDeviceId(Context context) {
		NHNClickLog.DEBUG("DeviceIDUtil.generateUniqueDeviceId()");

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String id = tm.getDeviceId(); // require READ_PHONE_STATE permission

		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			// These two specific ANDROID_ID values are discarded, leaving id null so no identifier
			// is returned.
			if ("000000000000000".equals(id)) {
				id = null;
			} else if ("9774d56d682e549c".equals(id)) {
				id = null;
			}
		}

		if (id != null) {
			try {
				MessageDigest m = MessageDigest.getInstance("MD5");
				m.update(id.getBytes(), 0, id.length());
				// Signum 1 keeps the digest non-negative; toString(16) drops leading zeros, so the
				// hex text can be shorter than 32 characters.
				id = new BigInteger(1, m.digest()).toString(16);
			} catch (NoSuchAlgorithmException e) {
				// If MD5 is unavailable the raw, unhashed id is returned.
				e.printStackTrace();
			}
		}

		return id;
	}
}
