/*
 * Shows a sliding list of sport channels beside a child ChannelFragment for the focused channel.
 * Focusing a channel creates that child, or gives the existing one new arguments, refreshes it and
 * stops its autoplay. Key presses on the list slide the panel out and set listFocused, which
 * restoreFocus reads to choose between the list and the child. Channels are requested once, when
 * the activity is created, and any whose id appears in the sport.black.list.channels setting are
 * left out.
 */
package ru.ok.androidtv.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.MainActivity;
import ru.ok.androidtv.channel.SportChannelAdapter;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.ChannelPage;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.pages.ChannelFragment;
import ru.ok.androidtv.prefs.SettingsStore;
import ru.ok.androidtv.util.ViewAnimations;

public class SportFragment extends Fragment implements ContentPage {

    private SportChannelAdapter channelsAdapter;
    private RecyclerView channelsList;
    /**
     * True while the panel is shown and the list holds focus. It starts true and changes only
     * alongside the slide animations.
     */
    private boolean listFocused = true;

    /**
     * Callback the channel adapter uses to report a focus change on a row, passing the channel and
     * its view holder.
     */
    public interface OnChannelActionListener {
        void onChannelFocusChanged(Boolean hasTheFocus, VideoChannel channel, RecyclerView.ViewHolder holder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root is not attached here.
        return inflater.inflate(R.layout.fragment_sport, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).focusContent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channelsList = view.findViewById(R.id.channels_list);
        channelsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        channelsList.setHasFixedSize(true);

        View sportPanel = view.findViewById(R.id.panel_sport);
        // The adapter starts empty, and loadChannels appends the fetched channels later.
        channelsAdapter = new SportChannelAdapter(new ArrayList<>(), (hasTheFocus, channel, holder) -> {
            if (hasTheFocus) {
                // The child is looked up by tag, so the container holds at most one
                // ChannelFragment, which is reused across channels.
                ChannelFragment channelVideosFragment = (ChannelFragment) getChildFragmentManager().findFragmentByTag("ChannelVideosFragment");
                if (channelVideosFragment == null) {
                    channelVideosFragment = new ChannelFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("channel", channel);
                    args.putString("filterTag", "sport");
                    args.putString("previewVideoId", "");
                    // The arguments carry the channel, the sport filter tag and the id of the
                    // focused row view.
                    args.putLong("leftId", holder.itemView.getId());
                    args.putLong("fromTime", 0);
                    channelVideosFragment.setArguments(args);

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, channelVideosFragment, "ChannelVideosFragment");
                    transaction.commit();
                } else {
                    Bundle args = new Bundle();
                    args.putParcelable("channel", channel);
                    args.putString("filterTag", "sport");
                    args.putString("previewVideoId", "");
                    args.putLong("leftId", holder.itemView.getId());
                    args.putLong("fromTime", 0);
                    // An existing child gets new arguments and is told to refresh and stop
                    // autoplay instead of being replaced.
                    channelVideosFragment.setArguments(args);

                    channelVideosFragment.refreshChannel();
                    channelVideosFragment.stopAutoPlay();
                }
                // Focus coming back to the list slides the panel back in if it had slid out.
                if (!listFocused) {
                    ViewAnimations.slideInFromLeft(sportPanel);
                    listFocused = true;
                }
            }
        }, (keyView, keyCode, event) -> {
            // Left, Back or Escape while the list holds focus slide the panel out but return
            // false, so the key still goes on to other handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
                    && listFocused) {
                ViewAnimations.slideOutLeft(sportPanel);
                listFocused = false;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    && listFocused) {
                // Right, Enter or center slide the panel out, move focus to the child through
                // restoreFocus now that listFocused is false, and consume the key.
                ViewAnimations.slideOutLeft(sportPanel);
                listFocused = false;
                restoreFocus();
                return true;
            }
            return false;
        });
        channelsList.setAdapter(channelsAdapter);
    }

    /**
     * Makes one request for sport channels with a page size of "50" from fromPage, which is only
     * ever null here. The filtered channels are appended to the adapter when the request
     * completes, and errors are only printed.
     */
    private void loadChannels(String fromPage) {
        final ArrayList<VideoChannel> channels = new ArrayList<>();
        VideoApi.fetchChannels("sport", "50", fromPage)
                .subscribe(new io.reactivex.Observer<ChannelPage>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Channels are added once, after every page has arrived, at the end of the
                        // list.
                        channelsAdapter.addItems(channelsAdapter.getItemCount(), channels);
                    }

                    @Override
                    public void onNext(ChannelPage channelPage) {
                        ArrayList<VideoChannel> result = channelPage.getChannels();
                        SettingsStore settings = SettingsStore.getInstance(getContext());
                        // Comma-separated channel ids to hide; for example, a setting of "a,b"
                        // drops channels with id a or b. An empty setting keeps every channel.
                        String blackList = settings.getString("sport.black.list.channels", "");
                        if (blackList.isEmpty()) {
                            channels.addAll(result);
                        } else {
                            String[] ids = blackList.split(",");
                            Set<String> idSet = new HashSet<>(Arrays.asList(ids));
                            for (VideoChannel channel : result) {
                                if (!idSet.contains(channel.getId())) {
                                    channels.add(channel);
                                }
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    @Override
    public void restoreFocus() {
        // Focus goes to whichever side listFocused marks as active. If the panel has slid out and
        // no child exists yet, nothing is focused.
        if (listFocused) {
            channelsList.requestFocus();
        } else {
            ChannelFragment channelVideosFragment = ((ChannelFragment) getChildFragmentManager().findFragmentByTag("ChannelVideosFragment"));
            if (channelVideosFragment != null) {
                channelVideosFragment.requestInitialFocus(false);
            }
        }
    }

    @Override
    public Section getPageType() {
        return Section.sport;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Channels load here because onNext reads settings through the fragment's context.
        loadChannels(null);
    }
}
