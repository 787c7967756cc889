/*
 * Version-dependent wrapper for one progress notification. Builder collects title, text, icon,
 * colour, id, channel and progress values. build picks a channel-based subclass on Android 8.0 and
 * later and a support-library subclass otherwise. Both subclasses post with notifyNotification,
 * keep their platform builder and repost it under the same id in updateProgress, while cancel in
 * the base class removes it. notifyNotification must be called before updateProgress, because the
 * platform builder is only created there.
 */
package com.galvafen.sdk.utils.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.galvafen.sdk.GalvaFenGameSDK;

public abstract class NotificationCompat {
    public abstract void notifyNotification();

    public abstract void updateProgress(int maxProgress, int currentProgress, boolean isIntermediate);

    public Builder builder;

    public Activity getActivity() {
        return GalvaFenGameSDK.getInstance().getContext();
    }

    /**
     * Gets the NotificationManager from the SDK's current activity, so an activity must be
     * available when the instance is built.
     */
    public NotificationCompat(Builder builder) {
        this.builder = builder;
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
    }

    /**
     * Removes the notification that was posted under the builder's id.
     */
    public void cancel() {
        mNotificationManager.cancel(builder.notificationID);
    }

    public NotificationManager mNotificationManager;

    /**
     * Plain value holder for the notification settings. Fields left unset keep Java defaults, such
     * as id 0 and colour 0.
     */
    public static class Builder {
        private String channelID;
        private String channelName;
        private String contextTitle;
        private String contextText;
        private int notificationID;
        private int smallIcon;
        private int color;
        private int progressMax;
        private int progress;
        private boolean indeterminate;


        public Builder setChannelID(String CHANNEL_ID) {
            this.channelID = CHANNEL_ID;
            return this;
        }

        public Builder setNotificationID(int notificationID) {
            this.notificationID = notificationID;
            return this;
        }

        public Builder setChannelName(String CHANNEL_NAME) {
            this.channelName = CHANNEL_NAME;
            return this;
        }

        public Builder setContextTitle(String contextTitle) {
            this.contextTitle = contextTitle;
            return this;
        }

        public Builder setContextText(String contextText) {
            this.contextText = contextText;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setProgress(int progressMax, int progress, boolean indeterminate) {
            this.progressMax = progressMax;
            this.progress = progress;
            this.indeterminate = indeterminate;
            return this;
        }

        /**
         * Channels exist only from API 26 (O), so only that level and above get the channel
         * subclass; older devices use the support-library builder.
         */
        public NotificationCompat build() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return new ChannelNotifyCompat(this);
            } else {
                return new LegacyNotifyCompat(this);
            }

        }
    }

    /**
     * build() creates this class only on API 26 or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static class ChannelNotifyCompat extends com.galvafen.sdk.utils.update.NotificationCompat {

        private Notification.Builder mBuilder;

        public ChannelNotifyCompat(Builder builder) {
            super(builder);
        }

        @Override
        public void notifyNotification() {
            // The channel is created on each notifyNotification call with maximum importance.
            // Registering an existing channel id again does not create a duplicate.
            NotificationChannel notificationChannel = new NotificationChannel(builder.channelID, builder.channelName, android.app.NotificationManager.IMPORTANCE_MAX);
            // Sound, lights and vibration are turned off so repeated progress updates do not alert
            // the user each time.
            notificationChannel.setSound(null, null);
            //关闭指示灯
            notificationChannel.enableLights(false);
            //是否显示震动
            notificationChannel.enableVibration(false);
            //是否在新消息到来时震动
            notificationChannel.setVibrationPattern(new long[]{0});
            mNotificationManager.createNotificationChannel(notificationChannel);
            // The builder is stored so updateProgress can change only the progress and repost.
            mBuilder = new Notification.Builder(getActivity(), builder.channelID)
                    .setSmallIcon(builder.smallIcon)
                    .setColor(builder.color)
                    .setContentTitle(builder.contextTitle)
                    .setContentText(builder.contextText)
                    .setProgress(builder.progressMax, builder.progress, builder.indeterminate);
            mNotificationManager.notify(builder.notificationID, mBuilder.build());
        }

        @Override
        public void updateProgress(int maxProgress, int currentProgress, boolean isIntermediate) {
            mBuilder.setProgress(maxProgress, currentProgress, isIntermediate);
            // Reposting under the same id replaces the shown notification instead of adding a new
            // one.
            mNotificationManager.notify(builder.notificationID, mBuilder.build());
        }
    }

    /**
     * Used below API 26, where no channel is needed.
     */
    private static class LegacyNotifyCompat extends NotificationCompat {
        private android.support.v4.app.NotificationCompat.Builder mBuilder;

        public LegacyNotifyCompat(Builder builder) {
            super(builder);
        }

        @Override
        public void notifyNotification() {
            // High priority with a zero-length vibration pattern keeps the notification prominent
            // without vibrating.
            mBuilder = new android.support.v4.app.NotificationCompat.Builder(getActivity())
                    .setSmallIcon(builder.smallIcon)
                    .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle(builder.contextTitle)
                    .setColor(builder.color)
                    .setContentText(builder.contextText)
                    .setVibrate(new long[]{0})
                    .setProgress(builder.progressMax, builder.progress, builder.indeterminate);
            mNotificationManager.notify(builder.notificationID, mBuilder.build());
        }

        @Override
        public void updateProgress(int maxProgress, int currentProgress, boolean isIntermediate) {
            mBuilder.setProgress(maxProgress, currentProgress, isIntermediate);
            // Rebuilds and reposts under the same id, which updates the existing notification in
            // place.
            mNotificationManager.notify(builder.notificationID, mBuilder.build());
        }
    }

}
