/*
 * Callback with one no-argument method, so it carries no grant result to the listener.
 */
package com.galvafen.sdk.common.permission;

/**
 * 权限请求结束回调(无论是否授予)
 */
public interface RequestPermissionCallback {

    void onRequestFinish();
}
