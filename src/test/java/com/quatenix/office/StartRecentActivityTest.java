/*
 * Drives StartRecentActivity under Robolectric. put writes History entries through HistoryManager
 * before the screen starts; start builds the screen and, because history loads on AsyncTask's
 * thread, waits for the expected row count. next takes each started intent, and receiveResult
 * feeds activity results back to the screen. The adapter always ends with one row whose item is
 * null and which opens the new-document menu, so row counts include it. install registers fake
 * apps for tests that switch on checkActivities.
 */
package com.quatenix.office;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.office.nform.NFormViewerActivity;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's recent list, new-document menu, open buttons, search app and back. */
@RunWith(RobolectricTestRunner.class)
public class StartRecentActivityTest {
    /**
     * Kept so tests can drive the lifecycle and configuration changes after start.
     */
    private ActivityController<StartRecentActivity> controller;
    private StartRecentActivity activity;

    private void put(String uri, long time, Bundle info) {
        // dateTime is what the list sorts by, newest first; info is optional.
        History h = new History();
        h.setUri(uri);
        h.setDateTime(time);
        h.setAdditionalinfo(info);
        new HistoryManager(RuntimeEnvironment.getApplication()).updateHistory(h);
    }

    /** The history loads on AsyncTask's own thread: idle the main looper until its result shows (at most 10 s). */
    private static void waitFor(BooleanSupplier loaded) throws InterruptedException {
        // At most 1000 passes of 10 ms, about 10 s. Each pass idles the main looper so a finished
        // load reaches the views.
        for (int i = 0; i < 1000 && !loaded.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails here rather than letting the test go on with a half-loaded list.
        assertTrue(loaded.getAsBoolean());
    }

    private void start(int rows) throws InterruptedException {
        controller = Robolectric.buildActivity(StartRecentActivity.class).setup();
        activity = controller.get();
        // An empty history is recognised by the hidden header separator. Otherwise the count
        // includes the trailing null row, so one entry means rows == 2.
        waitFor(() -> rows == 0 ? activity.findViewById(R.id.header_seperator).getVisibility() == View.GONE
                : list().getAdapter().getCount() == rows);
    }

    private ListView list() {
        return activity.findViewById(R.id.recent_file_list);
    }

    private String uriAt(int position) {
        History h = (History) list().getAdapter().getItem(position);
        // Null for the trailing row.
        return h == null ? null : h.getUri();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The path must arrive as a file uri together with the flag the home screen sets.
     */
    private void assertOpens(String path, Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(path)), intent.getData());
        assertTrue(intent.getBooleanExtra("CALLEDFROMSYNAP", false));
    }

    @Test
    public void recentListKeepsFileAndDriveEntriesNewestFirst() throws Exception {
        // The http and nform entries are newer (5000 and 6000) but are not listed. The three file
        // and drive entries show by time 3000, 2000, 1000, plus the trailing row, for 4.
        put("file:///sdcard/old.docx", 1000, null);
        put("http://host.example/a.docx", 5000, null);
        put("ndrive:///folder/mid.xlsx", 2000, null);
        put("nform://nform?resourceKey=1", 6000, null);
        put("file:///sdcard/new.pptx", 3000, null);
        start(4);
        assertEquals("file:///sdcard/new.pptx", uriAt(0));
        assertEquals("ndrive:///folder/mid.xlsx", uriAt(1));
        assertEquals("file:///sdcard/old.docx", uriAt(2));
        assertNull(uriAt(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_seperator).getVisibility());

        // Tapping the trailing row opens the new-document dialog.
        shadowOf(list()).performItemClick(3);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertNotNull(menu.findViewById(R.id.start_new_document_word));
    }

    @Test
    public void recentListShowsTheHintWhenEmptyAndAtMostTwentyOnTheNextStart() throws Exception {
        start(0);
        // An empty history shows the hint.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_file_empty).getVisibility());

        // Times 1000 to 1024, so f24 is newest.
        for (int i = 0; i < 25; i++) {
            put("file:///sdcard/f" + i + ".docx", 1000 + i, null);
        }
        // The restart cycle reloads the list: 20 entries plus the trailing row make 21, f24 sits
        // at row 0, row 19 is f5 (24 − 19), and f0 to f4 are left out.
        controller.pause().stop().start().resume();
        waitFor(() -> list().getAdapter().getCount() == 21);
        assertEquals("file:///sdcard/f24.docx", uriAt(0));
        assertEquals("file:///sdcard/f5.docx", uriAt(19));
        assertEquals(View.GONE, activity.findViewById(R.id.recent_file_empty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_seperator).getVisibility());
    }

    @Test
    public void newDocumentMenuStartsEachKind() throws Exception {
        start(0);
        String[] kinds = {"word", "slide", "cell"};
        int[] ids = {R.id.start_new_document_word, R.id.start_new_document_slide, R.id.start_new_document_cell};
        for (int i = 0; i < 3; i++) {
            // The menu is reopened from the action bar each pass; every choice dismisses it and
            // starts MainActivity with that kind.
            activity.getSupportActionBar().getCustomView().findViewById(R.id.new_file_menu_button).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(ids[i]).performClick();
            assertFalse(menu.isShowing());
            Intent intent = next();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(kinds[i], intent.getStringExtra("newDoc"));
            assertTrue(intent.getBooleanExtra("CALLEDFROMSYNAP", false));
        }
        // The layout's own new-file button opens the same menu; the form choice starts
        // NFormViewerActivity on the form server's new-document address.
        activity.findViewById(R.id.new_file_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start_new_document_form).performClick();
        Intent form = next();
        assertEquals(NFormViewerActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(NFormViewerActivity.getFormServerName() + "/form/newDoc.cmd?nform_mobile_viewer=t",
                form.getDataString());

        activity.findViewById(R.id.new_file_button).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Closing the menu starts nothing.
        menu.findViewById(R.id.start_new_document_close_button).performClick();
        assertFalse(menu.isShowing());
        assertNull(next());
    }

    private int[] cellRules(Dialog menu) {
        // getRules is indexed by rule verb; each slot holds the anchor view id, or 0 when the rule
        // is unset.
        return ((RelativeLayout.LayoutParams) menu.findViewById(R.id.start_new_document_cell).getLayoutParams()).getRules();
    }

    @Test
    public void newDocumentMenuPutsCellBelowWordInPortraitAndRightOfSlideInLandscape() throws Exception {
        start(0);
        activity.findViewById(R.id.new_file_button).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // In portrait, cell sits below word and has no RIGHT_OF rule.
        assertEquals(R.id.start_new_document_word, cellRules(menu)[RelativeLayout.BELOW]);
        assertEquals(0, cellRules(menu)[RelativeLayout.RIGHT_OF]);

        // "+land" adds landscape to the current qualifiers; configurationChange then hands the new
        // configuration to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // The menu stays open, and its cell button is re-anchored to the right of slide with no
        // BELOW rule.
        assertTrue(menu.isShowing());
        assertEquals(0, cellRules(menu)[RelativeLayout.BELOW]);
        assertEquals(R.id.start_new_document_slide, cellRules(menu)[RelativeLayout.RIGHT_OF]);
    }

    @Test
    public void fileRowOpensTheFileAsNamed() throws Exception {
        // '#' and '%' are special in uris, so these names check that a row opens exactly the path
        // that was recorded.
        List<String> names = Arrays.asList("Invoice #12.docx", "100% done.xlsx");
        for (String name : names) {
            Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("filepath", "/sdcard/" + name)).setup();
        }
        // Two files plus the trailing row. Their order is not checked, so the shown names are
        // compared as a set.
        start(3);
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            View row = list().getAdapter().getView(i, null, list());
            String name = ((TextView) row.findViewById(R.id.history_item_name)).getText().toString();
            shown.add(name);
            shadowOf(list()).performItemClick(i);
            // The opened path is built from the shown name, so the name shown must be the plain
            // file name.
            assertOpens("/sdcard/" + name, next());
        }
        assertEquals(new HashSet<String>(names), shown);
    }

    @Test
    public void fileManagerPickOfFileOrContentOpensAFile() throws Exception {
        start(0);
        activity.findViewById(R.id.select_file_from_filemanager).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker asks ACTION_GET_CONTENT for any type.
        assertEquals("*/*", pick.getType());
        // A file: result is opened at its own path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.xlsx")));
        assertOpens("/sdcard/a.xlsx", next());

        Uri content = Uri.parse("content://docs.example/item/b.docx");
        // A content: result has no path, so the screen copies the registered stream into a local
        // file named after the uri's last segment and opens that copy.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("bytes".getBytes()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        Intent open = next();
        File copy = new File(open.getData().getPath());
        assertOpens(copy.getPath(), open);
        assertEquals("b.docx", copy.getName());
        assertEquals("bytes", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void driveButtonAsksTheDriveAppAndOpensItsFile() throws Exception {
        start(0);
        activity.findViewById(R.id.select_file_from_ndrive).performClick();
        Intent drive = next();
        // The drive button asks for officeopen with version=10; a returned filepath is opened.
        assertEquals("ndrive://officeopen?version=10", drive.getDataString());
        shadowOf(activity).receiveResult(drive, Activity.RESULT_OK, new Intent().putExtra("filepath", "/sdcard/c.pptx"));
        assertOpens("/sdcard/c.pptx", next());
        // An answer without a file hands the document screen no file (it then closes).
        shadowOf(activity).receiveResult(drive, Activity.RESULT_OK, new Intent());
        // An answer without a file still starts MainActivity, but with no data.
        assertNull(next().getData());
    }

    private void install(String pkg, String action, String category, String scheme) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // Launcher filters carry no data scheme, so the scheme is optional.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void missingPickerGivesTheToastAndMissingDriveAppItsStorePage() throws Exception {
        start(0);
        // only apps that are there take an intent
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.select_file_from_filemanager).performClick();
        // No picker is installed, so nothing is started and only the toast appears.
        assertNull(next());
        assertEquals("no file manager ...", ShadowToast.getTextOfLatestToast());

        // With only the store installed, the drive button opens the drive app's store page.
        install("com.store.example", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        activity.findViewById(R.id.select_file_from_ndrive).performClick();
        assertEquals("market://details?id=com.nhn.android.ndrive", next().getDataString());
        // Once the drive app is installed, the button asks it directly.
        install("com.nhn.android.ndrive", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "ndrive");
        activity.findViewById(R.id.select_file_from_ndrive).performClick();
        assertEquals("ndrive://officeopen?version=10", next().getDataString());
    }

    /** A recent drive entry of /docs/d.docx, tapped on a fresh home screen: what it asks the drive app. */
    private Intent tapDriveRow(Bundle info) throws InterruptedException {
        // The href is added to the caller's bundle, so the caller can reuse the same bundle later.
        info.putString("href", "/docs/d.docx");
        put("ndrive:///docs/d.docx", 1000, info);
        // One entry plus the trailing row; row 0 is the drive entry.
        start(2);
        shadowOf(list()).performItemClick(0);
        return next();
    }

    @Test
    public void driveRowAsksTheDriveAppOpensItsFileOrIsDroppedWhenNotFound() throws Exception {
        Intent ask = tapDriveRow(new Bundle());
        // The tapped uri is saved in shared preferences before the drive app is asked.
        assertEquals("ndrive:///docs/d.docx",
                activity.getSharedPreferences("ndrivepath", Context.MODE_PRIVATE).getString("ndrivepath", null));
        // A drive row asks for officebookmark, passing the entry's href in the additionalinfo
        // bundle.
        assertEquals("ndrive://officebookmark?version=10", ask.getDataString());
        assertEquals("/docs/d.docx", ask.getBundleExtra("additionalinfo").getString("href"));

        // A returned filepath is opened like any file.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("filepath", "/sdcard/d.docx"));
        assertOpens("/sdcard/d.docx", next());

        // A newer file entry is written first, so the reload that follows must show it.
        put("file:///sdcard/e.docx", 2000, null);
        // This result code removes the tapped drive entry from history and reloads the list:
        // e.docx comes first and the count is 2, that entry plus the trailing row.
        shadowOf(activity).receiveResult(ask, 10001, new Intent());
        waitFor(() -> "file:///sdcard/e.docx".equals(uriAt(0)));
        assertEquals(2, list().getAdapter().getCount());
        assertNull(new HistoryManager(activity).getHistory("ndrive:///docs/d.docx"));
    }

    @Test
    public void driveAnswerWithoutAFileLeavesHomeAndRecordsNothing() throws Exception {
        Bundle info = new Bundle();
        Intent ask = tapDriveRow(info);
        // An answer with only the info bundle starts MainActivity, which finishes at once, while
        // the home screen stays open.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("additionalinfo", info));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        assertTrue(main.isFinishing());
        assertFalse(activity.isFinishing());
        // The drive entry keeps its original time 1000, so nothing was recorded again.
        assertEquals(1000, new HistoryManager(activity).getHistory("ndrive:///docs/d.docx").getDateTime());
    }

    @Test
    public void searchButtonStartsTheSearchAppOrItsStorePage() throws Exception {
        start(0);
        // Without the search app, the button opens its store page.
        View search = activity.getSupportActionBar().getCustomView().findViewById(R.id.start_naver);
        search.performClick();
        assertEquals("market://details?id=com.nhn.android.search", next().getDataString());
        // Once a launcher activity is installed for that package, the button starts it.
        install("com.nhn.android.search", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        search.performClick();
        assertEquals("com.nhn.android.search", next().getComponent().getPackageName());
    }

    @Test
    public void backOnceShowsTheToastAndTwiceLeaves() throws Exception {
        start(0);
        activity.onBackPressed();
        // The first back only shows the toast and leaves the screen open.
        assertEquals(activity.getString(R.string.start_backbutton_press), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second back finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
