package com.galvafen.sdk.p.view.widget;

import android.app.Activity;

import com.galvafen.sdk.common.utils.LogUtils;

/**
 * 悬浮球的创建、显示、隐藏与销毁。同一时间只有一个悬浮球。
 * Must be called on the UI thread, because FloatView adds and removes windows.
 */
public class FloatPresentImpl implements IFloatUI {

    private static FloatPresentImpl instance;

    private FloatView floatView;
    /**
     * The activity whose window holds the current floatView.
     */
    private Activity floatActivity;
    /**
     * True while a float is shown; onResume of the game brings it back only then.
     */
    private boolean createFloat = false;
    /**
     * Set when the user chose "隐藏" in the menu; the float is then not shown again in this process.
     */
    private boolean floatNoLongerDisplay = false;

    private FloatPresentImpl() {
    }

    public static synchronized FloatPresentImpl getInstance() {
        if (instance == null) {
            instance = new FloatPresentImpl();
        }
        return instance;
    }

    public boolean isCreateFloat() {
        return createFloat;
    }

    public boolean isFloatNoLongerDisplay() {
        return floatNoLongerDisplay;
    }

    /**
     * 显示悬浮球。Runs on every resume of the game, so an existing float on the same activity is
     * kept and only its menu listener is replaced. A float on another activity is removed first,
     * before the new FloatView takes over FloatView's shared window manager.
     */
    public void showFloatBtn(Activity activity, IViewMenuItem iViewMenuItem) {
        if (activity == null || activity.isFinishing()) {
            LogUtils.e("showFloatBtn: no activity to show the float on");
            return;
        }
        if (floatView != null && floatActivity == activity) {
            floatView.registerMenuItemClickListener(iViewMenuItem);
            createFloat = true;
            return;
        }
        removeFloatView();
        floatView = new FloatView(activity);
        floatView.registerMenuItemClickListener(iViewMenuItem);
        floatActivity = activity;
        createFloat = true;
    }

    /**
     * 收起展开的菜单
     */
    public void closeBigWindow() {
        if (floatView != null) {
            floatView.removeBigWindow();
        }
    }

    /**
     * 隐藏悬浮球; the game may show it again with showFloatMenu.
     */
    public void hiddenFloat() {
        removeFloatView();
        createFloat = false;
    }

    /**
     * 用户在菜单中选择隐藏: 销毁悬浮球, 不再显示
     */
    @Override
    public void destroyFloat() {
        if (floatView != null) {
            floatView.destroyFloat();
        }
        floatView = null;
        floatActivity = null;
        createFloat = false;
        floatNoLongerDisplay = true;
    }

    private void removeFloatView() {
        if (floatView != null) {
            floatView.removeAllWindow();
        }
        floatView = null;
        floatActivity = null;
    }
}
