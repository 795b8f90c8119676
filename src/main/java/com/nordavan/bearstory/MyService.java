/*
 * Runs a started Android service that keeps a foreground notification with play/pause and next
 * buttons for the XmPlayerManager player. Each start command either passes a control action
 * (start, pause or next) to the player or, for any other or missing action, reads the playing
 * flag, track title and playlist size from the extras. Either way, it then rebuilds the
 * notification from the stored fields. getPlayIntent copies the player's current state into an
 * intent, and the notification's buttons wrap it, so each tap comes back through onStartCommand.
 */
package com.nordavan.bearstory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

public class MyService extends Service {
    public static final int NOTIFICATION_ID = 611226;

    public static final String ACTION_STATUS_UPDATE = "com.bear.story.PLAY_STATUS_UPDATE";
    public static final String NOTIFICATION_CHANNEL_ID = "channel_001";
    public static final String NOTIFICATION_CHANNEL_NAME = "channel_001_name";

    /**
     * These fields persist between start commands. The three control actions ignore extras, so
     * those commands redraw the notification from the values of the last status intent.
     */
    boolean isPlaying = false;
    String trackTitle = "小故事  大智慧";
    int playListSize = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("MyService--onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("MyService--onStartCommand");

        Context applicationContext = this.getApplicationContext();

        // With a null intent, nothing is forwarded or read, and the notification is redrawn from
        // the current fields.
        if (intent != null) {
            if ("com.bear.story.PLAY_START".equals(intent.getAction())) {
                XmPlayerManager.getInstance(applicationContext).play();
            } else if ("com.bear.story.PLAY_PAUSE".equals(intent.getAction())) {
                XmPlayerManager.getInstance(applicationContext).pause();
            } else if ("com.bear.story.PLAY_NEXT".equals(intent.getAction())) {
                XmPlayerManager.getInstance(applicationContext).playNext();
            } else {
                // Reached by every intent whose action is not one of the three controls, including
                // a null action. Missing extras fall back to false and 0.
                isPlaying = intent.getBooleanExtra("isPlaying", false);
                // getStringExtra gives null when the extra is absent, which getPlayIntent does for
                // an empty playlist or an index out of range.
                trackTitle = intent.getStringExtra("trackTitle");
                playListSize = intent.getIntExtra("playListSize", 0);
                LogUtils.d("isPlaying=" + isPlaying + "  trackTitle=" + trackTitle + "  playListSize=" + playListSize);
            }
        }

        updateNotification(isPlaying, trackTitle, playListSize);
        // With START_NOT_STICKY, the system does not restart the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    /**
     * Builds an explicit intent for this service that carries the player's state. The title and
     * size are added only when the current index falls inside the playlist. For example, index 3
     * with 3 tracks takes the else branch, so the size is 0 and there is no title.
     */
    public static Intent getPlayIntent(Context context, String action) {
        Intent intent = new Intent(context, MyService.class);
        intent.putExtra("isPlaying", XmPlayerManager.getInstance(context).isPlaying());
        int currentIndex = XmPlayerManager.getInstance(context).getCurrentIndex();
        List<Track> playList = XmPlayerManager.getInstance(context).getPlayList();
        if (playList != null && playList.size() > 0 && currentIndex >= 0 && currentIndex < playList.size()) {
            intent.putExtra("trackTitle", playList.get(currentIndex).getTrackTitle());
            intent.putExtra("playListSize", playList.size());
        } else {
            intent.putExtra("playListSize", 0);
        }
        intent.setAction(action);
        return intent;
    }

    private String getNowPlayBookName() {
        SharedPreferences preferencesRead = this.getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        return preferencesRead.getString("nowPlayBookName", "");
    }

    private void updateNotification(boolean isPlaying, String trackTitle, int playListSize) {
        Context mContext = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

        Notification mNotification;
        RemoteViews notifyLayout = new RemoteViews(getPackageName(), R.layout.view_notify_play);

        if (isPlaying) {
            notifyLayout.setImageViewResource(R.id.img_notifyPlayOrPause, R.drawable.notify_btn_dark_pause2_normal_xml);
        } else {
            notifyLayout.setImageViewResource(R.id.img_notifyPlayOrPause, R.drawable.notify_btn_dark_play2_normal_xml);
        }

        // With no playlist, both buttons get null click intents so taps do nothing, and the text
        // views keep the layout's own text.
        if (playListSize <= 0) {
            notifyLayout.setOnClickPendingIntent(R.id.img_notifyNext, null);
            notifyLayout.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, null);
        } else {
            // All three service PendingIntents use request code 0 and differ only by action, so
            // each action maps to its own PendingIntent. Extras are not part of that match, and
            // flag 0 keeps any existing one as it is.
            notifyLayout.setOnClickPendingIntent(R.id.img_notifyNext, PendingIntent.getService(mContext, 0, getPlayIntent(mContext, "com.bear.story.PLAY_NEXT"), 0));

            if (isPlaying) {
                notifyLayout.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, PendingIntent.getService(mContext, 0, getPlayIntent(mContext, "com.bear.story.PLAY_PAUSE"), 0));
            } else {
                notifyLayout.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, PendingIntent.getService(mContext, 0, getPlayIntent(mContext, "com.bear.story.PLAY_START"), 0));
            }

            notifyLayout.setTextViewText(R.id.txt_notifyMusicName, trackTitle);
            notifyLayout.setTextViewText(R.id.txt_notifyNickName, getNowPlayBookName());
        }

        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Android O and later require a channel. Creating one again with the same ID on each
        // update does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder mBuilder = new Notification.Builder(mContext, NOTIFICATION_CHANNEL_ID);
            mNotification = mBuilder.setCustomContentView(notifyLayout)
                    .setOngoing(true)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            mNotification = mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setCustomContentView(notifyLayout)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .build();
        }

        // setOngoing already sets this flag. OR-ing it in again leaves other flags untouched.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Calling this on every update replaces the shown notification, because the ID stays the
        // same.
        startForeground(NOTIFICATION_ID, mNotification);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
