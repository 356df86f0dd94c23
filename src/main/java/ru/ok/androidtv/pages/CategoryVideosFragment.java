package ru.ok.androidtv.pages;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.a2;
import androidx.leanback.widget.c_2;

import g.a.g_2;

import java.util.ArrayList;
import java.util.List;

import ru.ok.androidtv.R;
import ru.ok.androidtv.api.PlaybackTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.cards.SmallVideoPresenter;
import ru.ok.androidtv.util.LiveTvSource;
import ru.ok.androidtv.playback.PlaybackActivity;

/**
 * Paged grid of catalog videos for the "category" extra, three per row.
 */
public class CategoryVideosFragment extends BaseGridFragment {

    private TextView titleView;

    private c_2 adapter;
    private PlaybackTracker videoLoader;

    public CategoryVideosFragment() {
        final a2 presenter = new a2(1, false);
        presenter.x(3);
        setGridPresenter(presenter);

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            Log.e("TAG", "commentsAdapter size:" + getAdapter().m());

            // The next page is requested from the selection listener, with 9 passed to the
            // tracker's window check. The category is used as the event name.
            if (videoLoader.isInWindow(getAdapter().m(), selectedPosition, 9)) {
                videoLoader.logEvent(getCategory());
                loadVideos();
            }
        });

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                ActionItem actionItem = (ActionItem) item;
                if (actionItem.getType() == 5) {
                    // Playback receives the defaulted category.
                    PlaybackActivity.start(A(), getCategory(), actionItem.getTarget());
                }
            }
        });
    }

    private String getCategory() {
        String category = A().getIntent().getStringExtra("category");

        // A null or empty category becomes "live".
        if (category == null || category.isEmpty()) {
            category = "live";
        }
        return category;
    }

    private void loadVideos() {

        // resolveSource receives the raw extra, not the value defaulted by getCategory().
        Pair<String, String> source = LiveTvSource.resolveSource(A().getIntent().getStringExtra("category"));
        String type = source.first;
        String domain = source.second;

        // Paused while the request is in flight. Both callbacks unpause.
        videoLoader.setPaused(true);
        final List<ActionItem> videos = new ArrayList<>();

        VideoApi.fetchCatalog(type, domain, videoLoader.getTitle())
                .a(new g_2<VideoPage>() {
                    @Override
                    public void a(Throwable e) {
                        Log.e("TAG", "ERROR:" + getAdapter().m());
                        videoLoader.setPaused(false);
                    }

                    @Override
                    public void c(g.a.j.b disposable) {
                    }

                    @Override
                    public void b(VideoPage page) {
                        videoLoader.setPaused(false);
                        videoLoader.update(page);

                        for (Video video : page.getVideos()) {
                            videos.add(ActionItem.fromTargetList(video));
                        }
                        // The new items are appended to the adapter.
                        adapter.q(adapter.m(), videos);
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tvTitle);

        String title = A().getIntent().getStringExtra("categoryName");
        setTitle(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.grid_fragment_simple_title;
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        adapter = new c_2(new SmallVideoPresenter(A()));
        setAdapter(adapter);
        // The tracker must exist before the first load, because the selection listener and
        // loadVideos use it.
        videoLoader = new PlaybackTracker(null, false, 0);
        loadVideos();
    }

    @Override
    protected void updateFocusVisibility() {
        if (gridViewHolder.c().W(selectedPosition) == null) return;

        if (!gridViewHolder.c().A1(selectedPosition)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
