// Stand-in for the audio player SDK, which no registry serves: only what this project calls.
// It keeps a track list, a current index and a playing flag, and plays no sound.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;

import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {
    private static XmPlayerManager instance;

    private final List<IXmPlayerStatusListener> listeners = new ArrayList<>();
    private List<Track> playList = new ArrayList<>();
    private int currentIndex = -1;
    private boolean playing;

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.add(listener);
    }

    /** Loads the list and plays it from startIndex. */
    public void playList(List<Track> list, int startIndex) {
        playList = list;
        currentIndex = startIndex;
        play();
    }

    public void play() {
        if (currentIndex < 0 || currentIndex >= playList.size()) {
            return;
        }
        playing = true;
        for (IXmPlayerStatusListener listener : listeners) {
            listener.onPlayStart();
        }
    }

    public void pause() {
        playing = false;
        for (IXmPlayerStatusListener listener : listeners) {
            listener.onPlayPause();
        }
    }

    /** Moves to the next track and plays it; at the last track it stays. */
    public void playNext() {
        if (currentIndex + 1 < playList.size()) {
            currentIndex++;
            play();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<Track> getPlayList() {
        return playList;
    }
}
