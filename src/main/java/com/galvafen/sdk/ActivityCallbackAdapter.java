/*
 * Gives every IActivityCallback method an empty body, so a subclass can override only the events
 * it cares about and inherit no-ops for the rest.
 */
package com.galvafen.sdk;

import android.content.Intent;

/**
 * IActivityCallback的空实现，子类只需覆写关心的方法。
 */
public class ActivityCallbackAdapter implements IActivityCallback {

    public ActivityCallbackAdapter() {
    }

    /**
     * Results are ignored here, so a subclass that starts activities for a result must override
     * this to receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
