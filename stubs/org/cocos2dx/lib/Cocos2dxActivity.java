/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine and
 * its renderer are not rebuilt: the "GL surface" is a plain focusable view that hands the Back and
 * Menu keys to the game as the engine's surface does, and the "GL thread" is the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private final Handler glThread = new Handler(Looper.getMainLooper());
    protected View mGLSurfaceView;

    /** The game's key handler (the engine's C++ side). */
    public static native void nativeKeyDown(int keyCode);

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mGLSurfaceView = new View(this) {
            @Override
            public boolean onKeyDown(final int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
                    return super.onKeyDown(keyCode, event);
                }
                // Returning true consumes the key at once, but the game sees it only when the
                // posted runnable runs on a later pass of the UI thread's loop, not on a render
                // thread.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeKeyDown(keyCode);
                    }
                });
                return true;
            }
        };
        mGLSurfaceView.setFocusable(true);
        mGLSurfaceView.setFocusableInTouchMode(true);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(mGLSurfaceView);
        setContentView(frame);
        mGLSurfaceView.requestFocus();
    }

    public View getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
