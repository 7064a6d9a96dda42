/*
 * Shows a short share link for one cloud document and lets the user send it to other apps or
 * delete it. onCreate reads the user id, user index and resource number from the launching intent;
 * if all are present it opens LoginActivity, and a successful login leads to getUrlInfo, which
 * falls through to createUrl when the server has no usable link. Each server callback either fills
 * the screen through updateDisplay, sends the user back to login on codes 401, 491 or 492, or
 * shows a failure popup whose dismissal closes the activity. The url field stays null until
 * updateDisplay sets it, and every share path reads it.
 */
package com.quatenix.office.urlshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatenix.office.Logger;
import com.quatenix.office.NaverOfficeApplication;
import com.quatenix.office.R;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.OnSingleClickListener;
import com.quatenix.office.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UrlShareActivity extends AppCompatActivity{

    /**
     * One request code is used for every LoginActivity launch, so onActivityResult cannot tell the
     * first login from a re-login after an expired session; both restart at getUrlInfo.
     */
    private static final int REQUEST_LOGIN = 110;
    /**
     * Fixed target packages for the share buttons; a missing app surfaces as an exception in the
     * send methods, not as a check beforehand.
     */
    private static final String PACKAGE_MAIL = "com.nhn.android.mail";
    private static final String PACKAGE_LINE = "jp.naver.line.android";
    private static final String PACKAGE_BAND = "com.nhn.android.band";
    private static final String PACKAGE_KAKAOTALK = "com.kakao.talk";
    /**
     * Kept as a String because the intent bundle may hold the resource number as any object type;
     * handleIntent stores its toString().
     */
    private String resourceNo;
    private String userId;
    private String userIdx;
    private String fileName;
    /**
     * Short link returned by the server; null until updateDisplay runs, so share messages built
     * before then end with "null".
     */
    private String url;
    /**
     * One spinner shared by the get, create and remove requests; getUrlInfo leaves it showing when
     * it hands off to createUrl, which dismisses it at the end.
     */
    private ProgressDialog progressDlg;
    /**
     * Passed unchanged to every NHNService.sendNClicks call; defaults to 0 when the intent has no
     * docType extra.
     */
    private int docType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String progressMsg = getResources().getString(R.string.message_wait);
        progressDlg = Util.createSimpleSpinnerProgressDialog(this, progressMsg);
        // The bar stays hidden during login and loading; initView shows it again with the custom
        // popup layout.
        getSupportActionBar().hide();

        boolean hasCloudInfo = handleIntent();
        if (hasCloudInfo) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, REQUEST_LOGIN);
        } else {
            // Without cloud info the screen is built and the failure popup shown from a message
            // posted to this thread's looper, so both run after onCreate returns; dismissing the
            // popup finishes the activity.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    initView();
                    showFailPopup();
                }

            };
            Handler handler = new Handler();
            handler.postDelayed(task, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code for the login request is ignored, so the screen stays as it was.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            getUrlInfo();
        } else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_CANCELED) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when fileName, userid, useridx and resourceno are all non-null; docType is
     * read even when it returns false. The three ids come from Util.getAdditionalInfo rather than
     * from top-level extras.
     */
    private boolean handleIntent() {
        boolean hasInfo = false;
        Intent intent = getIntent();
        if (intent != null) {
            docType = intent.getIntExtra("docType", 0);
            fileName = intent.getStringExtra("fileName");
            if (fileName != null) {
                Bundle bundle = Util.getAdditionalInfo(getIntent());
                if (bundle != null) {
                    userId = bundle.getString("userid");
                    userIdx = bundle.getString("useridx");
                    Object resourceNo = bundle.get("resourceno");
                    if (userId != null && userIdx != null && resourceNo != null) {
                        this.resourceNo = resourceNo.toString();
                        hasInfo = true;
                    } else {
                        Logger.d("userId : %s, userIdx : %s, resourceNo : %s", userId, userIdx, resourceNo);
                    }
                }
            }
        }

        return hasInfo;
    }

    /**
     * Can run more than once, from updateDisplay and from failure paths; each call replaces the
     * content view and attaches all listeners again, so it must run before any findViewById on the
     * share layout.
     */
    private void initView() {
        setContentView(R.layout.activity_url_share);
        ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        actionBar.setCustomView(R.layout.actionbar_popup);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        Util.setActionbarPadding0(this);

        ViewGroup customActionBar = (ViewGroup)actionBar.getCustomView();
        TextView actionBarTitle = customActionBar.findViewById(R.id.actionbar_popup_title);
        actionBarTitle.setText(R.string.title_send_document_url);

        // The left action bar button reports the click and closes the screen without touching the
        // link.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NHNService.sendNClicks(docType, 583, 607, 595);
                finish();
            }
        };
        Util.setTextViewText(customActionBar, R.id.actionbar_popup_left, R.string.btn_prev);
        View actionBarLeft = findViewById(R.id.actionbar_popup_left);
        actionBarLeft.setOnClickListener(listener);

        if (fileName != null) {
            ImageView iconView = findViewById(R.id.icon);
            // The icon is chosen from the file name, so the name from the intent drives both the
            // icon and the label.
            iconView.setImageResource(Util.getIconFromFilePath(fileName));

            TextView fileNameView = findViewById(R.id.file_name);
            fileNameView.setText(fileName);
        }

        TextView tvCopyUrl = findViewById(R.id.msg_copy_url);
        // The "copied" message stays hidden until updateDisplay shows it, which happens only after
        // a link has been copied.
        tvCopyUrl.setVisibility(View.INVISIBLE);

        View btnRemoveUrl = findViewById(R.id.btn_delete_url);
        btnRemoveUrl.setOnClickListener(btnRemoveUrlClickListener);

        View btnSms = findViewById(R.id.btn_sms);
        btnSms.setOnClickListener(btnSendToOtherAppClickListener);

        View btnMail = findViewById(R.id.btn_mail);
        btnMail.setOnClickListener(btnSendToOtherAppClickListener);

        View btnLine = findViewById(R.id.btn_line);
        btnLine.setOnClickListener(btnSendToOtherAppClickListener);

        View btnBand = findViewById(R.id.btn_band);
        btnBand.setOnClickListener(btnSendToOtherAppClickListener);

        View btnKakaotalk = findViewById(R.id.btn_kakaotalk);
        btnKakaotalk.setOnClickListener(btnSendToOtherAppClickListener);

        View btnAnotherApp = findViewById(R.id.btn_another_app);
        btnAnotherApp.setOnClickListener(btnSendToOtherAppClickListener);
    }

    /**
     * Deleting the link needs the ids set by handleIntent; removeUrl shows its own result popup.
     */
    View.OnClickListener btnRemoveUrlClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            NHNService.sendNClicks(docType, 584, 608, 596);
            removeUrl();
        }
    };

    View.OnClickListener btnSendToOtherAppClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // All six share buttons share this listener, and the view id picks the route: mail
            // goes through ACTION_SEND limited to its package, two apps get a custom URI opened
            // with ACTION_VIEW, one has its own fallback popup, and the last opens the system
            // chooser.
            switch (v.getId()) {
                case R.id.btn_sms:
                    NHNService.sendNClicks(docType, 585, 609, 597);
                    sendUrlToSms();
                    break;
                case R.id.btn_mail:
                    NHNService.sendNClicks(docType, 586, 610, 598);
                    sendUrlToApp(PACKAGE_MAIL, null);
                    break;
                case R.id.btn_line:
                    NHNService.sendNClicks(docType, 587, 611, 599);
                    sendUrlToApp(PACKAGE_LINE, createLineUri());
                    break;
                case R.id.btn_band:
                    NHNService.sendNClicks(docType, 588, 612, 600);
                    sendUrlToApp(PACKAGE_BAND, createBandUri());
                    break;
                case R.id.btn_kakaotalk:
                    NHNService.sendNClicks(docType, 589, 613, 601);
                    sendUrlToKakaotalk();
                    break;
                case R.id.btn_another_app:
                    NHNService.sendNClicks(docType, 590, 614, 602);
                    Intent intent = createSendingIntent();
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    break;
            }
        }
    };

    /**
     * Shows the spinner only if it is not already up, because it may be called again after a
     * re-login while it is showing. A null result code means failure; an auth code clears the
     * cookie and restarts login, whose RESULT_OK brings control back here; code "0" with a value
     * displays the link. Any other answer goes on to createUrl and leaves the spinner up.
     */
    private void getUrlInfo() {
        if (!progressDlg.isShowing()) {
            progressDlg.show();
        }
        NaverOfficeApplication app = (NaverOfficeApplication)getApplicationContext();
        final UrlShareController urlShareController = app.getUrlShareController();

        final Activity activity = this;
        urlShareController.getUrlInfo(userId, userIdx, resourceNo, new UrlShareController.ResponseCallback() {
            @Override
            public void onServerResponse(@NonNull UrlShareResponse response) {
                if (response.resultCode == null) {
                    progressDlg.dismiss();
                    initView();
                    showFailPopup();
                } else if (response.resultCode.equals("401") || response.resultCode.equals("491")
                        || response.resultCode.equals("492")) {
                    // Clear the stored cookie and log in again
                    progressDlg.dismiss();
                    urlShareController.removeCookie();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else if (response.resultCode.equals("0") && response.resultValue != null) {
                    progressDlg.dismiss();
                    updateDisplay(response.resultValue);
                } else {
                    // No usable link info yet, so create a new link
                    createUrl();
                }

                Logger.d("response : %s, %s, %s", response.message, response.resultCode, response.resultValue);
            }
        });
    }

    /**
     * Unlike getUrlInfo, a non-zero answer here ends in the failure popup instead of another
     * request, so one lookup leads to at most one create attempt. The spinner is dismissed after
     * every branch.
     */
    private void createUrl() {
        if (!progressDlg.isShowing()) {
            progressDlg.show();
        }
        NaverOfficeApplication app = (NaverOfficeApplication)getApplicationContext();
        final UrlShareController urlShareController = app.getUrlShareController();

        final Activity activity = this;
        urlShareController.createUrl(userId, userIdx, resourceNo, new UrlShareController.ResponseCallback() {
            @Override
            public void onServerResponse(@NonNull UrlShareResponse response) {
                if (response.resultCode == null) {
                    initView();
                    showFailPopup();
                } else if (response.resultCode.equals("401") || response.resultCode.equals("491")
                        || response.resultCode.equals("492")) {
                    urlShareController.removeCookie();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else if (response.resultCode.equals("0") && response.resultValue != null) {
                    updateDisplay(response.resultValue);
                } else {
                    initView();
                    showFailPopup();
                }

                Logger.d("response : %s, %s, %s", response.message, response.resultCode, response.resultValue);

                progressDlg.dismiss();
            }
        });
    }

    /**
     * The spinner is shown without the isShowing check used elsewhere. On code "0" an information
     * popup is shown, and closing it by any means finishes the activity; other outcomes follow the
     * same failure and re-login handling as the other requests.
     */
    private void removeUrl() {
        progressDlg.show();
        NaverOfficeApplication app = (NaverOfficeApplication)getApplicationContext();
        final UrlShareController urlShareController = app.getUrlShareController();

        final Activity activity = this;
        urlShareController.removeUrl(userId, userIdx, resourceNo, new UrlShareController.ResponseCallback() {
            @Override
            public void onServerResponse(@NonNull UrlShareResponse response) {
                if (response.resultCode == null) {
                    showFailPopup();
                } else if (response.resultCode.equals("401") || response.resultCode.equals("491")
                        || response.resultCode.equals("492")) {
                    urlShareController.removeCookie();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else if (response.resultCode.equals("0")) {
                    final ConfirmPopupWindow2 win = new ConfirmPopupWindow2(activity);
                    win.setTitle(R.string.information);
                    win.setMessage(R.string.msg_delete_url);
                    win.setCancelButtonVisibility(false);
                    win.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            win.dismiss();
                        }
                    });

                    win.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });

                    win.show();
                } else {
                    showFailPopup();
                }

                Logger.d("response : %s, %s, %s", response.message, response.resultCode, response.resultValue);

                progressDlg.dismiss();
            }
        });
    }

    /**
     * Rebuilds the layout first so the views exist, then fills in the link and expiry. The link is
     * stored and copied before the date is parsed, so a ParseException still leaves it on the
     * clipboard before the failure popup closes the screen.
     */
    private void updateDisplay(ResultValueObject urlInfo) {
        initView();

        try {
            TextView tvCopyUrl = findViewById(R.id.msg_copy_url);
            tvCopyUrl.setVisibility(View.VISIBLE);

            url = urlInfo.shortUrl;
            TextView urlView = findViewById(R.id.url);
            urlView.setText(url);

            copyUrl(url);

            TextView expirationView = findViewById(R.id.expiration);
            // The server date is parsed with a numeric zone offset and printed with the device's
            // default time zone, so the day shown is local and can differ from the server's own
            // date near midnight.
            SimpleDateFormat responseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat printFormat = new SimpleDateFormat("yyyy. MM. dd.");
            String expiration = String.format(getString(R.string.msg_expiration),
                    printFormat.format(responseFormat.parse(urlInfo.expireDate)));
            expirationView.setText(expiration);
        } catch (ParseException e) {
            showFailPopup();
        }
    }

    /**
     * Before Honeycomb only the older text clipboard API exists, so the link is set as plain text;
     * later versions store it as labelled ClipData.
     */
    private void copyUrl(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(url);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", url);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * From KitKat the share text goes to the default SMS app by package, and a toast appears when
     * there is none. Older versions open the MMS/SMS view with the text in the sms_body extra. Any
     * exception while launching gives the same "not installed" toast.
     */
    private void sendUrlToSms() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                if (defaultSmsPackageName != null) {
                    Intent intent = createSendingIntent();
                    intent.setPackage(defaultSmsPackageName);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(this, getString(R.string.msg_app_not_installed), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                String msg = String.format(getString(R.string.msg_sent_url), userId) + "\n" + url;
                intent.putExtra("sms_body", msg);
                startActivity(intent);
            }
        } catch (Exception e) {
            String msg = getString(R.string.msg_app_not_installed);
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
            toast.show();
        }
    }

    /**
     * With no URI the text is sent through ACTION_SEND limited to the given package; with a URI,
     * ACTION_VIEW lets whichever app handles that scheme open it. Launch errors become a toast.
     */
    private void sendUrlToApp(String packageName, Uri uri) {
        try {
            if (uri == null) {
                Intent intent = createSendingIntent();
                intent.setPackage(packageName);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Exception e) {
            String msg = getString(R.string.msg_app_not_installed);
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
            toast.show();
        }
    }

    /**
     * On a launch error this shows a popup instead of a toast; its apply button opens the app's
     * store page. The popup has no dismiss listener, so the share screen stays open.
     */
    private void sendUrlToKakaotalk() {
        try {
            Intent intent = createSendingIntent();
            intent.setPackage(PACKAGE_KAKAOTALK);
            startActivity(intent);
        } catch (Exception e) {

            final ConfirmPopupWindow2 win = new ConfirmPopupWindow2(this);
            win.setTitle(R.string.information);
            win.setMessage(R.string.msg_kakaotalk_not_installed);
            win.setCancelButtonVisibility(false);
            win.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.kakao.talk"));
                    startActivity(intent);
                    win.dismiss();
                }
            });

            win.show();
        }
    }

    /**
     * The message is the msg_sent_url string formatted with userId, then a newline, then the link;
     * the Line and Band builders build the same text.
     */
    private Intent createSendingIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String msg = String.format(getString(R.string.msg_sent_url), userId) + "\n" + url;
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
    }

    private Uri createLineUri() {
        String msg = String.format(getString(R.string.msg_sent_url), userId) + "\n" + url;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("line");
        builder.authority("msg");
        builder.appendPath("text");
        builder.appendPath(msg);
        return builder.build();
    }

    private Uri createBandUri() {
        String msg = String.format(getString(R.string.msg_sent_url), userId) + "\n" + url;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("bandapp");
        builder.authority("create");
        builder.appendPath("post");
        builder.appendQueryParameter("text", msg);
        return builder.build();
    }

    /**
     * Offers only an apply button, and the dismiss listener finishes the activity, so every path
     * that shows this popup ends the share screen once it is closed.
     */
    private void showFailPopup() {
        final ConfirmPopupWindow2 win = new ConfirmPopupWindow2(this);
        win.setTitle(R.string.information);
        win.setMessage(R.string.msg_failure);
        win.setCancelButtonVisibility(false);
        win.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                win.dismiss();
            }
        });

        win.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        win.show();
    }
}
