package com.quatenix.office.urlshare;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.quatenix.office.R;
import com.quatenix.office.urlshare.stub.ShareLinkServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the share-link stand-in on a temp folder with the app pointed at it, signing in
 * as the login page does, and a bounded wait for answers from the network's threads.
 */
class ShareLinkRule extends ExternalResource {
    final TemporaryFolder folder = new TemporaryFolder();
    final ShareLinkServer server = new ShareLinkServer();
    String base;

    @Override
    protected void before() throws Throwable {
        // Retrofit then hands its callbacks to the main looper, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        folder.create();
        base = "http://127.0.0.1:" + server.start(0, folder.getRoot()) + "/";
        System.setProperty("urlshare.server", base);
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("urlshare.server");
        folder.delete();
    }

    /** The login page the app shows leaves this cookie, as signing in there does. */
    static void signIn(String cookie) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView page = login.findViewById(R.id.login_webview);
        CookieManager.getInstance().setCookie(shadowOf(page).getLastLoadedUrl(), cookie);
    }

    /** The share menu's intent for drive document 42 of user kim. */
    static Intent shareIntent() {
        Bundle info = new Bundle();
        info.putString("userid", "kim");
        info.putString("useridx", "7");
        info.putLong("resourceno", 42L);
        return new Intent(RuntimeEnvironment.getApplication(), UrlShareActivity.class)
                .putExtra("additionalinfo", info).putExtra("fileName", "plan.docx").putExtra("docType", 1);
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Waits for the popup with this message and returns it. */
    static AlertDialog awaitPopup(int messageId) throws Exception {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
