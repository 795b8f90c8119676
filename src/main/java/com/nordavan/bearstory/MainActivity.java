/*
 * Starts MyService with a status-update intent at launch and whenever the shared player starts or
 * pauses, so the service can redraw its notification from the player's state.
 */
package com.nordavan.bearstory;

import android.app.Activity;
import android.os.Bundle;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;

/**
 * The launcher: keeps MyService's notification in step with the player.
 */
public class MainActivity extends Activity implements IXmPlayerStatusListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XmPlayerManager.getInstance(this).addPlayerStatusListener(this);
        // Sent at launch too, so the notification matches the player before any start or pause
        // event arrives.
        sendStatusUpdate();
    }

    @Override
    public void onPlayStart() {
        sendStatusUpdate();
    }

    @Override
    public void onPlayPause() {
        sendStatusUpdate();
    }

    private void sendStatusUpdate() {
        startService(MyService.getPlayIntent(this, MyService.ACTION_STATUS_UPDATE));
    }
}
