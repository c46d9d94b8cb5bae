/*
 * A small stand-in for the picker library cn.qqtheme.framework (its TimePicker), which no package registry here
 * serves. It has only what the app calls, and shows a plain AlertDialog with two NumberPickers (24-hour hour and
 * minute) instead of the library's bottom wheel popup.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/** Lets the user pick a time of day, starting at the current time; OK reports it as two-digit "HH" and "mm". */
public class TimePicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private final Activity mActivity;
    private String mHourLabel = "";
    private String mMinuteLabel = "";
    private OnTimePickListener mListener;

    public TimePicker(Activity activity) {
        mActivity = activity;
    }

    /** The library's line above the wheels; this dialog has none. */
    public void setTopLineVisible(boolean visible) {
    }

    /** Texts shown after the hour and after the minute. */
    public void setLabel(String hourLabel, String minuteLabel) {
        mHourLabel = hourLabel == null ? "" : hourLabel;
        mMinuteLabel = minuteLabel == null ? "" : minuteLabel;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        mListener = listener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        final NumberPicker hour = newPicker(23, now.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = newPicker(59, now.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(hour);
        layout.addView(newLabel(mHourLabel));
        layout.addView(minute);
        layout.addView(newLabel(mMinuteLabel));

        new AlertDialog.Builder(mActivity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onTimePicked(twoDigits(hour.getValue()), twoDigits(minute.getValue()));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private NumberPicker newPicker(int max, int value) {
        NumberPicker picker = new NumberPicker(mActivity);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return twoDigits(value);
            }
        });
        picker.setValue(value);
        return picker;
    }

    private TextView newLabel(String text) {
        TextView label = new TextView(mActivity);
        label.setText(text);
        label.setPadding(8, 0, 8, 0);
        return label;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
