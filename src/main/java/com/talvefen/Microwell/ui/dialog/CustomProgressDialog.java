/*
 * Builds a dialog with DialogTheme from wait_progress_dialog, putting the given animation behind
 * the image and the given text below it. The animation starts in onStart and stops in onStop.
 */
package com.talvefen.Microwell.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.Microwell.R;

/**
 * Wait dialog: a frame animation above a line of text. The animation runs while the dialog is
 * on screen.
 */
public class CustomProgressDialog extends Dialog {

    private AnimationDrawable mAnimation;

    public CustomProgressDialog(Context context, String content, int animRes) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.wait_progress_dialog);

        ImageView loadingIv = (ImageView) findViewById(R.id.loadingIv);
        loadingIv.setBackgroundResource(animRes);
        // The cast needs animRes to be an animation-list drawable; any other drawable throws
        // ClassCastException here.
        mAnimation = (AnimationDrawable) loadingIv.getBackground();

        TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
        loadingTv.setText(content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here rather than in the constructor so that it runs only while the dialog is
        // shown.
        mAnimation.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAnimation.stop();
    }
}
