/*
 * A small stand-in for the picker library cn.qqtheme.framework (its OptionPicker), which no package registry here
 * serves. It has only what the app calls, and shows a plain AlertDialog with a NumberPicker instead of the library's
 * bottom wheel popup.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/** Lets the user pick one of the given texts; OK reports the pick's index and text. */
public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final Activity mActivity;
    private final String[] mItems;
    private int mSelectedIndex;
    private OnOptionPickListener mListener;

    public OptionPicker(Activity activity, String[] items) {
        mActivity = activity;
        mItems = items;
    }

    /** The library's count of rows shown above and below the pick; the NumberPicker always shows one. */
    public void setOffset(int offset) {
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    /** The library's text size in sp; the NumberPicker keeps its own (it has no setter before API 29). */
    public void setTextSize(int size) {
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        mListener = listener;
    }

    public void show() {
        final NumberPicker picker = new NumberPicker(mActivity);
        picker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, mItems.length - 1));
        picker.setDisplayedValues(mItems.length > 0 ? mItems : null);
        picker.setWrapSelectorWheel(false);
        if (mSelectedIndex >= 0 && mSelectedIndex < mItems.length) {
            picker.setValue(mSelectedIndex);
        }
        new AlertDialog.Builder(mActivity)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = picker.getValue();
                        if (mListener != null && index < mItems.length) {
                            mListener.onOptionPicked(index, mItems[index]);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
