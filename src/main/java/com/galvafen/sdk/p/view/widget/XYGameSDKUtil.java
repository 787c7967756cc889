/*
 * Converts dp sizes to pixels and reads the status bar height, both from the given context's
 * resources.
 */
package com.galvafen.sdk.p.view.widget;

import android.app.Activity;
import android.content.Context;

/**
 * 悬浮窗用到的尺寸工具
 */
public class XYGameSDKUtil {

    private XYGameSDKUtil() {
    }

    /**
     * dp 转 px, 四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10dp at density 2.75 gives 27.5+0.5, which
        // is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 系统状态栏高度(px), 取不到时为 0
     */
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system has no such dimension.
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
