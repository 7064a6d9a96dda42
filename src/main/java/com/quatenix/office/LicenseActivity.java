/*
 * Shows the license text from the asset licenses_android.txt under a custom popup action bar whose
 * left button closes the screen. onCreate sets up the action bar first, because both the back
 * button and the optional hidden title click handler are looked up in its custom view.
 */
package com.quatenix.office;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ProgramInfoDetailsDialogFragment;
import com.quatenix.office.utils.Util;

public class LicenseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        ActionBar actionBar = getSupportActionBar();
        // The custom popup bar replaces the home, up and title displays, so the left button wired
        // below is the on-screen way back.
        actionBar.setCustomView(R.layout.actionbar_popup);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        Util.setActionbarPadding0(this);

        ViewGroup customActionBar = (ViewGroup) actionBar.getCustomView();
        Util.setTextViewText(customActionBar, R.id.actionbar_popup_title, R.string.license_info_title);
        View backButton = customActionBar.findViewById(R.id.actionbar_popup_left);
        Util.setTextViewText(backButton, R.string.btn_prev);

        // The extra defaults to 0 when the caller sends none; it is captured by the click listener
        // and passed to sendNClicks together with three fixed codes.
        final int docType = getIntent().getIntExtra("docType", 0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NHNService.sendNClicks(docType, 537, 578, 556);
                finish();
            }
        });

        TextView licenseView = findViewById(R.id.license_text);
        // Long license lines stay unwrapped and the view scrolls sideways instead.
        licenseView.setHorizontallyScrolling(true);
        licenseView.setHorizontalScrollBarEnabled(true);

        String license = Util.readContents(getAssets(), "licenses_android.txt");
        licenseView.setText(license);

        registerHiddenProgramInfoClickListener();
    }

    private void registerHiddenProgramInfoClickListener() {
        // The hidden program-info click handler on the title is attached only in debug or Quatenix
        // configurations.
        if (ConfigUtil.isDebug() || ConfigUtil.isQuatenix()) {
            // This looks up the title in the custom view installed in onCreate, so it must run
            // after setCustomView.
            ActionBar actionBar = getSupportActionBar();
            View titleView = actionBar.getCustomView()
                    .findViewById(R.id.actionbar_popup_title);
            ProgramInfoDetailsDialogFragment.setUpViewClick(titleView);
        }
    }
}
