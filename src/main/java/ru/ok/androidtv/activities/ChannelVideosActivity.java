/*
 * Shows one channel's videos in a ChannelFragment. startWithParams packs the channel, filter tag,
 * preview video id and timestamp into the intent. onCreate places the fragment under the tag the
 * back handler later looks up.
 */
package ru.ok.androidtv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.GuidedStepFragment;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.pages.ChannelFragment;

public class ChannelVideosActivity extends TrackedActivity {

    public static void start(FragmentActivity context, VideoChannel channel, String filterTag) {
        startWithParams(context, channel, filterTag, "", 0);
    }

    public static void startWithParams(
            FragmentActivity context, VideoChannel channel, String filterTag, String previewVideoId, long previewVideoFromTimestamp) {
        Intent intent = new Intent(context, ChannelVideosActivity.class);
        // A null channel shows an error toast and starts nothing; the intent built above is
        // discarded.
        if(channel == null) {
            Toast.makeText(context, context.getResources().getString(R.string.channel_error_unknown_error), Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra("channel", channel);
        intent.putExtra("filterTag", filterTag);
        intent.putExtra("previewVideoId", previewVideoId);
        intent.putExtra("fromTime", previewVideoFromTimestamp);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When a guided-step dialog is up, Back closes it and hands focus back to the channel page
        // instead of leaving the activity.
        if (GuidedStepFragment.getCurrentGuidedStepFragment(getFragmentManager()) != null) {
            getFragmentManager().popBackStack();
            ChannelFragment page = (ChannelFragment) getSupportFragmentManager().findFragmentByTag("ChannelVideosFragment");
            if (page != null) {

                page.requestInitialFocus(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_videos);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChannelFragment page = new ChannelFragment();
        // The tag must match the one onBackPressed looks up, or focus is not handed back after a
        // dialog closes.
        transaction.replace(R.id.container, page, "ChannelVideosFragment");
        transaction.commit();
    }
}
