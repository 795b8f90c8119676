/*
 * Runs MainActivity and MyService together: the activity's update intent starts the service,
 * notification buttons are clicked, and the intents they start are passed back to the service in
 * order. The player is one per process, so started services are cleared after each read to keep
 * intents from other tests out.
 */
package com.nordavan.bearstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Loads two tracks, launches MainActivity as the launcher would and returns the update it sends. */
    private Intent launch() {
        // Starting at index 0 makes the player play "The Bear Wakes", so the update reports
        // isPlaying true and playListSize 2.
        MyServiceTest.loadTwoTracks(app, 0);
        // setup runs onCreate, which registers the activity with the player and sends the first
        // update.
        Robolectric.buildActivity(MainActivity.class).setup();
        return nextStartedService();
    }

    private ServiceController<MyService> launchWithService() {
        // Flags 0 and start id 1; this first start command posts the notification that the clicks
        // read.
        return Robolectric.buildService(MyService.class, launch()).create().startCommand(0, 1);
    }

    // Activities of earlier tests still hear the one player and send the same update: take the first.
    private Intent nextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        return intent;
    }

    /**
     * The click starts the button's action, run with start id 2. The player change makes the
     * activity send a status update, run with start id 3. Then the redrawn notification is
     * returned.
     */
    private View click(ServiceController<MyService> service, int button) {
        MyServiceTest.shownNotification(app).findViewById(button).performClick();
        service.withIntent(nextStartedService()).startCommand(0, 2);
        service.withIntent(nextStartedService()).startCommand(0, 3);
        return MyServiceTest.shownNotification(app);
    }

    @Test
    public void launchStartsServiceWithPlayerState() {
        Intent intent = launch();
        assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
        assertEquals(MyService.ACTION_STATUS_UPDATE, intent.getAction());
        assertTrue(intent.getBooleanExtra("isPlaying", false));
        assertEquals("The Bear Wakes", intent.getStringExtra("trackTitle"));
        assertEquals(2, intent.getIntExtra("playListSize", 0));
    }

    @Test
    public void notificationButtonsDriveThePlayerAndTheUpdateComesBack() {
        ServiceController<MyService> service = launchWithService();

        // The track was playing, so play/pause pauses it and the notification turns to the play
        // picture.
        View paused = click(service, R.id.img_notifyPlayOrPause);
        assertEquals(R.drawable.notify_btn_dark_play2_normal_xml, MyServiceTest.picture(paused));
        paused.findViewById(R.id.img_notifyPlayOrPause).performClick();
        assertEquals("com.bear.story.PLAY_START", nextStartedService().getAction());

        // Next moves the player from index 0 to 1 and plays it, so the title changes and the pause
        // picture returns.
        View next = click(service, R.id.img_notifyNext);
        assertEquals("The Bear Sleeps", MyServiceTest.text(next, R.id.txt_notifyMusicName));
        assertEquals(R.drawable.notify_btn_dark_pause2_normal_xml, MyServiceTest.picture(next));
    }

    @Test
    public void tappingTheNotificationOpensMainActivity() throws PendingIntent.CanceledException {
        launchWithService();

        MyServiceTest.notification(app).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
