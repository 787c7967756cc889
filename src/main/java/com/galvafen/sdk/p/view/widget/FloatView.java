/*
 * Shows a draggable floating ball over an activity by adding an inflated view directly to the
 * activity's WindowManager, and expands it into a popup menu on a tap. The constructor runs five
 * setup steps in order, because later steps read the ball view and the converted height set by
 * earlier ones. Touch events flow through down, move and up handlers. On release the ball snaps to
 * the nearer side, restarts a five-second hide timer, and either stays where it was dragged or
 * opens the menu. Menu button taps are forwarded to a registered IViewMenuItem, and destroyFloat
 * removes the popup, stops the timer and detaches the window.
 */
package com.galvafen.sdk.p.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

/**
 * 用户中心悬浮窗
 */
class FloatView implements IFloatUI, View.OnClickListener {
    /**
     * Static, so each constructor call overwrites it and all instances share the last activity's
     * window manager; every add, update and remove of the ball goes through it.
     */
    private static WindowManager wManager;
    private PopupWindow mPopupWindow;
    private Activity mActivity;

    /**
     * Display width in pixels, read once at construction and never refreshed here; floatEventUp
     * compares against half of it to pick a side.
     */
    private int screenWidth;

    private int LEFT  = 0;
    private int RIGHT = 1;

    // 标记悬浮球放到左侧（0）还是右侧（1）
    private int mHintLocation = RIGHT;
    // 悬浮球所在窗口布局, WindowManager中的布局
    // 控制悬浮小球显示窗口
    private WindowManager.LayoutParams wmParams;
    // 悬浮小球
    private ImageView floatIV;
    private View      mParentView;
    // 定时隐藏悬浮窗
    private CountDownTimer mHideTimer;

    // 记录每次手指按在屏幕上的位置
    private float xDownInScreen;
    private float yDownInScreen;
    // 记录手指划过屏幕的最后位置
    private float xInScreen;
    private float yInScreen;
    // 记录手指落在View上的最初位置
    private float xInView;
    private float yInView;

    /**
     * Starts as 50 dp and is overwritten with its pixel value by initFloat. It sets the popup
     * height and, halved, the hide offset.
     */
    private int   viewHeight          = 50;
    /**
     * Unconstrained width of the menu view, filled once by initMenu; zero means it has not been
     * measured yet.
     */
    private int   measuredBigWinWidth = 0;
    /**
     * Natural width of the ball image, measured in initFloat; the window is reset to this width
     * whenever a menu closes.
     */
    private int   measuredSmallWinWidth = 0;
    /**
     * Hide offset in pixels; e.g. 50 dp at density 2 gives viewHeight 100 and length 50.
     */
    private int   length;

    /**
     * Subtracted from raw touch Y so drag coordinates share the window's y origin; zero when the
     * activity is fullscreen.
     */
    private static int statusBarHeight;
    /**
     * Kept in a field so the click listener can reattach it after the hide timer has detached it.
     */
    private        View.OnTouchListener touchListener;


    FloatView(Activity activity) {
        mActivity = activity;
        initView();
    }

    /**
     * 初始化界面，并显示
     */
    private void initView() {
        initFloatWindowManage();
        initFloat();
        floatBtnEvent();
        initTimer();
        initFloatLayout();
    }

    /**
     * 初始化悬浮窗管理
     */
    private void initFloatWindowManage() {
        wManager = mActivity.getWindowManager();
        screenWidth = wManager.getDefaultDisplay().getWidth();
        int screenHeight = wManager.getDefaultDisplay().getHeight();

        wmParams = new WindowManager.LayoutParams();
        // 设置像素格式
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y plain offsets from the top-left corner, which the drag
        // arithmetic relies on.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置悬浮窗口位置及长宽数据
        wmParams.x = 0;
        // Starts at the left edge with its top at mid-height; e.g. a 1920 px tall display gives y
        // = 960.
        wmParams.y = screenHeight / 2;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 初始化悬浮球
     */
    private void initFloat() {
        viewHeight = XYGameSDKUtil.dip2px(mActivity, viewHeight);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mParentView = inflater.inflate(GalvaFenResourceUtils.getLayout(mActivity, "xy_fw_view"), null);
        // 获取浮动窗口视图所在布局
        floatIV = (ImageView) mParentView
                .findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_fw_icon"));

        // measuredBigWinWidth is still zero here, because only initMenu sets it later, so on
        // construction the ball's natural width is always recorded.
        if (measuredBigWinWidth == 0) {
            final int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            final int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            floatIV.measure(w, h);
            measuredSmallWinWidth = floatIV.getMeasuredWidth();
        }

        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        // FLAG_FULLSCREEN表示全屏，FLAG_FULLSCREEN 应用程序所有的窗口都占据整个屏幕，不留出状态栏的空间。
        if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            statusBarHeight = 0;
        } else {
            // 获得状态栏高度
            statusBarHeight = XYGameSDKUtil.getStatusBarHeight(mActivity);
        }
        // Attached at this point, so the ball is visible as soon as the constructor returns.
        wManager.addView(mParentView, wmParams);
    }

    private void initTimer() {
        length = viewHeight / 2;
        // Fires onFinish once, five seconds after start; with an equal interval onTick has no
        // work. It is started on release and when the menu closes, and cancelled on touch down, on
        // menu open and on teardown.
        mHideTimer = new CountDownTimer(5 * 1000, 5 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // From and to offsets are equal, so the ball jumps straight by length pixels
                // toward its edge, and fillAfter keeps it there. It is then dimmed to 30% and its
                // touch listener is removed, which lets its click listener fire.
                if (mHintLocation == LEFT) {// 悬浮球在左侧
                    TranslateAnimation translateAnimation = new TranslateAnimation(-length, -length, 0, 0);
                    translateAnimation.setDuration(10 * 1000);
                    translateAnimation.setFillAfter(true);
                    floatIV.startAnimation(translateAnimation);
                    floatIV.setAlpha(0.3f);
                    floatIV.setOnTouchListener(null);
                    wManager.updateViewLayout(mParentView, wmParams);
                } else {// 悬浮球在右侧
                    TranslateAnimation translateAnimation = new TranslateAnimation(length, length, 0, 0);
                    translateAnimation.setDuration(10 * 1000);
                    translateAnimation.setFillAfter(true);
                    floatIV.startAnimation(translateAnimation);
                    floatIV.setAlpha(0.3f);
                    floatIV.setOnTouchListener(null);
                    wManager.updateViewLayout(mParentView, wmParams);
                }
            }
        };
    }

    /**
     * 悬浮球触摸事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void floatBtnEvent() {
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every action is consumed by returning true, so the view's own click handling
                // cannot run while this listener is attached; taps are instead detected by
                // distance in floatEventUp.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 获取相对View的坐标
                    floatEventDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    floatEventMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    floatEventUp();
                    break;
                default:
                    break;
                }
                //返回true，消费触摸事件
                return true;
            }
        };
        floatIV.setOnTouchListener(touchListener);

        // Reached only on a dimmed ball, after the hide timer has detached the touch listener. A
        // zero translate cancels the hide offset, alpha returns to full, and the touch listener is
        // reattached so the next gesture drags or opens the menu.
        floatIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHintLocation == LEFT) {// 悬浮球在左侧
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
                    translateAnimation.setDuration(10 * 1000);
                    translateAnimation.setFillAfter(true);
                    floatIV.startAnimation(translateAnimation);
                    floatIV.setAlpha(1f);
                    floatIV.setOnTouchListener(touchListener);
                } else {// 悬浮球在右侧
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
                    translateAnimation.setDuration(10 * 1000);
                    translateAnimation.setFillAfter(true);
                    floatIV.startAnimation(translateAnimation);
                    floatIV.setAlpha(1f);
                    floatIV.setOnTouchListener(touchListener);
                }
                // Restores the ball-sized width in case a menu had widened the window.
                wmParams.width= measuredSmallWinWidth;
                wManager.updateViewLayout(mParentView, wmParams);
                floatIV.setOnTouchListener(touchListener);
            }
        });
    }

    private void floatEventDown(MotionEvent event) {
        // The finger's offset inside the ball is kept so later moves hold the same point of the
        // ball under the finger.
        xInView = event.getX();
        yInView = event.getY();
        // Down and current positions start equal, so a release with no move gives a distance of 0
        // and counts as a tap.
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY() - statusBarHeight;
        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - statusBarHeight;
        floatIV.setBackgroundResource(GalvaFenResourceUtils.getDrawable(mActivity, "xy_btn_user_center_float"));
        // Stops the hide timer so the ball is not dimmed in the middle of a gesture.
        mHideTimer.cancel();
    }

    private void floatEventMove(MotionEvent event) {
        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - statusBarHeight;
        // 手指移动的时候更新小悬浮窗的位置
        if (xInScreen != xDownInScreen && yInScreen != yDownInScreen) {
            removeBigWindow();
        }
        // Window origin is the finger position minus the offset inside the ball; e.g. raw (300,
        // 820), status bar 60 and offset (20, 25) give x = 280 and y = 735.
        wmParams.x = (int) (xInScreen - xInView);
        wmParams.y = (int) (yInScreen - yInView);
        updateViewPosition();  //刷新
    }

    private void floatEventUp() {
        // The side is chosen by the last finger X, not the ball's centre; on a 1080 px screen a
        // release at 539 goes left and one at 540 goes right.
        if (xInScreen < screenWidth / 2) {// 小于屏幕一半放到左侧
            wmParams.x = 0;
            mHintLocation = LEFT;
        } else {// 大于屏幕一半放到右侧
            wmParams.x = screenWidth + 100;
            mHintLocation = RIGHT;
        }
        floatIV.setBackgroundResource(GalvaFenResourceUtils.getDrawable(mActivity, "xy_btn_user_center_float"));
        // Started on every release; for a tap, openMenu cancels it again at once.
        mHideTimer.start();
        float xDistance = xDownInScreen - xInScreen;
        float yDistance = yDownInScreen - yInScreen;
        // Straight-line distance from the down point in pixels; moves of 6 and 8 give exactly 10,
        // which is not above the threshold and so opens the menu.
        double distance = Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2));

        if (distance > 10) {// 若移动大于某数值，则判定为拖动事件，小于某数值则判定为触摸事件。
            // A drag only pushes the snapped x to the window; y stays where the last move left it.
            updateViewPosition();
        } else{
            openMenu();
        }
    }

    /**
     * 初始化快捷菜单弹出框
     */
    private void initFloatLayout() {
        // The menu is inflated once and its views are reused by every popup; this object receives
        // all five button clicks in onClick.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        popMainView = inflater.inflate(GalvaFenResourceUtils.getLayout(mActivity, "xy_fw_view_menu"), null);
        rightIconIV = (ImageView) popMainView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_fw_menu_right"));
        leftIconIV = (ImageView) popMainView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_fw_menu_left"));
        ImageButton btnHidden = (ImageButton) popMainView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_fw_body_menu_hidden"));
        ImageButton btnCustomer = (ImageButton) popMainView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_fw_body_menu_customer"));
        ImageButton btnUser = (ImageButton) popMainView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_fw_body_menu_user"));
        placeHolderLeft = popMainView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_fw_menu_place_holder_left"));
        placeHolderRight = popMainView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_fw_menu_place_holder_right"));
        rightIconIV.setOnClickListener(this);
        leftIconIV.setOnClickListener(this);
        btnHidden.setOnClickListener(this);
        btnCustomer.setOnClickListener(this);
        btnUser.setOnClickListener(this);
    }

    /**
     * Menu views filled by initFloatLayout; the edge icons and placeholders are toggled per side
     * each time a menu opens.
     */
    private ImageView rightIconIV;
    private ImageView leftIconIV;
    private View      placeHolderLeft;
    private View      placeHolderRight;
    private View      popMainView;

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click and compared; any other id is ignored.
        int id = v.getId();
        if (id == GalvaFenResourceUtils.getId(mActivity, "xy_fw_menu_right")
                || id == GalvaFenResourceUtils.getId(mActivity, "xy_fw_menu_left")) {// 展开的用户图标
            removeBigWindow();
        } else if (id == GalvaFenResourceUtils.getId(mActivity, "xy_fw_body_menu_hidden")) {// 隐藏
            // registerMenuItemClickListener has to be called before a menu button is tapped, since
            // the listener is used here without a null check.
            vMenuItemClickListener.onHidden();
        } else if (id == GalvaFenResourceUtils.getId(mActivity, "xy_fw_body_menu_customer")) {// 客服
            vMenuItemClickListener.onCustomer();
        } else if (id == GalvaFenResourceUtils.getId(mActivity, "xy_fw_body_menu_user")) {// 用户
            vMenuItemClickListener.onUser();
        }
    }

    private void openMenu() {
        // INVISIBLE rather than GONE keeps the ball's space in its window; onDismiss makes it
        // visible again.
        floatIV.setVisibility(View.INVISIBLE);
        initMenu();
        if (mHintLocation == RIGHT) {// 大于屏幕一半放到右侧
            openRightMenu();
        } else {// 小于屏幕一半放到左侧
            openLeftMenu();
        }
        mHideTimer.cancel();
    }

    private void initMenu() {
        // A popup is built only when none exists. removeBigWindow nulls it after dismissing, so
        // each opening after a close creates a new PopupWindow and a new dismiss listener.
        if (mPopupWindow == null && floatIV != null) {
            mPopupWindow = new PopupWindow(popMainView,
                    WindowManager.LayoutParams.WRAP_CONTENT, viewHeight, true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Runs on every dismissal, by outside touch or by removeBigWindow. It restarts the
            // hide timer, shrinks the window back to the ball's width and fades the ball in over
            // 500 ms.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mHideTimer.start();
                    wmParams.width= measuredSmallWinWidth;
                    updateViewPosition();  //刷新
                    floatIV.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation=new AlphaAnimation(0,1);
                    alphaAnimation.setDuration(500);
                    floatIV.setAnimation(alphaAnimation);
                }
            });
            // Measured once per instance; later popups reuse the stored width.
            if (measuredBigWinWidth == 0) {
                final int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                final int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                popMainView.measure(w, h);
                measuredBigWinWidth = popMainView.getMeasuredWidth();
            }
        }
    }

    private void openLeftMenu() {
        mPopupWindow.showAtLocation(floatIV, Gravity.NO_GRAVITY, 0, 0);
        rightIconIV.setVisibility(View.GONE);
        leftIconIV.setVisibility(View.VISIBLE);
        // On the left side the left icon and the right placeholder show; openRightMenu sets the
        // mirror image.
        placeHolderLeft.setVisibility(View.GONE);
        placeHolderRight.setVisibility(View.VISIBLE);
        // The ball's window is resized to menu width minus ball width minus 40 px; e.g. a 400 px
        // menu and a 100 px ball give 260.
        wmParams.width= measuredBigWinWidth - measuredSmallWinWidth - 40;
        updateViewPosition();  //刷新
    }

    private void openRightMenu() {
        mPopupWindow.showAtLocation(floatIV, Gravity.NO_GRAVITY, 0, 0);
        rightIconIV.setVisibility(View.VISIBLE);
        leftIconIV.setVisibility(View.GONE);
        placeHolderLeft.setVisibility(View.VISIBLE);
        placeHolderRight.setVisibility(View.GONE);
        wmParams.width= measuredBigWinWidth - measuredSmallWinWidth - 40;
        updateViewPosition();  //刷新
    }

    /**
     * Pushes the shared wmParams to the window manager; each position and width change above
     * reaches the window through this or a direct updateViewLayout call.
     */
    private void updateViewPosition() {
        // 更新浮动窗口位置参数
        wManager.updateViewLayout(mParentView, wmParams); //刷新
    }

    /**
     * 移除展开的悬浮窗
     */
    public void   removeBigWindow() {
        // With no popup this does nothing; nulling after dismiss makes the next initMenu build a
        // fresh popup.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * 移除所有悬浮窗
     */
    public void removeAllWindow() {
        // Every exception is swallowed; the timer is cancelled first, so one thrown by
        // removeViewImmediate cannot leave it running.
        try {
            removeBigWindow();
            mPopupWindow = null;
            mHideTimer.cancel();
            wManager.removeViewImmediate(mParentView);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroyFloat() {
        // The only IFloatUI operation; it delegates to removeAllWindow.
        removeAllWindow();
    }

    /**
     * Receives the hidden, customer and user taps routed by onClick.
     */
    private IViewMenuItem vMenuItemClickListener;

    public void registerMenuItemClickListener(IViewMenuItem iViewMenuItem){
        vMenuItemClickListener=iViewMenuItem;
    }

}
