/*
 * Displays the help layout and, after views are injected, sets the back-title bar to the help menu
 * text.
 */
package com.talvefen.Microwell.ui.activity;

import com.talvefen.Microwell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_help)
public class UserHelpActivity extends BaseActivity {

    @AfterViews
    void initData(){
        setBackTitle2(R.string.menu_item_help_text);
    }
}
