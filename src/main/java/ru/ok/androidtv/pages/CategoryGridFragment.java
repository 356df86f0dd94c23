/*
 * Shows one video category as a three-column grid whose pages load on demand. onActivityCreated
 * builds the adapter, sets up the clear button and pagingState, then requests the first page. The
 * selection listener asks pagingState whether to fetch more, and loadItems appends each finished
 * page to the end of the adapter. The category, its display name and its stat name all come from
 * the hosting activity's intent extras. updateFocusVisibility shows the title and clear button
 * only while the grid has no earlier view in the selected item's row.
 */
package ru.ok.androidtv.pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;

import java.util.ArrayList;

import ru.ok.androidtv.R;
import ru.ok.androidtv.api.PagingTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.cards.SmallVideoPresenter;
import ru.ok.androidtv.dialogs.ConfirmFragment;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.playback.PlaybackActivity;

public class CategoryGridFragment extends BaseGridFragment {
    /**
     * Created in onActivityCreated. loadItems appends pages to it, and the clear button passes
     * this same adapter to clearContent.
     */
    private androidx.leanback.widget.ArrayObjectAdapter adapter;
    private TextView titleView;
    private Button clearButton;
    /**
     * Holds the anchor for the next request and the loading flag. shouldLoadMore and loadItems
     * both read it.
     */
    private PagingTracker pagingState;

    public CategoryGridFragment() {
        // Extra-small zoom on focus, with the focus dimmer turned off.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false);
        gridPresenter.setNumberOfColumns(3);
        setGridPresenter(gridPresenter);
        // pagingState is created only in onActivityCreated, so no selection may be handled before it has run.
        setOnItemViewSelectedListener(((itemViewHolder, item, rowViewHolder, row) -> {
            Log.e("TAG", "commentsAdapter size:" + getAdapter().size());
            // load the next page once the selection gets close to the end of the loaded items
            if (pagingState.shouldLoadMore(getAdapter().size(), selectedPosition, 9)) {
                // The event is logged under the category's stat name before the next page is
                // requested.
                pagingState.logEvent(getActivity().getIntent().getStringExtra("categoryStatName"));
                loadItems();
            }
        }));

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Only video folder items start playback. Null items and other types are ignored.
            if (item != null && ((ActionItem) item).getType() == ActionItem.TYPE_VIDEO_FOLDER) {
                ActionItem actionItem = (ActionItem) item;
                PlaybackActivity.startPlaybackFromActivity(getActivity(), getActivity().getIntent().getStringExtra("categoryStatName"), actionItem.getTarget());
            }
        });
    }

    /**
     * Fetches one page. pagingState stays loading for the whole request and stops loading on both
     * success and error, so the next selection can request a page that failed.
     */
    private void loadItems() {
        pagingState.setLoading(true);
        String category = getActivity().getIntent().getStringExtra("category");
        // Videos are gathered here and inserted in one batch at position adapter.size() on
        // completion. An error adds nothing.
        ArrayList<ActionItem> items = new ArrayList<>();
        // The request uses the intent's "category" extra and the tracker's current anchor, so each
        // request continues after the previous page.
        VideoApi.fetchVideosByType(category, pagingState.getAnchor()).subscribe(new io.reactivex.Observer<VideoPage>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(VideoPage videoPage) {
                // Must run for every page, because the next request passes the updated
                // pagingState.getAnchor().
                pagingState.update(videoPage);
                for (Video video : videoPage.getVideos()) {
                    items.add(ActionItem.fromTargetList(video));
                }
            }

            @Override
            public void onError(Throwable e) {
                pagingState.setLoading(false);
            }

            @Override
            public void onComplete() {
                pagingState.setLoading(false);
                // Inserting at adapter.size() keeps the items already loaded, and their positions,
                // unchanged.
                adapter.addAll(adapter.size(), items);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tvTitle);
        clearButton = view.findViewById(R.id.btnClear);
        // setTitle writes into titleView, so it must run after titleView is looked up on the line
        // above.
        setTitle(getActivity().getIntent().getStringExtra("categoryName"));
    }

    /**
     * Starts the clear-history request asynchronously and empties the adapter right away, without
     * waiting for the request's outcome.
     */
    public void clearContent(androidx.leanback.widget.ArrayObjectAdapter adapter) {
        VideoApi.buildClearHistoryRequest().executeAsync();
        adapter.clear();
    }

    /**
     * The button is shown only when the category name matches the history string, ignoring case.
     * It needs clearButton from onViewCreated, so it must run after that. For other categories,
     * GONE marks the button as permanently hidden.
     */
    public void setupClearButton(String category, androidx.leanback.widget.ArrayObjectAdapter adapter) {
        if (category.equalsIgnoreCase(getResources().getString(R.string.history))) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setText(getResources().getString(R.string.clear_history));
            clearButton.setOnClickListener(v -> {
                ConfirmFragment fragment = ConfirmFragment.newInstance(getResources().getString(R.string.clear_history_text), getResources().getString(R.string.clear_history_description));
                fragment.setListener(new ClearHistoryListener(this, adapter));
                // The confirmation dialog is added as a guided step over the activity content.
                // Confirming it reaches clearContent through ClearHistoryListener.
                GuidedStepFragment.add(getActivity().getFragmentManager(), fragment, android.R.id.content);
            });
        } else {
            clearButton.setVisibility(View.GONE);
            clearButton.setText("");
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void updateFocusVisibility() {
        // When the selected item has no laid-out view yet, the title and button keep their current
        // visibility.
        if (gridViewHolder.getGridView().findViewHolderForAdapterPosition(selectedPosition) == null) {
            return;
        }
        if (!(gridViewHolder.getGridView().hasPreviousViewInSameRow(selectedPosition))) {
            titleView.setVisibility(View.VISIBLE);
            // A GONE button belongs to a non-history category and stays GONE. A shown button
            // switches between VISIBLE and INVISIBLE, which keeps its layout space while hidden.
            if (clearButton.getVisibility() != View.GONE) {
                clearButton.setVisibility(View.VISIBLE);
            }
        } else {
            titleView.setVisibility(View.GONE);
            if (clearButton.getVisibility() != View.GONE) {
                clearButton.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new androidx.leanback.widget.ArrayObjectAdapter(new SmallVideoPresenter(getActivity()));
        setAdapter(adapter);
        setupClearButton(getActivity().getIntent().getStringExtra("categoryName"), adapter);
        // Must exist before loadItems runs on the next line, which reads its anchor and sets its
        // loading flag.
        pagingState = new PagingTracker(null, false, 0l);
        loadItems();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.grid_fragment_simple_title;
    }
}
