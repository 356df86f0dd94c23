/*
 * Puts a GL video surface behind the leanback playback controls and manages its lifetime.
 * onCreateView inflates the surface, inserts it as the root's first child and paints the root
 * black. onDestroyView detaches the player from the surface before the view goes away.
 */
package ru.ok.androidtv.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.PlaybackSupportFragment;

import ru.ok.androidtv.R;

public class PlayerFragment extends PlaybackSupportFragment {

    protected VideoGLSurfaceView videoView;
    private ViewGroup container;

    public VideoGLSurfaceView getVideoView() {
        return videoView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        this.container = view;
        // Inflated without attaching so it can be inserted at index 0, where it draws beneath the
        // control views that the superclass created.
        videoView = (VideoGLSurfaceView) LayoutInflater.from(getContext()).inflate(R.layout.surface_layout, view, false);
        view.addView(videoView, 0);
        setContainerColor(Color.BLACK);
        setBackgroundType(BG_LIGHT);
        return view;
    }

    public final void setContainerColor(int color) {
        // Before onCreateView has run the container is null, and the color is silently dropped.
        if (container != null) {
            container.setBackgroundColor(color);
        }
    }


    @Override
    public void onDestroyView() {
        // The player is released while videoView is still set. After this, videoView is null until
        // onCreateView runs again.
        videoView.releasePlayer();
        videoView = null;
        super.onDestroyView();
    }
}
