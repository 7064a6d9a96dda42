/*
 * Follows MainActivity, opened on a .pptx file, through its licence button to the LicenseActivity
 * built from the intent MainActivity started. The shown text must equal the notices file read from
 * the module's asset folder. Ace's client is then swapped for one that records each event, and
 * clicking the left action-bar button must report exactly one event matching a row of
 * INClicks.NCLICKS_TABLE and finish the screen.
 */
package com.quatenix.office;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.nhncorp.nstatlog.ClientInfo;
import com.nhncorp.nstatlog.ace.Ace;
import com.nhncorp.nstatlog.ace.AceClient;
import com.quatenix.office.nhn.INClicks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The document screen's licence action shows the bundled notices; the left button reports
 * its click for the document's kind and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {
    @Test
    public void showsNoticesAndLeftButtonReportsAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is never written; only its uri reaches MainActivity.
        Uri slides = Uri.fromFile(new File(app.getFilesDir(), "plan.pptx"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setData(slides)).setup().get();
        main.findViewById(R.id.main_license_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();

        // A relative path, so it resolves only when the test runs from the module directory.
        String notices = new String(Files.readAllBytes(Paths.get("src/main/assets/licenses_android.txt")),
                StandardCharsets.UTF_8);
        assertEquals(notices, ((TextView) license.findViewById(R.id.license_text)).getText().toString());

        final List<List<String>> events = new ArrayList<List<String>>();
        // The overridden event does not call super, so events are only collected and nothing is
        // sent.
        Ace.init(new AceClient(app, "test", "http://127.0.0.1:9/", new ClientInfo(app)) {
            @Override
            public void event(String screen, String category, String action, String label) {
                // The label is dropped; only screen, category and action are compared.
                events.add(Arrays.asList(screen, category, action));
            }
        });
        TextView left = (TextView) license.getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_popup_left);
        assertEquals(app.getString(R.string.btn_prev), left.getText().toString());
        left.performClick();
        // Columns 1 to 3 of this row are the expected screen, category and action, and the list
        // must hold exactly one such event.
        String[] slideBack = INClicks.NCLICKS_TABLE[578];
        assertEquals(Arrays.asList(Arrays.asList(slideBack[1], slideBack[2], slideBack[3])), events);
        // The same click also finishes the licence screen.
        assertTrue(license.isFinishing());
    }
}
