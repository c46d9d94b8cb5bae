/*
 * Header that shows an avatar loaded from a URL and a nickname, with two buttons whose clicks go
 * to one listener set through setHeadItemClickListener. Its child views are bound from
 * view_user_header by AndroidAnnotations, so the setters work only on a bound instance.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_user_header)
public class UserHeaderView extends LinearLayout {

    @ViewById
    CircleNetworkImageView smartHeaderAvatar;

    @ViewById
    TextView smartHeaderNickName;

    View.OnClickListener onClickListener;

    public UserHeaderView(Context context) {
        super(context);
    }

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url){
        smartHeaderAvatar.setDefaultImageResId(R.drawable.avatar_default);
        // The image is fetched through the shared ImageLoader that ImageLoaderHelper returns for
        // this context.
        smartHeaderAvatar.setImageUrl(url, ImageLoaderHelper.getInstance(getContext()).getImageLoader());
    }

    @Click({R.id.smartHeaderAddButton,
            R.id.smartHeaderTryButton})
    void click(View v){
        // Both buttons take the same path; the listener gets the clicked view and can tell them
        // apart by its id. While no listener is set, clicks are dropped.
        switch (v.getId()){
            case R.id.smartHeaderAddButton:
            case R.id.smartHeaderTryButton:
                if (onClickListener!=null){
                    onClickListener.onClick(v);
                }
                break;
        }
    }

    public void setNickName(String nickName){
        smartHeaderNickName.setText(nickName);
    }

    public void setHeadItemClickListener(OnClickListener l){
        onClickListener = l;
    }
}
