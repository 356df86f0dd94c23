package ru.ok.androidtv.pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.a2;
import androidx.leanback.widget.c_2;

import g.a.d_2;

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

/**
 * Paged grid of channels for the "filterTag" extra, five per row.
 */
public class FilteredVideosFragment extends BaseGridFragment {

    private TextView titleView;

    private c_2 adapter;
    private String nextCursor;
    private boolean hasMore = true;
    String filterTag;

    public FilteredVideosFragment() {
        final a2 presenter = new a2(1, false);
        presenter.x(5);
        setGridPresenter(presenter);

        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Loads more near the end of the grid. With getAdapter().m() at 50, positions 42 and
            // above trigger, but only while hasMore holds and m() is positive.
            if (getAdapter().m() - 9 < selectedPosition && hasMore && getAdapter().m() > 0 && selectedPosition >= 0) {
                Log.e("TAG", "selected: -8!!: " + selectedPosition);
                loadVideos();
            }
        });

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                ActionItem actionItem = (ActionItem) item;
                if (actionItem.getType() == 3) {
                    VideoChannel cltv = actionItem.getSection();
                    StatsLogger.logCompilationClick(cltv.getId(), cltv.getName());

                    // A click on a type-3 item opens the channel with the same "filterTag".
                    ChannelVideosActivity.start(A(), cltv, A().getIntent().getStringExtra("filterTag"));
                }
            }
        });
    }

    private void loadVideos() {
        filterTag = A().getIntent().getStringExtra("filterTag");
        final List<ActionItem> videos = new ArrayList<>();

        // The tag "subscriptions", in any case, switches to the user's subscriptions endpoint.
        // nextCursor is null on the first call.
        boolean isSubs = filterTag.equalsIgnoreCase("subscriptions");

        (isSubs ? VideoApi.fetchUserSubscriptions(filterTag, "50", nextCursor) :
                VideoApi.fetchChannels(filterTag, "50", nextCursor))
                .a(new d_2<ChannelPage>() {
            @Override
            public void b() {
                // Items collected in g are appended to the adapter in a single call here.
                adapter.q(adapter.m(), videos);
            }

            @Override
            public void c(g.a.j.b d) {
            }

            @Override
            public void a(Throwable e) {
            }

            @Override
            public void g(ChannelPage page) {
                // The cursor and hasMore come from each page and gate the next load.
                hasMore = page.hasMore();
                nextCursor = page.getAnchor();

                for (VideoChannel channel : page.getChannels()) {
                    // Each channel is labelled with the filter tag.
                    channel.setDisplayName(filterTag);
                    videos.add(ActionItem.fromSection(channel));
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tvTitle);

        String title = A().getIntent().getStringExtra("title");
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
        adapter = new c_2(new ChannelPresenter(A()));
        setAdapter(adapter);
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
