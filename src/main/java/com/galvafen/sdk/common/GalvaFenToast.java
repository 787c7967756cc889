/*
 * Shows short or long toasts from either a String or a string resource id. Every public method
 * funnels into a private show, which drops a null context and hands Toast creation to runOnUi.
 * runOnUi runs the work inline when the caller is already on the main thread and otherwise posts
 * it to a Handler on the main looper.
 */
package com.galvafen.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类，可在任意线程调用，总在主线程显示
 */
public class GalvaFenToast {

    /**
     * Bound to the main looper when the class loads, so anything posted from any thread runs on
     * the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showToastShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        // A null context is silently ignored: no toast is shown and no error is raised.
        if (context == null) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    /**
     * Same path as the String overload. The resource id is resolved by Toast.makeText when the
     * runnable runs.
     */
    private static void show(final Context context, final int resId, final int duration) {
        if (context == null) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, duration).show();
            }
        });
    }

    private static void runOnUi(Runnable runnable) {
        // Comparing loopers tells whether the caller is already on the main thread. A background
        // thread without a looper gets null from myLooper and so takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
