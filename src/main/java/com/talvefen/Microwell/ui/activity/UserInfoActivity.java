/*
 * Shows the cached user's avatar and uploads a replacement taken with the camera app or picked
 * from the gallery. Either image is first written to a file in the cache directory, and that file
 * goes to mUserAgent.uploadAvatar. After a successful upload the cache is refreshed, and
 * mAvatarObserver redraws the avatar when the cache notifies with TRUE. The observer is added in
 * initData and removed in onDestroy. Taking a photo first asks for CAMERA permission, and the
 * permission result calls takePhoto again.
 */
package com.talvefen.Microwell.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.widget.CircleNetworkImageView;
import com.talvefen.sdk.api.v2.bean.User;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.interfaces.UploadImageCallback;
import com.talvefen.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the user's avatar and replaces it with a new photo from the camera or the gallery.
 */
@EActivity(R.layout.activity_change_userinfo)
public class UserInfoActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Used both as the camera permission request code and as the camera activity request code; the
     * two answers arrive through different callbacks, so they do not clash.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Bound by id after the layout is inflated, so it can be used from initData on.
     */
    @ViewById
    CircleNetworkImageView changUserAvatarImageView;

    Observer mAvatarObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Boolean.TRUE.equals also accepts null data; any notification other than TRUE is
            // ignored.
            if (Boolean.TRUE.equals(data)) {
                showAvatar();
            }
        }
    };

    @AfterViews
    void initData() {
        setBackTitle(R.string.title_bar_text_change_user_avatar);
        changUserAvatarImageView.setDefaultImageResId(R.drawable.avatar_default);
        // The observer is added before the first draw so a later cache refresh is not missed.
        mUserInfoCache.addObserver(mAvatarObserver);
        showAvatar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUserInfoCache != null) {
            mUserInfoCache.deleteObserver(mAvatarObserver);
        }
    }

    private void showAvatar() {
        User user = mUserInfoCache.getUserInfo();
        if (user != null) {
            // While the URL loads, or if it cannot be fetched, the default avatar set in initData
            // is shown.
            changUserAvatarImageView.setImageUrl(user.getAvatar(),
                    ImageLoaderHelper.getInstance(this).getImageLoader());
        }
    }

    @Click(R.id.takePhoto)
    void takePhoto() {
        // The manifest asks for CAMERA, so the camera app may only be started once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns right away; takePhoto runs again from onRequestPermissionsResult once the
            // permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
            return;
        }
        // Without EXTRA_OUTPUT the camera returns the photo as a bitmap in the "data" extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty result does nothing.
        if (requestCode == REQUEST_TAKE_PHOTO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Click(R.id.gallery)
    void gallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns quietly, with no toast.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        File file = null;
        try {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                file = savePhoto(data);
            } else if (requestCode == REQUEST_GALLERY) {
                file = copyPicked(data.getData());
            }
        } catch (IOException e) {
            // A read failure leaves file null, so the failure toast below covers it.
            LogUtil.e("avatar image not readable: " + e);
        }
        if (file == null) {
            showToast(R.string.user_upload_avatar_fail);
            return;
        }
        uploadAvatar(file);
    }

    private File savePhoto(Intent data) throws IOException {
        Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
        // Missing extras or a non-bitmap value give null, which is shown as an upload failure.
        if (!(photo instanceof Bitmap)) {
            return null;
        }
        // A fixed name, so each new photo overwrites the last one.
        File file = new File(getCacheDir(), "avatar.jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    private File copyPicked(Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        String type = getContentResolver().getType(uri);
        // Only the image/png MIME type gets a .png name; the bytes are copied unchanged whatever
        // the type.
        File file = new File(getCacheDir(), "image/png".equals(type) ? "avatar.png" : "avatar.jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        // A null stream gives nothing to copy, so this returns before the output file is opened.
        if (in == null) {
            return null;
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private void uploadAvatar(File file) {
        // Both upload callbacks dismiss this dialog.
        showWaitDialog(getString(R.string.app_loading));
        mUserAgent.uploadAvatar(file, new UploadImageCallback() {
            @Override
            public void onSuccess() {
                dismissWaitDialog();
                showToast(R.string.user_upload_avatar_ok);
                // The refreshed user carries the new avatar url; mAvatarObserver and the other
                // screens' observers redraw.
                mUserInfoCache.refreshCache();
            }

            @Override
            public void onFail(String reason) {
                dismissWaitDialog();
                showToast(R.string.user_upload_avatar_fail);
            }
        });
    }
}
