/*
 * Registers a lifecycle listener with the GalvaFenGameSDK singleton as soon as an instance is
 * constructed. The listener only passes each activity event to the ActivityCallbackAdapter version
 * and then logs the event name under TAG. For any method name, isSupportMethod reports false, so
 * this extension offers no callable methods.
 */
package com.galvafen.sdk.p;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galvafen.sdk.ActivityCallbackAdapter;
import com.galvafen.sdk.IActivityCallback;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.model.IExtend;

public class DefaultExtend implements IExtend {

    /**
     * The anonymous listener reads this field each time it logs, so it uses whatever value TAG
     * holds at that moment.
     */
    public String TAG = DefaultExtend.class.getSimpleName();
    /**
     * The activity argument is unused. Registering the listener is the constructor's only work, so
     * creating the instance is what starts the logging.
     */
    public DefaultExtend(Activity context) {

        GalvaFenGameSDK.getInstance().addListener(IActivityCallback.class, new ActivityCallbackAdapter() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Each override runs the adapter's behaviour first and only then logs, so logging
                // never replaces the adapter's handling.
                super.onActivityResult(requestCode, resultCode, data);
                Log.d(TAG, "onActivityResult");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(TAG, "onStart");
            }

            @Override
            public void onPause() {
                super.onPause();
                Log.d(TAG, "onPause");
            }

            @Override
            public void onResume() {
                super.onResume();
                Log.d(TAG, "onResume");
            }

            @Override
            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                Log.d(TAG, "onNewIntent");
            }

            @Override
            public void onStop() {
                super.onStop();
                Log.d(TAG, "onStop");
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                Log.d(TAG, "onDestroy");
            }

            @Override
            public void onRestart() {
                super.onRestart();
                Log.d(TAG, "onRestart");
            }



        });

    }

    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }
}
