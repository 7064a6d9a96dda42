/*
 * Builds the document screen from an intent, opens its share menu with the share button and clicks
 * one menu button, then checks the dialog shown or the intent started. A document opened from a
 * file URI has a saved file to send. One made with the newDoc extra, or a menu given an empty
 * intent, gets the save warning instead. A document that carries drive info sends its href, file
 * name and a type code to the share screen.
 */
package com.quatenix.office.urlshare;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The document screen's share menu sends a link, mails the file or hands it to another
 * app; an unsaved document gets the save warning, a missing mail app a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlShareMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the URI is used; the test never creates this file.
     */
    private final Uri report = Uri.fromFile(new File(app.getFilesDir(), "report.xlsx"));

    @Test
    public void savedFileIsSentAsLinkInfoByMailOrToAnotherApp() {
        MainActivity main = open(new Intent(app, MainActivity.class).setData(report));

        Dialog menu = choose(main, R.id.btn_send_to_url);
        // Without drive info, the link button closes the menu and shows a message that names the
        // drive.
        assertFalse(menu.isShowing());
        assertTrue(shownMessage().contains(app.getString(R.string.ndrive)));

        choose(main, R.id.btn_send_to_mail);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Mail targets a fixed mail app package and carries the file URI as its stream.
        assertEquals("com.nhn.android.mail", mail.getPackage());
        assertEquals(report, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(main, R.id.btn_send_to_another_app);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Another app gets a generic binary type with the same file URI.
        assertEquals("application/octet-stream", send.getType());
        assertEquals(report, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unsavedDocumentGetsSaveWarningAndMissingMailAppToast() {
        MainActivity unsaved = open(new Intent(app, MainActivity.class).putExtra("newDoc", "word"));
        for (int button : new int[] {R.id.btn_send_to_mail, R.id.btn_send_to_another_app}) {
            // Resetting before each round makes shownMessage read the popup from this click rather
            // than one left from an earlier round.
            ShadowAlertDialog.reset();
            choose(unsaved, button);
            assertEquals(app.getString(R.string.warning_file_save), shownMessage());
            // The warning takes the place of the send: no activity was started.
            assertNull(shadowOf(unsaved).getNextStartedActivity());
        }

        // Without a file path there is no saved file to hand to another app.
        ShadowAlertDialog.reset();
        // The menu is shown directly with an empty intent, so no file path reaches it.
        UrlShareMenu.show(unsaved, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_to_another_app).performClick();
        assertEquals(app.getString(R.string.warning_file_save), shownMessage());

        // From here Robolectric makes unresolved intents throw, so the mail app counts as missing
        // and a toast is shown instead.
        shadowOf(app).checkActivities(true);
        MainActivity saved = open(new Intent(app, MainActivity.class).setData(report));
        choose(saved, R.id.btn_send_to_mail);
        assertEquals(app.getString(R.string.msg_app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driveDocumentLinkOpensUrlShareScreen() {
        Bundle info = new Bundle();
        info.putString("href", "/docs/plan.pptx");
        // The file path extra supplies the file name, and the drive info supplies the href.
        MainActivity main = open(new Intent(app, MainActivity.class)
                .putExtra("filepath", new File(app.getCacheDir(), "plan.pptx").getPath())
                .putExtra("additionalinfo", info));

        choose(main, R.id.btn_send_to_url);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UrlShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/docs/plan.pptx", next.getBundleExtra("additionalinfo").getString("href"));
        assertEquals("plan.pptx", next.getStringExtra("fileName"));
        // The pptx document is expected to arrive with docType 2.
        assertEquals(2, next.getIntExtra("docType", 0));
    }

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Opens the share menu from the document screen and clicks one of its buttons.
     */
    private static Dialog choose(MainActivity main, int button) {
        main.findViewById(R.id.main_share_button).performClick();
        // The menu is taken as the latest dialog right after the share button's click.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(button).performClick();
        return menu;
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
