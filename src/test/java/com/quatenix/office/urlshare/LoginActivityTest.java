/*
 * Drives the login screen through its WebView: it reads the URL the page loaded, hands navigations
 * straight to the WebViewClient, and sets a cookie in CookieManager to stand for signing in. The
 * second test passes the login screen's cancel back to the share screen, as the system would pass
 * a result.
 */
package com.quatenix.office.urlshare;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatenix.office.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen answers OK at once when signed in, else after signing in on its page;
 * back without signing in cancels, and the share screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void signOut() {
        // Each test starts with no cookies; a cookie left over would make the login screen answer
        // OK during setup.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void answersOkAtOnceWhenSignedInElseAfterSigningInOnItsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView page = login.findViewById(R.id.login_webview);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        assertTrue(pageUrl.startsWith("https://"));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A step of the page while no cookie is set must leave the screen open with its result
        // still canceled.
        client.shouldOverrideUrlLoading(page, pageUrl + "&step=captcha");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(login.isFinishing());

        // A cookie set for the page URL is what counts as being signed in.
        CookieManager.getInstance().setCookie(pageUrl, "SES=1");
        client.shouldOverrideUrlLoading(page, pageUrl + "&step=done");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        // The cookie is still set, so a new login screen finishes with OK during setup, before any
        // page step.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void backWithoutSigningInCancelsAndTheShareScreenCloses() {
        UrlShareActivity share = Robolectric.buildActivity(UrlShareActivity.class, ShareLinkRule.shareIntent()).setup().get();
        // The share screen asks for a login first; the intent of that request is reused to build
        // the login screen.
        Intent ask = shadowOf(share).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Handing the canceled result back to the share screen must make it finish too.
        shadowOf(share).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(share.isFinishing());
    }
}
