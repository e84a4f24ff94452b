package ai.ii.smschecker;

import ai.ii.smschecker.utils.LogUtil;
import ai.ii.smschecker.utils.OnePixelManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity whose window is shrunk to a single pixel in the top-left corner, so it is effectively
 * invisible while it is open.
 */
public class OnePixelActivity extends Activity {
    private static final String TAG =  "OnePixelActivity";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.height = 1;
        attributes.width = 1;
        window.setAttributes(attributes);

        // Hands this instance to OnePixelManager. Lifecycle events are only logged here.
        new OnePixelManager().setKeepAliveReference(this);
        LogUtil.baohuolog(TAG, "onCreate");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.baohuolog(TAG, "onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.baohuolog(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.baohuolog(TAG, "onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.baohuolog(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.baohuolog(TAG, "onResume");
    }
}
