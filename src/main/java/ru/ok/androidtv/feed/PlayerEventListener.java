/*
 * Provides the Player.EventListener that PlayerController registers on each new player in
 * addVideoListener. Callers subclass it and override only the events they need. Errors, loading,
 * seek, timeline, track, parameter changes and the one-argument discontinuity form are dropped.
 * State, playing, metadata and transition events go on to the interface defaults.
 */
package ru.ok.androidtv.feed;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.Player.EventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;

/**
 * Base listener meant to be overridden. Callbacks with empty bodies ignore their event, and the
 * rest pass the same arguments on to the interface's default methods.
 */
public class PlayerEventListener implements EventListener {

  /**
   * Track changes are ignored; a subclass must override this to see which tracks were selected.
   */
  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

  }

  @Override
  public void onEvents(Player player, Player.Events events) {
    EventListener.super.onEvents(player, events);
  }


  /**
   * This older one-argument form does nothing, while the three-argument form further down forwards
   * its event.
   */
  @Override
  public void onPositionDiscontinuity(int reason) {
  }


  /**
   * Player errors end here unless a subclass overrides this, so a failed source produces no
   * reaction from this class.
   */
  @Override
  public void onPlayerError(ExoPlaybackException error) {

  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
  }

  @Override
  @Deprecated
  public void onStaticMetadataChanged(List<Metadata> metadataList) {
    EventListener.super.onStaticMetadataChanged(metadataList);
  }

  /**
   * Seek completion is ignored, so code that seeks through PlayerController gets no notice here.
   */
  @Override
  public void onSeekProcessed() {
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {
    EventListener.super.onRepeatModeChanged(repeatMode);
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    EventListener.super.onIsPlayingChanged(isPlaying);
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    EventListener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
  }

  @Override
  public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    EventListener.super.onMediaMetadataChanged(mediaMetadata);
  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {
    EventListener.super.onPlaybackStateChanged(playbackState);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
  }

  /**
   * Loading changes are dropped, so buffering progress is visible only through the playback-state
   * callbacks.
   */
  @Override
  public void onIsLoadingChanged(boolean isLoading) {
  }

  @Override
  public void onAvailableCommandsChanged(Player.Commands availableCommands) {
    EventListener.super.onAvailableCommandsChanged(availableCommands);
  }


  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
  }


  @Override
  public void onMediaItemTransition(MediaItem mediaItem, int reason) {
    EventListener.super.onMediaItemTransition(mediaItem, reason);
  }

}
