/*
 * Sets the SDK configuration each time a process starts. Only in the process named after the app
 * package does it then load the user info cache and start the push service.
 */
package com.talvefen.Microwell.base;

import android.app.Application;

import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.config.BuildConfig;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.LogUtil;

import java.util.Map;

public class AppApplication extends Application {
	public static Map<String,Long> map;
	@Override
	public void onCreate() {
		super.onCreate();
		initApp();
		String processName = AndroidUtil.getCurProcessName(this);

		// Any other process of the app skips cache loading and push startup, and a null process
		// name also fails this check.
		if ("com.talvefen.Microwell".equals(processName)) {
			initUserInfoCache();
			AndroidUtil.startPushService(this);
		}
	}
	
	UserInfoCache mUserInfoCache;
	private void initUserInfoCache() {
		LogUtil.d("===============");
		mUserInfoCache = UserInfoCache.getCache(this);
		mUserInfoCache.refreshCache();
	}

	private void initApp() {
		BuildConfig.API_DEBUG = false;

		BuildConfig.LOG_DEBUG = false;

		// The context and credentials go into the SDK configuration before the cache is used in
		// onCreate.
		Configuration.setContext(this);
		Configuration.setAppKey("YOUR_APP_KEY");
		Configuration.setAppSecret("YOUR_APP_SECRET");
	}
}
