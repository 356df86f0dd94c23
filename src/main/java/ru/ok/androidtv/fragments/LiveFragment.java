/*
 * Runs the live TV page. Row 0 is a fixed strip of live categories. Selecting a category fills row
 * 1 with its videos, fetched the first time and rebuilt from channelsByCategory after that. When
 * selection nears the end of row 1, more videos come through that category's PagingTracker and are
 * appended to both the row and the cache. Both maps are keyed by category title. Clicking a video
 * starts playback, and clicking a category opens its own screen.
 */
package ru.ok.androidtv.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.HeaderItem;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.LiveCategoryActivity;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.PagingTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.ChannelSource;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.playback.PlaybackActivity;
import ru.ok.androidtv.cards.MainPresenterSelector;
import ru.ok.androidtv.cards.RowPresenterSelector;
import ru.ok.androidtv.autoplay.AutoPlayRowsFragment;
import ru.ok.androidtv.util.LiveTvSource;

public class LiveFragment extends AutoPlayRowsFragment {
    private final androidx.leanback.widget.ArrayObjectAdapter rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new RowPresenterSelector());
    /**
     * Holds every video loaded so far for each category title, so reselecting a category shows all
     * pages fetched before.
     */
    private HashMap<String, ArrayList<ActionItem>> channelsByCategory = new HashMap<>();
    /**
     * Filled when a category's first page arrives and removed if that request fails. Video paging
     * only runs for titles found here.
     */
    private Map<String, PagingTracker> categoryChannelsCache = new HashMap<>();
    /**
     * Compared by title. Selecting the category already shown does nothing.
     */
    private ChannelSource selectedCategory;
    private View selectedCategoryView;
    private io.reactivex.disposables.Disposable categorySubscription;
    private io.reactivex.disposables.Disposable categoryChannelsSubscription;

    public LiveFragment() {
        setAdapter(rowsAdapter);

        setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                ActionItem actionItem = (ActionItem) item;
                int type = actionItem.getType();
                // TYPE_CHANNEL is a live category item
                if (type == ActionItem.TYPE_VIDEO) {
                    PlaybackActivity.startPlaybackFromFragment(this, ((RowItem) row).getLowerKey(), actionItem.getTarget());
                } else if (type == ActionItem.TYPE_CHANNEL) {
                    // Categories with an empty title are logged as "live".
                    StatsLogger.logCategoryClickInPlace(actionItem.getSource().getTitle().isEmpty() ? "live" : actionItem.getSource().getTitle(), "live");
                    LiveCategoryActivity.start(getActivity(), actionItem.getSource().getTitle(), actionItem.getSource().getId());
                }
            }
        });

        setOnItemViewSelectedListener((OnItemViewSelectedListener) (itemViewHolder, item, rowViewHolder, row) -> {
            if (item == null) {
                return;
            }

            ActionItem actionItem = (ActionItem) item;
            int type = actionItem.getType();
            if (type == ActionItem.TYPE_CHANNEL) {
                // Moving focus back onto the category already shown does not reload it.
                if (selectedCategory != null && selectedCategory.getTitle().equals(actionItem.getSource().getTitle())) {
                    return;
                }
                selectedCategory = actionItem.getSource();
                loadCategory(selectedCategory);
                // The highlight follows selection, not focus, so the shown category stays marked
                // when focus moves down to the videos.
                highlightCategoryView(itemViewHolder.view);
            } else if (type == ActionItem.TYPE_VIDEO) {
                androidx.leanback.widget.ArrayObjectAdapter rowAdapter = (androidx.leanback.widget.ArrayObjectAdapter) ((RowItem) row).getAdapter();
                int rowPosition = getSelectedPosition();
                // With no tracker, the first page has not arrived or has failed, so there is
                // nothing to page.
                if (!this.categoryChannelsCache.containsKey(selectedCategory.getTitle())) {
                    return;
                }

                if (this.categoryChannelsCache.get(selectedCategory.getTitle()).shouldLoadMore(rowAdapter.size(), rowAdapter.indexOf(item), 5)) {
                    loadLiveCategoryChannels(this.categoryChannelsCache.get(selectedCategory.getTitle()), selectedCategory, (RowItem) this.rowsAdapter.get(rowPosition));
                }
            }
        });
    }

    private void loadLiveChannels() {
        // Categories come from ChannelSource without a network call, so row 0 is ready at once.
        ArrayList<ActionItem> categories = ChannelSource.loadChannels(getActivity());
        RowItem row = createLiveRow(categories, null, 2, null);
        rowsAdapter.add(row);
    }

    private RowItem createLiveRow(ArrayList<ActionItem> values, String title, int type, String categoryTitle) {
        MainPresenterSelector presenterSelector = new MainPresenterSelector(getActivity());
        androidx.leanback.widget.ArrayObjectAdapter arrayObjectAdapter = new androidx.leanback.widget.ArrayObjectAdapter(presenterSelector);
        for (ActionItem actionItem : values) {
            arrayObjectAdapter.add(actionItem);
        }
        HeaderItem headerItem = new HeaderItem(title);
        return new RowItem(headerItem, arrayObjectAdapter, title, type, categoryTitle);
    }

    private void loadLiveCategoryChannels(PagingTracker pagingTracker, ChannelSource category, RowItem row) {
        pagingTracker.logEvent(row.getLowerKey());
        pagingTracker.setLoading(true);
        ArrayList<ActionItem> videos = new ArrayList<>();
        Pair<String, String> pair = LiveTvSource.resolveSource(category.getTitle());

        // The tracker's anchor is passed along with the source pair from resolveSource; the
        // first-page request in loadCategory passes null in its place.
        io.reactivex.Observable<VideoPage> observable = VideoApi.fetchCatalogTop(pair.first, pair.second, pagingTracker.getAnchor()).retry(3);
        DisposableObserver<VideoPage> observer = new DisposableObserver<VideoPage>() {
            @Override
            public void onNext(VideoPage videoPage) {
                for (Video item : videoPage.getVideos()) {
                    videos.add(ActionItem.fromTarget(item));
                }

                pagingTracker.update(videoPage);
            }

            @Override
            public void onError(Throwable th) {
                pagingTracker.setLoading(false);
                disposables.delete(categoryChannelsSubscription);
            }

            @Override
            public void onComplete() {
                pagingTracker.setLoading(false);
                disposables.delete(categoryChannelsSubscription);
                androidx.leanback.widget.ArrayObjectAdapter arrayObjectAdapter = (androidx.leanback.widget.ArrayObjectAdapter) row.getAdapter();
                // The videos are appended to the visible row and to the cached list, so a later
                // cached rebuild of row 1 shows them too.
                arrayObjectAdapter.addAll(row.getAdapter().size(), videos);
                ArrayList<ActionItem> oldVideos = channelsByCategory.get(category.getTitle());
                oldVideos.addAll(oldVideos.size(), videos);
                channelsByCategory.put(category.getTitle(), oldVideos);
            }
        };
        observable.subscribeWith(observer);
        categoryChannelsSubscription = observer;
        disposables.add(categoryChannelsSubscription);
    }

    /**
     * Puts the default background back on the view marked before, then marks the new view with the
     * focused background.
     */
    private void highlightCategoryView(View itemView) {
        if (selectedCategoryView != null) {
            View main = selectedCategoryView.findViewById(R.id.main);
            main.setBackgroundResource(R.drawable.bg_filter_default);
        }
        selectedCategoryView = itemView;
        itemView.findViewById(R.id.main).setBackgroundResource(R.drawable.bg_filter_focused);
    }

    private void loadCategory(ChannelSource category) {
        showLoading();
        // Cached path: row 1 is rebuilt from the stored list with no request. Row 1 exists here
        // because the onComplete that stored the list also put the row in place.
        if (channelsByCategory.containsKey(category.getTitle())) {
            // CompositeDisposable.remove disposes the subscription, so a first-page load still
            // running for another category cannot replace row 1 later.
            disposables.remove(categorySubscription);
            RowItem row = createLiveRow(channelsByCategory.get(category.getTitle()), null, 1, category.getTitle().isEmpty() ? "live" : category.getTitle());
            rowsAdapter.replace(1, row);
            showError(false);
            return;
        }

        ArrayList<ActionItem> videos = new ArrayList<>();
        Pair<String, String> source = LiveTvSource.resolveSource(category.getTitle());
        String url = source.first;
        String name = source.second;

        // Disposes every tracked subscription, including a page load still running for the
        // category shown before, before the new request starts.
        disposables.clear();
        io.reactivex.Observable<VideoPage> observable = VideoApi.fetchCatalogTop(url, name, null).retry(3);
        DisposableObserver<VideoPage> observer = new DisposableObserver<VideoPage>() {
            @Override
            public void onNext(VideoPage videoPage) {
                for (Video item : videoPage.getVideos()) {
                    videos.add(ActionItem.fromTarget(item));
                }
                // The tracker is created from the first page and replaces any earlier tracker for
                // this title.
                categoryChannelsCache.put(category.getTitle(), new PagingTracker(videoPage));
            }

            @Override
            public void onError(Throwable th) {
                disposables.delete(categorySubscription);
                categoryChannelsCache.remove(category.getTitle());

                showError(true);
                onLoadFailed();
            }

            @Override
            public void onComplete() {
                disposables.delete(categorySubscription);
                channelsByCategory.put(category.getTitle(), videos);
                // On the first successful load only row 0 exists, so row 1 is added, selected and
                // the content marked loaded. Later loads replace row 1.
                if (rowsAdapter.size() < 2) {
                    rowsAdapter.add(createLiveRow(videos, null, 1, category.getTitle().isEmpty() ? "live" : category.getTitle()));
                    setSelectedPosition(1);
                    setContentLoaded(true);
                } else {
                    rowsAdapter.replace(1, createLiveRow(videos, null, 1, category.getTitle().isEmpty() ? "live" : category.getTitle()));
                }
                showError(false);
            }
        };
        observable.subscribeWith(observer);
        categorySubscription = observer;
        disposables.add(categorySubscription);
    }

    @Override
    protected void onLoadContent() {
        // Loads the selected category again.
        loadCategory(selectedCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Content counts as not loaded until loadCategory first adds row 1.
        setContentLoaded(false);
        return view;
    }


    @Override
    public Section getPageType() {
        return Section.live;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadLiveChannels();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (selectedCategoryView != null) {
            // Returning to the page puts focus back on the highlighted category.
            selectedCategoryView.requestFocus();
        }
    }
}
