/*
 * Shows the app version on the About screen, and shows a dialog with SDK build info when the
 * version item is tapped twice quickly. initData runs after views are injected. versionClick
 * compares each tap against the time kept in lastTime.
 */
package com.talvefen.Microwell.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.DialogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * App About
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewById
    TextView textView_version;

    /**
     * Time in ms of the tap that opened the current double-tap window; starting at 0 means the
     * first tap always opens a window.
     */
    long lastTime = 0;

    @AfterViews
    void initData() {
        setBackTitle(R.string.menu_item_about_text);
        // The version or bug info lookup may throw, and the screen then shows "Unknown" instead.
        try {
            String versionCode = AndroidUtil.getVersion(getApplicationContext());
            textView_version.setText(
                    getString(R.string.app_about_version_code)
                            + " "
                            + versionCode
                            + AndroidUtil.getBugInfo());
        } catch (Exception e) {
            e.printStackTrace();
            textView_version.setText("Unknown");
        }
    }

    // A second click within 500 ms shows the SDK build info
    @Click(R.id.app_about_version_code)
    void versionClick(View v) {
        long current = System.currentTimeMillis();
        // Example: a tap at 1000 ms sets lastTime and a tap at 1300 ms shows the dialog. lastTime
        // stays at 1000, so another tap at 1400 ms shows it again.
        if (current - lastTime > 500) {
            lastTime = System.currentTimeMillis();
        } else {
            DialogUtils.getMessageDialog(this, AndroidUtil.getSDKBuildInfo()).show();
        }
    }
}
