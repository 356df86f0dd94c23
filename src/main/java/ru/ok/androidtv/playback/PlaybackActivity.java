/*
 * Hosts the playback fragment and routes input to it. The static starters check a Video, adapt it
 * to this device's screen and quality support, and launch this activity for a result. On back, the
 * activity returns the fragment's initial video resume time and preroll flag. Gamepad triggers,
 * media keys and shoulder buttons map to seek, skip and play/pause calls on the fragment. The
 * activity finishes whenever it stops.
 */
package ru.ok.androidtv.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.TrackedActivity;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.util.VideoQualities;

public class PlaybackActivity extends TrackedActivity {

    /**
     * A null video, or a video with payment info whose status isn't "PAID", gets a long toast and
     * no launch. Otherwise the fragment starts the activity with request code 100, so the
     * fragment's own onActivityResult receives the result.
     */
    public static void startPlaybackFromFragment(@NonNull final Fragment fragment, @NonNull final String place, @Nullable final Video video) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (video == null) {
            Toast.makeText(fragmentActivity, fragmentActivity.getResources().getString(R.string.video_error_unknown_error),
                    Toast.LENGTH_LONG).show();
        } else if (video.hasPaymentInfo() && !video.paymentInfo.status.equals("PAID")) {
            Toast.makeText(fragmentActivity, fragmentActivity.getResources().getString(R.string.error_paid_video),
                    Toast.LENGTH_LONG).show();
        } else {
            fragment.startActivityForResult(createIntent(fragmentActivity, place, video), 100);
        }
    }

    public static void startPlaybackFromActivity(@NonNull final FragmentActivity activity,
                                                 @NonNull final String place, @Nullable final Video video) {
        if (video == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.video_error_unknown_error),
                    Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivityForResult(createIntent(activity, place, video), 100);
    }

    /**
     * Changes the passed video before packing it: it records whether the screen is widescreen and
     * selects a stream URL based on whether the device supports high quality. The place is stored
     * lower-cased.
     */
    private static Intent createIntent(@NonNull final FragmentActivity activity,
                                       @NonNull final String place, @NonNull Video video) {
        final Intent intent = new Intent(activity, PlaybackActivity.class);

        video.setWideScreen(VideoQualities.isWideScreen(activity));
        VideoQualities.selectQuality(VideoQualities.pickBestUrl(VideoQualities.supportsHighQuality(activity), video), video);

        video.toString();
        intent.putExtra("video", video);
        intent.putExtra("place", place.toLowerCase());
        return intent;
    }

    /**
     * Latches a trigger pull so one pull past 0.5 fires a single seek; it re-arms only when both
     * triggers drop below 0.45.
     */
    private boolean axisPressed = false;
    private OdklPlaybackFragment playbackFragment;

    @Override
    public void onBackPressed() {
        if (playbackFragment != null) {
            final Intent intent = new Intent();
            final Video initialVideo = playbackFragment.initialVideo;
            intent.putExtra("time", initialVideo.fromTime);
            intent.putExtra("adPrerollFinished", initialVideo.watched);
            // Sends back the initial video's fromTime as "time" and its watched flag as
            // "adPrerollFinished", under result code 100; nothing is set when the fragment wasn't
            // found.
            setResult(100, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        // The layout must add the fragment under the tag "PLAYBACK_TAG" for playbackFragment to be
        // set.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("PLAYBACK_TAG");
        if (fragment instanceof OdklPlaybackFragment) {
            playbackFragment = (OdklPlaybackFragment) fragment;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Example: a left trigger at 0.8 rewinds once, and holding it at 0.6 does nothing more.
        // Both triggers must fall under 0.45 before the next pull acts. The gap between 0.45 and
        // 0.5 keeps jitter near the threshold from repeating the action.
        if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.5F && !axisPressed) {
            playbackFragment.rewind();
            axisPressed = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.5F && !axisPressed) {
            playbackFragment.fastForward();
            axisPressed = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) < 0.45F && event.getAxisValue(MotionEvent.AXIS_RTRIGGER) < 0.45F) {
            axisPressed = false;
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                playbackFragment.resumePlayback();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                playbackFragment.pausePlayback();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playbackFragment.togglePlayback();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_BUTTON_R1:
                // The skip keys consume the event by returning true; the other mapped keys also
                // fall through to the default handling.
                playbackFragment.skipToNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_BUTTON_L1:
                playbackFragment.skipToPrevious();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_BUTTON_L2:
                playbackFragment.rewind();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_BUTTON_R2:
                playbackFragment.fastForward();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means leaving the screen ends the activity instead of keeping it
        // in the back stack.
        finish();
    }
}
