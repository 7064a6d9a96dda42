/*
 * Runs the share screen against the rule's local share-link server. signIn leaves a cookie, open
 * builds the screen and passes it the login screen's answer, and shownUrl waits until the server's
 * reply has filled the link field. A second screen for the same document is expected to show the
 * same link until that link is deleted. The send tests check the intent each button starts and,
 * with activity checking on, the toast or popup shown when no app can take it.
 */
package com.quatenix.office.urlshare;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.quatenix.office.NaverOfficeApplication;
import com.quatenix.office.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.quatenix.office.urlshare.ShareLinkRule.await;
import static com.quatenix.office.urlshare.ShareLinkRule.awaitPopup;
import static com.quatenix.office.urlshare.ShareLinkRule.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share link of a drive document is created, shown, copied, found again, removed and
 * sent; failures, a stale login and a server that is down.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlShareActivityTest {
    @Rule
    public final ShareLinkRule share = new ShareLinkRule();

    /** Opens the screen as the share menu does and hands it the login screen's answer. */
    private static UrlShareActivity open() {
        // The screen first starts the login screen for a result; that intent is taken here and
        // answered below.
        UrlShareActivity activity = Robolectric.buildActivity(UrlShareActivity.class, ShareLinkRule.shareIntent()).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
        // The login screen answers OK during setup only when signIn left a cookie; otherwise the
        // answer passed on is a cancel.
        shadowOf(activity).receiveResult(ask, shadowOf(login).getResultCode(), null);
        return activity;
    }

    private static String shownUrl(UrlShareActivity activity) throws Exception {
        // The link field stays empty until the server's reply reaches the main looper, so this
        // polls for text.
        await(() -> activity.findViewById(R.id.url) != null
                && ((TextView) activity.findViewById(R.id.url)).length() > 0);
        return ((TextView) activity.findViewById(R.id.url)).getText().toString();
    }

    private static void ok(AlertDialog popup) {
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void createsShowsAndCopiesTheLinkFindsItAgainAndDeletesIt() throws Exception {
        signIn("SES=1");
        UrlShareActivity first = open();
        String url = shownUrl(first);
        assertTrue(url.startsWith(share.base + "s/"));
        // The expected expiry is 30 days from now, written with the pattern yyyy. MM. dd. inside
        // the expiration message.
        String day = new SimpleDateFormat("yyyy. MM. dd.").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)));
        assertEquals(first.getString(R.string.msg_expiration, day),
                ((TextView) first.findViewById(R.id.expiration)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) first.getSystemService(Context.CLIPBOARD_SERVICE);
        // Showing the link also places it on the clipboard as the first item.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        UrlShareActivity again = open();
        assertEquals(url, shownUrl(again));
        again.findViewById(R.id.btn_delete_url).performClick();
        // Delete asks for confirmation first; OK removes the link on the server and closes the
        // screen.
        ok(awaitPopup(R.string.msg_delete_url));
        assertTrue(again.isFinishing());
        // The server held no link any more: a new one is made.
        assertNotEquals(url, shownUrl(open()));
    }

    @Test
    public void failurePopupsCloseTheScreenAndAStaleLoginAsksAgain() throws Exception {
        Intent noDriveInfo = ShareLinkRule.shareIntent();
        noDriveInfo.removeExtra("additionalinfo");
        // Without the drive info bundle the screen has nothing to ask the server for, so it shows
        // the failure popup.
        UrlShareActivity bare = Robolectric.buildActivity(UrlShareActivity.class, noDriveInfo).setup().get();
        ok(awaitPopup(R.string.msg_failure));
        assertTrue(bare.isFinishing());

        signIn("SES=old");
        // The server drops this session, so a request made with the old cookie is refused.
        share.server.endSession("SES=old");
        UrlShareActivity stale = open();
        // A refused session makes the screen start the login screen again and leaves the
        // controller marked as logged out.
        await(() -> shadowOf(stale).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(stale).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(((NaverOfficeApplication) stale.getApplication()).getUrlShareController().isLoggedIn());

        // With the server stopped the request cannot connect, which also ends in the failure popup
        // and the screen closing.
        share.server.stop();
        signIn("SES=2");
        UrlShareActivity down = open();
        ok(awaitPopup(R.string.msg_failure));
        assertTrue(down.isFinishing());
    }

    private static Intent send(UrlShareActivity activity, int buttonId) {
        // Idles for a second first, so that posted work such as the link reply has run before the
        // click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sendButtonsStartTheirAppsOrTellTheyAreMissing() throws Exception {
        signIn("SES=1");
        UrlShareActivity activity = open();
        // Every send carries the sender line filled with the share intent's user id, a newline and
        // then the link.
        String text = activity.getString(R.string.msg_sent_url, "kim") + "\n" + shownUrl(activity);

        // With a default SMS package set, the SMS button targets that package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.example.sms");
        Intent sms = send(activity, R.id.btn_sms);
        assertEquals("org.example.sms", sms.getPackage());
        Intent mail = send(activity, R.id.btn_mail);
        assertNotNull(mail.getPackage());
        Intent kakao = send(activity, R.id.btn_kakaotalk);
        assertEquals("com.kakao.talk", kakao.getPackage());
        Intent other = send(activity, R.id.btn_another_app);
        assertEquals(Intent.ACTION_CHOOSER, other.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so that inner intent is the one
        // checked.
        for (Intent sent : new Intent[] {sms, mail, kakao, other.getParcelableExtra(Intent.EXTRA_INTENT)}) {
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // These two buttons pass the text in a URI rather than as an extra: one as its last path
        // segment, the other as its text query parameter.
        Uri line = send(activity, R.id.btn_line).getData();
        assertEquals("line", line.getScheme());
        assertEquals(text, line.getLastPathSegment());
        Uri band = send(activity, R.id.btn_band).getData();
        assertEquals("bandapp", band.getScheme());
        assertEquals(text, band.getQueryParameter("text"));

        // None of the apps installed.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        // With activity checking on, Robolectric makes starting an intent that no activity
        // resolves throw, and the screen answers each such button with a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        int[] buttons = {R.id.btn_sms, R.id.btn_mail, R.id.btn_line, R.id.btn_band};
        for (int i = 0; i < buttons.length; i++) {
            send(activity, buttons[i]);
            // Each missing app adds exactly one toast, so after button i the count is i + 1.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.msg_app_not_installed), ShadowToast.getTextOfLatestToast());
        }
        // This messenger's button shows a popup instead of a toast; checking is turned off again
        // so that OK can start the store page.
        send(activity, R.id.btn_kakaotalk);
        shadowOf(activity.getApplication()).checkActivities(false);
        ok(awaitPopup(R.string.msg_kakaotalk_not_installed));
        // The store page's URI names the messenger's package in its id parameter.
        Uri store = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("play.google.com", store.getHost());
        assertEquals("com.kakao.talk", store.getQueryParameter("id"));
    }
}
