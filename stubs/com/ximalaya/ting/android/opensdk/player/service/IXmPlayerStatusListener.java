// Stand-in for the audio player SDK, which no registry serves: only what this project calls.
package com.ximalaya.ting.android.opensdk.player.service;

public interface IXmPlayerStatusListener {
    void onPlayStart();

    void onPlayPause();
}
