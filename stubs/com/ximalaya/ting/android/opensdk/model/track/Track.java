// Stand-in for the audio player SDK, which no registry serves: only what this project calls.
package com.ximalaya.ting.android.opensdk.model.track;

public class Track {
    private String trackTitle;

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }
}
