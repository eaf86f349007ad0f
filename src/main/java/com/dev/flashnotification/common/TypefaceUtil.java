package com.dev.flashnotification.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {
    private static final String TAG = "TypefaceUtil";

    /**
     * Puts the font at assetPath in place of Typeface's static field of the given name (SERIF,
     * MONOSPACE, SANS_SERIF). A failure is logged and the platform font stays.
     */
    public static void overrideFont(Context context, String typefaceField, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(typefaceField);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e(TAG, "Can not set " + typefaceField + " from " + assetPath, e);
        }
    }
}
