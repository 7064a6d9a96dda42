/*
 * Drives the form viewer activity in Robolectric without a real page. go() hands URLs to the web
 * view's own client, as a form page would when loading pages or following links. Custom
 * nformviewer links such as editMode or summaryMode switch the action bar's mode and its buttons.
 * open() builds a fresh activity from an intent, and web() always returns the top-most web view.
 * Each test follows one flow: saving a new form to the home list, bar modes and commands, save-as,
 * back handling across popup windows, app links, file picking, drive intents and copying a
 * long-pressed link.
 */
package com.quatenix.office.nform;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.StartRecentActivity;
import com.quatenix.office.persist.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The form viewer, driven through its web view's own clients with the URLs a form page sends. */
@RunWith(RobolectricTestRunner.class)
public class NFormViewerActivityTest {
    /**
     * Form pages are expected under this https server. An http link to the same host is loaded
     * over https, with nform_mobile_viewer=t&lang=en appended.
     */
    private static final String SERVER = "https://site-a.example";
    private NFormViewerActivity activity;

    @Test
    public void newFormFromMenuIsSavedAndListedAtHome() throws Exception {
        StartRecentActivity home = Robolectric.buildActivity(StartRecentActivity.class).setup().get();
        home.findViewById(R.id.new_file_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start_new_document_form).performClick();
        // The intent that the home screen started is the one used to open the viewer.
        open(shadowOf(home).getNextStartedActivity());
        String page = SERVER + "/form/newDoc.cmd?nform_mobile_viewer=t&lang=en";
        assertEquals(page, shadowOf(web()).getLastLoadedUrl());

        go(page);
        go("nformviewer://editMode?name=Survey");
        assertEquals(NFormActionBarView.MODE_EDIT, bar().getMode());
        go("nformviewer://fileSaved?ndrivePath=/forms/a.nfrm&resourceno=5&name=Survey");

        ListView list = Robolectric.buildActivity(StartRecentActivity.class).setup().get().findViewById(R.id.recent_file_list);
        // The new entry can appear only after the save. The loop waits at most 100 times 100 ms,
        // about ten seconds, running pending main-looper tasks each time, until the list has an
        // item.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        History listed = (History) list.getAdapter().getItem(0);
        // The ndrivePath of the fileSaved link becomes an ndrive URI. Its resourceno is kept as a
        // long in the entry's additional info.
        assertEquals("ndrive:///forms/a.nfrm", listed.getUri());
        assertEquals(5L, listed.getAdditionalinfo().getLong("resourceno"));
    }

    @Test
    public void linksAndPagesSetTheBarMode() {
        open(new Intent());
        // An intent with no data loads the new-file page.
        assertEquals(NFormViewerActivity.NEW_FILE_PAGE, shadowOf(web()).getLastLoadedUrl());
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site-a.example/form/openDocMobile.cmd?ndrivePath=x")));
        assertEquals(SERVER + "/form/openDocMobile.cmd?ndrivePath=x&nform_mobile_viewer=t&lang=en", shadowOf(web()).getLastLoadedUrl());

        String edit = SERVER + "/form/editMobile.cmd", summary = SERVER + "/form/summaryMobile.cmd";
        go(edit);
        go("nformviewer://editMode?name=Survey");
        // Edit mode shows the result-view and overflow buttons, and the name parameter becomes the
        // bar title.
        assertEquals(asList(R.id.action_resultview, R.id.menu_overflow), shown());
        assertEquals("Survey", ((TextView) bar().findViewById(R.id.doc_title)).getText().toString());
        go(summary);
        go("nformviewer://summaryMode");
        assertEquals(asList(R.id.action_edit_item), shown());
        go("nformviewer://previewMode");
        // Preview mode shows no buttons at all.
        assertEquals(asList(), shown());
        go(edit);
        assertEquals(NFormActionBarView.MODE_EDIT, bar().getMode());
        // readOnly=true hides the edit buttons, and readOnly=false shows them again.
        go("nformviewer://editMode?readOnly=true");
        assertEquals(asList(), shown());
        go("nformviewer://editMode?readOnly=false");
        assertEquals(asList(R.id.action_resultview, R.id.menu_overflow), shown());
    }

    @Test
    public void barButtonsRunPageCommandsAndSaveAsClosesBack() {
        String summary = SERVER + "/form/summaryMobile.cmd", edit = SERVER + "/form/editMobile.cmd";
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(summary)));
        go(summary);
        go("nformviewer://summaryMode");
        bar().findViewById(R.id.action_edit_item).performClick();
        // Bar buttons do not navigate: each loads a javascript: URL that runs a command name in
        // the page.
        assertEquals("javascript:mainApp.oApp.exec(\"MENU_GO_EDIT_MOBILE\");", shadowOf(web()).getLastLoadedUrl());
        go(edit);
        go("nformviewer://editMode");
        bar().findViewById(R.id.action_resultview).performClick();
        assertEquals("javascript:mainApp.oApp.exec(\"MENU_SUMMARY_MOBILE\");", shadowOf(web()).getLastLoadedUrl());

        bar().findViewById(R.id.menu_overflow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = find(popup.getContentView(), ListView.class);
        // The first item of the overflow popup runs the save-as command.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertEquals("javascript:mainApp.oApp.exec(\"SAVEAS\");", shadowOf(web()).getLastLoadedUrl());

        // Reaching the save-as page swaps the normal bar for the save-as bar; close must then
        // return to the edit page.
        go(SERVER + NFormViewerActivity.SAVE_AS_URL_PATH);
        assertEquals(View.GONE, bar().findViewById(R.id.actionbar_nform_normal).getVisibility());
        assertEquals(View.VISIBLE, bar().findViewById(R.id.actionbar_nform_saveas).getVisibility());
        bar().findViewById(R.id.close).performClick();
        assertEquals(edit, web().getUrl());
    }

    @Test
    public void saveAsCloseFromALaterPageLandsBeforeSaveAsInEditMode() {
        String edit = SERVER + "/form/editMobile.cmd";
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(edit)));
        go(edit);
        go("nformviewer://editMode");
        go(SERVER + NFormViewerActivity.SAVE_AS_URL_PATH);
        // A page reached after save-as still counts: close must step back past the save-as page,
        // not just one page.
        go(SERVER + "/form/folderMobile.cmd");
        bar().findViewById(R.id.close).performClick();
        assertEquals(edit, web().getUrl());
        // Only when the edit page finishes loading must the bar return to edit mode.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), edit);
        assertEquals(NFormActionBarView.MODE_EDIT, bar().getMode());
    }

    @Test
    public void backGoesBackThenClosesWindowThenScreen() {
        String a = SERVER + "/form/a.cmd", b = SERVER + "/form/b.cmd";
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(a)));
        go(a);
        go(b);
        // With history in the web view, back steps to the previous page instead of leaving.
        activity.onBackPressed();
        assertEquals(a, web().getUrl());

        WebView first = web();
        // WebViewTransport is an inner class, so it needs an outer web view instance.
        WebView.WebViewTransport transport = first.new WebViewTransport();
        // onCreateWindow must return true and add a new web view on top. web() then returns it,
        // and the transport carries it back to the caller.
        assertTrue(shadowOf(first).getWebChromeClient().onCreateWindow(first, false, true,
                new Handler(Looper.getMainLooper()).obtainMessage(0, transport)));
        WebView second = web();
        assertSame(second, transport.getWebView());
        assertNotSame(first, second);
        activity.onBackPressed();
        // Back in a popup window with no history asks the page to close itself; only onCloseWindow
        // removes it, leaving the first view on top.
        assertEquals("javascript:window.close()", shadowOf(second).getLastLoadedUrl());
        shadowOf(second).getWebChromeClient().onCloseWindow(second);
        assertSame(first, web());
        assertFalse(activity.isFinishing());
        // The first view can no longer go back, so back now finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Robolectric's timeout only interrupts the test's thread: a web view asked to load then ends the test. */
    @Implements(WebView.class)
    public static class InterruptibleWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            if (Thread.currentThread().isInterrupted()) {
                throw new AssertionError("timed out, still loading " + url);
            }
            super.loadUrl(url);
        }
    }

    @Test(timeout = 20000)
    @Config(shadows = InterruptibleWebView.class)
    public void destroyWithASecondWindowOpenRemovesAllWebViews() {
        // setup() runs the activity's lifecycle up to resume before the second window is created.
        ActivityController<NFormViewerActivity> controller =
                Robolectric.buildActivity(NFormViewerActivity.class, new Intent()).setup();
        activity = controller.get();
        WebView first = web();
        shadowOf(first).getWebChromeClient().onCreateWindow(first, false, true,
                new Handler(Looper.getMainLooper()).obtainMessage(0, first.new WebViewTransport()));
        ViewGroup container = activity.findViewById(R.id.webview_container);
        assertEquals(2, container.getChildCount());
        // Destroying the activity must remove both web views from the container, not just the
        // first.
        controller.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void appLinksStartTheirAppOrStorePage() throws Exception {
        // With activity checks on, only intents that resolve to a registered activity are started.
        // Links for apps that are not installed must therefore turn into store links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("com.android.vending", "market");
        install("com.kakao.talk", "kakaolink");
        install("com.example.scan", "zxing");
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(SERVER + "/form/a.cmd")));

        go("kakaolink://send?msg=hi");
        // An installed app gets its link unchanged.
        assertEquals("kakaolink://send?msg=hi", started().getDataString());
        // None of these schemes has an installed app, so each link must open the store page for
        // the package paired with its scheme.
        String[][] links = {{"bandapp", "com.nhn.android.band"}, {"line", "jp.naver.line.android"},
                {"storylink", "com.kakao.story"}, {"myp", "net.daum.android.air"}};
        for (String[] link : links) {
            go(link[0] + "://open");
            assertEquals("market://details?id=" + link[1], started().getDataString());
        }
        go("market://details?id=net.daum.android.air");
        // This store link must start nothing.
        assertNull(started());

        // An intent: URL is parsed into an intent with the given scheme and package.
        go("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end");
        Intent parsed = started();
        assertEquals("zxing://scan/", parsed.getDataString());
        assertEquals("com.example.scan", parsed.getPackage());
        // A store link for another package is started as given.
        go("market://details?id=com.example.other");
        assertEquals("market://details?id=com.example.other", started().getDataString());
    }

    @Test
    public void fileChooserHandsBackPickedFileOrNull() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(SERVER + "/form/a.cmd")));
        final List<Uri[]> got = new ArrayList<Uri[]>();
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        // The file name holds a space and a '#', which must be escaped in a URI; the URI handed
        // back must still match exactly.
        File picked = new File(activity.getCacheDir(), "photo #1.png");

        // The chooser must be accepted and must ask for content of the page's accept type.
        assertTrue(chrome.onShowFileChooser(web(), got::add, new Params()));
        Intent ask = started();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("image/*", ask.getType());
        // The result goes through the activity's result handling to the callback.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Uri.fromFile(picked), got.get(0)[0]);

        chrome.onShowFileChooser(web(), got::add, new Params());
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        // A cancelled pick hands back null, not an empty array.
        assertNull(got.get(1));
    }

    @Test
    public void driveFormOpensOnlyForNfrmWithItsInfo() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle info = new Bundle();
        info.putString("href", "/forms/a.nfrm");
        info.putLong("resourceno", 5);
        // The intent is built from the additionalinfo bundle, and the href is URL-encoded into
        // ndrivePath.
        Intent intent = FormUtil.createFormOpenIntent(context, new Intent().putExtra("additionalinfo", info));
        String page = SERVER + "/form/openDocMobile.cmd?ndrivePath=%2Fforms%2Fa.nfrm";
        assertEquals(page, intent.getDataString());
        open(intent);
        assertEquals(page + "&nform_mobile_viewer=t&lang=en", shadowOf(web()).getLastLoadedUrl());

        Bundle shared = new Bundle();
        shared.putString("ownerid", "kim");
        shared.putLong("owneridx", 1);
        shared.putLong("owneridcnum", 2);
        shared.putString("subpath", "forms/b.nfrm");
        shared.putLong("shareno", 3);
        Intent src = new Intent().putExtra("additionalinfo", shared);
        // A shared file is opened by owner fields and share number, and its subpath gets a leading
        // slash before encoding.
        assertEquals(SERVER + "/form/openDocMobile.cmd?ownerid=kim&owneridx=1&owneridcnum=2&subpath=%2Fforms%2Fb.nfrm&shareno=3",
                FormUtil.createFormOpenIntent(context, src).getDataString());
        shared.remove("shareno");
        // Without shareno, or with a non-.nfrm href, or with no bundle, no intent is built.
        assertNull(FormUtil.createFormOpenIntent(context, src));
        info.putString("href", "/docs/c.docx");
        assertNull(FormUtil.createFormOpenIntent(context, new Intent().putExtra("additionalinfo", info)));
        assertNull(FormUtil.createFormOpenIntent(context, new Intent()));
    }

    @Test
    public void longPressOnHttpLinkCopiesIt() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(SERVER + "/form/a.cmd")));
        String link = SERVER + "/r/1";
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        // Opening the context menu directly stands in for the long press.
        activity.openContextMenu(web()); // what a long press opens (Robolectric's web view does not pass the press on)
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.message_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(NFormViewerActivity.class, intent).setup().get();
    }

    private WebView web() {
        ViewGroup container = activity.findViewById(R.id.webview_container);
        // Windows are added after the first view, so the last child is the top one.
        return (WebView) container.getChildAt(container.getChildCount() - 1);
    }

    /** What the web view does with a link of its page: asks the client, else shows the page. */
    private void go(String url) {
        WebView web = web();
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            shadowOf(web).pushEntryToHistory(url);
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }
    }

    private NFormActionBarView bar() {
        return (NFormActionBarView) activity.getSupportActionBar().getCustomView();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Lists the visible image buttons in the normal bar. Child 0 is skipped, so only the buttons
     * after it count.
     */
    private List<Integer> shown() {
        ViewGroup normal = bar().findViewById(R.id.actionbar_nform_normal);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 1; i < normal.getChildCount(); i++) {
            View v = normal.getChildAt(i);
            if (v instanceof ImageButton && v.getVisibility() == View.VISIBLE) {
                ids.add(v.getId());
            }
        }
        return ids;
    }

    /**
     * Depth-first search that returns the first view of the type, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An app that takes VIEW links of the scheme. */
    private static void install(String pkg, String scheme) throws Exception {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    /** What a page's file input asks for: an image. */
    private static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
