/*
 * Declares one method per forwarded Activity event: the lifecycle steps plus the result and
 * new-intent hooks. Extending IBaseListener lets it pass as the SDK's generic listener type.
 */
package com.galvafen.sdk;

import android.content.Intent;

import com.galvafen.sdk.common.IBaseListener;

/**
 * 游戏主Activity生命周期回调，由GalvaFenGameSDK转发。
 */
public interface IActivityCallback extends IBaseListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);
}
