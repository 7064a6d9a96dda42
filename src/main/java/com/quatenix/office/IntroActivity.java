/*
 * Splash screen shown at launch that adjusts bottom margins of the intro views for some
 * configurations and then, after a 2-second delay, opens the activity class returned by
 * VariantUtil.getStartScreenActivityClass and finishes itself. onCreate builds the startScreen
 * runnable only in release mode. onResume posts it on the intro container and onPause removes it,
 * so the start screen opens only if the splash stays in front for the whole delay. When the app is
 * debuggable while ConfigUtil.isDebug() is false, no runnable is built and a dialog appears
 * instead.
 */
package com.quatenix.office;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.Util;

public class IntroActivity extends AppCompatActivity {
    /**
     * Kept as a field so the anonymous listener can remove itself; a local variable could not be
     * referenced inside its own initializer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    /** Opens the start screen; posted while the splash is in front, removed when it leaves. */
    private Runnable startScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // size is used only by the ratio check in the NCS branch.
        Point size = Util.getRealScreenSize(this);

        // The Works layout needs the container's measured height, so the margin fix waits for the
        // first global layout pass.
        if (ConfigUtil.isWorks()) {
            final View rootView = findViewById(R.id.intro_container);
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated name. Removing the listener first makes fixWorksLayout run only
                    // once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                    } else {
                        //noinspection deprecation
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                    }
                    fixWorksLayout();
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        } else if (size.x > 0 && ConfigUtil.isNCS() && (size.y * 1f / size.x < 1.35f)) {
            // fix layout for screens whose height/width ratio is below 1.35
            float density = getResources().getDisplayMetrics().density;
            // For example, a 1080x1440 screen gives 1440/1080 = 1.33 and takes this branch, while
            // 1080x1920 gives 1.78 and keeps the layout's own margins.
            View corp = findViewById(R.id.intro_corp);
            if (corp != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) corp.getLayoutParams();
                // Margins are given in dp and converted to pixels: at density 2.0, 30 becomes 60px
                // and 34 becomes 68px.
                params.bottomMargin = Math.round(30 * density);
                corp.setLayoutParams(params);
            }

            View title = findViewById(R.id.intro_title);
            if (title != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
                params.bottomMargin = Math.round(34 * density);
                title.setLayoutParams(params);
            }
        }

        // releaseMode stays true whenever ConfigUtil.isDebug() is true; otherwise it turns false
        // only when the manifest marks the app debuggable.
        boolean releaseMode = true;
        if (!ConfigUtil.isDebug()) {
            ApplicationInfo info = getApplicationInfo();
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                releaseMode = false;
            }
        }
        if (releaseMode) {
            startScreen = new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(IntroActivity.this,
                            VariantUtil.getStartScreenActivityClass());
                    startActivity(i);
                    finish();
                }

            };
        } else {
            // In this case startScreen stays null, so onResume posts nothing and the close button
            // is the way out of the splash.
            AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
            builder.setMessage("android:debuggable=\"true\" !!!");
            builder.setPositiveButton("close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }
        // Runs on every onCreate, in both release and debuggable mode.
        NHNService.sendNClicks(1);
    }

    /**
     * Back presses are ignored, so only the posted runnable or the dialog's close button finishes
     * the splash.
     */
    @Override
    public void onBackPressed() {
    }

    private void fixWorksLayout() {
        final View rootView = findViewById(R.id.intro_container);
        // Read after layout, so this is the container's real height; a zero height leaves the
        // margins untouched.
        int screenHeight = rootView.getMeasuredHeight();
        if (screenHeight > 0) {
            final View introSymbol = findViewById(R.id.intro_symbol);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) introSymbol.getLayoutParams();
            params.bottomMargin = (int) (screenHeight * 0.1);
            introSymbol.setLayoutParams(params);

            final View copyRight = findViewById(R.id.intro_corp);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) copyRight.getLayoutParams();
            params2.bottomMargin = (int) (screenHeight * 0.08);
            copyRight.setLayoutParams(params2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the splash is in front it waits its 2 seconds; onPause takes the start back.
        if (startScreen != null) {
            findViewById(R.id.intro_container).postDelayed(startScreen, 2000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A splash left or recreated during the delay opens no start screen behind the user.
        findViewById(R.id.intro_container).removeCallbacks(startScreen);
    }
}
