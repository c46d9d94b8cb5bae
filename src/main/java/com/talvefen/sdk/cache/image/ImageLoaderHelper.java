/*
 * Shares one Volley ImageLoader across the app. The loader has its own request queue and an
 * in-memory LruCache keyed by URL, which serves repeat requests for the same image. getInstance
 * creates it on first use.
 */
package com.talvefen.sdk.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/** One Volley ImageLoader for the app, with a small memory cache. */
public class ImageLoaderHelper {
    /**
     * sizeOf is not overridden, so LruCache counts entries: it holds at most 20 bitmaps whatever
     * their size.
     */
    private static final int CACHE_SIZE = 20;

    private static ImageLoaderHelper sInstance;

    private final ImageLoader mImageLoader;

    private ImageLoaderHelper(Context context) {
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE);
        mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            // The application context keeps the long-lived request queue from holding an Activity.
            sInstance = new ImageLoaderHelper(app != null ? app : context);
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
