/*
 * Opens the download screen with a VIEW intent for the app's scheme and host download, whose url
 * query points at a file served from the share rule's temp folder. The download finishes on other
 * threads, so each check waits first. Success is judged by the started document screen, its
 * filepath extra and the saved bytes. Failure is judged by the popup, the return to the home
 * screen, the result code and the screen finishing.
 */
package com.quatenix.office.urlshare;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;
import com.quatenix.office.StartRecentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.quatenix.office.urlshare.ShareLinkRule.await;
import static com.quatenix.office.urlshare.ShareLinkRule.awaitPopup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download link of the app's scheme saves the file into Downloads under a free name and
 * opens it; a failed download and a link without a file end as failures.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {
    /**
     * The result code the screen sets when a download fails; the bare link with no file is
     * expected to set it too.
     */
    private static final int RESULT_DOWNLOAD_FAIL = 2;

    @Rule
    public final ShareLinkRule share = new ShareLinkRule();

    private DownloadFileActivity open(String query) {
        // The scheme is read from the app's own string resource, so the link matches whatever
        // scheme the build declares.
        Uri link = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_scheme) + "://download" + query);
        return Robolectric.buildActivity(DownloadFileActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    }

    private String fileOnServer(String path) {
        // The whole server URL is encoded so its slashes and percent signs stay inside one url
        // value; the path Q3%20plan.docx stays encoded within it.
        return "?url=" + Uri.encode(share.base + "files/" + path);
    }

    @Test
    public void savesTheFileUnderItsNameThenAFreeNameAndOpensIt() throws Exception {
        byte[] bytes = "quarterly plan".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(share.folder.getRoot(), "Q3 plan.docx").toPath(), bytes);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Two rounds of the same link: the first saves under the file's own name, and the second
        // finds that name taken and must use Q3 plan (1).docx.
        for (String saved : new String[] {"Q3 plan.docx", "Q3 plan (1).docx"}) {
            DownloadFileActivity activity = open(fileOnServer("Q3%20plan.docx"));
            // The download runs off the main thread, so the test polls until the screen has
            // started its next activity.
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent document = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), document.getComponent().getClassName());
            File file = new File(downloads, saved);
            // The extra must equal the canonical form of the saved file's path.
            assertEquals(file.getCanonicalPath(), document.getStringExtra("filepath"));
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void failedDownloadShowsFailureThenHomeAndALinkWithoutFileFails() throws Exception {
        DownloadFileActivity missing = open(fileOnServer("missing.docx"));
        // No file named missing.docx is in the served folder, so the download fails and the
        // failure popup appears; clicking OK moves on.
        awaitPopup(R.string.msg_failure).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so the start of the home screen and the finish have
        // happened before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(StartRecentActivity.class.getName(),
                shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RESULT_DOWNLOAD_FAIL, shadowOf(missing).getResultCode());
        assertTrue(missing.isFinishing());

        // An empty query carries no url parameter, so the screen fails during setup without any
        // wait.
        DownloadFileActivity bare = open("");
        assertEquals(RESULT_DOWNLOAD_FAIL, shadowOf(bare).getResultCode());
        assertTrue(bare.isFinishing());
    }
}
