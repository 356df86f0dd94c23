/*
 * Text search screen built on SearchFragment2 that registers itself as the result provider: typed
 * or submitted queries go to search(), which subscribes one observer to the video search followed
 * by the channel search. The observer collects items into two lists. Once both searches finish or
 * one fails, it swaps the rows in rowsAdapter for a video row and a channel row, ordered by
 * speechMode, or for one placeholder row when nothing matched. searchDisposable lets a new query
 * or onDestroyView() cancel the search in flight. Clicking a card opens a channel page or fetches
 * the video and starts playback.
 */
package ru.ok.androidtv.pages;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.ChannelVideosActivity;
import ru.ok.androidtv.analytics.Screen;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.playback.PlaybackActivity;
import ru.ok.androidtv.cards.CardPresenterSelector;
import ru.ok.androidtv.cards.FadingRowPresenter;

public class TextSearchFragment extends SearchFragment2 implements SearchSupportFragment.SearchResultProvider {

    /**
     * Page size sent as a string with each of the two search requests.
     */
    private static final int RESULTS_PER_PAGE = 20;

    /**
     * Recomputed when each search completes; hasResults() reads them together with the adapter
     * size.
     */
    private boolean hasVideoResults = false;
    private boolean hasChannelResults = false;
    /**
     * Set only through setSpeechMode(); when true, the channel row is placed above the video row.
     */
    private boolean speechMode = false;

    /**
     * Assigned in onActivityCreated() and released in onDestroyView().
     */
    private androidx.leanback.app.BackgroundManager backgroundManager;
    private androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;

    /**
     * Per-search buffers. onNext() appends to them, and onComplete() empties them once their rows
     * exist.
     */
    private ArrayList<ActionItem> videoResults = new ArrayList<>();
    private ArrayList<ActionItem> channelResults = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getResultsAdapter() returns this adapter, so it must exist before the fragment is used as the result
        // provider.
        rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false));

        // Registering as provider is what routes query text to onQueryTextChange() and
        // onQueryTextSubmit() and puts the rows of getResultsAdapter() on screen.
        setSearchResultProvider(this);

        setOnItemViewClickedListener(new ItemClickListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels an unfinished search so it cannot touch the lists or rows after the view is
        // destroyed.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        backgroundManager.release();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Queries shorter than three characters start no search here, while onQueryTextSubmit() searches at any
        // length.
        if (query.length() >= 3) {
            search(query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);

        return true;
    }

    public void focusSearchBar() {
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    public boolean hasResults() {
        // The placeholder row makes the size 1 with both flags false, so an empty search returns
        // false here.
        return rowsAdapter.size() > 0 && (hasVideoResults || hasChannelResults);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backgroundManager = androidx.leanback.app.BackgroundManager.getInstance(getActivity());
        if (!backgroundManager.isAttached()) {
            backgroundManager.attach(getActivity().getWindow());
        }
        backgroundManager.setColor(getResources().getColor(R.color.main_bg));
    }

    DisposableObserver<Parcelable> searchDisposable;

    private void search(String query) {
        // Empty text and the literal "nil" are ignored and keep the rows already shown.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            // Disposing the earlier search first keeps its callbacks from mixing items into the
            // lists or replacing the rows of the new query.
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }
            videoResults.clear();
            channelResults.clear();

            DisposableObserver<Parcelable> observer = new DisposableObserver<Parcelable>() {
                @Override
                public void onNext(Parcelable target) {
                    // Any item that is not a Video is cast to VideoChannel. Since concat
                    // subscribes to the channel search only after the video search completes, all
                    // videos arrive before any channel.
                    if (target instanceof Video) {
                        videoResults.add(ActionItem.fromTarget((Video) target));
                    } else {
                        channelResults.add(ActionItem.fromSection((VideoChannel) target));
                    }
                }

                @Override
                public void onComplete() {
                    // Called once both searches have finished. Each list becomes a row (viewType 1
                    // for videos, 3 for channels) before it is cleared, so the row's adapter holds
                    // copies.
                    hasVideoResults = videoResults.size() > 0;
                    RowItem videoRow = null;
                    if (hasVideoResults) {
                        videoRow = createRow(
                                videoResults, getResources().getString(R.string.header_search_videos), 1);
                    }
                    videoResults.clear();

                    hasChannelResults = channelResults.size() > 0;
                    RowItem channelRow = null;
                    if (hasChannelResults) {
                        channelRow = createRow(
                                channelResults, getResources().getString(R.string.header_search_channels), 3);
                    }
                    channelResults.clear();

                    // No results leads to a single placeholder row. On an empty adapter it is
                    // added. If row 0 already has position 9 it stays. If result rows are showing,
                    // they are cleared and the placeholder is added.
                    if (!hasChannelResults && !hasVideoResults) {
                        if (rowsAdapter.size() == 0) {
                            rowsAdapter.add(createPlaceholderRow());
                        } else {
                            if (((RowItem) rowsAdapter.get(0)).getPosition() != 9) {
                                rowsAdapter.clear();
                                rowsAdapter.add(createPlaceholderRow());
                            }
                        }
                    } else {
                        // All old rows go before results are added, so at most two rows remain,
                        // and a side with no results adds none.
                        rowsAdapter.clear();

                        // In speech mode the channel row goes first
                        RowItem firstRow = speechMode ? channelRow : videoRow;
                        RowItem secondRow = speechMode ? videoRow : channelRow;

                        if (firstRow != null) {
                            rowsAdapter.add(firstRow);
                        }

                        if (secondRow != null) {
                            rowsAdapter.add(secondRow);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // An error is handled like completion, so items received before it still show.
                    // concat ends at the first error, so a failed video search also drops the
                    // channel search.
                    onComplete();
                }
            };
            // Videos are emitted before channels, and completion comes only after both sources
            // complete.
            io.reactivex.Observable.concat(VideoApi.searchVideos(query, String.valueOf(RESULTS_PER_PAGE)),
                    VideoApi.searchChannels(query, String.valueOf(RESULTS_PER_PAGE))).subscribeWith(observer);
            // Kept so that onDestroyView() and the next search can dispose it.
            searchDisposable = observer;
        }
    }

    /**
     * Row 0 with position 9 is how onComplete() recognizes this placeholder; its one card is
     * ActionItem.empty() under an empty header.
     */
    private RowItem createPlaceholderRow() {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        androidx.leanback.widget.ArrayObjectAdapter rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(cardPresenterSelector);
        rowsAdapter.add(ActionItem.empty());
        HeaderItem header = new HeaderItem("");
        return new RowItem(header, rowsAdapter, "", 9);
    }

    /**
     * Copies the items into a new adapter because the caller clears the list right afterwards. The
     * title serves as both header text and row title.
     */
    private RowItem createRow(ArrayList<ActionItem> items, String title, int viewType) {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        androidx.leanback.widget.ArrayObjectAdapter rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(cardPresenterSelector);

        for (ActionItem actionItem : items) {
            rowsAdapter.add(actionItem);
        }

        HeaderItem header = new HeaderItem(title);
        return new RowItem(header, rowsAdapter, title, viewType);
    }

    /**
     * Takes effect when the next search completes; rows already shown keep their order.
     */
    public void setSpeechMode(boolean speechMode) {
        this.speechMode = speechMode;
    }

    private final class ItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Clicked items are cast to ActionItem. Only channel and video items react.
            ActionItem actionItem = (ActionItem) item;
            switch (actionItem.getType()) {
                // A channel click is logged and opens that channel's video list, tagged with the
                // search screen name.
                case ActionItem.TYPE_SECTION:
                    VideoChannel channel = actionItem.getSection();
                    StatsLogger.logCompilationClick(channel.getId(), channel.getDisplayName());
                    ChannelVideosActivity.start(getActivity(), channel, Screen.search.name());
                    break;
                case ActionItem.TYPE_VIDEO:
                    // The video is fetched again by its id, and playback starts for each Video
                    // emitted; failures are ignored.
                    VideoApi.fetchVideos("" + actionItem.getVideo().id).subscribe(new io.reactivex.Observer<Video>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        }

                        @Override
                        public void onNext(Video video) {
                            PlaybackActivity.startPlaybackFromActivity(getActivity(), Screen.search.name(), video);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    break;
            }
        }
    }
}
