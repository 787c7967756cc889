/*
 * Shows a full-screen splash sequence while runtime permissions are requested in parallel, then
 * opens the game's main activity. An idle handler puts the flash-screen drawable on a plain view,
 * and mHandler steps through messages 1, 2 and 3: fade out, swap to the health-advice drawable and
 * fade in, then count down the latch. The permission callback counts the same latch down once
 * more. A background thread blocks until both counts arrive, so the game activity starts only
 * after the images have played and the permission flow has finished, whichever ends last.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.galvafen.sdk.common.permission.PermissionManager;
import com.galvafen.sdk.common.permission.RequestPermissionCallback;
import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.util.concurrent.CountDownLatch;

public class GalvaFenSplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Drawable names, resolved to ids at run time through GalvaFenResourceUtils.getDrawable.
     */
    private final String FLASH_SCREEN_IMAGE_NAME = "xy_splash_flash_screen";
    private final String HEALTH_ADVICE_IMAGE_NAME ="xy_splash_health_advice";
    /**
     * Key of the application meta-data entry that holds the fully qualified class name of the game
     * activity to launch.
     */
    private final String XY_GAME_MAIN_ACTIVITY_NAME ="XY_GAME_MAIN_ACTIVITY_NAME";
    /**
     * All three durations are in milliseconds.
     */
    private final int FLASH_SCREEN_TRANSITION =1500;
    private final int HEALTH_ADVICE_TRANSITION =1500;
    private final int ANIMATION_DURATION =300;
    // 等待闪屏流程和权限申请两者都完成
    CountDownLatch downLatch = new CountDownLatch(2);
    private View mainView;
    /**
     * Built in a field initializer, so it binds to the looper of the thread that creates the
     * activity (the main thread). Timeline with a usable flash image: the image shows at the first
     * idle, message 1 at 1500 ms fades it out over 300 ms, message 2 at 1800 ms swaps in the
     * health advice and fades it in, and message 3 at 3300 ms releases the splash half of the
     * latch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //设置启动图的透明度动画，持续300毫秒
                startMainViewAlphaAnimation(1,0);
                // Message 2 is delayed by exactly the fade length, so the background is swapped
                // only once the view is fully transparent.
                mHandler.sendEmptyMessageDelayed(2, ANIMATION_DURATION);
            } else if (msg.what == 2) {
                int health_advice_id = GalvaFenResourceUtils.getDrawable(GalvaFenSplashActivity.this,HEALTH_ADVICE_IMAGE_NAME);
                mainView.setBackgroundResource(health_advice_id);
                //设置健康公告的透明度动画
                //开始显示X秒之后，关闭过渡页面
                startMainViewAlphaAnimation(0,1);
                mHandler.sendEmptyMessageDelayed(3, HEALTH_ADVICE_TRANSITION);
            } else if (msg.what == 3) {
                downLatch.countDown();

            }
        }
    };

    /**
     * The view is only a canvas whose background carries each image, filling the window.
     */
    private View createView() {
        View view = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Runs on the thread that waited on the latch, so the launch is handed to
     * AndroidUiExecutorUtils.execute instead of being done inline.
     */
    private void gotoMainActivity(){
        AndroidUiExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String mainActivityName = DeviceUtils.App.getMateData(getApplicationContext(),XY_GAME_MAIN_ACTIVITY_NAME);
                    LogUtils.i("main activity name " + mainActivityName);
                    // Any exception, such as a missing meta-data entry or an unknown class name,
                    // is only logged, and the game activity is not started.
                    Class c = Class.forName(mainActivityName);
                    Intent mainIntent = new Intent(GalvaFenSplashActivity.this, c);
                    startActivity(mainIntent);
                    finish();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                System.exit(0);
            }
        });
    }

    //检查drawable资源是否可用
    private boolean idUsable(final int id) {
        try{
            // Resources.getDrawable throws for an id that matches no resource, including 0, so the
            // catch also turns an unresolved name into false.
            if(getResources().getDrawable(id)!=null) {
                return true;
            } else {
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void Log(String log){
        android.util.Log.d("galvafen_log",log);
    }

    /**
     * API 12–18 can only hide the navigation bar; from API 19 fullscreen and immersive-sticky are
     * added so that both bars hide again after a swipe reveals them. Below API 12 nothing is
     * changed.
     */
    protected void hideBottomUIMenu() {
        try {
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= 19) {
                int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation ids turn off the window transition, so the first frame shows no system
        // open animation.
        overridePendingTransition(0,0);
        hideBottomUIMenu();
        mainView = createView();
        setContentView(mainView);
        // Waiting for the first idle point lets the view be laid out before the image and timers
        // start. Returning false removes the handler, so it runs once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle(){

                int flash_screen_id = GalvaFenResourceUtils.getDrawable(GalvaFenSplashActivity.this,FLASH_SCREEN_IMAGE_NAME);
                if(idUsable(flash_screen_id)) {
                    mainView.setBackgroundResource(flash_screen_id);
                    //显示开始
                    //显示1.5秒钟后通知页面显示
                    mHandler.sendEmptyMessageDelayed(1, FLASH_SCREEN_TRANSITION);
                } else {
                    //显示页面A为空，相当于是跳过等待
                    mHandler.sendEmptyMessage(2);
                }
                return false;
            }
        });
        // Blocks off the main thread until both counts arrive. If interrupted it still goes on to
        // launch the game.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gotoMainActivity();
            }
        }).start();
        // The callback supplies the second count; if onRequestFinish never fires, the waiting
        // thread never proceeds.
        PermissionManager.getInstance().init(this, new RequestPermissionCallback() {
            @Override
            public void onRequestFinish() {
                downLatch.countDown();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Results must be forwarded here for PermissionManager to see them and, in the end, call
        // onRequestFinish.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //设置整体页面的透明度动画
    public void startMainViewAlphaAnimation(int from,int to) {
        AlphaAnimation anim = new AlphaAnimation(from, to);
        // Keeping the end alpha matters after a 1→0 fade: without it the view would spring back to
        // full opacity before message 2 swaps the image.
        anim.setFillAfter(true);//保持动画结束时候的状态
        anim.setDuration(ANIMATION_DURATION);//动画的持续时间
        mainView.startAnimation(anim);
    }
}
