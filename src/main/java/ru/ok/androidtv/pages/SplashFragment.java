/*
 * Plays the bundled splash video muted and reports when it ends. onViewCreated finds the VideoView
 * in the activity's layout and starts playback at volume 0 once it is prepared. On completion it
 * sets videoFinished and runs onFinished. setOnFinished also runs the callback immediately if the
 * video has already ended, so it works whether it is called before or after the end.
 */
package ru.ok.androidtv.pages;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import ru.ok.androidtv.R;

public class SplashFragment extends Fragment {
    public static final Uri SPLASH_VIDEO_URI = Uri.parse("android.resource://ru.ok.androidtv/2131820548");
    Runnable onFinished;
    boolean videoFinished;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root is not attached to any container here.
        return inflater.inflate(R.layout.loading_splash, null);
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
        if (videoFinished && onFinished != null) {
            onFinished.run();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is looked up through the activity rather than this fragment's own view.
        VideoView videoView = getActivity().findViewById(R.id.splash_video);
        videoView.setVideoURI(SPLASH_VIDEO_URI);
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setVolume(0, 0);
            videoView.start();
        });
        videoView.setOnCompletionListener(mediaPlayer -> {
            // The flag is set before the callback runs, so a callback set later through
            // setOnFinished still fires.
            videoFinished = true;
            if (onFinished != null) {
                onFinished.run();
            }
        });
    }
}
