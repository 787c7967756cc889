/*
 * Marker interfaces that group the SDK's callback types: a generic request result with success
 * data or an error code, and a cancellable operation.
 */
package com.galvafen.sdk.common;

public interface GalvaFenCallback {

    interface CommonCallback extends GalvaFenCallback {
    }

    interface RequestCallback<T> extends CommonCallback {
        void assembly(T data, String msg);

        void fail(int err, String msg);
    }

    interface Cancelable extends CommonCallback {
        /**
         * 取消
         */
        void cancel();

        /**
         * 是否取消
         */
        boolean isCanceled();
    }
}
