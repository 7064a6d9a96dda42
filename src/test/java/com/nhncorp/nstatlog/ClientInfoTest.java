/*
 * Checks the device and app facts that ClientInfo reads from the application context, with the
 * screen fixed by the Config qualifiers. The resolution follows from those qualifiers: 360dp and
 * 640dp at xxhdpi (3×) give 1080 by 1920 pixels. The device id comes from
 * Settings.Secure.ANDROID_ID, so each test writes that setting before constructing ClientInfo.
 */
package com.nhncorp.nstatlog;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The device and app facts that the usage-logging client sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ClientInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void givesAppVersionOsDeviceAndResolution() {
        ClientInfo info = new ClientInfo(context);
        // The one-argument constructor takes the app name and version from the context.
        assertEquals("Office", info.getAppName());
        assertEquals("1.2.7", info.getAppVersion());
        assertEquals("Android OS " + Build.VERSION.RELEASE, info.getOsVersion());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.getDeviceModel());
        assertEquals("1080x1920", info.getResolution());
    }

    @Test
    public void deviceIdIsTheHashedAndroidIdAndNoneForKnownSharedIds() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The ANDROID_ID "abc" is reported in its 32-hex-digit hashed form, not as given.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new ClientInfo("app", context).getDeviceId());

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // This particular ANDROID_ID produces no device id at all.
        assertNull(new ClientInfo("app", context).getDeviceId());
    }
}
