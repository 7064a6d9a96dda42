/*
 * Hosts a stack of web views that show a form editor served from the form server, and keeps a
 * custom action bar in step with the page. Each popup window opened by a page becomes a new web
 * view on top of the container; the last child is always the active one. Back either steps back in
 * its history or closes it. Pages report their state through "nformviewer:" links, and the current
 * page path selects an action bar mode as well, with learned paths kept in urlPathToModeMapping. A
 * history entry for the open document is loaded at start, replaced when the page reports a save
 * and timestamped on pause. Other link schemes are handed to apps or the store, and file pickers
 * bridge back to the page through a single pending callback.
 */
package com.quatenix.office.nform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatenix.office.Logger;
import com.quatenix.office.R;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CookieUtil;
import com.quatenix.office.utils.CustomPopupMenu;
import com.quatenix.office.utils.DocumentProviderUtil;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NFormViewerActivity extends AppCompatActivity
        implements ActionItemListener {

    /**
     * Path of the save-as page; setModeByUrl switches to save-as mode on it and closeSaveAs
     * searches the back list for it.
     */
    public static final String SAVE_AS_URL_PATH = "/form/editorMobileSave.cmd";
    public static final String NAVER_LOGIN_PAGE = "/nidlogin.login";

    public static final String QUERY_RESOURCE_KEY = "resourceKey";
    public static final String QUERY_FILENAME_KEY = "name";

    public static final String SELECT_IMAGE_FROM_NDRIVE_PARAM = "attachImageNdriveMobile.cmd";

    /**
     * Built once when the class loads, so it uses whichever server getFormServerName picks from
     * the config flags at that moment.
     */
    public static final String LOGIN_PAGE = getFormServerName() + "/loginPage.cmd?nform_mobile_viewer=t";
    public static final String NEW_FILE_PAGE = getFormServerName() + "/form/newDoc.cmd?nform_mobile_viewer=t";

    /**
     * Used as both scheme and authority of history keys, as the scheme of file-name URIs, and as
     * one of the schemes createFormOpenIntent accepts.
     */
    public static final String SCHEME_NFORM = "nform";

    /**
     * Loaded by the start menu item; when a load of exactly this URL finishes, onPageFinished
     * resets the mode to unknown.
     */
    private static final String START_PAGE = "http://192.168.2.50:8080/testpages/form.html";

    /**
     * Hosts that receive the viewer flag cookie in onCreate, so the server sees the flag even on
     * requests that lack the query parameter.
     */
    private static final String[] COOKIE_URLS = {
            "beta.site-a.example",

            "dev.site-a.example",


            "site-a.example",
            "node1.site-a.example",
            "node2.site-a.example",
            "node3.site-a.example",
            "node4.site-a.example",
            "node5.site-a.example",
            "node6.site-a.example",
            "node7.site-a.example",
            "node8.site-a.example",
            "node9.site-a.example",

            "beta.site-b.example",

            "site-b.example",
            "node1.site-b.example",
            "node2.site-b.example",

            "beta.site-c.example",
            "beta-x.site-c.example",

            "site-c.example",
            "node1.site-c.example",
            "node2.site-c.example",

            "beta.site-d.example",

            "site-d.example",
            "node1.site-d.example",
            "node2.site-d.example",

            "beta.site-e.example",

            "site-e.example",
            "node1.site-e.example",
            "node2.site-e.example",

            "trial.site-f.example",

            "sheet.site-g.example",

            "www.vendor.example",
    };

    /**
     * Page path to action bar mode. One path is seeded in onCreate, more are learned in
     * shouldOverrideUrlLoading, and setModeByUrl reads it on every finished load and on every
     * window removal.
     */
    private Map<String, Integer> urlPathToModeMapping;
    private LayoutInflater inflater;
    private String fileName;
    private TextView urlview;
    private List<String> logList;
    private LogAdapter logAdapter;
    /**
     * Scheme of the previous URL seen by shouldOverrideUrlLoading; a market link that directly
     * follows a mapped app scheme is skipped because the app launch already fell back to the
     * store.
     */
    private String lastScheme;
    /**
     * Custom link scheme to the package that startActivityOrMoveGooglePlay launches or looks up in
     * the store.
     */
    private Map<String, String> customSchemeMapping;
    /**
     * History entry of the document now open, or null if none is stored yet; fileSaved replaces it
     * and onPause rewrites its timestamp.
     */
    private History history;
    private HistoryManager historyManager;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nform_viewer);

        // A link whose scheme is a key here opens the mapped app; unmapped, non-web schemes fall
        // through to the default false result.
        customSchemeMapping = new HashMap<String, String>();
        customSchemeMapping.put("bandapp", "com.nhn.android.band");
        customSchemeMapping.put("line", "jp.naver.line.android");
        customSchemeMapping.put("kakaolink", "com.kakao.talk");
        customSchemeMapping.put("storylink", "com.kakao.story");
        customSchemeMapping.put("myp", "net.daum.android.air");

        // getActionBarView casts this custom view to NFormActionBarView, so the inflated layout
        // must be of that type.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_nform);
        actionBar.setDisplayShowCustomEnabled(true);
        Util.setActionbarPadding0(this);


        // loadHistory reads through historyManager, so the manager must exist before it runs.
        historyManager = new HistoryManager(this);
        loadHistory();

        // Web view ids start here and grow by one per view, so the hex id in the log tells windows
        // apart.
        nextWebViewId = 0x01000001;

        // Must be filled before the first page loads, because onPageFinished calls setModeByUrl,
        // which reads this map.
        urlPathToModeMapping = new HashMap<String, Integer>();
        urlPathToModeMapping.put("/form/responseViewMobile.cmd", NFormActionBarView.MODE_PREVIEW);
        logList = new ArrayList<String>();

        inflater = LayoutInflater.from(this);
        urlview = findViewById(R.id.urlview);

        // Cookies are added before any web view exists so the first request already carries them.
        CookieUtil.addCookie(COOKIE_URLS, "nform_mobile_viewer=t");

        setMode(NFormActionBarView.MODE_UNKNOWN);
        fileName = "";
        getSupportActionBar().setTitle(fileName);

        // The first view sits at the bottom of the stack; removing it in removeLastWebView ends
        // the activity.
        WebView webview = createNewWebViewAndAdd();


        Uri data = null;
        if (getIntent() != null) {
            data = getIntent().getData();
        }

        String url = null;
        if (data != null) {
            // Only the scheme is replaced; host, path and query of the incoming link are kept, so
            // a link with any scheme loads over https.
            Uri.Builder builder = data.buildUpon();
            builder.scheme(getFormServerScheme());

            // The flag is appended only when absent, so a link that already has it does not get it
            // twice.
            String value = data.getQueryParameter("nform_mobile_viewer");
            if (value == null) {
                builder.appendQueryParameter("nform_mobile_viewer", "t");
            }

            Configuration cfg = getResources().getConfiguration();
            Locale locale = cfg.locale;
            if (locale != null) {
                String language = locale.getLanguage();
                String country = locale.getCountry();
                // Lower-cased so the comparisons below match regardless of case.
                language = (language == null) ? "" : language.toLowerCase();
                country = (country == null) ? "" : country.toLowerCase();
                Logger.d("language : %s  country : %s", language, locale.getCountry());

                // Only five language choices are mapped. For example a zh locale with country TW
                // gives lang=zh_TW, zh with CN gives lang=zh, and fr gives no lang parameter at
                // all.
                String param = null;
                if ("ko".equals(language)) {    // "ko" or "ko_kr"
                    param = "ko";
                } else if ("en".equals(language)) {
                    param = "en";
                } else if ("ja".equals(language)) {
                    param = "ja";
                } else if ("zh".equals(language) && "tw".equals(country)) {
                    param = "zh_TW";
                } else if ("zh".equals(language) && "cn".equals(country)) {
                    param = "zh";
                }

                if (param != null) {
                    builder.appendQueryParameter("lang", param);
                }
            }

            data = builder.build();

            url = data.toString();
        }

        // With no intent data the viewer opens the new-document page.
        if (url == null) {
            url = NEW_FILE_PAGE;
        }
        webview.loadUrl(url);

        ListView logs = findViewById(R.id.log_list);
        logAdapter = new LogAdapter();
        logs.setAdapter(logAdapter);

        // In debug builds the URL bar, which opens the developer menu, and the log list are shown.
        if (ConfigUtil.isDebug()) {
            View v = this.findViewById(R.id.urlview);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDevMenu(v);
                }
            });
            this.findViewById(R.id.log_list).setVisibility(View.VISIBLE);
        }



        Util.disableMultiTouchViews(this);

        Logger.d("history : %s", history);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only web views are registered for context menus, in createNewWebViewAndAdd.
        if (v instanceof WebView) {
            WebView webview = (WebView)v;

            WebView.HitTestResult result = webview.getHitTestResult();

            if ((result.getType() == WebView.HitTestResult.ANCHOR_TYPE) ||
                    (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                // Only links whose target starts with "http" (http or https) are copied; other
                // link types show nothing.
                if (result.getExtra().startsWith("http")) {
                    // Before Honeycomb only the text clipboard service exists, so the older API is
                    // used there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(result.getExtra());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", result.getExtra());
                        clipboard.setPrimaryClip(clip);
                    }

                    Toast.makeText(this, R.string.message_copied_to_clipboard,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the topmost web view, the last child of the container, or null when every view has
     * been removed.
     */
    private WebView getActiveWebView() {
        ViewGroup container = findViewById(R.id.webview_container);
        return (container.getChildCount() == 0) ? null : (WebView) container.getChildAt(container.getChildCount() - 1);
    }


    private int nextWebViewId;

    /**
     * Inflates without attaching and then adds the view, so it becomes the last child and thus the
     * active view.
     */
    private WebView createNewWebViewAndAdd() {
        ViewGroup container = findViewById(R.id.webview_container);
        WebView webview = (WebView) inflater.inflate(R.layout.nform_webview, container, false);
        webview.setId(nextWebViewId);
        nextWebViewId++;
        container.addView(webview);

        WebSettings webSettings = webview.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lets pages loaded from file URLs read other file URLs; the setting exists only from
            // Jelly Bean on.
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setJavaScriptEnabled(true);
        // Required for window.open in a page to reach ChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webview.setWebViewClient(new WebClient());
        webview.setWebChromeClient(new ChromeClient());

        // The default agent string is kept and a fixed suffix is appended after a space, so the
        // server can tell the viewer from a plain browser.
        String userAgent = webSettings.getUserAgentString();
        String newUserAgent = String.format("%s NAVER(inapp; office; %d; %s)",
                userAgent, 127, "1.2.7");
        webSettings.setUserAgentString(newUserAgent);


        // Paired with unregisterForContextMenu in removeWebView.
        registerForContextMenu(webview);

        return webview;
    }

    /**
     * Looks up the stored entry under the key that createHistoryUri derives from the launch
     * intent; with no key or no stored entry, history stays null until a save creates one.
     */
    private void loadHistory() {
        Intent intent = getIntent();
        Uri uri = createHistoryUri(intent);
        if (uri != null) {
            Bundle additionalInfo = Util.getAdditionalInfo(intent);

            history = historyManager.getHistory(uri.toString());
            if (history != null) {
                history.setAdditionalinfo(additionalInfo);
            }
        }
    }

    /**
     * Every mode change goes through the action bar view; only save-as mode also moves focus and
     * the keyboard.
     */
    private void setMode(int mode) {
        getActionBarView().setMode(mode);

        // save-as mode: focus the page and bring up the soft keyboard
        if (mode == NFormActionBarView.MODE_SAVE_AS) {
            final WebView view = getActiveWebView();
            if (view != null) {
                view.requestFocus();

                // Focus is requested again after 300 ms before the keyboard is asked for.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(view, 0);
                    }
                }, 300);
            }
        }
    }

    /**
     * Throws ClassCastException if the custom view is not an NFormActionBarView.
     */
    private NFormActionBarView getActionBarView() {
        ActionBar actionBar = getSupportActionBar();
        return (NFormActionBarView) actionBar.getCustomView();
    }


    /**
     * Does nothing outside debug builds. The format is applied only when arguments are given, so a
     * message with a percent sign and no arguments is stored as written. The list then scrolls to
     * the newest entry.
     */
    private void addLog(String format, Object...args) {
        if (ConfigUtil.isDebug()) {
            if (args == null || args.length == 0) {
                logList.add(format);
            } else {
                logList.add(String.format(format, args));
            }
            logAdapter.notifyDataSetChanged();
            ((ListView) findViewById(R.id.log_list)).setSelection(logAdapter.getCount()-1);
        }
    }

    /**
     * Handles page console output, alerts, popup windows and file choosers for every web view in
     * the stack.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = String.format("%s:%d - %s", consoleMessage.sourceId(),
                    consoleMessage.lineNumber(), consoleMessage.message());
            Logger.d("console %s", message);
            addLog("console : %s:%d - %s", consoleMessage.sourceId(),
                    consoleMessage.lineNumber(), consoleMessage.message());
            // Returning true marks the console message as handled.
            return true;
        }

        /**
         * The page's script stays blocked until the dialog is dismissed by any route, button or
         * back key, because confirm is only called from the dismiss listener.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(NFormViewerActivity.this)
                        .setMessage(message)
                        .setTitle("form")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                final AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                // No dialog could be shown: the page's script must not wait on it.
                result.confirm();
            }
            // True tells the web view that this code shows the alert and will confirm the result.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * A new web view is pushed on top and handed back through the transport; sendToTarget
         * completes the request, and the new view then becomes the active one.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            Logger.d("onCreateWindow %b  %b", isDialog, isUserGesture);
            addLog("create new window");

            WebView newWebView = createNewWebViewAndAdd();

            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            addLog("close window");
            removeWebView(window);
            if (getActiveWebView() == null) {
                finish();
            }
        }

        // file select
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserAction(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserAction(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserAction(uploadMsg, null);
        }

        // newer web views call this form; the one picked file goes back as an array
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Only the first accept type is used; an empty array yields null, which means any file
            // type.
            String[] types = fileChooserParams.getAcceptTypes();
            openFileChooserAction(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    filePathCallback.onReceiveValue((value == null) ? null : new Uri[] { value });
                }
            }, (types.length > 0) ? types[0] : null);
            return true;
        }

        public void openFileChooserAction(ValueCallback<Uri> uploadMsg, String acceptType) {
            addLog("openFileChooserAction");
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (acceptType != null && acceptType.equals("image/*"))
                intent.setType("image/*");
            else
                intent.setType("*/*");

            startActivityForResult(intent, REQUEST_SELECT_LOCAL_FILE);
        }

    }

    /**
     * Routes links by scheme, turns page signals into mode, title and history changes, and
     * refreshes the URL bar and mode when a load finishes.
     */
    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Logger.d("url %s", url);
                addLog("url (0x%x): %s", view.getId(), url);

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // "nformviewer" links are signals from the page; the host names the event and the
                // query carries its data.
                if (scheme.equals("nformviewer")) {
                    int mode = -1;
                    String path = uri.getHost();
                    if (path.equals("editMode")) {
                        mode = NFormActionBarView.MODE_EDIT;
                        updateFileName(uri);
                    } else if (path.equals("summaryMode")) {
                        mode = NFormActionBarView.MODE_SUMMARY;
                        updateFileName(uri);
                    } else if (path.equals("previewMode")) {
                        mode = NFormActionBarView.MODE_PREVIEW;
                        getActionBarView().setMode(mode);
                    } else if (path.equals("resultviewMode")) {
                        mode = NFormActionBarView.MODE_SUMMARY;
                    } else if (path.equals("fileSaved")) {
                        // fileSaved runs first so that updateFileName sees the replaced history
                        // entry when it fills in the local URI.
                        fileSaved(uri);

                        updateFileName(uri);
                    }

                    // Runs for every signal, but only a readOnly parameter of exactly true or
                    // false changes the action bar.
                    setReadOnly(url);
                    // The path of the page that sent the signal is remembered for that mode, so
                    // setModeByUrl restores it on a later visit. For example, a page at /p sending
                    // editMode maps /p to MODE_EDIT. Nothing is learned when the current URL is
                    // itself a signal link.
                    if (mode >= 0) {
                        Uri currUri = Uri.parse(getActiveWebView().getUrl());
                        if (!currUri.getScheme().equals("nformviewer")) {
                            String currPath = currUri.getPath();
                            urlPathToModeMapping.put(currPath, mode);
                            addLog("add mapping %s => [%d]", currPath, mode);
                        }
                        setMode(mode);
                    }

                    lastScheme = scheme;
                    return true;
                } else if (scheme.startsWith("intent")) {
                    handleIntentLink(url);
                    lastScheme = scheme;
                    return true;
                } else if (scheme.startsWith("http") || scheme.startsWith("https")) {
                    lastScheme = scheme;
                    return false;
                } else if (customSchemeMapping.get(scheme) != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    String packageName = customSchemeMapping.get(scheme);
                    startActivityOrMoveGooglePlay(NFormViewerActivity.this, intent, packageName);
                    lastScheme = scheme;
                    return true;
                } else if (scheme.equals("market")) {
                    if (lastScheme == null || customSchemeMapping.get(lastScheme) == null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    lastScheme = scheme;
                    return true;
                }
            } catch (Exception e) {
                addLog("url : error - %s (%s)", url, e.getMessage());
                Logger.d("error", e);
            }

            // Unknown schemes and signals that threw also end here and are left to the web view.
            return false;
        }

        private boolean handleIntentLink(String url) {
            boolean result = true;
            if ((url != null) && url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    String packageName = intent.getPackage();

                    startActivityOrMoveGooglePlay(NFormViewerActivity.this, intent, packageName);

                } catch (URISyntaxException e) {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        }


        private Map<String, String> parseFragment(String frag) {
            String[] params = frag.split(";");
            Map<String, String> map = new HashMap<String, String>();
            for (String param: params) {
                int pos = param.indexOf('=');
                if (pos > 0) {
                    String key = param.substring(0, pos).trim();
                    String value = param.substring(pos + 1).trim();
                    map.put(key, value);
                }
            }
            return map;
        }

        /**
         * Tries the given intent, then a market URI, then the store web page, stopping at the
         * first that starts. Any exception, such as no activity found, moves on to the next. Does
         * nothing at all if either argument is null.
         */
        private void startActivityOrMoveGooglePlay(Activity activity, Intent execIntent, String packageNameToFindInGooglePlay) {
            if ((execIntent == null) || (packageNameToFindInGooglePlay == null)) {
                return;
            }

            Intent[] intents = new Intent[] {
                execIntent,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNameToFindInGooglePlay)),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNameToFindInGooglePlay)),
            };

            for (Intent intent: intents) {
                try {
                    activity.startActivity(intent);
                    return;
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Collects the saved document's query data and derives its history key: from the resource
         * key in Works builds, otherwise through Util.getUriFromBundle on the collected bundle. A
         * save under a new key first writes out the old entry and then replaces it; a save under
         * the same key changes nothing here.
         */
        private void fileSaved(Uri uri) {
            Bundle saveResult = fromUri(uri);
            Uri saveUri;
            String fileName = null;
            if (ConfigUtil.isWorks()) {
                saveUri = createHistoryUri(uri);
                fileName = uri.getQueryParameter(QUERY_FILENAME_KEY);
            } else {
                Intent intent = new Intent();
                intent.putExtra(Util.EXTRA_ADDITIONAL_INFO, saveResult);
                saveUri = Util.getUriFromBundle(intent);
            }

            if (saveUri != null) {
                String saveUriString = saveUri.toString();

                if (history == null) {
                    replaceHistory(saveUri, saveResult, fileName);
                } else if (!history.getUri().equals(saveUriString)) {
                    historyManager.updateHistory(history);

                    replaceHistory(saveUri, saveResult, fileName);
                }
            }
        }

        /**
         * names and types are parallel arrays; "l" entries are stored as longs and "s" entries as
         * strings, and ndrivePath is stored under "href". For example
         * ndrivePath=/a.nfrm&resourceno=12 gives href "/a.nfrm" and resourceno 12L.
         */
        private Bundle fromUri(Uri uri) {
            Bundle additionalInfo = new Bundle();
            String[] names = {"ndrivePath", "resourceno",   "ownerid",  "owneridx", "owneridcnum",  "subpath",    "shareno"};
            String[] types = {"s",          "l",            "s",        "l",        "l",            "s",          "l"};
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                String type = types[i];
                add(uri, name, additionalInfo, name.equals("ndrivePath") ? "href" : name, type);
            }
            return additionalInfo;
        }


        /**
         * Missing or empty parameters are skipped. A non-numeric value for an "l" type throws
         * NumberFormatException, which reaches the catch in shouldOverrideUrlLoading and ends that
         * signal's handling.
         */
        private void add(Uri uri, String fromName, Bundle bundle, String name, String type) {
            String value = uri.getQueryParameter(fromName);
            if (value != null && !value.isEmpty()) {
                if (type.equals("l")) {
                    Long longValue = Long.parseLong(value);
                    bundle.putLong(name, longValue);
                } else {
                    bundle.putString(name, value);
                }
            }
        }

        private void replaceHistory(Uri uri, Bundle additionalInfo, String fileName) {
            History history = new History();
            history.setUri(uri.toString());
            history.setDateTime(System.currentTimeMillis());
            if (ConfigUtil.isWorks()) {
                if (fileName == null || fileName.isEmpty()) {
                    fileName = "unknown";
                }
                Uri fnUri = createFileNameUri(fileName);
                history.setLocalUri(fnUri.toString());
                history.setAdditionalinfo(null);
            } else {
                history.setAdditionalinfo(additionalInfo);
            }

            NFormViewerActivity.this.history = history;
            historyManager.updateHistory(NFormViewerActivity.this.history);

            Intent intent = NFormViewerActivity.this.getIntent();

            if (!ConfigUtil.isWorks()) {
                intent.putExtra(Util.EXTRA_ADDITIONAL_INFO, additionalInfo);
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Shows the finished URL, applies the mode for its path, resets the mode on the start
         * page, and opens the keyboard on the keyboard test page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            urlview.setText(url);
            if (url != null) {
                setModeByUrl(url);

                if (url.equals(START_PAGE)) {
                    setMode(NFormActionBarView.MODE_UNKNOWN);
                }

                if (url.contains("/test/nform_test/keyboard.html")) {
                    final WebView webview = getActiveWebView();
                    if (webview != null) {
                        webview.requestFocus();

                        webview.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webview.requestFocus();
                                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.showSoftInput(webview, 0);
                            }
                        }, 300);
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Util.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only logged, in debug builds.
            addLog("error [%s] : %s", failingUrl, description);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Steps back inside the top view while it has history; otherwise closes that view, or the
     * activity if it is the last one.
     */
    private void handleBack() {
        WebView webview = getActiveWebView();
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            removeLastWebView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here; menu actions come from the custom popup and the developer
        // menu.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Item clicks come back through onItemClicked into handleMenu.
     */
    private void showMoreMenu() {
        View anchor = findViewById(R.id.action_show_more);
        CustomPopupMenu popup = new CustomPopupMenu(this, anchor,
                R.attr.listPopupWindowStyle, R.menu.nform_viewer_popup_menu);
        popup.setListener(this);
        popup.setBackgroundRes(R.drawable.bg_overflow_menu);
        popup.show();
    }

    private void handleMenu(int itemId) {
        // Holds either a page script or a full URL; which one is decided after the switch.
        String script = null;

        switch (itemId) {
            case R.id.menu_back: {
                handleBack();
            }
                break;
            case R.id.close: {
                closeSaveAs();
            }
                break;
            case R.id.action_edit_item:
                script = "mainApp.oApp.exec(\"MENU_GO_EDIT_MOBILE\");";
                break;
            case R.id.action_resultview:
                script = "mainApp.oApp.exec(\"MENU_SUMMARY_MOBILE\");";
                break;
            case R.id.menu_saveas:
                script = "mainApp.oApp.exec(\"SAVEAS\");";
                break;


            case R.id.action_move_to_start:
                script = START_PAGE;
                break;
            case R.id.action_move_to_login:
                script = LOGIN_PAGE;
                break;
            case R.id.action_move_to_newfile:
                script = NEW_FILE_PAGE;
                break;
            case R.id.action_new_form_file:
                script = getFormServerName() + "/form/newDoc.cmd?nform_mobile_viewer=t";
                break;
            case R.id.action_refresh:
                WebView webview = getActiveWebView();
                webview.reload();
                break;
            case R.id.action_toggle_log_view:
                boolean visible = (this.findViewById(R.id.log_list).getVisibility() == View.VISIBLE);
                this.findViewById(R.id.log_list).setVisibility(visible ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }

        // anything that is not a URL is run as a script in the page
        if (script != null) {
            WebView webview = getActiveWebView();
            if (webview != null) {
                // Values starting with "http" load as URLs; anything else is prefixed, so
                // mainApp.oApp.exec("SAVEAS"); becomes javascript:mainApp.oApp.exec("SAVEAS");.
                if (!script.startsWith("http")) {
                    script = "javascript:" + script;
                }
                webview.loadUrl(script);
            }
        }
    }

    /**
     * Shows nothing when no web view exists. The log visibility is read when the menu opens, and
     * it sets both the toggle title and the toggle action.
     */
    private void showDevMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater mi = new MenuInflater(this);
        mi.inflate(R.menu.nform_viewer_dev_menu, popup.getMenu());

        final WebView webview = getActiveWebView();
        if (webview != null) {
            final boolean visible = (this.findViewById(R.id.log_list).getVisibility() == View.VISIBLE);
            String title = visible ? "로그 숨기기" : "로그 보기";
            popup.getMenu().findItem(R.id.action_toggle_log_view).setTitle(title);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_move_to_start:
                            webview.loadUrl(START_PAGE);
                            break;
                        case R.id.action_move_to_login:
                            webview.loadUrl(LOGIN_PAGE);
                            break;
                        case R.id.action_move_to_newfile:
                            webview.loadUrl(NEW_FILE_PAGE);
                            break;
                        case R.id.action_new_form_file: {
                            String url = getFormServerName() + "/form/newDoc.cmd?nform_mobile_viewer=t";
                            webview.loadUrl(url);
                            break;
                        }
                        case R.id.action_refresh:
                            webview.reload();
                            break;
                        case R.id.action_toggle_log_view:
                            int vis = visible ? View.GONE : View.VISIBLE;
                            NFormViewerActivity.this.findViewById(R.id.log_list).setVisibility(vis);
                            break;
                    }
                    return true;
                }
            });

            popup.show();
        }
    }

    /**
     * Walks the back list from the current entry toward the oldest entry for the nearest save-as
     * page and jumps to the entry just before it. For example, with current index 5 and the
     * save-as page at 3, the offset is 3-1-5 = -3, landing on index 2.
     */
    private void closeSaveAs() {
        WebView web = getActiveWebView();
        if (web != null) {
            WebBackForwardList list = web.copyBackForwardList();
            if (list != null) {
                int currIndex = list.getCurrentIndex();
                int foundIndex = -1;
                for (int i = currIndex; i >= 0; i--) {
                    WebHistoryItem item = list.getItemAtIndex(i);
                    String url = item.getUrl();
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    if (path.equals(SAVE_AS_URL_PATH)) {
                        foundIndex = i;
                        break;
                    }
                }
                // Without a save-as page in the history, close only steps back.
                if (foundIndex >= 0 && foundIndex != currIndex) {
                    web.goBackOrForward(foundIndex - 1 - currIndex);
                } else {
                    web.goBack();
                }
            }
        }
    }

    @Override
    public void onItemClicked(int itemId, Object data) {
        handleMenu(itemId);
    }

    /**
     * Forwards configuration changes so the action bar view can adjust its layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NFormActionBarView actionBarView = getActionBarView();
        actionBarView.configurationChanged(newConfig);
    }

    /**
     * Pending page callback for a file pick; set in openFileChooserAction and cleared once
     * onActivityResult has delivered a value.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * The picked content URI is turned into a file path and then a file URI. Cancel or an
     * unresolved path delivers null, which still ends the page's pending pick. The callback is
     * cleared in every case so a later result cannot reuse it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_SELECT_LOCAL_FILE: {
                addLog("selected file : resultCode (%d)", resultCode);
                logIntent("    %s", intent);

                if (mUploadMessage != null) {
                    Uri uri = null;
                    if (resultCode == Activity.RESULT_OK) {
                        String path = DocumentProviderUtil.getPath(this, intent.getData());
                        if (path != null) {
                            uri = Uri.fromFile(new File(path));
                        }
                    }
                    Log.d("selected file", "selected file : [" + uri + "]");
                    addLog("selected file : result => %s", uri);
                    mUploadMessage.onReceiveValue(uri);
                }
                mUploadMessage = null;
                break;
            }

            default:
        }
    }

    /**
     * Extras are sorted by key so the dump has a stable order; the whole dump goes to addLog as
     * one argument.
     */
    private void logIntent(String format, Intent intent) {
        StringBuilder builder = new StringBuilder();
        if (intent == null) {
            builder.append("intent null" + '\n');
        } else {
            builder.append("data : ").append(intent.getData()).append('\n');
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                List<String> keys = new ArrayList<String>(bundle.keySet());
                Collections.sort(keys);
                for (String key : keys) {
                    Object value = bundle.get(key);
                    builder.append("        ").append(key).append(':').append(value).append('\n');
                }
            }
        }

        addLog(format, builder.toString());
    }



    /**
     * Only http and https pages affect the action bar. The login path and the image attach page
     * hide it, and any other page shows it again. The save-as path takes precedence over learned
     * mappings, and an unmapped path leaves the mode unchanged.
     */
    private void setModeByUrl(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {

                String path = uri.getPath();
                if (path != null) {
                    ActionBar actionBar = getSupportActionBar();
                    if (path.equals(NAVER_LOGIN_PAGE) || url.contains(SELECT_IMAGE_FROM_NDRIVE_PARAM)) {
                        actionBar.hide();
                    } else if (!actionBar.isShowing()) {
                        actionBar.show();
                    }

                    if (path.equals(SAVE_AS_URL_PATH)) {
                        setMode(NFormActionBarView.MODE_SAVE_AS);
                    } else {
                        Integer mode = urlPathToModeMapping.get(path);
                        if (mode != null) {
                            setMode(mode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the name parameter; without it nothing changes. Before Ice Cream Sandwich plus signs
     * become spaces, so "my+form" shows as "my form". In Works builds the history's local URI is
     * filled only when it is still empty.
     */
    private void updateFileName(Uri uri) {
        if (uri != null) {
            String fn = uri.getQueryParameter(QUERY_FILENAME_KEY);
            if (fn != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    fn = fn.replace('+', ' ');
                }
                fileName = fn;

                if (ConfigUtil.isWorks()) {
                    Uri fnUri = createFileNameUri(fileName);
                    if (fnUri != null && history != null) {
                        String s = history.getLocalUri();
                        if (Util.isEmptyOrSpace(s)) {
                            history.setLocalUri(fnUri.toString());
                        }
                    }
                }

                getActionBarView().setTitle(fileName);
            }
        }
    }

    private void setReadOnly(String url) {
        Uri uri = Uri.parse(url);
        String value = uri.getQueryParameter("readOnly");
        NFormActionBarView actionBarView = getActionBarView();
        // Any other value, or no parameter, leaves the read-only state as it was.
        if ("true".equals(value)) {
            actionBarView.setReadOnly(true);
        } else if ("false".equals(value)) {
            actionBarView.setReadOnly(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cookie sync runs only while the activity is in the foreground; onPause stops it.
        CookieUtil.startSync();
    }

    @Override
    protected void onPause() {
        // Cookies are flushed and the history entry is timestamped on every pause, so the last use
        // is recorded even if the process is killed later.
        CookieUtil.save(true);
        CookieUtil.stopSync();

        if (history != null) {
            history.setDateTime(System.currentTimeMillis());
            historyManager.updateHistory(history);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WebView webview;
        // Removes views from the top down until the container is empty; each removal saves
        // cookies.
        while ((webview = getActiveWebView()) != null) {
            removeWebView(webview);
        }
        super.onDestroy();
    }

    /**
     * Returns false only when there is no web view. The last view is removed and the activity
     * finishes; an upper view is asked to close through window.close in its page, which leads to
     * onCloseWindow.
     */
    private boolean removeLastWebView() {
        boolean result = true;
        final WebView webview = getActiveWebView();
        if (webview == null) {
            result = false;
        } else {
            ViewGroup container = findViewById(R.id.webview_container);
            if (container.getChildCount() <= 1) {
                removeWebView(webview);
                finish();
            } else {
                webview.loadUrl("javascript:window.close()");
            }
        }

        return result;
    }

    /**
     * After removal the URL of the new top view is run through setModeByUrl, so the action bar
     * matches the window now shown.
     */
    private void removeWebView(WebView webview) {
        CookieUtil.save(false);

        ViewParent parent = webview.getParent();
        if (parent instanceof ViewGroup) {
            unregisterForContextMenu(webview);
            ((ViewGroup)parent).removeView(webview);
        }

        WebView activeWebView = getActiveWebView();
        if (activeWebView != null) {
            String url = activeWebView.getUrl();
            setModeByUrl(url);
        }
    }

    @Override
    public void onPreparePopupMenu(Menu menu) {
    }



    /**
     * Lists logList in order, with the position used as the item id; addLog notifies it after each
     * append.
     */
    class LogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return logList.size();
        }

        @Override
        public Object getItem(int position) {
            return logList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.nform_log_item, parent, false);
            }
            TextView textView = view.findViewById(R.id.text1);
            textView.setText(logList.get(position));

            return textView;
        }
    }

    /**
     * Returns null whenever the source lacks what is needed. In Works builds the data URI must use
     * http, https or nform and carry a resource key, giving
     * server/form/openDocMobile.cmd?resourceKey=K. Otherwise the additional-info bundle is used:
     * an href becomes ndrivePath, or else all five keys are required and copied. Only paths ending
     * in .nfrm are accepted.
     */
    public static Intent createFormOpenIntent(Context context, Intent src) {
        Intent intent = null;

        if (src == null) {
            intent = null;
        } else if (ConfigUtil.isWorks()) {
            Uri uri = src.getData();
            if (uri == null) {
                intent = null;
            } else {
                String resourceKey = uri.getQueryParameter(QUERY_RESOURCE_KEY);
                if (resourceKey == null) {
                    intent = null;
                } else {
                    String scheme = uri.getScheme();
                    if (!"http".equals(scheme) && !"https".equals(scheme) && !SCHEME_NFORM.equals(scheme)) {
                        intent = null;
                    } else {
                        uri = Uri.parse(getFormServerName());
                        Uri.Builder builder = uri.buildUpon();

                        builder.appendEncodedPath("form/openDocMobile.cmd");
                        builder.appendQueryParameter(QUERY_RESOURCE_KEY, resourceKey);
                        intent = new Intent(context, NFormViewerActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(builder.build());
                    }
                }
            }
        } else {
            Bundle additionalInfoBundle = Util.getAdditionalInfo(src);
            if (additionalInfoBundle == null) {
                intent = null;
            } else {
                intent = new Intent(context, NFormViewerActivity.class);

                Uri uri = Uri.parse(getFormServerName());
                Uri.Builder builder = uri.buildUpon();
                builder.appendEncodedPath("form/openDocMobile.cmd");


                String ndrivePath = additionalInfoBundle.getString("href");
                if (ndrivePath == null) {
                    String[] keys = {"ownerid", "owneridx", "owneridcnum", "subpath", "shareno"};

                    for (String key : keys) {
                        String value = getString(additionalInfoBundle, key);
                        if (value == null) {
                            return null;
                        }
                        if (key.equals("subpath")) {
                            if (!value.startsWith("/")) {
                                value = "/" + value;
                            }
                        }
                        builder.appendQueryParameter(key, value);
                    }

                    ndrivePath = getString(additionalInfoBundle, "subpath");
                } else {
                    builder.appendQueryParameter("ndrivePath", ndrivePath);
                }

                if (ndrivePath != null && ndrivePath.endsWith(".nfrm")) {

                    intent.setData(builder.build());
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra(Util.EXTRA_ADDITIONAL_INFO, additionalInfoBundle);
                    intent.putExtra("ndrivePath", "ndrive://" + ndrivePath);
                } else {
                    intent = null;
                }
            }
        }

        return intent;
    }

    /**
     * Dispatches on build type: Works builds key by the data URI's resource key, others by the
     * additional-info bundle.
     */
    public static Uri createHistoryUri(Intent intent) {
        return (intent == null)
                ? null
                : ((ConfigUtil.isWorks()) ? createHistoryUri(intent.getData()) : Util.getUriFromBundle(intent));
    }

    public static Uri createHistoryUri(Uri uri) {
        Uri result = null;
        if (ConfigUtil.isWorks() && (uri != null)) {
            String resourceKey = uri.getQueryParameter(QUERY_RESOURCE_KEY);
            if (!Util.isEmptyOrSpace(resourceKey)) {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(SCHEME_NFORM).authority(SCHEME_NFORM);

                builder.appendQueryParameter(QUERY_RESOURCE_KEY, resourceKey);

                result = builder.build();
            }
        }

        return result;
    }

    private static Uri createFileNameUri(String fn) {
        Uri result = null;

        if (Util.isEmptyOrSpace(fn)) {
            result = null;
        } else {
            String filename = (fn.endsWith(".nfrm")) ? fn : fn + ".nfrm";

            Uri.Builder builder = new Uri.Builder();

            builder.scheme(SCHEME_NFORM).authority("filename");
            builder.appendPath(filename);

            result = builder.build();
        }

        return result;
    }

    /**
     * Checks the release, preview and debug flags in that order and returns null when none is set;
     * the chosen host always gets the https scheme.
     */
    public static String getFormServerName() {
        String name = (ConfigUtil.isRelease())
                ? "http://site-a.example"
                : ((ConfigUtil.isPreview())
                ? "http://beta.site-a.example"
                : ((ConfigUtil.isDebug()) ? "http://dev.site-a.example" : null));
        if (name != null) {
            Uri.Builder builder = Uri.parse(name).buildUpon();
            builder.scheme(getFormServerScheme());
            name = builder.build().toString();
        }
        return name;
    }

    public static String getFormServerScheme() {
        return "https";
    }

    /**
     * Uses toString, so longs stored by fromUri come back as decimal strings.
     */
    private static String getString(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return (value == null) ? null : value.toString();
    }



    /**
     * Request code for the file picker, matched in onActivityResult.
     */
    private static final int REQUEST_SELECT_LOCAL_FILE = 1;

}
