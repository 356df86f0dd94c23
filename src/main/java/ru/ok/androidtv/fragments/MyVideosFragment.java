package ru.ok.androidtv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.a0;
import androidx.leanback.widget.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.MyVideosActivity;
import ru.ok.androidtv.analytics.Category;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.PlaybackTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.autoplay.AutoPlayFragment2;
import ru.ok.androidtv.cards.MainPresenterSelector;
import ru.ok.androidtv.cards.RowPresenterSelector;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.ChannelSource;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.playback.PlaybackActivity;

/**
 * Page of the user's own video categories: row 0 holds the category tiles, row 1 the videos of the
 * chosen category.
 */
public class MyVideosFragment extends AutoPlayFragment2 {

    /**
     * Videos already loaded, keyed by category title. A cached title is rebuilt from here without
     * a request, and later pages are appended to the same list.
     */
    private HashMap<String, ArrayList<ActionItem>> videosCache = new HashMap<>();
    /**
     * One tracker per category title, replaced whenever a page of that category arrives in
     * loadCategory.
     */
    protected Map<String, PlaybackTracker> channelsCache = new HashMap<>();
    private final c_2 rowsAdapter;

    private boolean hasPurchases;
    private ChannelSource currentCategory;
    View selectedView;

    private g.a.j.b videosSubscription, channelsSubscription, purchasesSubscription;

    public MyVideosFragment() {
        rowsAdapter = new c_2(new RowPresenterSelector());
        a2(rowsAdapter);

        // Type 1 starts playback of the video; type 2 opens the category in its own activity. Null
        // items and other types are ignored.
        l2((itemViewHolder, item,
                rowViewHolder, row) -> {

            if (item != null) {
                switch (((ActionItem) item).getType()) {
                    case 1: // video
                        PlaybackActivity.startPlaybackFromFragment(this, ((RowItem) row).getLowerKey(), ((ActionItem) item).getTarget());
                        break;
                    case 2: // video source
                        StatsLogger.logCategoryClickInPlace(((ActionItem) item).getSource().getSubtitle(), "myvideos");
                        MyVideosActivity.start(A(), ((ActionItem) item).getSource().getTitle(), ((ActionItem) item).getSource().getId(), ((ActionItem) item).getSource().getSubtitle());
                        break;
                }
            }
        });

        // Type 2 switches the category shown in row 1; type 1 may fetch more videos of the current
        // category. Null items and other types are ignored.
        m2((itemViewHolder, item,
                rowViewHolder, row) -> {

            if (item != null) {
                switch (((ActionItem) item).getType()) {
                    case 2: // video source
                        // Choosing the category already shown does nothing, so the row is not
                        // rebuilt and the highlight stays. Categories are matched by title.
                        if (currentCategory != null && currentCategory.getTitle().equals(((ActionItem) item).getSource().getTitle())) {
                            return;
                        }
                        currentCategory = ((ActionItem) item).getSource();
                        loadCategory(currentCategory);
                        highlightView(itemViewHolder.n);
                        break;
                    case 1: // video
                        // More videos are fetched only when a tracker exists for the current
                        // category and it accepts the item's position. Before the category's first
                        // page arrives, no tracker exists and nothing is fetched.
                        c_2 innerAdapter = (c_2) ((RowItem) row).f();
                        int position = W1();
                        if (channelsCache.containsKey(currentCategory.getTitle())) {
                            if (channelsCache.get(currentCategory.getTitle()).isInWindow(innerAdapter.m(),
                                    innerAdapter.s(item), 5)) {
                                // The row appended to is the one at the current position, not the
                                // row passed to the listener.
                                loadChannelVideos(channelsCache.get(currentCategory.getTitle()), currentCategory, (RowItem) rowsAdapter.a(position));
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
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);

        loadRootRows();
    }

    /**
     * Four fixed categories, plus purchases only when the purchases feed returns at least one
     * video. The row is added only after that request ends, whether it succeeds or fails.
     */
    private void loadRootRows() {
        final ArrayList<ActionItem> menuItems = new ArrayList<ActionItem>();
        menuItems.add(ActionItem.fromSource(new ChannelSource(c0().getString(R.string.favorite), "liked", Category.myliked.name())));
        menuItems.add(ActionItem.fromSource(new ChannelSource(c0().getString(R.string.uploaded), "uploaded", Category.myvideo.name())));
        menuItems.add(ActionItem.fromSource(new ChannelSource(c0().getString(R.string.watch_later), "watch_later", Category.watch_later.name())));
        menuItems.add(ActionItem.fromSource(new ChannelSource(c0().getString(R.string.history), "history", Category.history.name())));

        // Fetched only to decide whether the purchases tile is shown.
        g.a.b<VideoPage> observable = VideoApi.fetchVideosByType("purchases", null);
        g.a.n.a<VideoPage> observer = new g.a.n.a<VideoPage>() {
            @Override
            public void a(Throwable e) {
                R0.a(purchasesSubscription);
                hasPurchases = false;
                rowsAdapter.p(buildRow(menuItems, null, 2, null));
            }

            @Override
            public void b() {
                R0.a(purchasesSubscription);

                // Holds the result of the last page received; with no page it stays false.
                if (hasPurchases) {
                    menuItems.add(ActionItem.fromSource(new ChannelSource(c0().getString(R.string.purchases), "purchases", Category.purchases.name())));
                }
                rowsAdapter.p(buildRow(menuItems, null, 2, null));
            }

            @Override
            public void g(VideoPage videoPage) {
                hasPurchases = !videoPage.getVideos().isEmpty();
            }
        };
        observable.x(observer);
        purchasesSubscription = observer;
        R0.c(purchasesSubscription);
    }

    /**
     * The inner adapter keeps the items in list order. In this page subtype 1 marks a video row
     * and 2 the category row.
     */
    private RowItem buildRow(ArrayList<ActionItem> items, String category, int subtype, String desc) {
        MainPresenterSelector presenterSelector = new MainPresenterSelector(A());
        c_2 innerRowsAdapter = new c_2(presenterSelector);
        for (ActionItem item : items) {
            innerRowsAdapter.p(item);
        }
        a0 header = new a0(category);
        return new RowItem(header, innerRowsAdapter, category, subtype, desc);
    }

    /**
     * Appends the next page of a category to both the shown row and the cache. The tracker stays
     * paused from the request until it ends, on success or on failure.
     */
    private void loadChannelVideos(final PlaybackTracker tracker, final ChannelSource source, final RowItem row) {
        tracker.logEvent(row.getLowerKey());
        tracker.setPaused(true);
        final ArrayList<ActionItem> videos = new ArrayList<>();
        g.a.b<VideoPage> observable = VideoApi.fetchVideosByType(source.getTitle(), tracker.getTitle()).t(3L);
        g.a.n.a<VideoPage> observer = new g.a.n.a<VideoPage>() {
            @Override
            public void g(VideoPage videoPage) {
                // Videos are collected here and added to the row only on completion, in one call.
                for (Video video : videoPage.getVideos()) {
                    videos.add(ActionItem.fromTarget(video));
                }
                tracker.update(videoPage);
            }

            @Override
            public void a(Throwable e) {
                tracker.setPaused(false);
                R0.a(channelsSubscription);
            }

            @Override
            public void b() {
                tracker.setPaused(false);
                R0.a(channelsSubscription);
                ((c_2) row.f()).q(row.f().m(), videos);
                // The list stored by loadCategory is extended in place, so a later rebuild from
                // the cache shows every page loaded so far.
                ArrayList<ActionItem> cached = videosCache.get(source.getTitle());
                cached.addAll(cached.size(), videos);
                videosCache.put(source.getTitle(), cached);
            }
        };
        observable.x(observer);
        channelsSubscription = observer;
        R0.c(channelsSubscription);
    }

    /**
     * Only one category tile carries the focused background at a time; the previous one is reset
     * first.
     */
    private void highlightView(View childView) {
        if (selectedView != null) {
            selectedView.findViewById(R.id.main).setBackgroundResource(R.drawable.bg_filter_default);
        }
        selectedView = childView;
        selectedView.findViewById(R.id.main).setBackgroundResource(R.drawable.bg_filter_focused);
    }

    @Override
    public View H0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.H0(inflater, container, savedInstanceState);
        E2(false);
        return view;
    }

    /**
     * Shows a category's videos in row 1. A cached category is rebuilt from memory with no
     * request; otherwise its videos are fetched and cached on completion.
     */
    private void loadCategory(final ChannelSource category) {
        u2();
        if (videosCache.containsKey(category.getTitle())) {
            rowsAdapter.u(1, buildRow(videosCache.get(category.getTitle()), null, 1, category.getSubtitle()));
            w2(false);
            return;
        }
        final ArrayList<ActionItem> videos = new ArrayList<>();
        R0.d();
        g.a.b<VideoPage> observable = VideoApi.fetchVideosByType(category.getTitle(), null).t(3L);
        g.a.n.a<VideoPage> observer = new g.a.n.a<VideoPage>() {
            @Override
            public void a(Throwable e) {
                R0.a(videosSubscription);
                w2(true);
                x2();
            }

            @Override
            public void g(VideoPage videoPage) {
                for (Video video : videoPage.getVideos()) {
                    videos.add(ActionItem.fromTarget(video));
                }
                // Replaced on every page, so with several pages the tracker comes from the last
                // one.
                channelsCache.put(category.getTitle(), new PlaybackTracker(videoPage));
            }

            @Override
            public void b() {
                R0.a(videosSubscription);
                // Cached only on success, so a failed category is fetched again next time it is
                // chosen.
                videosCache.put(category.getTitle(), videos);
                // With fewer than two rows only the category row exists, so the video row is
                // appended; later loads replace it at index 1.
                if (rowsAdapter.m() < 2) {
                    rowsAdapter.p(buildRow(videos, null, 1, category.getSubtitle()));

                    c2(1);
                    E2(true);

                } else {
                    rowsAdapter.u(1, buildRow(videos, null, 1, category.getSubtitle()));
                }
                w2(false);
            }
        };
        observable.x(observer);
        videosSubscription = observer;
        R0.c(videosSubscription);
    }

    @Override
    protected void F2() {
        loadCategory(currentCategory);
    }

    /**
     * Focus returns to the highlighted category tile.
     */
    @Override
    public void y2() {
        super.y2();
        selectedView.requestFocus();
    }
}
