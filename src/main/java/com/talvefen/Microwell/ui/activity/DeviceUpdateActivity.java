/*
 * Displays the device update layout and, once views are bound, only sets the title bar with its
 * back button and title text.
 */
package com.talvefen.Microwell.ui.activity;

import com.talvefen.Microwell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_update)
public class DeviceUpdateActivity extends BaseActivity{
    @AfterViews
    void initData(){
        setBackTitle2(R.string.menu_item_update_device_text);
    }
}
