/*
 * Shows the user agreement from a bundled HTML asset in a WebView, under a back title.
 */
package com.talvefen.Microwell.ui.activity;

import android.view.View;
import android.webkit.WebView;

import com.talvefen.Microwell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Used to display the "User Agreement" information
 */
@EActivity(R.layout.agreement_activity)
public class AgreementActivity extends BaseActivity {

    @ViewById
    WebView agreewebview;

    @AfterViews
    void initData() {
        setBackTitle("User Agreement");
        // UTF-8 becomes the fallback encoding for pages that do not declare one.
        agreewebview.getSettings().setDefaultTextEncodingName("UTF-8");
        agreewebview.setBackgroundResource(R.drawable.thebackground);
        agreewebview.setVisibility(View.VISIBLE);
        agreewebview.loadUrl("file:///android_asset/index_en.html");
    }
}
