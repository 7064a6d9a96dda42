package com.quatenix.office;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.urlshare.UrlShareMenu;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.Locale;

/**
 * The document screen. It opens a new document (extra "newDoc": word, slide or cell, copied from
 * its template) or the file it is given (file: data or extra "filepath"; extra "additionalinfo"
 * for a drive document), records it in the recent history and offers share and licence.
 * <p>
 * The office engine that renders and edits documents is an engine and is not rebuilt here: in its
 * place the screen shows the document's name and kind.
 */
public class MainActivity extends AppCompatActivity {
    private static final int DOC_TYPE_WORD = 1;
    private static final int DOC_TYPE_SLIDE = 2;
    private static final int DOC_TYPE_CELL = 3;

    private GcsApi gcsApi;

    private String filePath;
    private String fileName;
    private int docType;
    private boolean fromNdrive;
    private boolean notSaved;
    private Bundle additionalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String newDoc = intent.getStringExtra("newDoc");
        if (newDoc != null) {
            // A new document is its template's copy, not saved anywhere yet.
            filePath = FileManager.templateFilePath(this, newDoc);
            notSaved = true;
        } else {
            Uri data = intent.getData();
            if (data != null && "file".equals(data.getScheme())) {
                filePath = data.getPath();
            } else {
                filePath = intent.getStringExtra("filepath");
            }
        }
        if (filePath == null) {
            // Nothing to open (the drive app answered without a file): nothing is recorded.
            finish();
            return;
        }
        additionalInfo = Util.getAdditionalInfo(intent);
        Uri driveUri = Util.getUriFromBundle(intent);
        fromNdrive = (driveUri != null);

        fileName = new File(filePath).getName();
        NHNService.setDocumentName(fileName);
        String extension = getExtension(fileName);
        docType = getDocType(extension);

        updateHistory(fromNdrive ? driveUri.toString() : Uri.fromFile(new File(filePath)).toString());

        LoggingManager.onCreateDocument(extension);

        initView();

        gcsApi = createGcsApi();
        gcsApi.initView(this);
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        setTitle(fileName);

        ((TextView) findViewById(R.id.main_document_name)).setText(fileName);
        ((TextView) findViewById(R.id.main_document_kind)).setText(getKindName(docType));

        findViewById(R.id.main_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        findViewById(R.id.main_license_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLicense();
            }
        });
    }

    /**
     * Records the document, with its drive info and the time, so that the start screen lists it
     * first. A local uri that the entry already has is kept.
     */
    private void updateHistory(String uri) {
        HistoryManager historyManager = new HistoryManager(this);
        History history = historyManager.getHistory(uri);
        if (history == null) {
            history = new History();
            history.setUri(uri);
        }
        history.setAdditionalinfo(additionalInfo);
        history.setDateTime(System.currentTimeMillis());
        historyManager.updateHistory(history);
    }

    private void share() {
        Intent intent = new Intent();
        intent.putExtra("docType", docType);
        intent.putExtra("fromNdrive", fromNdrive);
        intent.putExtra("notSaved", notSaved);
        intent.putExtra("fileName", fileName);
        intent.putExtra("filePath", filePath);
        intent.putExtra("additionalinfo", additionalInfo);
        UrlShareMenu.show(this, intent);
    }

    private void showLicense() {
        Intent intent = new Intent(this, LicenseActivity.class);
        intent.putExtra("docType", docType);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gcsApi.handleActivityResult(this, requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The build's GcsApi, BuildConfig.GCS_API_IMPL made through its no-argument constructor.
     */
    private static GcsApi createGcsApi() {
        try {
            return (GcsApi) BuildConfig.GCS_API_IMPL.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The lower-case extension of the name, "" without one.
     */
    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return (dot >= 0) ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    /**
     * 1 word, 2 slide, 3 cell as the share and licence screens count them; 0 for another kind.
     */
    private static int getDocType(String extension) {
        if (extension.equals("doc") || extension.equals("docx")) {
            return DOC_TYPE_WORD;
        } else if (extension.equals("ppt") || extension.equals("pptx")) {
            return DOC_TYPE_SLIDE;
        } else if (extension.equals("xls") || extension.equals("xlsx")) {
            return DOC_TYPE_CELL;
        }
        return 0;
    }

    private static int getKindName(int docType) {
        switch (docType) {
            case DOC_TYPE_WORD:
                return R.string.app_main_kind_word;
            case DOC_TYPE_SLIDE:
                return R.string.app_main_kind_slide;
            case DOC_TYPE_CELL:
                return R.string.app_main_kind_cell;
            default:
                return R.string.app_main_kind_other;
        }
    }
}
