/*
 * Shows a web login page in a WebView, unless the application's UrlShareController already reports
 * a login, in which case it finishes at once with RESULT_OK. Cookies are accepted and handed to
 * CookieSyncManager, which starts syncing on resume and syncs and stops on pause. The result
 * starts as RESULT_CANCELED. Each navigation the WebView client intercepts checks the login state
 * again, then loads the page itself with a fixed header map. The chrome client shows JavaScript
 * alerts as native dialogs and sends console output to the logger.
 */
package com.quatenix.office.urlshare;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatenix.office.Logger;
import com.quatenix.office.NaverOfficeApplication;
import com.quatenix.office.R;
import com.quatenix.office.utils.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    private static final String LOGIN_URL = "https://nid.naver.com/nidlogin.login?svctype=262144";

    private static boolean active = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint({ "SetJavaScriptEnabled" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NaverOfficeApplication app = (NaverOfficeApplication) getApplicationContext();
        UrlShareController urlShareController = app.getUrlShareController();
        // When already logged in, no layout or WebView is created; finishing inside onCreate also
        // skips onResume, so the CookieSyncManager calls there never run without createInstance.
        if (urlShareController.isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        } else {
            setContentView(R.layout.activity_login);

            getSupportActionBar().hide();

            // createInstance must come before the getInstance() calls in onResume and onPause,
            // which throw IllegalStateException otherwise.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().setAcceptCookie(true);

            // Default result, so leaving with the back key before a login reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);

            WebView webView = initWebView();
            webView.loadUrl(LOGIN_URL);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView initWebView() {
        // This lookup needs setContentView to have run first, as it does in onCreate.
        WebView webView = findViewById(R.id.login_webview);
        initWebSettings(webView);

        CustomWebViewClient client = new CustomWebViewClient();
        CustomWebChromeClient chromeClient = new CustomWebChromeClient();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        return webView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    @SuppressWarnings("deprecation")
    private void initWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // setAllowFileAccessFromFileURLs exists only from API 16 (JELLY_BEAN), so older devices
        // skip the call.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        // sync() asks for the cookies, including any login cookies, to be written to storage
        // before the screen leaves the foreground.
        CookieSyncManager.getInstance().sync();

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // ignore
        }

        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                // The builder needs the Activity that created the WebView.
                Activity activity = (Activity) view.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setTitle("form").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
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
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.d("console - %s", consoleMessage.message());
            // Returning true marks the message as handled, so only the logger records it.
            return true;
        }
    };

    private class CustomWebViewClient extends WebViewClient {
        private Map<String, String> headers;

        public CustomWebViewClient() {
            Map<String, String> tmp = new HashMap<String, String>();
            // A single header, X-Requested-With with an empty value; the map is made read-only and
            // sent with every URL this client loads.
            tmp.put("X-Requested-With", "");
            headers = Collections.unmodifiableMap(tmp);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NaverOfficeApplication app = (NaverOfficeApplication) getApplicationContext();
            UrlShareController urlShareController = app.getUrlShareController();
            // Login state is checked before each intercepted navigation; the first one after a
            // login sets RESULT_OK and finishes the screen.
            if(urlShareController.isLoggedIn()) {
                // 로그인 상태라면 finish()
                setResult(RESULT_OK);
                finish();
            } else {
                // 로그인 아니라면 결과만 취소로 설정
                setResult(RESULT_CANCELED);
            }

            // Returning true cancels the WebView's own load of url, and this call loads it instead
            // so the header map goes with the request.
            view.loadUrl(url, headers);
            return true;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Whether the page goes ahead after a certificate error is decided entirely by
            // Util.onReceivedSslError.
            Util.onReceivedSslError(view, handler, error);
        }

    }

}
