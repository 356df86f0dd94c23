/*
 * Shows a three-column grid of videos for the category named in the hosting activity's intent,
 * fetching pages through VideoApi.fetchCatalog and appending each page to the adapter.
 * onActivityCreated creates the adapter and a PagingTracker, then requests the first page. As
 * focus nears the end of the grid, the selection listener asks the tracker whether to fetch again.
 * Clicking a folder item starts playback, and the title bound in onViewCreated is shown only while
 * the selected item begins its row.
 */
package ru.ok.androidtv.pages;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;

import io.reactivex.SingleObserver;

import java.util.ArrayList;
import java.util.List;

import ru.ok.androidtv.R;
import ru.ok.androidtv.api.PagingTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.cards.SmallVideoPresenter;
import ru.ok.androidtv.util.LiveTvSource;
import ru.ok.androidtv.playback.PlaybackActivity;

public class CategoryVideosFragment extends BaseGridFragment {

    private TextView titleView;

    private ArrayObjectAdapter adapter;
    /**
     * Shared by loadVideos and the selection listener for the anchor, the loading flag and the
     * load-more decision. It is set in onActivityCreated.
     */
    private PagingTracker videoLoader;

    public CategoryVideosFragment() {
        final VerticalGridPresenter presenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false);
        presenter.setNumberOfColumns(3);
        setGridPresenter(presenter);

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            Log.e("TAG", "commentsAdapter size:" + getAdapter().size());

            // The current size, the selection and the threshold 9 go to PagingTracker, which makes
            // the load-more decision.
            if (videoLoader.shouldLoadMore(getAdapter().size(), selectedPosition, 9)) {
                videoLoader.logEvent(getCategory());
                loadVideos();
            }
        });

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                // The cast holds because loadVideos only ever adds ActionItem objects to this
                // adapter.
                ActionItem actionItem = (ActionItem) item;
                if (actionItem.getType() == ActionItem.TYPE_VIDEO_FOLDER) {
                    PlaybackActivity.startPlaybackFromActivity(getActivity(), getCategory(), actionItem.getTarget());
                }
            }
        });
    }

    /**
     * Falls back to "live" when the extra is null or empty. It is used for logging and playback
     * only, not for the fetch.
     */
    private String getCategory() {
        String category = getActivity().getIntent().getStringExtra("category");

        if (category == null || category.isEmpty()) {
            category = "live";
        }
        return category;
    }

    private void loadVideos() {

        // The raw extra, possibly null, goes to resolveSource. The first element of the pair
        // becomes the catalog type and the second becomes the domain.
        Pair<String, String> source = LiveTvSource.resolveSource(getActivity().getIntent().getStringExtra("category"));
        String type = source.first;
        String domain = source.second;

        // Loading while the request is in flight. Both callbacks stop loading.
        videoLoader.setLoading(true);
        // Filled once per response and appended in a single addAll, so a request adds one batch.
        final List<ActionItem> videos = new ArrayList<>();

        VideoApi.fetchCatalog(type, domain, videoLoader.getAnchor())
                .subscribe(new SingleObserver<VideoPage>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "ERROR:" + getAdapter().size());
                        videoLoader.setLoading(false);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(VideoPage page) {
                        // Loading is cleared and the whole page is handed to the tracker before
                        // the items are appended, so the next getAnchor() call reads the tracker's
                        // state after this page.
                        videoLoader.setLoading(false);
                        videoLoader.update(page);

                        for (Video video : page.getVideos()) {
                            videos.add(ActionItem.fromTargetList(video));
                        }
                        // Inserting at adapter.size() appends, so items from earlier pages keep
                        // their positions.
                        adapter.addAll(adapter.size(), videos);
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setTitle writes into this view, so the lookup has to come first.
        titleView = view.findViewById(R.id.tvTitle);

        String title = getActivity().getIntent().getStringExtra("categoryName");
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and tracker are created here, after the view exists, and the first fetch is
        // issued immediately.
        adapter = new ArrayObjectAdapter(new SmallVideoPresenter(getActivity()));
        setAdapter(adapter);
        videoLoader = new PagingTracker(null, false, 0);
        loadVideos();
    }

    @Override
    protected void updateFocusVisibility() {
        // When the selected position has no bound view holder, for example before layout,
        // visibility is left unchanged.
        if (gridViewHolder.getGridView().findViewHolderForAdapterPosition(selectedPosition) == null) return;

        // The title shows only when the selected item is the first in its row; with three columns,
        // that means positions 0, 3 and 6.
        if (!gridViewHolder.getGridView().hasPreviousViewInSameRow(selectedPosition)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
