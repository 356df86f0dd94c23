package ru.ok.androidtv.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.app.q;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.a0;
import androidx.leanback.widget.c1;
import androidx.leanback.widget.h1;
import androidx.leanback.widget.k1;
import androidx.leanback.widget.m0;
import androidx.leanback.widget.r0;

import g.a.n.a;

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

/**
 * Search page that shows up to two result rows, videos and channels, or a single placeholder row
 * when a search finds nothing.
 */
public class SearchFragment extends q implements q.i_2 {

    private static final int REQUEST_SPEECH = 0x00010;
    private static final int RESULTS_PER_PAGE = 20;

    private boolean hasVideoResults = false;
    private boolean hasChannelResults = false;
    private boolean speechMode = false;

    private androidx.leanback.app.b backgroundManager;
    private androidx.leanback.widget.c_2 rowsAdapter;

    private ArrayList<ActionItem> videoResults = new ArrayList<>();
    private ArrayList<ActionItem> channelResults = new ArrayList<>();

    /**
     * w() returns this adapter, so it is null until this method runs.
     */
    @Override
    public void D0(Bundle savedInstanceState) {
        super.D0(savedInstanceState);

        rowsAdapter = new androidx.leanback.widget.c_2(new FadingRowPresenter(4, false));
        g2(this);

        c2(new ItemClickListener());
    }

    @Override
    public void K0() {
        super.K0();

        // Cancels an unfinished search so that its completion no longer rebuilds this fragment's
        // rows.
        if (searchDisposable != null && !searchDisposable.f()) {
            searchDisposable.dispose();
        }

        backgroundManager.s();
    }

    @Override
    public void X0(int requestCode, String[] permissions, int[] grantResults) {
        // When the first permission of request 0 is denied, focus moves to the text editor and the
        // superclass handler is not called.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            ((SearchEditText) l0().findViewById(R.id.lb_search_text_editor)).requestFocus();
        } else {
            super.X0(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean a(String query) {
        // Queries shorter than three characters start no search here, while b() searches at any
        // length.
        if (query.length() >= 3) {
            search(query);
        }

        return true;
    }

    @Override
    public boolean b(String query) {
        search(query);

        return true;
    }

    @Override
    public m0 w() {
        return rowsAdapter;
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);

        backgroundManager = androidx.leanback.app.b.i(A());
        if (!backgroundManager.l()) {
            backgroundManager.a(A().getWindow());
        }
        backgroundManager.u(c0().getColor(R.color.main_bg));
    }

    @Override
    public void y0(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. A speech request that is not OK moves focus
        // to the mic only when no results are shown.
        if (requestCode == REQUEST_SPEECH) {
            if (resultCode == Activity.RESULT_OK) {
                d2(data, true);
            } else {
                if (!hasResults()) {
                    View micIcon = l0().findViewById(R.id.lb_search_bar_speech_orb);
                    micIcon.requestFocus();
                }
            }
        }
    }

    public void focusSearchBar() {
        l0().findViewById(R.id.lb_search_bar).requestFocus();
    }

    public boolean hasResults() {
        // The placeholder row makes the adapter non-empty without setting either flag, so it
        // counts as no results.
        return rowsAdapter.m() > 0 && (hasVideoResults || hasChannelResults);
    }

    a<Parcelable> searchDisposable;

    private void search(String query) {
        // Empty queries and the literal "nil" are ignored.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            // Only one search may be live. Every observer appends to the same two lists, so an
            // older one left running would mix its items into this query's rows.
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }

            a<Parcelable> observer = new a<Parcelable>() {
                @Override
                public void g(Parcelable target) {
                    // The streams must emit only Video or VideoChannel; anything else fails the
                    // cast.
                    if (target instanceof Video) {
                        videoResults.add(ActionItem.fromTarget((Video) target));
                    } else {
                        channelResults.add(ActionItem.fromSection((VideoChannel) target));
                    }
                }

                @Override
                public void b() {
                    // The lists are cleared once each row is built, so the next search starts from
                    // empty lists.
                    hasVideoResults = videoResults.size() > 0;
                    RowItem videoRow = null;
                    if (hasVideoResults) {
                        videoRow = createRow(
                                videoResults, c0().getString(R.string.header_search_videos), 1);
                    }
                    videoResults.clear();

                    hasChannelResults = channelResults.size() > 0;
                    RowItem channelRow = null;
                    if (hasChannelResults) {
                        channelRow = createRow(
                                channelResults, c0().getString(R.string.header_search_channels), 3);
                    }
                    channelResults.clear();

                    // With no results, a placeholder row (type 9) replaces the rows. If the first
                    // row is already a placeholder it is kept, so repeated empty searches don't
                    // rebuild it.
                    if (!hasChannelResults && !hasVideoResults) {
                        if (rowsAdapter.m() == 0) {
                            rowsAdapter.p(createPlaceholderRow());
                        } else {
                            if (((RowItem) rowsAdapter.a(0)).getType() != 9) {
                                rowsAdapter.r();
                                rowsAdapter.p(createPlaceholderRow());
                            }
                        }
                    } else {
                        // speechMode is read at completion, so changing it affects only searches
                        // that complete afterwards.
                        rowsAdapter.r();

                        // In speech mode the channel row goes first
                        RowItem firstRow = speechMode ? channelRow : videoRow;
                        RowItem secondRow = speechMode ? videoRow : channelRow;

                        if (firstRow != null) {
                            rowsAdapter.p(firstRow);
                        }

                        if (secondRow != null) {
                            rowsAdapter.p(secondRow);
                        }
                    }
                }

                @Override
                public void a(Throwable throwable) {
                }
            };
            // Both searches ask for RESULTS_PER_PAGE, 20 items each, passed as the string "20".
            g.a.b.d(VideoApi.searchVideos(query, String.valueOf(RESULTS_PER_PAGE)),
                    VideoApi.searchChannels(query, String.valueOf(RESULTS_PER_PAGE))).x(observer);
            // Kept so that K0() and the next search can dispose it.
            searchDisposable = observer;
        }
    }

    /**
     * Type 9 is how the completion handler recognises this row as the placeholder.
     */
    private RowItem createPlaceholderRow() {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(A());
        androidx.leanback.widget.c_2 rowsAdapter = new androidx.leanback.widget.c_2(cardPresenterSelector);
        rowsAdapter.p(ActionItem.empty());
        a0 header = new a0("");
        return new RowItem(header, rowsAdapter, "", 9);
    }

    /**
     * viewType 1 is used for the video row and 3 for the channel row.
     */
    private RowItem createRow(ArrayList<ActionItem> items, String title, int viewType) {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(A());
        androidx.leanback.widget.c_2 rowsAdapter = new androidx.leanback.widget.c_2(cardPresenterSelector);

        for (ActionItem actionItem : items) {
            rowsAdapter.p(actionItem);
        }

        a0 header = new a0(title);
        return new RowItem(header, rowsAdapter, title, viewType);
    }

    public void setSpeechMode(boolean speechMode) {
        this.speechMode = speechMode;
    }

    private final class ItemClickListener implements r0 {
        @Override
        public void a(c1.a itemViewHolder, Object item, k1.b rowViewHolder, h1 row) {
            // Every clicked item is cast to ActionItem. Types other than 3 and 1 do nothing.
            ActionItem actionItem = (ActionItem) item;
            switch (actionItem.getType()) {
                case 3:
                    VideoChannel channel = actionItem.getChannel();
                    StatsLogger.logCompilationClick(channel.getId(), channel.getName());
                    ChannelVideosActivity.launch(A(), channel, Screen.search.name());
                    break;
                case 1:
                    // The video is fetched again by id before playback. On error or an empty
                    // result nothing is launched.
                    VideoApi.fetchVideos("" + actionItem.getVideo().id).a(new g.a.d_2<Video>() {
                        @Override
                        public void c(g.a.j.b disposable) {
                        }

                        @Override
                        public void g(Video video) {
                            PlaybackActivity.launch(A(), Screen.search.name(), video);
                        }

                        @Override
                        public void a(Throwable e) {
                        }

                        @Override
                        public void b() {
                        }
                    });
                    break;
            }
        }
    }
}
