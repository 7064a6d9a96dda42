/*
 * Opens MainActivity through Robolectric one or more times per test and then reads the recorded
 * history back through a fresh StartRecentActivity in homeList. History persists in app storage,
 * so later opens in the same test see earlier ones. The home screen loads history off the main
 * thread, so homeList polls, idling the main looper until rows appear or 10 s pass. Its final row
 * holds no history entry and is skipped.
 */
package com.quatenix.office;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.office.persist.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The document screen opens a new document or a given file, shows its name and kind and
 * records it, so that the home screen lists it, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newDocumentsAreTemplateCopiesNamedAndListed() throws Exception {
        // Each kind extra is paired with the extension of the file it creates; templates is
        // indexed in parallel.
        String[][] kinds = {{"word", "docx"}, {"slide", "pptx"}, {"cell", "xlsx"}};
        int[] templates = {R.raw.template_naver_docx, R.raw.template_pptx, R.raw.template_xlsx};
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < kinds.length; i++) {
            Intent intent = new Intent(app, MainActivity.class);
            intent.putExtra("newDoc", kinds[i][0]);
            // Set as the home screen sets it when starting a document.
            intent.putExtra("CALLEDFROMSYNAP", true);
            // A new document is named from the new_doc_title string plus the extension and copied
            // into template_files under the files directory.
            String name = app.getString(R.string.new_doc_title) + "." + kinds[i][1];
            File copy = new File(app.getFilesDir(), "template_files/" + name);

            assertEquals(name, shownName(open(intent)));
            try (InputStream template = app.getResources().openRawResource(templates[i])) {
                // The copy must be byte-for-byte the raw template.
                assertArrayEquals(template.readAllBytes(), Files.readAllBytes(copy.toPath()));
            }
            // Inserted at the front because the list is newest first: after the loop it reads
            // cell, slide, word.
            listed.add(0, Uri.fromFile(copy).toString());
        }
        assertEquals(listed, homeList());
    }

    @Test
    public void givenFileIsShownWithItsKindAndListedNewestFirst() throws Exception {
        File notes = new File(app.getFilesDir(), "notes.docx");
        File report = new File(app.getFilesDir(), "report.xlsx");
        open(new Intent(app, MainActivity.class).putExtra("filepath", notes.getPath()));
        MainActivity main = open(new Intent(app, MainActivity.class).setData(Uri.fromFile(report)));
        assertEquals("report.xlsx", shownName(main));
        assertEquals(app.getString(R.string.app_main_kind_cell),
                ((TextView) main.findViewById(R.id.main_document_kind)).getText().toString());
        assertEquals(Arrays.asList("file://" + report, "file://" + notes), homeList());

        // Opened again, a file moves to the top instead of being listed twice.
        open(new Intent(app, MainActivity.class).putExtra("filepath", notes.getPath()));
        assertEquals(Arrays.asList("file://" + notes, "file://" + report), homeList());
    }

    @Test
    public void driveDocumentIsListedByItsDrivePath() {
        // With an href in additionalinfo, the history uri is the drive scheme plus the href, not
        // the local cache path.
        Bundle info = new Bundle();
        info.putString("href", "/docs/plan.pptx");
        open(new Intent(app, MainActivity.class)
                .putExtra("filepath", new File(app.getCacheDir(), "plan.pptx").getPath())
                .putExtra("additionalinfo", info));
        assertEquals(Arrays.asList("ndrive:///docs/plan.pptx"), homeList());
    }

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String shownName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.main_document_name)).getText().toString();
    }

    /**
     * The uris of the home screen's rows, once its history has loaded (bounded wait).
     */
    private static List<String> homeList() {
        StartRecentActivity home = Robolectric.buildActivity(StartRecentActivity.class).setup().get();
        ListAdapter adapter = ((ListView) home.findViewById(R.id.recent_file_list)).getAdapter();
        // Bounded at 10 s; the loop ends as soon as any row appears.
        long end = System.currentTimeMillis() + 10000;
        while (adapter.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Gives the loading thread a turn between idles.
            Thread.yield();
        }
        List<String> uris = new ArrayList<String>();
        // Stops one short of getCount(): the last row carries no History. If nothing loaded in
        // time, an empty list comes back and the caller's equality check fails.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            uris.add(((History) adapter.getItem(i)).getUri());
        }
        return uris;
    }
}
