/*
 * Wraps a SeekBar with a progress label and two end labels, and maps the raw bar position to a
 * displayed value by adding mOffset. In floatable mode it takes tenths of the position plus
 * mOffset instead. The label is refreshed on every change, either as the number followed by mUnit
 * or as an entry picked from mUnitList. Registered callbacks hear the mapped value only when a
 * drag ends. The range can be taken from the end labels by calling setSeekBarText and then
 * setTemperatureMaxOffset.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_seek_bar)
public class ChicoSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    @ViewById
    SeekBar seekBar;
    @ViewById
    TextView seekProgress, seekBarRight , seekBarLeft;

    /**
     * Lowest displayed value; it is added to the raw position so a bar starting at zero can show a
     * range starting elsewhere.
     */
    int mOffset = 0;
    String[] mUnitList;
    ChicoSeekBarChangeCallbak mCallback;

    DialogInterface.OnClickListener mDialogCallback;

    String mUnit = "";

    boolean isFloatable;


    public ChicoSeekBar(Context context) {
        super(context);
    }

    public ChicoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void initViews() {
        seekBar.setOnSeekBarChangeListener(this);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a unit list the label shows a number; with one, offset plus position indexes the
        // list, so the list needs an entry for each reachable index.
        if (mUnitList == null)
            seekProgress.setText((isFloatable ?
                    getFloatProgress() : mOffset + progress) + mUnit);
        else seekProgress.setText(mUnitList[mOffset + progress]);
    }

    public String getFloatProgress() {
        // Each raw step is a tenth: offset 20 and position 35 give 23.5, formatted with one
        // decimal as "23.5".
        double putvalue = ((double) seekBar.getProgress()) * 0.1 + mOffset;
        DecimalFormat df = new DecimalFormat("#0.0");
        return df.format(putvalue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Fired only here, at the end of a drag, so listeners get one value per gesture; the
        // dialog listener receives a null dialog and the progress as its second argument.
        if (mCallback != null)
            mCallback.onProgressChanged(this, getProgress());
        if (mDialogCallback != null)
            mDialogCallback.onClick(null, getProgress());
    }

    public void setCallback(ChicoSeekBarChangeCallbak callback) {
        this.mCallback = callback;
    }

    public void setDialogCallback(DialogInterface.OnClickListener callback) {
        this.mDialogCallback = callback;
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public void setFloatable(boolean isFloatable) {
        this.isFloatable = isFloatable;
    }

    /**
     * Reads the numbers back from the end labels after stripping mUnit, so setSeekBarText must run
     * first; labels "16" and "30" give offset 16 and max 14, or 140 steps when floatable. A label
     * that does not parse leaves whatever was assigned before the failure and only prints the
     * stack trace.
     */
    public void setTemperatureMaxOffset() {
        try {
            mOffset = Float.valueOf(seekBarLeft.getText().toString().replace(mUnit, "")).intValue();
            seekBar.setMax(Float.valueOf(seekBarRight.getText().toString().replace(mUnit, "")).intValue() - mOffset);
            if (isFloatable)
                seekBar.setMax(seekBar.getMax() * 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        // Takes a value in displayed units: 20 with offset 16 puts the bar at 4.
        seekBar.setProgress(progress - mOffset);
    }

    public void setProgress(float progress) {
        // Scales by ten: 23.5 with offset 20 puts the bar at 35.
        seekBar.setProgress((int) (10*(progress - mOffset)));
    }

    public void setSeekBarText(String l, String r, String unit) {
        mUnit = unit;
        seekBarLeft.setText(l + mUnit);
        seekBarRight.setText(r + mUnit);
    }

    public void setUnitList(String[] unitList) {
        this.mUnitList = unitList;
    }

    public interface ChicoSeekBarChangeCallbak {
        public void onProgressChanged(ChicoSeekBar chicoSeekBar, int progress);
    }

    public int getProgress() {
        // In floatable mode the result is in tenths: position 35 with offset 20 returns 235, not
        // 23.5; otherwise position 4 with offset 16 returns 20.
        return isFloatable ? seekBar.getProgress() + (mOffset * 10) : seekBar.getProgress() + mOffset;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        // The bar is disabled together with this layout, and half alpha shows that state.
        seekBar.setAlpha(enabled ? 1f : 0.5f);
    }
}
