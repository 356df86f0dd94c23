/*
 * Leanback search screen that is its own result provider: text from the search bar or from speech
 * recognition goes to search(), which runs the video search and then the channel search through
 * one RxJava observer. The observer buffers items in two lists. When both searches end or one
 * fails, it replaces the rows in rowsAdapter with a video row and a channel row, ordered by
 * speechMode, or with one placeholder row when nothing matched. searchDisposable is shared by
 * search() and onDestroyView() so only the latest search updates the rows. Clicking a result opens
 * a channel page or fetches a video and plays it.
 */
package ru.ok.androidtv.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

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

public class SearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider {

    /**
     * Request code that onActivityResult() matches to treat the returned intent as a speech
     * recognition result.
     */
    private static final int REQUEST_SPEECH = 0x00010;
    /**
     * Sent as a string page size to both the video search and the channel search.
     */
    private static final int RESULTS_PER_PAGE = 20;

    /**
     * Both flags are set at the end of each search and read by hasResults(); an empty search
     * leaves both false.
     */
    private boolean hasVideoResults = false;
    private boolean hasChannelResults = false;
    /**
     * Chooses which result row comes first; changed only through setSpeechMode() and read when the
     * rows are rebuilt.
     */
    private boolean speechMode = false;

    /**
     * Obtained and attached in onActivityCreated() and released in onDestroyView().
     */
    private androidx.leanback.app.BackgroundManager backgroundManager;
    private androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;

    /**
     * Buffers filled by onNext() during one search and cleared after each row is built, so they
     * carry no items into the next search.
     */
    private ArrayList<ActionItem> videoResults = new ArrayList<>();
    private ArrayList<ActionItem> channelResults = new ArrayList<>();

    /**
     * getResultsAdapter() returns this adapter, so it is null until this method runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false));
        // Registering this fragment makes the search bar call onQueryTextChange() and
        // onQueryTextSubmit() and show the rows of getResultsAdapter().
        setSearchResultProvider(this);

        setOnItemViewClickedListener(new ItemClickListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing stops a search still in flight from delivering items or rebuilding rows after
        // the view is gone.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        backgroundManager.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the result for request code 0 is a denial, focus moves to the text editor so the
        // user can type instead; every other result goes to the base class.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            getView().findViewById(R.id.lb_search_text_editor).requestFocus();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SPEECH) {
            // setSearchQuery(data, true) takes the recognized text from the returned intent and
            // submits it as the query.
            if (resultCode == Activity.RESULT_OK) {
                setSearchQuery(data, true);
            } else {
                // For any result other than RESULT_OK, focus returns to the microphone orb, but
                // only while no results are showing.
                if (!hasResults()) {
                    View micIcon = getView().findViewById(R.id.lb_search_bar_speech_orb);
                    micIcon.requestFocus();
                }
            }
        }
    }

    public void focusSearchBar() {
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    public boolean hasResults() {
        // Both checks are needed: after an empty search the adapter holds the placeholder row, so
        // its size is 1 while both flags are false, and this returns false.
        return rowsAdapter.size() > 0 && (hasVideoResults || hasChannelResults);
    }

    DisposableObserver<Parcelable> searchDisposable;

    private void search(String query) {
        // Empty queries and the literal text "nil" send no request and leave the current rows as
        // they are.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            // The previous search is disposed first, so its late callbacks cannot add items to the
            // shared lists or overwrite the rows for this query.
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }
            videoResults.clear();
            channelResults.clear();

            DisposableObserver<Parcelable> observer = new DisposableObserver<Parcelable>() {
                @Override
                public void onNext(Parcelable target) {
                    // Anything that is not a Video is cast to VideoChannel. Videos arrive first
                    // because concat subscribes to the channel search only after the video search
                    // completes.
                    if (target instanceof Video) {
                        videoResults.add(ActionItem.fromTarget((Video) target));
                    } else {
                        channelResults.add(ActionItem.fromSection((VideoChannel) target));
                    }
                }

                @Override
                public void onComplete() {
                    // Runs once, after both searches finish. Each list is copied into its row
                    // before being cleared; viewType 1 marks the video row and 3 the channel row.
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

                    // With no results the rows become one placeholder row. An empty search on an
                    // empty adapter adds it. A second empty search finds position 9 in row 0 and
                    // keeps it. An empty search after one with results clears those rows and adds
                    // the placeholder.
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
                        // Results replace all earlier rows, so at most two rows show, and a side
                        // with no results gets no row.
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
                    // Treating an error as completion shows whatever arrived before it. Because
                    // concat stops at the first error, a failing video search also means no
                    // channel results.
                    onComplete();
                }
            };
            // concat keeps the order videos then channels, and the observer completes only after
            // both sources do.
            io.reactivex.Observable.concat(VideoApi.searchVideos(query, String.valueOf(RESULTS_PER_PAGE)),
                    VideoApi.searchChannels(query, String.valueOf(RESULTS_PER_PAGE))).subscribeWith(observer);
            // Kept so that onDestroyView() and the next search can dispose it.
            searchDisposable = observer;
        }
    }

    /**
     * The position value 9 is what onComplete() checks in row 0 to recognize this row and avoid
     * rebuilding it.
     */
    private RowItem createPlaceholderRow() {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        androidx.leanback.widget.ArrayObjectAdapter rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(cardPresenterSelector);
        rowsAdapter.add(ActionItem.empty());
        HeaderItem header = new HeaderItem("");
        return new RowItem(header, rowsAdapter, "", 9);
    }

    /**
     * Copies the items into a new adapter, which is needed because the caller clears the list
     * right after this returns. The title is used both as the header text and as the row title.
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
     * Affects only the next search that completes; rows already shown are not reordered.
     */
    public void setSpeechMode(boolean speechMode) {
        this.speechMode = speechMode;
    }

    private final class ItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Every clicked item is cast to ActionItem. Types other than channel and video do nothing.
            ActionItem actionItem = (ActionItem) item;
            switch (actionItem.getType()) {
                case ActionItem.TYPE_SECTION:
                    // Channel clicks are logged and then open the channel's video list, tagged
                    // with the search screen name.
                    VideoChannel channel = actionItem.getSection();
                    StatsLogger.logCompilationClick(channel.getId(), channel.getDisplayName());
                    ChannelVideosActivity.start(getActivity(), channel, Screen.search.name());
                    break;
                case ActionItem.TYPE_VIDEO:
                    // The clicked video is fetched again by its id, and each emitted Video starts
                    // playback; a failed fetch gives no feedback.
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
