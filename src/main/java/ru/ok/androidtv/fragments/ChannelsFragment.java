/*
 * Builds a browse page of video channel categories. loadHomeRows sends one Selection per category.
 * Each Selection adds a tile to the category list, and if it carries a page it also adds a row of
 * channel tiles whose paging tracker is stored in channelsCache. When the stream completes, the
 * category list is put in as the top row. When a selected tile is near the end of its row, the
 * next page is fetched with that row's tracker and appended to the row. Clicks open the category
 * screen or the channel's videos.
 */
package ru.ok.androidtv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.HeaderItem;

import java.util.ArrayList;

import ru.ok.android.sdk.a;
import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.ChannelVideosActivity;
import ru.ok.androidtv.activities.ChannelsActivity;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.PagingTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.ChannelPage;
import ru.ok.androidtv.model.ChannelSource;
import ru.ok.androidtv.model.KeyValue;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.Selection;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.cards.ChannelRowPresenterSelector;
import ru.ok.androidtv.cards.LegacyRowPresenterSelector;

public class ChannelsFragment extends app.ui.browse.content.BrowseContentFragment {
    /**
     * After loading, index 0 holds the category row and the channel rows follow in the order they
     * arrived.
     */
    private final androidx.leanback.widget.ArrayObjectAdapter rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new LegacyRowPresenterSelector());
    private io.reactivex.disposables.Disposable categorySubscription;
    private io.reactivex.disposables.Disposable channelsSubscription;
    /**
     * Entry i is the tracker for the channel row whose id is i. It is rebuilt on every
     * loadChannels.
     */
    ArrayList<PagingTracker> channelsCache;

    public ChannelsFragment() {
        setAdapter(rowsAdapter);

        setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                ActionItem actionItem = (ActionItem) item;
                int type = actionItem.getType();

                // TYPE_CHANNEL is a category item, TYPE_SECTION a channel item
                if (type == ActionItem.TYPE_CHANNEL) {
                    StatsLogger.logCategoryClickInPlace(actionItem.getSource().getTitle(), "categories");
                    ChannelsActivity.start(getActivity(), actionItem.getSource().getId(), actionItem.getSource().getTitle());
                } else if (type == ActionItem.TYPE_SECTION) {
                    VideoChannel channel = actionItem.getSection();
                    StatsLogger.logCompilationClick(channel.getId(), channel.getDisplayName());
                    // The row's lower key is passed along with the channel.
                    ChannelVideosActivity.start(getActivity(), channel, ((RowItem) row).getLowerKey());
                }
            }
        });

        setOnItemViewSelectedListener((OnItemViewSelectedListener) (itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                ActionItem actionItem = (ActionItem) item;
                int type = actionItem.getType();
                if (type == ActionItem.TYPE_CHANNEL || type == ActionItem.TYPE_SECTION) {
                    androidx.leanback.widget.ArrayObjectAdapter arrayObjectAdapter = (androidx.leanback.widget.ArrayObjectAdapter) ((RowItem) row).getAdapter();

                    // The row id is the channelsCache index set in createChannelRow. The category
                    // row has id -1, so the check below skips it and paging only runs for channel
                    // rows.
                    int categoryPosition = (int) row.getId();
                    int rowPosition = getSelectedPosition();
                    // The tracker decides from the row size, the selected item's index and a
                    // margin of 5 whether another page is needed.
                    if (rowPosition >= 0 && categoryPosition >= 0 && this.channelsCache.get(categoryPosition).shouldLoadMore(arrayObjectAdapter.size(), arrayObjectAdapter.indexOf(item), 5)) {
                        // The row at the selected position is the one that holds the selected
                        // item, so new pages go into that row.
                        loadCategoryChannels(this.channelsCache.get(categoryPosition), (RowItem) this.rowsAdapter.get(rowPosition));
                    }
                }
            }
        });
    }

    private void loadChannels() {
        showLoading();
        ArrayList<ActionItem> itemsArrayList = new ArrayList<>();
        // The cache and the rows are cleared together, so row ids and tracker indices start at 0
        // again.
        channelsCache = new ArrayList<>();
        rowsAdapter.clear();

        io.reactivex.Observable<Selection> observable =
                VideoApi.loadHomeRows(a.k().n(getActivity()), getActivity()).retry(3);

        io.reactivex.observers.DisposableObserver<Selection> observer = new io.reactivex.observers.DisposableObserver<Selection>() {
            @Override
            public void onNext(Selection selection) {
                KeyValue value = selection.keyValue;
                // Every category gets a tile, whether or not its page arrived.
                itemsArrayList.add(ActionItem.fromSource(new ChannelSource(value.getFirst(), value.getSecond())));

                ChannelPage channelPage = selection.detail;
                // A category whose page the server did not give (an error reply) keeps its tile
                // but gets no row.
                if (channelPage == null) {
                    return;
                }
                ArrayList<ActionItem> channelsArrayList = new ArrayList<>();
                for (VideoChannel channel : channelPage.getChannels()) {
                    // Each channel takes the category title as its display name.
                    channel.setDisplayName(value.getSecond());
                    channelsArrayList.add(ActionItem.fromSection(channel));
                }
                // The row id is channelsCache.size() read before the tracker is added, so they
                // line up. The first row gets id 0 and its tracker sits at index 0, and so on.
                rowsAdapter.add(createChannelRow(channelsArrayList, value.getFirst(), 3, value.getSecond(), channelsCache.size()));
                channelsCache.add(new PagingTracker(channelPage));
            }

            @Override
            public void onError(Throwable th) {
                // The finished observer is dropped from disposables before the error screen is
                // shown.
                disposables.delete(categorySubscription);
                showError(true);
                onLoadFailed();
            }

            @Override
            public void onComplete() {
                disposables.delete(categorySubscription);
                // The category row is put in at index 0 with id -1 only after all channel rows
                // exist. Selecting position 1 then puts focus on the first channel row.
                rowsAdapter.add(0, createChannelRow(itemsArrayList, "", 2, null, -1));
                setSelectedPosition(1);
                showError(false);
            }
        };
        observable.subscribeWith(observer);
        categorySubscription = observer;
        disposables.add(categorySubscription);
    }

    /**
     * channelPosition becomes the row id, and the item click and select listeners read it back.
     */
    private RowItem createChannelRow(ArrayList<ActionItem> items, String title, int type, String source, long channelPosition) {
        ChannelRowPresenterSelector presenterSelector = new ChannelRowPresenterSelector(getActivity());
        androidx.leanback.widget.ArrayObjectAdapter arrayObjectAdapter = new androidx.leanback.widget.ArrayObjectAdapter(presenterSelector);
        for (ActionItem actionItem : items) {
            arrayObjectAdapter.add(actionItem);
        }
        HeaderItem headerItem = new HeaderItem(title);
        RowItem row = new RowItem(headerItem, arrayObjectAdapter, title, type, source);
        row.setId(channelPosition);
        return row;
    }

    /**
     * The tracker stays loading while the next page is in flight and stops loading on both error and
     * completion.
     */
    private void loadCategoryChannels(PagingTracker pagingTracker, RowItem row) {
        // The tracker is marked loading before the request, and the request asks for 50 channels
        // after the tracker's anchor.
        pagingTracker.logEvent(row.getLowerKey());
        pagingTracker.setLoading(true);
        ArrayList<ActionItem> channels = new ArrayList<>();
        io.reactivex.Observable<ChannelPage> observable = VideoApi.fetchChannels(row.getLowerKey(), "50", pagingTracker.getAnchor());
        io.reactivex.observers.DisposableObserver<ChannelPage> observer = new io.reactivex.observers.DisposableObserver<ChannelPage>() {
            @Override
            public void onNext(ChannelPage channelPage) {
                // Channels are gathered here and reach the row only in onComplete, so a failed
                // request adds nothing.
                for (VideoChannel channel : channelPage.getChannels()) {
                    channel.setDisplayName(row.getLowerKey());
                    channels.add(ActionItem.fromSection(channel));
                }
                // The tracker moves forward with each page received.
                pagingTracker.update(channelPage);
            }

            @Override
            public void onError(Throwable th) {
                disposables.delete(channelsSubscription);
                pagingTracker.setLoading(false);
            }

            @Override
            public void onComplete() {
                disposables.delete(channelsSubscription);
                pagingTracker.setLoading(false);
                androidx.leanback.widget.ArrayObjectAdapter arrayObjectAdapter = (androidx.leanback.widget.ArrayObjectAdapter) row.getAdapter();
                // New channels are appended after the row's current last item.
                arrayObjectAdapter.addAll(row.getAdapter().size(), channels);
            }
        };
        observable.subscribeWith(observer);
        channelsSubscription = observer;
        disposables.add(channelsSubscription);
    }

    @Override
    protected void onLoadContent() {
        // Runs loadChannels again, which clears everything and reloads from scratch.
        loadChannels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The browse view is wrapped in a full-size FrameLayout. An empty R.id.container frame is
        // added after it, so that frame draws on top.
        FrameLayout contentView = new FrameLayout(getActivity());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(view);

        FrameLayout actionContainer = new FrameLayout(getActivity());
        actionContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionContainer.setId(R.id.container);

        contentView.addView(actionContainer);
        return contentView;
    }

    @Override
    public Section getPageType() {
        return Section.channels;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, once the activity exists, because the requests and
        // presenters use getActivity().
        loadChannels();
    }
}
