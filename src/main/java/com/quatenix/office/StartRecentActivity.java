/*
 * Home screen that lists recently opened documents and offers ways to open one or create one.
 * onStart runs an AsyncHistoryLoadTask whose callback filters the loaded history by URI scheme and
 * gives at most 20 entries to the HistoryAdapter. Tapping an entry, picking a local or NDrive
 * file, or choosing a type in the new-document dialog each leads to starting an editor activity,
 * usually MainActivity with the CALLEDFROMSYNAP extra. Results from the pickers and from the
 * NDrive file-info request come back through onActivityResult, keyed by the REQUEST_ constants. An
 * NDrive entry's URI reaches that result handler through a private SharedPreferences file, so a
 * missing remote file can be removed from history and the list reloaded.
 */
package com.quatenix.office;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatenix.office.cloud.NDrive;
import com.quatenix.office.history.AsyncHistoryLoadTask;
import com.quatenix.office.history.HistoryAdapter;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nform.FormUtil;
import com.quatenix.office.nform.NFormViewerActivity;
import com.quatenix.office.nhn.NHNClickLog;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.notice.NoticeManager;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.DocumentProviderUtil;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartRecentActivity extends AppCompatActivity {
    /**
     * Boolean intent extra. When it is true, onCreate opens the new-document dialog shortly after
     * the screen is built, and a missing extra counts as false.
     */
    public static final String DISPLAY_NEW_DOCUMENT = "displayNewDocument";
    /**
     * Request codes for the activities started from here. onActivityResult switches on them, so
     * each one must stay distinct.
     */
    private static final int REQUEST_NAVER = 200;
    private static final int REQUEST_INSTALL_NAVER = 201;
    private static final int REQUEST_NDRIVE = 202;
    private static final int REQUEST_INSTALL_NDRIVE = 203;
    private static final int REQUEST_SELECT_LOCAL_FILE = 204;
    private static final int REQUEST_NDRIVE_FILE_INFO = 205;

    // ndrive 결과 코드
    private static final int NDRIVE_RESULT_FAIL = 10000;
    /**
     * Result code meaning the file-info request found no file, and onActivityResult then drops the
     * matching history entry. The generic failure code above is only logged.
     */
    private static final int NDRIVE_RESULT_FAIL_FILE_NOT_FOUND = 10001;

    private static final String NAVER_PACKAGE = "com.nhn.android.search";

    /**
     * Backs the recent list. It gets its data only through callback.loadFinished.
     */
    private HistoryAdapter adapter;
    /**
     * The dialog currently shown by showNewFileMenu, or null once it is dismissed.
     * reArrangeNewDocumentItems and the dialog's click handler act on it only while it is
     * non-null.
     */
    private Dialog newDocumentDialog;
    /**
     * Kept as a field so that every loadHistory call and the adapter share the same filtering
     * callback.
     */
    private AsyncHistoryLoadTask.LoadCallback callback;

    /**
     * Created on the first back press and reused afterwards, so repeated presses show the same
     * toast instead of building new ones.
     */
    private Toast backButtonToast = null;
    /**
     * Time in ms of the last back press that did not exit, or 0 if there has been none yet.
     */
    private long lastBackClickTime = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_recent);

        if (ConfigUtil.isNaverOrWorksOrNCS() && !"YOUR_NHN_APP_KEY".isEmpty()) {

            NHNClickLog.Lifecycle.onCreate(this);

            // 공지사항 초기화.
            NoticeManager.onCreate(this);
        }

        // The same key and label are passed to sendTiming at the end of onCreate, so the
        // measurement covers everything in between.
        int measurementKey = LoggingManager.getTimeMeasurementKey();
        String label       = "home";
        LoggingManager.setStartTime(label, "screen", "open", measurementKey);

        initActionBar();

        // Runs when the history load finishes. It always keeps file: entries, keeps nform: entries
        // only in the Works configuration and only when they have a non-blank local URI, and keeps
        // ndrive: entries only outside Works. Entries whose URI has no scheme are dropped.
        callback = new AsyncHistoryLoadTask.LoadCallback() {
            @Override
            public void loadFinished(List<History> data) {
                boolean isWorks = ConfigUtil.isWorks();
                List<History> list = new ArrayList<History>();
                for(History item : data) {
                    Uri uri = Uri.parse(item.getUri());
                    String scheme = uri.getScheme();

                    boolean add = false;

                    if (scheme != null) {
                        if (scheme.equals("file")) {
                            add = true;
                        } else if (isWorks && scheme.equals("nform") && !Util.isEmptyOrSpace(item.getLocalUri())) {
                            add = true;
                        } else if (!isWorks && scheme.equals("ndrive")) {
                            add = true;
                        }
                    }
                    if(add) {
                        list.add(item);
                    }
                }

                // Caps the list at 20 entries and keeps the first ones in load order. For example,
                // 25 kept entries become indexes 0 to 19, and subList returns a view backed by the
                // filtered list.
                if(list.size() > 20) {
                    list = list.subList(0, 20);
                }
                adapter.setData(list);

                // The header separator shows only when at least one entry passed the filter.
                if (list.isEmpty()) {
                    findViewById(R.id.header_seperator).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.header_seperator).setVisibility(View.VISIBLE);
                }
            }
        };
        // Created after callback is assigned, because the adapter receives the callback when it is
        // constructed.
        adapter = new HistoryAdapter(this, callback, true);

        ListView listView = findViewById(R.id.recent_file_list);
        listView.setAdapter(adapter);

        View emptyView = findViewById(R.id.recent_file_empty);
        LinearLayout linear = findViewById(R.id.recent_file_empty_linearLayout);

        // Places the empty-state block. On a phone-sized screen in landscape it is pinned to the
        // top and centered horizontally; on larger screens or in portrait it is centered. A
        // phone-sized screen whose orientation is neither portrait nor landscape keeps its current
        // gravity. onConfigurationChanged repeats this rule.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)linear.getLayoutParams();
        if (Util.isPhoneSize(this) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                linear.setLayoutParams(params);
            }
        } else {
            params.gravity = Gravity.CENTER;
            linear.setLayoutParams(params);
        }

        // The list view switches to this view by itself whenever the adapter has no items.
        listView.setEmptyView(emptyView);

        TextView ndriveButton = findViewById(R.id.select_file_from_ndrive);
        // start_menu_ndrive is a format string that takes the ndrive string as its argument.
        String message = String.format(getResources().getString(R.string.start_menu_ndrive), getResources().getString(R.string.ndrive));
        ndriveButton.setText(message);

        ndriveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each control passes its own integer to sendNClicks before doing its work.
                NHNService.sendNClicks(7);
                selectFileFromNdrive();
            }
        });

        View fileManagerButton = findViewById(R.id.select_file_from_filemanager);
        fileManagerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NHNService.sendNClicks(8);
                selectFileFromLocal();
            }
        });

        View newFileButton = findViewById(R.id.new_file_button);
        newFileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NHNService.sendNClicks(9);
                showNewFileMenu();
            }
        });

        // Positions are adapter positions, and openFile treats a null item as the new-document
        // entry.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(position); // 목록읽기. ndrive도 포함.
            }
        });

        boolean displayNewDoc = false;
        Intent intent = getIntent();
        if (intent != null)
            displayNewDoc = intent.getBooleanExtra(DISPLAY_NEW_DOCUMENT, false);

        if (displayNewDoc) {
            // Deferred by 200 ms through the list view's message queue, so the dialog appears
            // after onCreate has returned.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNewFileMenu();
                }
            }, 200);
        }

        Util.disableMultiTouchViews(this);

        // 임시파일 삭제
        Util.deleteContentTempFiles(this, 5);

        LoggingManager.sendTiming(label, "screen", "open", measurementKey);
    }

    /**
     * Replaces the stock action bar content with the actionbar_start custom view and wires its
     * buttons. When ConfigUtil.isNaver() holds, the title shows as an image next to the extra
     * launch button; otherwise it shows as text and the button is hidden.
     */
    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setCustomView(R.layout.actionbar_start);
        bar.setHomeButtonEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayUseLogoEnabled(false);
        bar.setDisplayShowCustomEnabled(true);

        View customView = bar.getCustomView();
        View naver = customView.findViewById(R.id.start_naver);
        TextView titleText = customView.findViewById(R.id.actionbar_title);
        View titleImage = customView.findViewById(R.id.actionbar_title_image);
        if (ConfigUtil.isNaver()) {
            naver.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NHNService.sendNClicks(2);
                    startNaverApp();
                }
            });
            naver.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
        } else {
            naver.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
        }

        // The add button opens the same dialog as new_file_button in the screen body.
        View addButton = customView.findViewById(R.id.new_file_menu_button);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NHNService.sendNClicks(3);
                showNewFileMenu();
            }
        });

        // Colors the first word of the title with the accent color when the first space is at
        // index 2 or later. For example, a title whose first space is at index 4 gets characters 0
        // to 3 colored. A title with no space (index -1), or with a space at index 0 or 1, is
        // shown plain.
        String title = getResources().getString(R.string.start_screen_title);
        int spaceIndex = title.indexOf(' ');
        if(spaceIndex > 1) {
            int color = getResources().getColor(R.color.start_recent_title_accent);
            SpannableString colorTitle = new SpannableString(title);
            colorTitle.setSpan(new ForegroundColorSpan(color), 0, spaceIndex, 0);
            titleText.setText(colorTitle);
        } else {
            titleText.setText(title);
        }

        // 액션바 패딩을 코드로 0 으로 설정.
        Util.setActionbarPadding0(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloads history each time the activity becomes visible, so returning from another
        // activity shows the current list.
        loadHistory();
    }

    private void loadHistory() {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        AsyncHistoryLoadTask task = new AsyncHistoryLoadTask(this, callback);
        task.execute();
    }

    private void startNaverApp() {
        // The two request codes let onActivityResult tell apart launching the app and going to its
        // store page; both results are only logged.
        Util.startActivityOrMoveToPlayStore(this, NAVER_PACKAGE, REQUEST_NAVER, REQUEST_INSTALL_NAVER);
    }

    private void showNewFileMenu() {
        // Builds a fresh translucent dialog on every call and makes it the current
        // newDocumentDialog. A single click listener serves all five buttons.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.setContentView(R.layout.new_documents);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the field on dismiss stops onConfigurationChanged from rearranging a
                // dialog that is already gone.
                newDocumentDialog = null;
            }
        });

        OnClickListener onclick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                String docType = null;
                boolean isForm = false;
                switch(view.getId()) {
                    case R.id.start_new_document_word:
                        docType = "word";
                        NHNService.sendNClicks(10);
                        break;
                    case R.id.start_new_document_slide:
                        docType = "slide";
                        NHNService.sendNClicks(11);
                        break;
                    case R.id.start_new_document_cell:
                        docType = "cell";
                        NHNService.sendNClicks(12);
                        break;
                    case R.id.start_new_document_form:
                        isForm = true;
                        NHNService.sendNClicks(13);
                        break;
                    case R.id.start_new_document_close_button:
                        NHNService.sendNClicks(14);
                        break;
                }
                // Every button, close included, dismisses the dialog before any activity is
                // started.
                if (newDocumentDialog != null)
                    newDocumentDialog.dismiss();

                // Word, slide and cell start MainActivity with the type in the newDoc extra. Form
                // uses FormUtil's intent and does nothing if that intent is null. Close starts
                // nothing.
                if(docType != null) {
                    Intent docIntent = new Intent(StartRecentActivity.this, MainActivity.class);
                    docIntent.putExtra("newDoc", docType);
                    docIntent.putExtra("CALLEDFROMSYNAP", true);
                    startActivity(docIntent);
                } else if (isForm) {
                    final Intent intent = FormUtil.createNewFormIntent(StartRecentActivity.this);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        };

        dialog.findViewById(R.id.start_new_document_word).setOnClickListener(onclick);
        dialog.findViewById(R.id.start_new_document_slide).setOnClickListener(onclick);
        dialog.findViewById(R.id.start_new_document_cell).setOnClickListener(onclick);
        dialog.findViewById(R.id.start_new_document_form).setOnClickListener(onclick);
        dialog.findViewById(R.id.start_new_document_close_button).setOnClickListener(onclick);

        // Must be assigned before reArrangeNewDocumentItems runs, because that method returns at
        // once while the field is null.
        newDocumentDialog = dialog;

        // 화면 방향에 맞게 항목을 배치한다.
        reArrangeNewDocumentItems();

        dialog.show();
    }

    /**
     * Moves the cell and form items by orientation. In portrait, cell goes below word and form
     * goes below slide, each with a top margin. Otherwise, cell sits right of slide with a left
     * margin and form loses its BELOW rule. Passing 0 as the anchor to addRule removes a rule,
     * which is why old rules are cleared before new ones are added.
     */
    private void reArrangeNewDocumentItems() {
        if (newDocumentDialog != null) {
            int itemMargin = getResources().getDimensionPixelSize(R.dimen.start_new_document_item_margin);
            int orientation = getResources().getConfiguration().orientation;

            RelativeLayout.LayoutParams params = null;
            View cell = null, form = null;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // PORTRAIT 인 경우 셀 양식을 워드 아래로 배치.
                cell = newDocumentDialog.findViewById(R.id.start_new_document_cell);
                params = (RelativeLayout.LayoutParams)cell.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.BELOW, R.id.start_new_document_word);
                params.topMargin = itemMargin;
                params.leftMargin = 0;
                cell.setLayoutParams(params);

                // form 도 slide 아래로 이동.
                form = newDocumentDialog.findViewById(R.id.start_new_document_form);
                params = (RelativeLayout.LayoutParams)form.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.BELOW, R.id.start_new_document_slide);
                params.topMargin = itemMargin;
                form.setLayoutParams(params);
            } else {
                // cell 양식 원위치.
                cell = newDocumentDialog.findViewById(R.id.start_new_document_cell);
                params = (RelativeLayout.LayoutParams)cell.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.start_new_document_slide);
                params.topMargin = 0;
                params.leftMargin = itemMargin;
                cell.setLayoutParams(params);

                // form 도 원위치.
                form = newDocumentDialog.findViewById(R.id.start_new_document_form);
                params = (RelativeLayout.LayoutParams)form.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, 0);
                params.topMargin = 0;
                form.setLayoutParams(params);
            }
        }
    }

    private void selectFileFromNdrive() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(NDrive.createOpenUri());
        Util.logIntent(intent, "list ndrive");
        // The file picked in NDrive comes back to onActivityResult under REQUEST_NDRIVE.
        NDrive.startNdriveOrMoveToInstallPage(this, intent, REQUEST_NDRIVE);
    }

    private void selectFileFromLocal() {
        Intent target;
        if (Build.VERSION.SDK_INT < 19) {
            target = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            target = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
        }

        target = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted. getFileUri later turns the chosen document into a local file
        // path.
        target.setType("*/*");
        try {
            startActivityForResult(target, REQUEST_SELECT_LOCAL_FILE);

        } catch (Exception e) {
            // startActivityForResult throws when no activity can handle the intent, so a short
            // toast is shown instead.
            Toast.makeText(this, "no file manager ...", Toast.LENGTH_SHORT).show();
        }
    }

    private void openFile(int position) {
        History history = (History) adapter.getItem(position);

        // A null item is the list's new-document entry, so the click opens the creation dialog
        // instead of a file.
        if (history == null) {
            // 특이: "새문서" 클릭 되면 목록의 마직막 history == null 인 셈.
            NHNService.sendNClicks(6);

            showNewFileMenu();
        } else {
            NHNService.sendNClicks(4);
            String uri = history.getUri();

            // ndrive의 경우는 파일이 존재하는지 조회를 한다.
            if (uri.startsWith("ndrive://")) {
                // URI를 shared preference에 저장한다.
                SharedPreferences prefs = this.getSharedPreferences(
                        "ndrivepath", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ndrivepath", history.getUri());
                // commit writes synchronously, so the URI is stored before the file-info request
                // starts. onActivityResult reads it back to know which entry to delete if the file
                // is gone.
                editor.commit();

                //파일 정보 요청
                Util.requestNdriveFileInfo(this, history, REQUEST_NDRIVE_FILE_INFO);
            } else {
                // Entries that are not NDrive are tried as forms first. A null from
                // createFormOpenIntent means a regular document, which opens in MainActivity with
                // the entry's URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                Intent editIntent = NFormViewerActivity.createFormOpenIntent(this, intent);
                if (editIntent != null) {
                    intent = editIntent;
                } else {
                    intent = new Intent(this, MainActivity.class);
                    intent.setData(Uri.parse(history.getUri()));
                }

                intent.putExtra("CALLEDFROMSYNAP", true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        // In the configurations accepted by ConfigUtil.isNaverOrWorksOrNCS, the logging hooks run
        // before the super call, both here and in onDestroy.
        if(ConfigUtil.isNaverOrWorksOrNCS()) {
            NHNClickLog.Lifecycle.onPause(this);
            LoggingManager.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ConfigUtil.isNaverOrWorksOrNCS() && !"YOUR_NHN_APP_KEY".isEmpty()) {
            // 공지사항 onResume
            NoticeManager.NewNoticeListener newNoticeListener = NoticeManager.createNewNoticeViewerStarter(this);
            NoticeManager.onResume(this, newNoticeListener);
            NHNClickLog.Lifecycle.onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        if(ConfigUtil.isNaverOrWorksOrNCS()) {
            // 공지사항 destroy.
            NoticeManager.onDestroy(this);
            NHNClickLog.Lifecycle.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Reapplies the empty-state gravity rule from onCreate. This callback runs only when the
        // activity is kept across the change, so onCreate does not lay the screen out again.
        LinearLayout linear = findViewById(R.id.recent_file_empty_linearLayout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)linear.getLayoutParams();
        if (Util.isPhoneSize(this) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                linear.setLayoutParams(params);
            }
        } else {
            params.gravity = Gravity.CENTER;
            linear.setLayoutParams(params);
        }

        // 화면 방향에 맞게 새 문서 항목 재배치
        reArrangeNewDocumentItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_NAVER:
                // The launch and install results for NAVER_PACKAGE are only logged.
                Logger.d("REQUEST_NAVER result : %d  %b", resultCode, resultCode == RESULT_OK);
                break;
            case REQUEST_INSTALL_NAVER:
                Logger.d("REQUEST_INSTALL_NAVER result : %d  %b", resultCode, resultCode == RESULT_OK);
                break;
            case REQUEST_NDRIVE:
                // In Works, the result is first tried as a form. Otherwise MainActivity receives
                // every extra of the result, plus a data URI. In Works that URI is the result's
                // data; elsewhere it is built from the filepath extra. Without either, the editor
                // starts with no data.
                if (resultCode == RESULT_OK && data != null) {
                    // Works 라면 nform 파일인지 확인한다.
                    Intent intent = null;
                    if(ConfigUtil.isWorks()) {
                        intent = NFormViewerActivity.createFormOpenIntent(this, data);
                    }
                    if(intent == null) {
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtras(data);
                        intent.putExtra("CALLEDFROMSYNAP", true);
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = null;
                        if (ConfigUtil.isWorks()) {
                            uri = data.getData();
                        } else {
                            String path = data.getStringExtra("filepath");
                            if (path != null)
                                uri = Uri.fromFile(new File(path));
                        }
                        if (uri != null)
                            intent.setData(uri);
                    }
                    if(intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case REQUEST_SELECT_LOCAL_FILE:
                // The editor opens only when the picked document resolves to a local file path;
                // otherwise nothing happens.
                if (resultCode == RESULT_OK) {
                    Logger.d("selected file : %s", data != null ? data.getData() : null);
                    Uri uri = getFileUri(data);
                    if(uri != null) {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setData(uri);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.putExtra("CALLEDFROMSYNAP", true);
                        startActivity(intent);
                    }
                }
                break;
            case REQUEST_NDRIVE_FILE_INFO: {
                Logger.d("REQUEST_NDRIVE_FILE_INFO result code %d", resultCode);
                if (resultCode == RESULT_OK) {
                    // On success, startEditor opens the file described by the result's extras.
                    startEditor(data);
                }
                else if (resultCode == NDRIVE_RESULT_FAIL_FILE_NOT_FOUND) {
                    Logger.d("ndrive file does not exists");
                    Util.logIntent(data, "not exists");
                    // The URI saved by openFile identifies the stale entry, which is deleted
                    // before the list is reloaded. If there is no saved URI or no matching entry,
                    // nothing is reloaded.
                    SharedPreferences prefs = this.getSharedPreferences(
                            "ndrivepath", Context.MODE_PRIVATE);
                    String ndrivePath = prefs.getString("ndrivepath", null);
                    if (ndrivePath != null) {
                        HistoryManager mgr = new HistoryManager(this);
                        History history = mgr.getHistory(ndrivePath);
                        if (history != null) {
                            mgr.deleteHistory(history.getUri());
                            loadHistory();
                        }
                    }
                }
                else if (resultCode == NDRIVE_RESULT_FAIL) {
                    // A generic failure is only logged, and the entry stays in history.
                    Logger.d("ndrive file error");
                    Util.logIntent(data, "file error");
                }
                break;
            }
        }
    }

    /**
     * Returns a file: URI for the picked document. It returns null when data or its URI is
     * missing, or when DocumentProviderUtil cannot map the URI to a path.
     */
    private Uri getFileUri(Intent data) {
        Uri uri = null;
        if (data != null) {
            Uri origin = data.getData();
            if (origin != null) {
                String path = DocumentProviderUtil.getPath(this, origin);
                if (path != null) {
                    uri = Uri.fromFile(new File(path));
                }
            }
        }

        return uri;
    }

    /**
     * Opens MainActivity from an NDrive file-info result. The filepath extra, when present,
     * becomes a file: URI, and every extra of the result is forwarded as well.
     */
    private void startEditor(Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            String path = bundle.getString("filepath");
            if (path != null)
                intent.setData(Uri.fromFile(new File(path)));
            intent.putExtras(bundle);
            intent.putExtra("CALLEDFROMSYNAP", true);
            Util.logIntent(intent, "open file 2");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        long currentClickTime = System.currentTimeMillis();
        // Exits only on a second press within 2500 ms. For example, a press at 10000 ms stores
        // that time and shows the toast, and a press at 11000 ms finishes because 12500 > 11000. A
        // press at 13000 ms would instead restart the window. The initial value of 0 makes the
        // first press always show the toast.
        if (lastBackClickTime + 2500 > currentClickTime) {
            finish();
        } else {
            lastBackClickTime = currentClickTime;
            if (backButtonToast == null)
                backButtonToast = Toast.makeText(this, R.string.start_backbutton_press, Toast.LENGTH_SHORT);
            backButtonToast.show();
        }
    }
}
