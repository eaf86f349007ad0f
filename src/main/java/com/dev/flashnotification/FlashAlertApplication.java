/*
 * Prepares process-wide state at startup. The preferences singleton is created before anything
 * calls PrefsManager.getInstance(), then three system font families are replaced with bundled font
 * assets.
 */
package com.dev.flashnotification;

import android.app.Application;

import com.dev.flashnotification.common.PrefsManager;
import com.dev.flashnotification.common.TypefaceUtil;

public class FlashAlertApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PrefsManager.createInstance(this);
		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Bold.ttf");
		TypefaceUtil.overrideFont(getApplicationContext(), "MONOSPACE", "fonts/Roboto-Medium.ttf");
		TypefaceUtil.overrideFont(getApplicationContext(), "SANS_SERIF", "fonts/Roboto-Regular.ttf");
	}

}
