/*
 * Blinks the camera flash a set number of times as a Runnable meant for a background thread. run()
 * opens the camera, switches torch mode on for mOnLength ms and off for mOffLength ms per cycle,
 * then releases the camera. Camera and parameters are static, so every instance shares one handle,
 * and getCamera opens it only while it is null. Calling setFlashEnable(false) from another thread
 * ends the loop early and releases the camera, but registered listeners are told only when the
 * full count completes.
 */
package com.dev.flashnotification.common;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FlashAlertsThread implements Runnable {

    /**
     * Volatile so that a stop request written by another thread is seen by the loop in run().
     */
    private volatile boolean isFlashEnable = true;

    private Context mContext;
    private int mOnLength;
    private int mOffLength;
    private int mTimes;
    private boolean isFlashOn;
    /**
     * Shared by all instances; run() and destroy() null it after release so the next run reopens
     * it.
     */
    private static Camera mCamera;
    private static Camera.Parameters mParams;

    public interface ThreadCompleteListener {
        void notifyOfThreadComplete(final Runnable thread);
    }

    /**
     * A copy-on-write set lets listeners be added or removed while notifyListeners iterates; a
     * duplicate add is ignored.
     */
    private final Set<ThreadCompleteListener> listeners = new CopyOnWriteArraySet<>();

    public final void addListener(final ThreadCompleteListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(final ThreadCompleteListener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes this runnable so a listener can tell which alert finished.
     */
    private final void notifyListeners() {
        for (ThreadCompleteListener listener : listeners) {
            if (listener != null)
                listener.notifyOfThreadComplete(this);
        }
    }

    // Flash Control
    public FlashAlertsThread(Context mContext, int mOnLength, int mOffLength, int mCount) {
        this.mContext = mContext;
        isFlashEnable = true;
        this.mTimes = mCount;
        this.mOnLength = mOnLength;
        this.mOffLength = mOffLength;
    }

    public boolean isFlashEnable() {
        return isFlashEnable;
    }

    public void setFlashEnable(boolean isFlashEnable) {
        this.isFlashEnable = isFlashEnable;
    }

    public int getOnLength() {
        return mOnLength;
    }

    public void setOnLength(int mOnLength) {
        this.mOnLength = mOnLength;
    }

    public int getOffLength() {
        return mOffLength;
    }

    public void setOffLength(int mOffLength) {
        this.mOffLength = mOffLength;
    }

    public int getCount() {
        return mTimes;
    }

    public void setCount(int times) {
        this.mTimes = times;
    }
    /**
     * Opens the default camera and starts its preview. If opening fails, the exception is
     * swallowed and mCamera stays null, so turnOnFlash and turnOffFlash only log.
     */
    private void getCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                mParams = mCamera.getParameters();
                mCamera.startPreview();
            } catch (RuntimeException e) {
            }
        }
    }


    public void turnOffFlash() {
        // isFlashOn skips redundant parameter writes; if setParameters throws, the flag keeps its
        // old value.
        if (isFlashOn && mCamera != null && mParams != null) {
            try {
                mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParams);
                isFlashOn = false;
            } catch (RuntimeException e) {
            }
        } else {
            Log.e("CallService", "turnOffReturn");
        }
    }


    public void turnOnFlash() {
        if (!isFlashOn && mCamera != null && mParams != null) {
            try {
                mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(mParams);
                isFlashOn = true;
            } catch (RuntimeException e) {
            }
        } else {
            Log.e("CallService", "turnOnReturn");
        }
    }

    public void run() {
        Log.e("CallService", "thread run");
        getCamera();
        int times = 0;
        while (true) {
            if (times < mTimes) {
                // The stop flag is read once per cycle, so stopping can take up to mOnLength plus
                // mOffLength ms.
                if (isFlashEnable) {
                    try {
                        turnOnFlash();
                    } catch (Exception e) {
                    }
                    SystemClock.sleep(mOnLength);
                    try {
                        turnOffFlash();
                    } catch (Exception e) {
                    }
                    SystemClock.sleep(mOffLength);
                    times++;
                } else {
                    Log.e("CallService", "break thread");
                    turnOffFlash();
                    try {
                        // If the camera never opened, mCamera is null here; the exception falls
                        // through to destroy(), which swallows the same failure.
                        mCamera.stopPreview();
                        mCamera.release();
                        mCamera = null;
                    } catch (Exception e) {
                        destroy();
                    }
                    break;
                }
            } else {
                // With the count reached, including a count of zero or less, the camera is
                // released, and the finally block notifies listeners whether or not the release
                // succeeded.
                try {
                    Log.e("CallService", "try break");
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                } catch (Exception e) {
                    Log.e("CallService", "catch break");
                    destroy();
                } finally {
                    notifyListeners();
                    break;
                }

            }
        }
    }

    /**
     * destroy for stop flash
     */
    public void destroy() {
        // Any exception, including a null camera when none is open, is ignored, so calling this
        // twice has no further effect.
        try {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        } catch (Exception ignored) {
        }
    }
}
