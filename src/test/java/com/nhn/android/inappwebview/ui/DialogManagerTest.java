/*
 * Checks DialogManager's static dialog builders and the loading-indicator state that one
 * DialogManager instance keeps. Each builder's show() yields the AlertDialog that the assertions
 * inspect. A builder returns null instead of a dialog when the activity is null or finishing. The
 * progress indicator and the simple indicator replace each other, and isIndecatorLoading tracks
 * only the progress one.
 */
package com.nhn.android.inappwebview.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Error dialogs by the WebView error code, location consent, the telephony error and the
 * two loading indicators.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    @Test
    public void errorDialogTitleFollowsTheCodeGroupAndRetryReachesTheCaller() {
        final List<Integer> clicks = new ArrayList<>();
        // Records which button reached the listener, so the test can tell a retry from a cancel.
        DialogInterface.OnClickListener retry = (dialog, which) -> clicks.add(which);
        // A timeout falls in the network group: it gets the "Network error" title and a "Retry"
        // positive button.
        AlertDialog d = DialogManager.createNetworkErrorDialog(activity, retry, WebViewClient.ERROR_TIMEOUT, "", "http://a").show();
        assertEquals("Network error", title(d));
        assertEquals("Retry", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button closes the dialog without calling the retry listener.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertTrue(clicks.isEmpty());
        // The positive button hands BUTTON_POSITIVE to the caller's listener.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(AlertDialog.BUTTON_POSITIVE), clicks);

        // Each of these codes gets its own title (SSL handshake maps to "Authentication error",
        // unsupported scheme to "Address error", IO to "Server error", unknown to "Error"), and
        // each shows "OK" instead of "Retry".
        int[] codes = {WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, WebViewClient.ERROR_UNSUPPORTED_SCHEME,
                WebViewClient.ERROR_IO, WebViewClient.ERROR_UNKNOWN};
        String[] titles = {"Authentication error", "Address error", "Server error", "Error"};
        for (int i = 0; i < codes.length; i++) {
            d = DialogManager.createNetworkErrorDialog(activity, retry, codes[i], "", "http://a").show();
            assertEquals(titles[i], title(d));
            assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        }
    }

    @Test
    public void consentNamesTheAppTelephonyHasOkOnlyAndFinishingActivityGetsNone() {
        // The app name passed in is placed at the start of the consent message.
        AlertDialog d = DialogManager.createLocationAgreeDialog(activity, "Office").show();
        assertEquals("Location information", title(d));
        assertEquals("Office wants to use your current location. Do you agree?", shadowOf(d).getMessage().toString());
        assertEquals("Agree", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // A null activity gives a null builder rather than an exception.
        assertNull(DialogManager.createLocationAgreeDialog(null, "Office"));

        d = DialogManager.createTelephonyError(activity).show();
        assertEquals("Not supported", title(d));
        // Only the positive button is visible; AlertDialog hides a button that was never given
        // text, so the telephony error configures no negative button.
        assertEquals(View.VISIBLE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // finish() makes isFinishing true, and from then on the builders return null.
        activity.finish();
        assertNull(DialogManager.createNetworkErrorDialog(activity, null, WebViewClient.ERROR_IO, "", ""));
        assertNull(DialogManager.createNetworkErrorSimpleNotifyDialog(activity));
    }

    @Test
    public void progressAndSimpleIndicatorReplaceEachOther() {
        // The indicator state lives in this instance, not in statics.
        DialogManager dm = new DialogManager();
        dm.showIndicater(activity, 0, "Wait");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(dm.isIndecatorLoading());
        assertEquals("Wait", shadowOf((AlertDialog) progress).getMessage().toString());

        // Showing the simple indicator dismisses the progress one and clears the loading flag. A
        // second call returns the same dialog instead of stacking another.
        Dialog simple = dm.showSimpleIndicater(activity);
        assertFalse(progress.isShowing());
        assertTrue(simple.isShowing());
        assertFalse(dm.isIndecatorLoading());
        assertSame(simple, dm.showSimpleIndicater(activity));

        // Showing progress again dismisses the simple indicator.
        dm.showIndicater(activity, 0, "Again");
        assertFalse(simple.isShowing());
        assertTrue(dm.isIndecatorLoading());

        // Hiding dismisses the progress dialog shown last and clears the flag.
        dm.hideIndecator();
        assertFalse(dm.isIndecatorLoading());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
