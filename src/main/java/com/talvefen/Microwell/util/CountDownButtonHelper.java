package com.talvefen.Microwell.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Disables a button for a number of seconds and shows the seconds left on it. At the end the
 * button gets its label back, is enabled again and the finish listener is called.
 */
public class CountDownButtonHelper {

    private final Button mButton;
    private final String mDefaultText;
    private final int mMax;
    private final CountDownTimer mTimer;
    private OnFinishListener mListener;

    public CountDownButtonHelper(Button button, String defaultText, int max, int interval) {
        mButton = button;
        mDefaultText = defaultText;
        mMax = max;
        mTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                mButton.setEnabled(true);
                mButton.setText(mDefaultText);
                if (mListener != null) {
                    mListener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public void start() {
        mButton.setEnabled(false);
        showSeconds(mMax);
        mTimer.start();
    }

    private void showSeconds(long seconds) {
        mButton.setText(mDefaultText + "(" + seconds + "s)");
    }

    public interface OnFinishListener {
        void finish();
    }
}
