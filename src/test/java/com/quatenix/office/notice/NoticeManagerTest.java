/*
 * Posts a notice under the build's notice code, then builds the home screen through setup and
 * checks the popup it shows: the title resource, and the title and body joined with a blank line
 * between them. A pause and resume must not show the notice again, and with no notice posted
 * nothing is shown at all.
 */
package com.quatenix.office.notice;

import android.app.AlertDialog;
import android.widget.TextView;

import com.quatenix.office.BuildConfig;
import com.quatenix.office.R;
import com.quatenix.office.StartRecentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new notice is shown in a popup when the home screen resumes, once. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {
    @Test
    public void newNoticeIsShownOnceWhenTheHomeScreenResumes() {
        // Posted before the screen is built, so the check that runs during setup already finds it.
        NoticeServer.post(BuildConfig.NOTICE_APPCODE, "Update", "New features");
        ActivityController<StartRecentActivity> home = Robolectric.buildActivity(StartRecentActivity.class).setup();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals(home.get().getString(R.string.app_notice_title), shadowOf(popup).getTitle().toString());
        assertEquals("Update\n\nNew features", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());

        // A second resume after a pause must leave the count of shown dialogs at the single notice
        // popup.
        home.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noNoticeShowsNothing() {
        // Nothing was posted, so even a pause and resume leave the list of shown dialogs empty.
        Robolectric.buildActivity(StartRecentActivity.class).setup().pause().resume();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
