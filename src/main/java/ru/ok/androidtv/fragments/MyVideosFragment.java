/*
 * Shows a video page as a row of category cards above a row of that category's videos. Selecting a
 * category card fills row 1 from a cached list or from a first-page request. Selecting a video
 * asks the category's PagingTracker whether to fetch the next page, which is appended to both the
 * row and the cache. The category row is only added after a purchases probe ends, with a purchases
 * card added when the probe returned videos. videosCache and channelsCache are keyed by category
 * title and shared by the load methods, and row 1 of rowsAdapter is always the one replaced.
 */
package ru.ok.androidtv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ArrayObjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.MyVideosActivity;
import ru.ok.androidtv.analytics.Category;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.PagingTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.autoplay.AutoPlayRowsFragment;
import ru.ok.androidtv.cards.MainPresenterSelector;
import ru.ok.androidtv.cards.RowPresenterSelector;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.ChannelSource;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.playback.PlaybackActivity;

public class MyVideosFragment extends AutoPlayRowsFragment {

    /**
     * Video cards already fetched, keyed by category title. loadCategory shows this list instead
     * of fetching again, and loadChannelVideos appends each later page to it.
     */
    private HashMap<String, ArrayList<ActionItem>> videosCache = new HashMap<>();
    /**
     * One PagingTracker per category title. Each is created from the first page in loadCategory
     * and removed when that load fails, and video selection only pages when one exists.
     */
    protected Map<String, PagingTracker> channelsCache = new HashMap<>();
    private final ArrayObjectAdapter rowsAdapter;

    /**
     * Set by the purchases probe from whether a received page had any videos, and read once the
     * probe completes.
     */
    private boolean hasPurchases;
    /**
     * Category whose videos fill row 1. It is compared by title so that reselecting the same card
     * does nothing.
     */
    private ChannelSource currentCategory;
    /**
     * Card of the current category, kept so its highlight can be reset later and so restoreFocus
     * can return to it.
     */
    View selectedView;

    /**
     * Each holds the observer of its request, so that request's callbacks can drop it from
     * disposables when it ends.
     */
    private io.reactivex.disposables.Disposable videosSubscription, channelsSubscription, purchasesSubscription;

    public MyVideosFragment() {
        rowsAdapter = new ArrayObjectAdapter(new RowPresenterSelector());
        setAdapter(rowsAdapter);

        // A video click starts playback with the row's lower key and the video. A category click
        // logs the click and opens MyVideosActivity for that source. Null items and other types do
        // nothing.
        setOnItemViewClickedListener((itemViewHolder, item,
                rowViewHolder, row) -> {

            if (item != null) {
                switch (((ActionItem) item).getType()) {
                    case ActionItem.TYPE_VIDEO: // video
                        PlaybackActivity.startPlaybackFromFragment(this, ((RowItem) row).getLowerKey(), ((ActionItem) item).getTarget());
                        break;
                    case ActionItem.TYPE_CHANNEL: // video source
                        StatsLogger.logCategoryClickInPlace(((ActionItem) item).getSource().getSubtitle(), "myvideos");
                        MyVideosActivity.start(getActivity(), ((ActionItem) item).getSource().getTitle(), ((ActionItem) item).getSource().getId(), ((ActionItem) item).getSource().getSubtitle());
                        break;
                }
            }
        });

        setOnItemViewSelectedListener((itemViewHolder, item,
                rowViewHolder, row) -> {

            if (item != null) {
                switch (((ActionItem) item).getType()) {
                    case ActionItem.TYPE_CHANNEL: // video source
                        // Returning early keeps the row and the highlight from being rebuilt when
                        // focus lands on the card that is already current.
                        if (currentCategory != null && currentCategory.getTitle().equals(((ActionItem) item).getSource().getTitle())) {
                            return;
                        }
                        currentCategory = ((ActionItem) item).getSource();
                        loadCategory(currentCategory);
                        highlightView(itemViewHolder.view);
                        break;
                    case ActionItem.TYPE_VIDEO: // video
                        ArrayObjectAdapter innerAdapter = (ArrayObjectAdapter) ((RowItem) row).getAdapter();
                        // The selected row index picks the row item that will receive the next
                        // page.
                        int position = getSelectedPosition();
                        // Paging is only considered after the first page of the current category
                        // has created its tracker.
                        if (channelsCache.containsKey(currentCategory.getTitle())) {
                            // The tracker decides from the row size, the selected item's index and
                            // 5 whether another page should be requested.
                            if (channelsCache.get(currentCategory.getTitle()).shouldLoadMore(innerAdapter.size(),
                                    innerAdapter.indexOf(item), 5)) {
                                loadChannelVideos(channelsCache.get(currentCategory.getTitle()), currentCategory, (RowItem) rowsAdapter.get(position));
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public Section getPageType() {
        return Section.myVideos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rows are built here because building them reads resources and the activity.
        loadRootRows();
    }

    private void loadRootRows() {
        // There are four fixed category cards, and a fifth for purchases is appended only when the
        // probe completes with videos.
        final ArrayList<ActionItem> menuItems = new ArrayList<ActionItem>();
        menuItems.add(ActionItem.fromSource(new ChannelSource(getResources().getString(R.string.favorite), "liked", Category.myliked.name())));
        menuItems.add(ActionItem.fromSource(new ChannelSource(getResources().getString(R.string.uploaded), "uploaded", Category.myvideo.name())));
        menuItems.add(ActionItem.fromSource(new ChannelSource(getResources().getString(R.string.watch_later), "watch_later", Category.watch_later.name())));
        menuItems.add(ActionItem.fromSource(new ChannelSource(getResources().getString(R.string.history), "history", Category.history.name())));

        // Probes the purchases list with no anchor only to learn whether it has any videos.
        io.reactivex.Observable<VideoPage> observable = VideoApi.fetchVideosByType("purchases", null);
        io.reactivex.observers.DisposableObserver<VideoPage> observer = new io.reactivex.observers.DisposableObserver<VideoPage>() {
            @Override
            public void onError(Throwable e) {
                disposables.delete(purchasesSubscription);
                hasPurchases = false;
                // On failure the category row is still added, without the purchases card.
                rowsAdapter.add(buildRow(menuItems, null, 2, null));
            }

            @Override
            public void onComplete() {
                disposables.delete(purchasesSubscription);

                if (hasPurchases) {
                    menuItems.add(ActionItem.fromSource(new ChannelSource(getResources().getString(R.string.purchases), "purchases", Category.purchases.name())));
                }
                rowsAdapter.add(buildRow(menuItems, null, 2, null));
            }

            @Override
            public void onNext(VideoPage videoPage) {
                // If several pages arrive, the last one decides.
                hasPurchases = !videoPage.getVideos().isEmpty();
            }
        };
        observable.subscribeWith(observer);
        // The observer itself is the disposable, stored in a field so its own callbacks can remove
        // it from disposables.
        purchasesSubscription = observer;
        disposables.add(purchasesSubscription);
    }

    /**
     * Copies the items into an adapter using MainPresenterSelector. The header title comes from
     * category, which every caller here passes as null.
     */
    private RowItem buildRow(ArrayList<ActionItem> items, String category, int subtype, String desc) {
        MainPresenterSelector presenterSelector = new MainPresenterSelector(getActivity());
        ArrayObjectAdapter innerRowsAdapter = new ArrayObjectAdapter(presenterSelector);
        for (ActionItem item : items) {
            innerRowsAdapter.add(item);
        }
        HeaderItem header = new HeaderItem(category);
        return new RowItem(header, innerRowsAdapter, category, subtype, desc);
    }

    /**
     * Appends the next page of a category to both the shown row and the cache. The tracker stays
     * loading from the request until it ends, on success or on failure.
     */
    private void loadChannelVideos(final PagingTracker tracker, final ChannelSource source, final RowItem row) {
        // The paging event is logged with the row's lower key before the request starts.
        tracker.logEvent(row.getLowerKey());
        tracker.setLoading(true);
        final ArrayList<ActionItem> videos = new ArrayList<>();
        // Requests the page after the tracker's anchor, resubscribing up to three more times on
        // error before onError runs.
        io.reactivex.Observable<VideoPage> observable = VideoApi.fetchVideosByType(source.getTitle(), tracker.getAnchor()).retry(3L);
        io.reactivex.observers.DisposableObserver<VideoPage> observer = new io.reactivex.observers.DisposableObserver<VideoPage>() {
            @Override
            public void onNext(VideoPage videoPage) {
                for (Video video : videoPage.getVideos()) {
                    videos.add(ActionItem.fromTarget(video));
                }
                // Each page is handed to the tracker, and the next call reads the tracker's
                // anchor.
                tracker.update(videoPage);
            }

            @Override
            public void onError(Throwable e) {
                // Loading is cleared on failure too, so a later selection can try again.
                tracker.setLoading(false);
                disposables.delete(channelsSubscription);
            }

            @Override
            public void onComplete() {
                tracker.setLoading(false);
                disposables.delete(channelsSubscription);
                ((ArrayObjectAdapter) row.getAdapter()).addAll(row.getAdapter().size(), videos);
                ArrayList<ActionItem> cached = videosCache.get(source.getTitle());
                // The same cards go into the category's cached list, so a later loadCategory shows
                // every page fetched so far.
                cached.addAll(cached.size(), videos);
                videosCache.put(source.getTitle(), cached);
            }
        };
        observable.subscribeWith(observer);
        channelsSubscription = observer;
        disposables.add(channelsSubscription);
    }

    /**
     * Gives the previous card's main view the default background and the new card the focused one,
     * so at most one category card looks selected.
     */
    private void highlightView(View childView) {
        if (selectedView != null) {
            selectedView.findViewById(R.id.main).setBackgroundResource(R.drawable.bg_filter_default);
        }
        selectedView = childView;
        selectedView.findViewById(R.id.main).setBackgroundResource(R.drawable.bg_filter_focused);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Content counts as not loaded until loadCategory adds the first video row.
        setContentLoaded(false);
        return view;
    }

    /**
     * Puts a category's videos in row 1, using the cached list when there is one and otherwise
     * requesting the first page with no anchor.
     */
    private void loadCategory(final ChannelSource category) {
        showLoading();
        if (videosCache.containsKey(category.getTitle())) {
            disposables.remove(videosSubscription);
            // On a cache hit no request is made, and row 1 is rebuilt from the stored list, which
            // includes any pages appended since.
            rowsAdapter.replace(1, buildRow(videosCache.get(category.getTitle()), null, 1, category.getSubtitle()));
            showError(false);
            return;
        }
        final ArrayList<ActionItem> videos = new ArrayList<>();
        // disposables is emptied before the new request is added to it.
        disposables.clear();
        io.reactivex.Observable<VideoPage> observable = VideoApi.fetchVideosByType(category.getTitle(), null).retry(3L);
        io.reactivex.observers.DisposableObserver<VideoPage> observer = new io.reactivex.observers.DisposableObserver<VideoPage>() {
            @Override
            public void onError(Throwable e) {
                disposables.delete(videosSubscription);
                // Dropping the tracker keeps video selection from paging a category whose first
                // page failed.
                channelsCache.remove(category.getTitle());
                showError(true);
                onLoadFailed();
            }

            @Override
            public void onNext(VideoPage videoPage) {
                for (Video video : videoPage.getVideos()) {
                    videos.add(ActionItem.fromTarget(video));
                }
                // Each received page replaces the tracker, so the last page seeds later paging.
                channelsCache.put(category.getTitle(), new PagingTracker(videoPage));
            }

            @Override
            public void onComplete() {
                disposables.delete(videosSubscription);
                // The list is cached before it is shown, so selecting this category again reuses
                // it.
                videosCache.put(category.getTitle(), videos);
                // When only the category row exists, this is the first video row: it is appended
                // at index 1 and selected, and content is marked loaded. Every later load replaces
                // index 1 instead.
                if (rowsAdapter.size() < 2) {
                    rowsAdapter.add(buildRow(videos, null, 1, category.getSubtitle()));

                    setSelectedPosition(1);
                    setContentLoaded(true);

                } else {
                    rowsAdapter.replace(1, buildRow(videos, null, 1, category.getSubtitle()));
                }
                showError(false);
            }
        };
        observable.subscribeWith(observer);
        videosSubscription = observer;
        disposables.add(videosSubscription);
    }

    @Override
    protected void onLoadContent() {
        // Reloading goes through loadCategory with the current category, so a cached list is shown
        // instead of a new request.
        loadCategory(currentCategory);
    }

    @Override
    public void restoreFocus() {
        // After the base class restores focus, the highlighted category card takes it, when there
        // is one.
        super.restoreFocus();
        if (selectedView != null) {
            selectedView.requestFocus();
        }
    }
}
