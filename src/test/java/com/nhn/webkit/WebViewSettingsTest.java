/*
 * Checks the static engine switch in WebEngine and the user-agent key strings that WebViewSettings
 * builds from the context's package information. The engine choice is static and is read by
 * SystemInfo as well, so the test restores the default in a finally block to keep later tests
 * independent. Keys have the form prefix(kind; label; version code; version name), and the "higgs"
 * kind adds a fifth field. When the package cannot be looked up, both key methods give an empty
 * string.
 */
package com.nhn.webkit;

import android.content.Context;
import android.content.ContextWrapper;

import com.nhn.android.system.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The web engine's type code and the user-agent keys for the app's version name.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void engineTypeCodeAndInAppKey() {
        // The default engine has type code 0, and SystemInfo reports false for it.
        assertEquals(0, WebEngine.getEngineType());
        assertFalse(SystemInfo.isNaverWebView());
        WebEngine.setEngine(WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW);
        try {
            assertEquals(1, WebEngine.getEngineType());
            // Switching the engine changes SystemInfo's answer too, so both read the same static
            // state.
            assertTrue(SystemInfo.isNaverWebView());
        } finally {
            // Restored even if an assertion fails, so later tests start from code 0.
            WebEngine.setEngine(WebEngine.WEBVIEW_TYPE.ANDROID_WEBVIEW);
        }

        // setNaverUserAgentKey fills in "search" as the second field. With false,
        // getNaverUserAgentKey ignores the "9" and uses the inapp form.
        assertEquals("NAVER(inapp; search; 410; 1.2.7)", WebViewSettings.setNaverUserAgentKey(context));
        assertEquals("NAVER(inapp; office; 410; 1.2.7)",
                WebViewSettings.getNaverUserAgentKey(context, "office", false, "9"));
    }

    @Test
    public void higgsKeyCarriesItsVersionAndUnknownPackageGivesEmpty() {
        // With true, the kind becomes higgs and the version is appended as a fifth field. A null
        // version leaves that field empty but keeps the "; " before it.
        assertEquals("NAVER(higgs; office; 410; 1.2.7; 9)",
                WebViewSettings.getNaverUserAgentKey(context, "office", true, "9"));
        assertEquals("NAVER(higgs; office; 410; 1.2.7; )",
                WebViewSettings.getNaverUserAgentKey(context, "office", true, null));

        // The wrapper reports a package that is not installed, so the package lookup fails.
        Context unknown = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        };
        // Both methods return "" instead of throwing.
        assertEquals("", WebViewSettings.setNaverUserAgentKey(unknown));
        assertEquals("", WebViewSettings.getNaverUserAgentKey(unknown, "office", true, "9"));
    }
}
