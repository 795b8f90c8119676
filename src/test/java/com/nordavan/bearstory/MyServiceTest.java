/*
 * Checks MyService's notification by starting the service with hand-made status extras and reading
 * the posted notification back. Static helpers here load the shared player with two titled tracks,
 * fetch the notification by MyService.NOTIFICATION_ID, inflate its remote layout into a real view,
 * and read its texts and the play/pause picture. MainActivityTest reuses them.
 */
package com.nordavan.bearstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * play() notifies listeners only when startIndex is 0 or 1. An index of 2 loads the list but
     * leaves the current index outside it.
     */
    static void loadTwoTracks(Context context, int startIndex) {
        Track first = new Track();
        first.setTrackTitle("The Bear Wakes");
        Track second = new Track();
        second.setTrackTitle("The Bear Sleeps");
        XmPlayerManager.getInstance(context).playList(Arrays.asList(first, second), startIndex);
        // The player is one per process: activities of earlier tests still hear it and send updates.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    static Notification notification(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MyService.NOTIFICATION_ID);
    }

    static View shownNotification(Context context) {
        Notification notification = notification(context);
        assertEquals(MyService.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        // Inflating the RemoteViews gives a live view whose buttons can be clicked to fire their
        // pending intents; the channel check runs first.
        return notification.contentView.apply(context, null);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int picture(View view) {
        // Reads only the play/pause button. getCreatedFromResId gives the drawable resource id,
        // which the tests compare with the play and pause pictures.
        return shadowOf(((ImageView) view.findViewById(R.id.img_notifyPlayOrPause)).getDrawable()).getCreatedFromResId();
    }

    private ServiceController<MyService> startWith(boolean isPlaying, String trackTitle, int playListSize) {
        // Carries the three status extras but no action.
        Intent intent = new Intent(app, MyService.class)
                .putExtra("isPlaying", isPlaying)
                .putExtra("trackTitle", trackTitle)
                .putExtra("playListSize", playListSize);
        return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void statusUpdateShowsTitleBookNameAndPausePicture() {
        loadTwoTracks(app, 0);
        // The book name comes from the "settings" preferences, so it is committed before the
        // service starts and reads it.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("nowPlayBookName", "Bear Tales").commit();
        MyService service = startWith(true, "The Bear Wakes", 2).get();

        assertEquals(MyService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        View view = shownNotification(app);
        assertEquals("The Bear Wakes", text(view, R.id.txt_notifyMusicName));
        assertEquals("Bear Tales", text(view, R.id.txt_notifyNickName));
        assertEquals(R.drawable.notify_btn_dark_pause2_normal_xml, picture(view));
        // Clicking a button starts the service intent it was given, and the action shows which
        // player command the button sends.
        view.findViewById(R.id.img_notifyPlayOrPause).performClick();
        assertEquals("com.bear.story.PLAY_PAUSE", shadowOf(app).getNextStartedService().getAction());
        view.findViewById(R.id.img_notifyNext).performClick();
        assertEquals("com.bear.story.PLAY_NEXT", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void emptyPlaylistLeavesButtonsWithoutIntentsAndLayoutTexts() {
        // A playlist size of 0 leaves the notification unbound: the title passed in is not shown,
        // neither button gets an intent, and the layout's own texts stay.
        startWith(false, "The Bear Wakes", 0);

        View view = shownNotification(app);
        assertFalse(view.findViewById(R.id.img_notifyPlayOrPause).hasOnClickListeners());
        assertFalse(view.findViewById(R.id.img_notifyNext).hasOnClickListeners());
        assertEquals("小故事  大智慧", text(view, R.id.txt_notifyMusicName));
        assertEquals("", text(view, R.id.txt_notifyNickName));
        assertEquals(R.drawable.notify_btn_dark_play2_normal_xml, picture(view));
    }

    @Test
    public void playIntentWithIndexOutsideListCarriesNoTitle() {
        // Index 2 is one past the two tracks, so the player has no current track.
        loadTwoTracks(app, 2);

        Intent intent = MyService.getPlayIntent(app, MyService.ACTION_STATUS_UPDATE);
        assertEquals(MyService.ACTION_STATUS_UPDATE, intent.getAction());
        // The default of -1 makes this check that the extra is present and set to 0, though the
        // list itself holds two tracks.
        assertEquals(0, intent.getIntExtra("playListSize", -1));
        assertNull(intent.getStringExtra("trackTitle"));
    }

    @Test
    public void stoppingTheServiceRemovesTheNotification() {
        ServiceController<MyService> controller = startWith(true, "The Bear Wakes", 2);

        // destroy runs the service's onDestroy; afterwards no notification remains posted.
        controller.destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
