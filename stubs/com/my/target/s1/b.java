// Stand-in for the ad SDK's in-stream ad player contract (com.my.target): the view the app gives an
// in-stream ad plays each banner's video through it and hears back when the video starts, ends or
// fails.
package com.my.target.s1;

import android.net.Uri;

public interface b {

    /** Plays the banner's video from its start. */
    void loadVideo(Uri uri, int width, int height);

    void pauseVideo();

    void resumeVideo();

    /** Stops the video and lets go of it. */
    void releaseAd();

    void setVolume(float volume);

    /** Seconds. */
    float getAdVideoDuration();

    /** Seconds. */
    float getAdVideoPosition();

    void setAdPlayerListener(Listener listener);

    interface Listener {
        void onAdVideoStarted();

        void onAdVideoCompleted();

        void onAdVideoError(String reason);
    }
}
