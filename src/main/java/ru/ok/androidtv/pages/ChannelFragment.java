/*
 * Shows one channel's videos in a grid under a header with a title, counts, a subscribe button and
 * a season button; the channel and options come from the activity intent, with fragment arguments
 * as the fallback. onActivityCreated creates the adapter and calls loadChannelData. On its first
 * pass loadChannelData builds the PagingTracker, binds the header and starts a subscription check,
 * and every call fetches one page of 40 through VideoApi.fetchChannelMovie, appending it to the
 * adapter. The selection listener calls it again near the end of the grid, and refreshChannel or a
 * season choice clears the state and restarts the sequence. Much of the code steers D-pad focus
 * between the grid, the buttons row and an outside view identified by "leftId".
 */
package ru.ok.androidtv.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.a;
import ru.ok.androidtv.R;
import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.api.PagingTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.autoplay.AutoPlayFragment;
import ru.ok.androidtv.dialogs.SeasonFragment;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.ChannelMovies;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.cards.SmallVideoPresenter;
import ru.ok.androidtv.util.CompactNumberFormatter;
import ru.ok.androidtv.playback.PlaybackActivity;

public class ChannelFragment extends AutoPlayFragment {
    /**
     * Stays null until the first loadChannelData call. refreshChannel sets it back to null so that
     * the next call rebuilds it and re-reads the header.
     */
    private PagingTracker videoLoader;
    /**
     * Cached from readChannelExtra. Its subscribed flag and subscriber count are updated in place
     * by the subscription check and by toggleSubscription.
     */
    protected VideoChannel channel;
    protected ArrayObjectAdapter adapter;
    /**
     * Holds the latest fetchChannelMovie subscription. refreshChannel disposes it so that a page
     * still in flight is not appended to a cleared grid.
     */
    private Disposable disposable = null;

    private TextView titleView;
    private TextView channelDataView;
    private TextView subscribeButton;
    private TextView chooseSeasonButton;
    private TextView emptyGridText;
    private LinearLayout buttonsLayout;
    private RelativeLayout channelDataLayout;

    /**
     * Passed as the season filter on every page request. It is set by the season picker and is not
     * cleared by refreshChannel.
     */
    protected String selectedSeason;

    public ChannelFragment() {
        // Ids are generated here because the next-focus targets below need the item view to have
        // one.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // The view holder and its view may be absent, so focus wiring is skipped then, while
            // the load-more check below still runs.
            if (itemViewHolder != null && itemViewHolder.view != null) {
                if (itemViewHolder.view.getId() == View.NO_ID) {
                    itemViewHolder.view.setId(View.generateViewId());
                }
                // Items in the first row, for example positions 0 to 2 with 3 columns, go up to
                // the buttons when they are focusable. Otherwise they point at themselves so focus
                // cannot leave the grid upward. Other rows get View.NO_ID and use default focus search.
                itemViewHolder.view.setNextFocusUpId(selectedPosition < readColumnNumber() ?
                        buttonsLayout.isFocusable() ? buttonsLayout.getId() : itemViewHolder.view.getId() : View.NO_ID);
                // Items in the first column (position % columns == 0, e.g. 0, 3 and 6 with three
                // columns) send left focus to readLeftId(). Other items use default search.
                itemViewHolder.view.setNextFocusLeftId(selectedPosition % readColumnNumber() == 0 ?
                        readLeftId() : View.NO_ID);
            }
            // Uses the same threshold of 9 as the other grids; loadChannelData itself returns
            // early when the tracker has no more.
            if (videoLoader.shouldLoadMore(getAdapter().size(), selectedPosition, 9)) {
                videoLoader.logEvent("channel_videos");
                loadChannelData();
            }
        });

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                ActionItem actionItem = (ActionItem) item;
                if (actionItem.getType() == ActionItem.TYPE_VIDEO_FOLDER) {
                    // Playback receives the filter tag resolved by readFilterTag, so it follows
                    // the same intent-then-arguments precedence.
                    PlaybackActivity.startPlaybackFromFragment(ChannelFragment.this, readFilterTag(), actionItem.getTarget());
                }
            }
        });
    }

    /**
     * The intent extra takes precedence; getArguments() is only consulted when the extra is absent. The
     * result is null if neither holds it.
     */
    private String readFilterTag() {
        String filterTag = getActivity().getIntent().getStringExtra("filterTag");
        if (filterTag == null && getArguments() != null)
            filterTag = getArguments().getString("filterTag");

        return filterTag;
    }

    private long readFromTime() {
        // -1 marks "no extra". Bundle.getLong falls back to 0 when the key is missing, so -1
        // survives only when getArguments() is null.
        long fromTime = getActivity().getIntent().getLongExtra("fromTime", -1);
        if (fromTime == -1 && getArguments() != null)
            fromTime = getArguments().getLong("fromTime");

        return fromTime;
    }

    /**
     * "columnNumber" defaults to 3. Both the presenter and the focus arithmetic in the selection
     * listener read it here, so they agree on the row width.
     */
    private int readColumnNumber() {
        if (getArguments() != null)
            return getArguments().getInt("columnNumber", 3);
        else
            return 3;

    }

    /**
     * "leftId" is read as a long and narrowed to int. When it is absent, the grid's own id is
     * used, which keeps left focus inside the grid.
     */
    private int readLeftId() {
        if (getArguments() != null)
            return (int) getArguments().getLong("leftId", gridViewHolder.view.getId());
        else
            return gridViewHolder.view.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is set here instead of in the constructor because the column count depends
        // on getArguments(). It has to be set before super.onCreateView builds the grid.
        int columnNumber = readColumnNumber();
        final VerticalGridPresenter presenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false);
        presenter.setNumberOfColumns(columnNumber);
        setGridPresenter(presenter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Follows the same intent-then-arguments order as readFilterTag and returns null when neither
     * holds the value.
     */
    private String readPreviewVideoId() {
        String previewVideoId = getActivity().getIntent().getStringExtra("previewVideoId");
        if (previewVideoId == null && getArguments() != null)
            previewVideoId = getArguments().getString("previewVideoId");

        return previewVideoId;
    }

    /**
     * The first call (videoLoader null) builds the tracker, binds the header and starts the
     * subscription check. Every call then fetches one page if the tracker has more.
     */
    private void loadChannelData() {

        // The channel is re-read only when null, so later page loads keep the same instance and
        // its updated subscription fields.
        if (channel == null) {
            channel = readChannelExtra();
        }

        if (videoLoader == null) {
            // A missing channel surfaces as a NullPointerException here. It is reported, a toast
            // is shown and getActivity().finish() is called instead of showing an empty page. The tracker
            // starts with more only when the channel has videos.
            try {
                videoLoader = new PagingTracker(null, channel.getVideoCount() > 0, channel.getVideoCount());
                bindHeader(channel.getTitle());
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(TVApplication.getAppContext(), R.string.channel_error_unknown_error, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }

            // This runs once per tracker creation, that is, on the first load and after each
            // refresh or season change.
            ApiRequest subscriptionCheckRequest = VideoApi.buildSubscriptionCheckRequest(channel.getId());
            subscriptionCheckRequest.setCallback(new ru.ok.android.sdk.b() {
                @Override
                public void a(JSONObject result) {
                    // The response may arrive after getActivity() has gone null, so UI updates are skipped
                    // in that case. optBoolean yields false when "subscribed" is missing.
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Reads channels[0].subscribed. If the array or object is missing, the
                            // JSONException is printed and the counts and button text are not
                            // updated from this response.
                            channel.setSubscribed(result.getJSONArray("channels").getJSONObject(0).optBoolean("subscribed"));
                            showCounts(activity, channel);
                            updateSubscribeText(channel.getSubscribers(), channel.isSubscribed());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void b(String reason) {
                    // On this path, the stored subscription state is shown unchanged.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        showCounts(activity, channel);
                        updateSubscribeText(channel.getSubscribers(), channel.isSubscribed());
                    }
                }
            });
            subscriptionCheckRequest.executeAsync();
        }

        // No fetch while the tracker has no more. A channel with zero videos goes straight to the
        // empty-grid text.
        if (!videoLoader.hasMore()) {
            // With no more pages but a non-zero count, the method simply returns and the current
            // grid stays as it is.
            if (channel.getVideoCount() == 0) {
                channelDataView.setVisibility(View.GONE);
                emptyGridText.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Loading while the request is in flight. Both the success and error callbacks stop loading.
        videoLoader.setLoading(true);

        final List<ActionItem> videos = new ArrayList<>();

        // Both values are re-read for every page, so the start time applies to whichever page
        // contains the preview video.
        final String previewVideoId = readPreviewVideoId();
        final long fromTime = readFromTime();

        // Hidden during the request. onSuccess shows it again when the grid holds items.
        channelDataView.setVisibility(View.GONE);

        // The page size is passed as the string "40". The tracker's anchor is passed as the paging
        // position and selectedSeason as the season filter.
        VideoApi.fetchChannelMovie(channel.getId(), "40", videoLoader.getAnchor(), selectedSeason)
                .subscribe(new io.reactivex.SingleObserver<ChannelMovies>() {
                    @Override
                    public void onSuccess(ChannelMovies page) {
                        videoLoader.setLoading(false);
                        // A null page leaves the anchor and hasMore untouched, with only the
                        // loading flag cleared.
                        if (page == null) {
                            return;
                        }
                        // The anchor is stored for the next request, and hasMore follows the page's, so
                        // no request is made after the last page.
                        videoLoader.setAnchor(page.getAnchor());
                        videoLoader.setHasMore(page.hasMore());

                        List<Video> movies = page.getVideos();

                        for (Video video : movies) {
                            // Only the video whose id string matches previewVideoId gets fromTime.
                            // A null previewVideoId matches nothing, because equals(null) is
                            // false.
                            if(video.getIdString().equals(previewVideoId)) {
                                video.setFromTime(fromTime);
                            }
                            videos.add(ActionItem.fromTargetList(video));
                        }

                        adapter.addAll(adapter.size(), videos);

                        // Once items exist, down focus from either button goes to the grid and the
                        // grid accepts descendant focus. refreshChannel reverses both settings.
                        if (!videos.isEmpty()) {
                            subscribeButton.setNextFocusDownId(gridViewHolder.view.getId());
                            chooseSeasonButton.setNextFocusDownId(gridViewHolder.view.getId());
                            ((ViewGroup) gridViewHolder.view).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                        }

                        // Visibility here follows the size of the whole grid.
                        boolean showEmptyText = adapter.size() == 0;
                        channelDataView.setVisibility((showEmptyText) ? View.GONE : View.VISIBLE);
                        emptyGridText.setVisibility((showEmptyText) ? View.VISIBLE : View.GONE);

                        // Focus returns to buttonsLayout, and its focus listener moves focus on to
                        // the first visible button.
                        if (subscribeButton.isFocused() || chooseSeasonButton.isFocused()) {
                            buttonsLayout.requestFocus();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The empty text shows only when nothing was loaded before, so an error on
                        // a later page keeps the existing grid visible.
                        emptyGridText.setVisibility(adapter.size() == 0 ? View.VISIBLE : View.GONE);
                        videoLoader.setLoading(false);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so that refreshChannel can cancel this request.
                        ChannelFragment.this.disposable = disposable;
                    }
                });
    }

    /**
     * The adapter is cleared and channel set to null first, so the same-channel early return in
     * refreshChannel does not apply and the grid reloads with the new selectedSeason.
     */
    private void resetChannel(String selectedSeason) {
        adapter.clear();
        channel = null;
        refreshChannel();
    }

    protected void showSeasonPicker() {
        // The channel's tags serve as the season list, with the current selectedSeason passed in
        // for preselection.
        SeasonFragment seasonFragment = SeasonFragment.newInstance(channel.getTags(), selectedSeason);
        seasonFragment.setListener(season -> {
            ChannelFragment.this.selectedSeason = season;
            resetChannel(season);
        });

        // The picker is added over the activity's content through the platform fragment manager
        // that GuidedStepFragment uses.
        GuidedStepFragment.add(
                getActivity().getFragmentManager(),
                seasonFragment,
                Window.ID_ANDROID_CONTENT
        );
    }

    /**
     * The count and state are updated locally without waiting for the request result. For example,
     * with 10 subscribers and not subscribed, a subscribe request is sent, the count becomes 11
     * and the text uses R.string.subscribed.
     */
    private void toggleSubscription(String channelId, Boolean isSubscribed) {
        if (isSubscribed) {
            StatsLogger.logUnsubscribe(channelId);
            VideoApi.buildUnsubscribeRequest(channelId).executeAsync();
            channel.setSubscribers(channel.getSubscribers() - 1);
        } else {
            StatsLogger.logSubscribe(channelId);
            VideoApi.buildSubscribeRequest(channelId).executeAsync();
            channel.setSubscribers(channel.getSubscribers() + 1);
        }
        updateSubscribeText(channel.getSubscribers(), !isSubscribed);
        channel.setSubscribed(!isSubscribed);
    }

    public void refreshChannel() {
        // The reload is skipped when readChannelExtra returns the same instance as the cached
        // channel, by reference comparison.
        if (channel != null && readChannelExtra() == channel) {
            return;
        }

        // While reloading, the buttons point down at themselves and the grid blocks descendant
        // focus, so focus cannot enter an empty grid. onSuccess restores both when items arrive.
        subscribeButton.setNextFocusDownId(subscribeButton.getId());
        chooseSeasonButton.setNextFocusDownId(chooseSeasonButton.getId());
        ((ViewGroup) gridViewHolder.view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        if (disposable != null) {
            disposable.dispose();
        }
        // Clearing all three makes loadChannelData re-read the channel and rebuild the tracker and
        // header from scratch.
        adapter.clear();
        channel = null;
        videoLoader = null;
        loadChannelData();
    }

    public void requestInitialFocus(boolean requestSeason) {
        // Focus order: grid when it has items and no season request, then the season button if
        // visible, then the buttons layout, then getView().
        if (!requestSeason && adapter.size() > 0) {
            gridViewHolder.view.requestFocus();
        } else {
            if (requestSeason && chooseSeasonButton != null && chooseSeasonButton.getVisibility() == View.VISIBLE) {
                chooseSeasonButton.requestFocus();
                return;
            } else if (buttonsLayout.isFocusable()) {
                buttonsLayout.requestFocus();
            } else {
                getView().requestFocus();
            }
        }
    }

    public void showCounts(Context context, VideoChannel channel) {
        // When total views, cast to int, is positive, the text is the videos plural, then " · ",
        // then the views plural; otherwise it is the videos plural alone. Each count also selects
        // its own plural form.
        String counts = (int) channel.getTotalViews() > 0 ?
                context.getResources().getQuantityString(R.plurals.videos,
                        (int) channel.getVideoCount(), (int) channel.getVideoCount())
                        + " · " +
                        context.getResources().getQuantityString(R.plurals.views,
                                (int) channel.getTotalViews(), (int) channel.getTotalViews()) :
                context.getResources().getQuantityString(R.plurals.videos,
                        (int) channel.getVideoCount(), (int) channel.getVideoCount());

        channelDataView.setText(counts);
    }

    public void updateSubscribeText(long subscribers, boolean isSubscribed) {
        // The label and the formatted count are concatenated with no separator between them.
        subscribeButton.setText(new StringBuilder()
                .append(getResources().getString((isSubscribed) ? R.string.subscribed : R.string.subscribe))
                .append(CompactNumberFormatter.formatCount(subscribers))
                .toString());
    }

    public void bindHeader(String title) {
        titleView.setText(title);

        // The tags decide whether the season button appears. It gets focus and a click handler
        // only when tags exist.
        if (channel.getTags().isEmpty()) {
            chooseSeasonButton.setVisibility(View.GONE);
        } else {
            com.orhanobut.logger.Logger.d("SEASONS " + channel.getTags().get(0));

            chooseSeasonButton.setVisibility(View.VISIBLE);
            chooseSeasonButton.setFocusable(true);
            chooseSeasonButton.setOnClickListener(view -> showSeasonPicker());

            // buttonsLayout becomes focusable only when at least one button is shown. The up-focus
            // targets of the grid and of first-row items depend on this.
            buttonsLayout.setFocusable(true);
            subscribeButton.setNextFocusRightId(chooseSeasonButton.getId());
        }
        // The subscribe button is shown and wired only when a.k().n(getActivity()) returns true.
        if (a.k().n(getActivity())) {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setFocusable(true);
            subscribeButton.setOnClickListener(view -> toggleSubscription(channel.getId(), channel.isSubscribed()));

            buttonsLayout.setFocusable(true);
            chooseSeasonButton.setNextFocusLeftId(subscribeButton.getId());
        } else {
            subscribeButton.setVisibility(View.GONE);
        }

        // This recomputes the value set in onViewCreated now that the button visibility is known.
        gridViewHolder.view.setNextFocusUpId(buttonsLayout.isFocusable() ?
                buttonsLayout.getId() : gridViewHolder.view.getId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.tvTitle);
        channelDataView = view.findViewById(R.id.tvChannelData);
        buttonsLayout = view.findViewById(R.id.llButtons);
        subscribeButton = view.findViewById(R.id.btnSubscribe);
        chooseSeasonButton = view.findViewById(R.id.btnChooseSeason);
        channelDataLayout = view.findViewById(R.id.rlChannelData);
        emptyGridText = view.findViewById(R.id.empty_grid_text);

        // Children are blocked until buttonsLayout itself takes focus. The listener then lets them
        // focus and hands focus to the first visible button.
        buttonsLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        buttonsLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                buttonsLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

                // Stays 0 when getArguments() is null.
                int leftAdapterId = 0;
                if (getArguments() != null)
                    leftAdapterId = (int) getArguments().getLong("leftId", gridViewHolder.view.getId());

                if (subscribeButton.getVisibility() == View.VISIBLE) {
                    subscribeButton.setNextFocusLeftId(leftAdapterId);
                    subscribeButton.requestFocus();
                } else if (chooseSeasonButton.getVisibility() == View.VISIBLE) {
                    chooseSeasonButton.setNextFocusLeftId(leftAdapterId);
                    chooseSeasonButton.requestFocus();
                }
                // Autoplay is stopped whenever focus reaches the buttons row.
                stopAutoPlay();
            }
        });

        // Set before bindHeader runs, so this is an initial value that bindHeader overwrites.
        gridViewHolder.view.setNextFocusUpId(buttonsLayout.isFocusable() ? buttonsLayout.getId() : gridViewHolder.view.getId());
        gridViewHolder.view.setNextFocusLeftId(readLeftId());
        // Right focus points at the grid itself, so the D-pad cannot move focus out of it to the
        // right.
        gridViewHolder.view.setNextFocusRightId(gridViewHolder.view.getId());
        gridViewHolder.view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // restoreVideoPosition is called only when the grid has items.
                if (adapter.size() > 0)
                    restoreVideoPosition();
            }
        });

        // Left, back and escape hand focus to the view on the left of the grid.
        gridViewHolder.view.setOnKeyListener((v, keyCode, keyEvent) -> {
            if (gridViewHolder.view.isFocused()) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                                keyCode == KeyEvent.KEYCODE_BACK ||
                                keyCode == KeyEvent.KEYCODE_ESCAPE)) {

                    try {
                        // The target is looked up in the parent fragment's view. Any exception,
                        // such as a missing parent or an id that is not found, is printed and the
                        // key falls back to default handling by returning false.
                        getParentFragment().getView().findViewById(readLeftId()).requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.grid_fragment_channel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ArrayObjectAdapter(new SmallVideoPresenter(getActivity()));
        setAdapter(adapter);
        loadChannelData();
    }

    private VideoChannel readChannelExtra() {
        // The intent extra takes precedence over getArguments().
        VideoChannel channel = getActivity().getIntent().getParcelableExtra("channel");
        if (channel == null && getArguments() != null)
            channel = getArguments().getParcelable("channel");
        return channel;
    }

    @Override
    protected void updateFocusVisibility() {
        // This follows the same rule as the title grids, but it toggles the channel data block
        // instead of a title.
        if (gridViewHolder.getGridView().findViewHolderForAdapterPosition(selectedPosition) == null) return;

        if (!gridViewHolder.getGridView().hasPreviousViewInSameRow(selectedPosition)) {
            channelDataLayout.setVisibility(View.VISIBLE);
        } else {
            channelDataLayout.setVisibility(View.GONE);
        }
    }
}
