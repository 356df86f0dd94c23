/*
 * Shows a five-column grid of channels for the "filterTag" intent extra, loaded 50 at a time with
 * a cursor. A tag equal to "subscriptions", in any case, goes to VideoApi.fetchUserSubscriptions,
 * and any other tag goes to VideoApi.fetchChannels. The hasMore field also guards against
 * overlapping requests: loadVideos clears it, each onNext sets it from the page, and onError sets
 * it back to true. Clicking a channel logs the click and opens that channel with the same tag.
 */
package ru.ok.androidtv.pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.ChannelVideosActivity;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.cards.ChannelPresenter;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.model.ChannelPage;
import ru.ok.androidtv.analytics.StatsLogger;

public class FilteredVideosFragment extends BaseGridFragment {

    private TextView titleView;

    private ArrayObjectAdapter adapter;
    /**
     * Null for the first request, then replaced by each page's anchor.
     */
    private String nextCursor;
    /**
     * Starts true so the first near-end selection can load. The selection listener reads it
     * together with the adapter size.
     */
    private boolean hasMore = true;
    String filterTag;

    public FilteredVideosFragment() {
        final VerticalGridPresenter presenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false);
        presenter.setNumberOfColumns(5);
        setGridPresenter(presenter);

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Loads more near the end of the grid. With getAdapter().size() at 50, positions 42 and
            // above trigger, but only while hasMore holds and size() is positive.
            if (getAdapter().size() - 9 < selectedPosition && hasMore && getAdapter().size() > 0 && selectedPosition >= 0) {
                Log.e("TAG", "selected: -8!!: " + selectedPosition);
                loadVideos();
            }
        });

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                ActionItem actionItem = (ActionItem) item;
                // Only section items react to clicks; every item this fragment adds is a section.
                if (actionItem.getType() == ActionItem.TYPE_SECTION) {
                    VideoChannel channel = actionItem.getSection();
                    StatsLogger.logCompilationClick(channel.getId(), channel.getDisplayName());

                    // A click on a channel item opens the channel with the same "filterTag".
                    ChannelVideosActivity.start(getActivity(), channel, getActivity().getIntent().getStringExtra("filterTag"));
                }
            }
        });
    }

    private void loadVideos() {
        // The tag is re-read from the intent on every call.
        filterTag = getActivity().getIntent().getStringExtra("filterTag");
        // No further page is asked for until this one has arrived.
        hasMore = false;
        // Collects items across all onNext calls of one request. onComplete appends them in a
        // single batch.
        final List<ActionItem> videos = new ArrayList<>();

        // The match ignores case, so "Subscriptions" also selects the subscriptions endpoint.
        boolean isSubs = filterTag.equalsIgnoreCase("subscriptions");

        (isSubs ? VideoApi.fetchUserSubscriptions(filterTag, "50", nextCursor) :
                VideoApi.fetchChannels(filterTag, "50", nextCursor))
                .subscribe(new Observer<ChannelPage>() {
            @Override
            public void onComplete() {
                // Items collected in onNext are appended to the adapter in a single call here.
                adapter.addAll(adapter.size(), videos);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                // Re-enables loading while nextCursor keeps its last value, so the next near-end
                // selection repeats the request from the same cursor.
                hasMore = true;
            }

            @Override
            public void onNext(ChannelPage page) {
                // When several pages arrive, the last onNext decides both hasMore and the cursor.
                hasMore = page.hasMore();
                nextCursor = page.getAnchor();

                for (VideoChannel channel : page.getChannels()) {
                    // Each channel's display name is replaced by the tag, and logCompilationClick
                    // reports this name on click.
                    channel.setDisplayName(filterTag);
                    videos.add(ActionItem.fromSection(channel));
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tvTitle);

        String title = getActivity().getIntent().getStringExtra("title");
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
        adapter = new ArrayObjectAdapter(new ChannelPresenter(getActivity()));
        setAdapter(adapter);
        // The first page is requested once the adapter is attached, before any selection can
        // trigger loading.
        loadVideos();
    }

    @Override
    protected void updateFocusVisibility() {
        // A selected position with no bound view holder leaves the title as it is.
        if (gridViewHolder.getGridView().findViewHolderForAdapterPosition(selectedPosition) == null) return;

        // With five columns, the title shows only for positions 0, 5, 10 and so on, which are the
        // first items of their rows.
        if (!gridViewHolder.getGridView().hasPreviousViewInSameRow(selectedPosition)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
