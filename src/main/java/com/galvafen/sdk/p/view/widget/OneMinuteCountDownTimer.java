/*
 * Sixty-second countdown ticking once a second that reports the remaining whole seconds to
 * subclasses through onTimerTick, onTimerFinish and onTimerRest.
 */
package com.galvafen.sdk.p.view.widget;

import android.os.CountDownTimer;

public abstract class OneMinuteCountDownTimer extends CountDownTimer {

    private static final int FULL_SECOND = 60;
    private              int countTime   = FULL_SECOND;

    public OneMinuteCountDownTimer() {
        /**
         millisInFuture：表示以毫秒为单位 倒计时的总数

         　　countDownInterval：表示 间隔 多少毫秒 调用一次 onTick()方法
         */
        super(FULL_SECOND * 1000, 1000);
    }


    public void reset() {
        // Cancels and restores the count but does not restart; the caller has to call start again.
        cancel();
        countTime = FULL_SECOND;
        onTimerRest();
    }

    /**
     * @param millisUntilFinished 剩余毫秒数
     */
    public abstract void onTimerTick(long millisUntilFinished, int secondUntilFinished);

    public abstract void onTimerFinish();

    public abstract void onTimerRest();

    @Override
    public void onTick(long millisUntilFinished) {
        // The count is decremented per tick, not derived from millisUntilFinished, so the first
        // tick reports 59.
        countTime--;
        onTimerTick(millisUntilFinished, countTime);
    }

    @Override
    public void onFinish() {
        onTimerFinish();
    }

}
