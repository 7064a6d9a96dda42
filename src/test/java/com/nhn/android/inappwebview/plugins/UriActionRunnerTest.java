/*
 * Checks how UriActionRunner turns a URL into a started activity and how it classifies schemes.
 * launch asserts that launchByUri reported success and then takes the intent queued on the
 * Robolectric shadow application. handle registers a fake activity with an intent filter in the
 * shadow package manager, so that a resolving lookup can find it. In the fallback test, handle
 * must run before launch, because once checkActivities is on, an intent that nothing resolves
 * cannot be started.
 */
package com.nhn.android.inappwebview.plugins;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** URLs of other apps' schemes start the intent their scheme calls for. */
@RunWith(RobolectricTestRunner.class)
public class UriActionRunnerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * The URL is the assertion message, so a failure names the URL that failed; each call consumes
     * one queued intent.
     */
    private Intent launch(String url) {
        assertTrue(url, UriActionRunner.launchByUri(app, url));
        return shadowApp.getNextStartedActivity();
    }

    /** Lets the activity handle the action on the scheme; the others stay unhandled. */
    private void handle(String action, String scheme) {
        // The component is named after the scheme, so each scheme gets its own handler;
        // addActivityIfNotPresent lets a second call for the same scheme add only another filter.
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler." + scheme);
        IntentFilter filter = new IntentFilter(action);
        // Resolving an implicit activity intent needs CATEGORY_DEFAULT in the filter; adding
        // BROWSABLE as well lets the filter match whether or not the started intent carries that
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(handler);
        pm.addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void schemesStartTheirIntents() {
        // Each of these four comes back as ACTION_VIEW with its URL unchanged as the data.
        for (String url : new String[] {"tel:0123", "mailto:a@example.com", "geo:37.5,127.0", "market://details?id=com.example.app"}) {
            Intent view = launch(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // The sms query is split off: the data becomes "sms:123", the action is SENDTO, and the
        // percent-encoded "hi%20there" is decoded into the sms_body extra as "hi there". Joining
        // the three into one string lets a single assertion report all of them.
        Intent sms = launch("sms:123?body=hi%20there");
        assertEquals(Intent.ACTION_SENDTO + " sms:123 hi there", sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));

        Intent parsed = launch("intent://scan/#Intent;scheme=example;package=com.example.scan;end");
        assertEquals(Intent.ACTION_VIEW + " example://scan/ com.example.scan", parsed.getAction() + " " + parsed.getDataString() + " " + parsed.getPackage());
    }

    /** With only the store installed, an intent: URL opens its package's store page; unknown schemes fall back from view to send. */
    @Test
    public void missingAppsFallBack() {
        // With checkActivities(true), Robolectric refuses to start an intent that no registered
        // activity resolves, so fallbacks actually take effect.
        shadowApp.checkActivities(true);
        handle(Intent.ACTION_VIEW, "market");
        // Only the market handler exists, so the example-scheme intent cannot resolve and the
        // runner opens the store page built from package=com.example.scan.
        Intent store = launch("intent://scan/#Intent;scheme=example;package=com.example.scan;end");
        assertEquals("market://details?id=com.example.scan", store.getDataString());

        // With no handler for custom yet, launchByUri returns false instead of throwing.
        assertFalse(UriActionRunner.launchByUri(app, "custom:x"));
        handle(Intent.ACTION_SEND, "custom");
        // With only a SEND handler registered, the VIEW attempt fails and SEND is started.
        assertEquals(Intent.ACTION_SEND, launch("custom:x").getAction());
        handle(Intent.ACTION_VIEW, "custom");
        // Once a VIEW handler also exists, VIEW is chosen over SEND.
        assertEquals(Intent.ACTION_VIEW, launch("custom:x").getAction());
        // Each successful launch queued exactly one activity, so nothing is left over.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void schemeChecks() {
        // The scheme match is case-sensitive ("TEL" is rejected), a leading colon gives no scheme,
        // and http is not among the default schemes.
        assertTrue(UriActionRunner.isDefaultScheme("tel:0123"));
        assertFalse(UriActionRunner.isDefaultScheme("TEL:0123"));
        assertFalse(UriActionRunner.isDefaultScheme(":tel"));
        assertFalse(UriActionRunner.isDefaultScheme("http://example.com"));

        assertTrue(UriActionRunner.isLoadableUriByWebView("https://example.com/a"));
        assertFalse(UriActionRunner.isLoadableUriByWebView("custom:x"));

        // A default scheme such as tel is not counted as custom, and neither is https.
        assertTrue(UriActionRunner.isCustomScheme("custom://x"));
        assertFalse(UriActionRunner.isCustomScheme("https://example.com/a"));
        assertFalse(UriActionRunner.isCustomScheme("tel:0123"));
    }
}
