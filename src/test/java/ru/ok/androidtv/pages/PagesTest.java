/*
 * Robolectric tests drive the TV app's browse tabs, grids, channel page, search and player on a
 * 960x540 television screen, each against an ApiServer started in start() and stopped in stop().
 * start() points the api.base.url system property at the server before signing in, so the whole
 * test talks to it. Tests show fragments or open activities, then poll with waitFor, which
 * advances the main looper until a condition holds or ten seconds pass. Helpers turn adapters into
 * lists of ids or "title:size" strings for comparison. Tests that need a fixed order of background
 * work route RxJava's io scheduler into a queue with holdIo, run its tasks by hand, and call
 * RxJavaPlugins.reset in finally so later tests get the real scheduler back.
 */
package ru.ok.androidtv.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.VerticalGridView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import lib.video.engine.player.core.dash.DefaultVideoPlayerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.ok.android.sdk.c_2;
import ru.ok.androidtv.R;
import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.activities.ChannelVideosActivity;
import ru.ok.androidtv.activities.ChannelsActivity;
import ru.ok.androidtv.activities.MyVideosActivity;
import ru.ok.androidtv.activities.SearchActivity;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.fragments.ChannelsFragment;
import ru.ok.androidtv.fragments.LiveFragment;
import ru.ok.androidtv.fragments.MyVideosFragment;
import ru.ok.androidtv.fragments.TopFragment;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.playback.PlaybackActivity;
import ru.ok.androidtv.util.AuthUtils;
import server.api.ApiServer;

/** The browse tabs and the pages they open, signed in as the data file's user, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PagesTest {
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0);
        // Expected sizes below depend on this limit: the top row shows 3 videos before it pages,
        // and several rows hold exactly 3.
        server.setPageLimit(3);
        // Set before signIn, so the sign-in calls and every later request reach this server;
        // failedLoadShowsTheErrorAndRetryReloads sets it again after it starts a new server.
        System.setProperty("api.base.url", server.baseUrl());
        signIn();
    }

    /** Signs in with a code confirmed at the server, as the app's code login does. */
    private void signIn() throws Exception {
        // Sent unsigned, since no session exists yet; the returned code goes through confirmCode
        // before auth.checkCode is asked for the session keys.
        JSONObject code = call(true, "auth.getCode", "deviceId", "tv");
        server.confirmCode(code.getString("code"));
        JSONObject session = call(true, "auth.checkCode", "code", code.getString("code"));
        AtomicBoolean synced = new AtomicBoolean();
        // The callback only flips the flag; waitFor then pumps the main looper until it has run,
        // so no test starts before the session has been set up.
        AuthUtils.onSessionEstablished((TVApplication) RuntimeEnvironment.getApplication(),
                session.getString("session_key"), session.getString("session_secret_key"), "tv",
                () -> synced.set(true), null);
        waitFor(synced::get);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Params are name/value pairs in order, so call(true, "auth.getCode", "deviceId", "tv") sends
     * deviceId=tv; an odd count throws at params[i + 1]. With unsigned false the request keeps its
     * default auth type, and the whole response body is parsed as one JSON object.
     */
    private static JSONObject call(boolean unsigned, String method, String... params) throws Exception {
        ApiRequest request = ApiRequest.create().setMethod(method);
        if (unsigned) request.setAuthType(c_2.UNSIGNED);
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        return new JSONObject(request.execute());
    }

    private static void idle() {
        // Advances the paused main looper's clock by 20 ms and runs whatever falls due in that
        // window; work posted with a longer delay needs several calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, so a slow background thread can still
        // use the full ten seconds; fail throws AssertionError and ends the test.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            // The short real sleep gives the server and RxJava threads time to answer between
            // looper steps.
            Thread.sleep(10);
        }
    }

    /** Holds the tasks given to RxJava's io scheduler until the test runs them. */
    private static ArrayDeque<Runnable> holdIo() {
        ArrayDeque<Runnable> io = new ArrayDeque<>();
        // Schedulers.from wraps the queue's add as an executor, so every task handed to
        // Schedulers.io() from now on is only queued; nothing runs until the test polls it, and
        // the handler stays until RxJavaPlugins.reset.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        return io;
    }

    /** Runs the next held io task, if any; false, so it can wait beside a condition. */
    private static boolean runNext(ArrayDeque<Runnable> io) {
        // Always false, so waitFor(() -> done || runNext(io)) runs one held task per poll until
        // done holds, and a plain loop can call it beside its real check.
        if (!io.isEmpty()) io.poll().run();
        return false;
    }

    private static <T extends Fragment> T show(T fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme has to be set before setup, because the activity's views are created during
        // setup and the Leanback widgets read their attributes from it.
        controller.get().setTheme(R.style.Theme_Leanback);
        controller.setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume with the given intent, so
        // extras from an intent the app started reach it unchanged.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app started, checked to be of the given class. */
    private static Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls check started
        // activities in order; tests that must wait for a start use peekNextStartedActivity, which
        // leaves it for this call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Each item as the id of its video or channel, or the API key of its category. */
    private static List<String> items(ObjectAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            ActionItem item = (ActionItem) adapter.get(i);
            // A target's id wins over a section's id, which wins over the source's title, so a
            // category tile shows its section id, such as "bloggers", and a video card its video
            // id.
            ids.add(item.getTarget() != null ? item.getTarget().getIdString()
                    : item.getSection() != null ? item.getSection().getId() : item.getSource().getTitle());
        }
        return ids;
    }

    /** Each row as "title:size". */
    private static List<String> rows(RowsSupportFragment tab) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tab.getAdapter().size(); i++) {
            ListRow row = (ListRow) tab.getAdapter().get(i);
            // Header name, a colon and the row's item count, so a row titled "New" with two items
            // gives "New:2".
            rows.add(row.getHeaderItem().getName() + ":" + row.getAdapter().size());
        }
        return rows;
    }

    private static ObjectAdapter row(RowsSupportFragment tab, int row) {
        // Casts without a check: every row in these tabs is assumed to be a ListRow, and any other
        // row type throws ClassCastException.
        return ((ListRow) tab.getAdapter().get(row)).getAdapter();
    }

    /** Moves the selection to a row and a card in it, as the remote does, and gives the card. */
    private static View select(RowsSupportFragment tab, int row, int card) {
        // No smooth scroll, so the row is selected at once; the idle lets its view holder bind
        // before getRowViewHolder asks for it.
        tab.setSelectedPosition(row, false);
        idle();
        androidx.leanback.widget.HorizontalGridView cards = ((ListRowPresenter.ViewHolder) tab.getRowViewHolder(row)).getGridView();
        // Selecting the last loaded card is what the paging tests use to make a row or grid ask
        // for its next page.
        cards.setSelectedPosition(card);
        idle();
        // The inner presenter's view is returned, so performClick on it goes through the card's
        // own click handling; the cast fails, and the lookup gives null, if the card has not been
        // laid out after the idle.
        return ((ItemBridgeAdapter.ViewHolder) cards.findViewHolderForAdapterPosition(card)).getViewHolder().view;
    }

    private static View card(BaseGridFragment grid, int position) {
        // gridViewHolder is read directly, which works because this test shares the package of
        // BaseGridFragment.
        VerticalGridView view = grid.gridViewHolder.getGridView();
        view.setSelectedPosition(position);
        idle();
        return ((ItemBridgeAdapter.ViewHolder) view.findViewHolderForAdapterPosition(position)).getViewHolder().view;
    }

    private static void clickAction(Activity activity, int position) {
        // Guided steps live in the platform fragment manager, not the support one, so this and the
        // executePendingTransactions calls go through getFragmentManager.
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
        VerticalGridView actions = step.getGuidedActionsStylist().getActionsGridView();
        // The actions grid is measured and laid out by hand at the configured 960x540 screen size;
        // without a layout it has no item views and findViewHolderForAdapterPosition returns null.
        actions.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        actions.layout(0, 0, 960, 540);
        actions.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the step's pending removal right away, so the dialog is gone before the test checks
        // its effect.
        activity.getFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void topTabFillsBannerPromoAndCatalogRowsAndPages() throws Exception {
        TopFragment tab = show(new TopFragment());
        // Five rows: banner, channel promo, two catalog rows and the live row, as the next
        // assertion lists.
        waitFor(() -> tab.getAdapter().size() == 5);
        assertEquals(List.of(":2", "Pick of the week:3", "Top of the week:3", "New:2", "App live:1"), rows(tab));
        ActionItem banner = (ActionItem) row(tab, 0).get(0);
        // The banner leads to channel 1003, the same channel the channel page tests open.
        assertEquals("1003", banner.getBanner().getSection().getId());
        // The channel promo carries its channel's newest video.
        assertEquals(List.of("2005", "2010", "2004"), items(row(tab, 1)));
        // Near its end the top row asks for its next pages, up to the catalog's 7 videos.
        select(tab, 2, 2);
        // With a page limit of 3, growing from 3 to all 7 catalog videos takes more than one
        // further page.
        waitFor(() -> row(tab, 2).size() == 7);
        assertEquals(List.of("2005", "2010", "4001", "2003", "2009", "2001", "2002"), items(row(tab, 2)));
    }

    @Test
    public void liveTabListsCategoriesAndTheSelectedCategorysStreams() throws Exception {
        LiveFragment tab = show(new LiveFragment());
        waitFor(() -> tab.getAdapter().size() == 2);
        // The category tiles come first; the second row starts out with the streams of the first
        // tile.
        assertEquals(List.of("", "LIVE_TV_APP", "livenews", "livetv"), items(row(tab, 0)));
        assertEquals(List.of("3001", "3002"), items(row(tab, 1)));
        // Tile 3 ("livetv") narrows the streams to 3002, and tile 2 ("livenews") then to 3001.
        select(tab, 0, 3);
        waitFor(() -> items(row(tab, 1)).equals(List.of("3002")));
        select(tab, 0, 2);
        waitFor(() -> items(row(tab, 1)).equals(List.of("3001")));
        select(tab, 1, 0).performClick();
        // The stream is handed to the player as the "video" parcelable extra.
        assertEquals("3001", ((ru.ok.androidtv.model.Video) started(PlaybackActivity.class)
                .getParcelableExtra("video")).getIdString());
    }

    @Test
    public void channelsTabShowsARowPerCategoryAndOpensAFilteredGrid() throws Exception {
        ChannelsFragment tab = show(new ChannelsFragment());
        waitFor(() -> tab.getAdapter().size() == 8);
        assertEquals(List.of("promo_popular", "subscriptions", "bloggers", "serial", "cookery", "news", "humor"),
                items(row(tab, 0)));
        assertEquals(List.of("1003", "1001"), items(row(tab, 1)));
        assertEquals(List.of("1003"), items(row(tab, 2)));
        assertEquals(List.of("1002", "1001"), items(row(tab, 3)));
        // Tile 2 is "bloggers", so the started ChannelsActivity must carry it as filterTag.
        select(tab, 0, 2).performClick();
        Intent intent = started(ChannelsActivity.class);
        assertEquals("bloggers", intent.getStringExtra("filterTag"));
        ChannelsActivity grid = open(ChannelsActivity.class, intent);
        // The grid's title comes from the intent's title extra.
        assertEquals(intent.getStringExtra("title"), ((TextView) grid.findViewById(R.id.tvTitle)).getText().toString());
        FilteredVideosFragment page = (FilteredVideosFragment) grid.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> page.getAdapter().size() == 2);
        // Card 1 of the two bloggers channels is 1001, which opens that channel's video page.
        card(page, 1).performClick();
        assertEquals("1001", ((VideoChannel) started(ChannelVideosActivity.class).getParcelableExtra("channel")).getId());
    }

    @Test
    public void filteredGridLoadsEachPageOnce() throws Exception {
        // Pages of 2 make the six channels arrive as three pages: 2, then 4, then 6.
        server.setPageLimit(2);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The tag list is passed as one comma-separated string, and the activity is opened from
        // the intent this call starts.
        ChannelsActivity.start(activity, "All", "bloggers,cookery,serial,news,sport,humor");
        ChannelsActivity grid = open(ChannelsActivity.class, started(ChannelsActivity.class));
        FilteredVideosFragment page = (FilteredVideosFragment) grid.getSupportFragmentManager().findFragmentById(R.id.container);
        // The first card, near the end of the first page, has fetched the second.
        waitFor(() -> page.getAdapter().size() == 4);
        // Moving along the end of the grid while the next page is on its way asks for it once.
        VerticalGridView view = page.gridViewHolder.getGridView();
        // Moving off the last card and back while page three is in flight must not send a second
        // request for it.
        view.setSelectedPosition(3);
        view.setSelectedPosition(2);
        view.setSelectedPosition(3);
        // The 200 ms sleep and idle give any duplicate request time to land; the exact six-id list
        // then shows that no page was added twice.
        waitFor(() -> page.getAdapter().size() >= 6);
        Thread.sleep(200);
        idle();
        assertEquals(List.of("1003", "1004", "1002", "1005", "1006", "1001"), items(page.getAdapter()));
    }

    @Test
    public void myVideosShowsItsTilesAndEachGridAndClearsHistoryOnYesOnly() throws Exception {
        // The purchase is added before the tab loads, so the purchases tile shows 4001.
        server.addPurchase("4001");
        MyVideosFragment tab = show(new MyVideosFragment());
        tab.restoreFocus();
        waitFor(() -> tab.getAdapter().size() == 2);
        assertEquals(List.of("liked", "uploaded", "watch_later", "history", "purchases"), items(row(tab, 0)));
        assertEquals(List.of("2001"), items(row(tab, 1)));
        // Indexed by tile; index 0 stays empty because tile 0 ("liked") is checked above as 2001
        // and the loop starts at tile 1.
        String[][] grids = {{}, {"2002", "2001"}, {"2004"}, {"2005", "2003"}, {"4001"}};
        for (int tile = 1; tile < 5; tile++) {
            select(tab, 0, tile);
            // A fresh local each time round, because the waitFor lambda may only capture an
            // effectively final value.
            List<String> expected = List.of(grids[tile]);
            waitFor(() -> items(row(tab, 1)).equals(expected));
        }
        // Tile 3 is history, whose grid holds 2005 and 2003, hence the size of 2 below.
        select(tab, 0, 3).performClick();
        MyVideosActivity history = open(MyVideosActivity.class, started(MyVideosActivity.class));
        CategoryGridFragment grid = (CategoryGridFragment) history.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> grid.getAdapter().size() == 2);
        View clear = history.findViewById(R.id.btnClear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        history.getFragmentManager().executePendingTransactions();
        // The confirm step's action 2 is No, and the grid must keep both videos.
        clickAction(history, 2); // No
        assertEquals(2, grid.getAdapter().size());
        clear.performClick();
        history.getFragmentManager().executePendingTransactions();
        clickAction(history, 1); // Yes
        // Yes empties the grid at once; the server's history is then polled until it is empty too,
        // because the delete reaches it in the background.
        assertEquals(0, grid.getAdapter().size());
        waitFor(() -> {
            try {
                // Checked exceptions are rethrown as AssertionError, because a BooleanSupplier
                // cannot throw them.
                return call(false, "video.getVideos", "vt", "history").getJSONArray("videos").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void pickingACachedCategoryWhileAnotherLoadsKeepsTheCachedVideos() throws Exception {
        // Both tabs are loaded first, so the category each shows at tile 0 is already cached
        // before io is held.
        LiveFragment live = show(new LiveFragment());
        waitFor(() -> live.getAdapter().size() == 2);
        MyVideosFragment mine = show(new MyVideosFragment());
        mine.restoreFocus();
        waitFor(() -> mine.getAdapter().size() == 2);
        ArrayDeque<Runnable> io = holdIo();
        try {
            // An uncached category is picked, then the first (cached) one while the other loads.
            select(live, 0, 3);
            select(live, 0, 0);
            select(mine, 0, 1);
            select(mine, 0, 0);
            // The held loads for the uncached picks run only now, after the cached pick; their
            // results must not replace its videos.
            while (!io.isEmpty()) {
                io.poll().run();
                idle();
            }
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(List.of("3001", "3002"), items(row(live, 1)));
        assertEquals(List.of("2001"), items(row(mine, 1)));
    }

    @Test
    public void topRowLoadsMoreAfterAFailedPage() throws Exception {
        TopFragment tab = show(new TopFragment());
        waitFor(() -> tab.getAdapter().size() == 5);
        // Every session expires, so the next page request fails.
        server.expireSessions();
        select(tab, 2, 2); // the next page is refused
        signIn();
        // Each round moves off the last card and back, asking again, until the row grows past its
        // first 3 videos after a new sign-in.
        waitFor(() -> {
            select(tab, 2, 1);
            select(tab, 2, 2);
            return row(tab, 2).size() > 3;
        });
    }

    @Test
    public void channelPageKeepsItsGridShownWhenALaterPageIsEmpty() throws Exception {
        // A signed call fetches channel 1003's JSON, which becomes the VideoChannel the page is
        // started with, in the "serial" tag.
        JSONArray channels = call(false, "video.getChannel", "cids", "1003").getJSONArray("channels");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ChannelVideosActivity.start(activity, VideoChannel.parseChannel(channels.getJSONObject(0)), "serial");
        ArrayDeque<Runnable> io = holdIo();
        try {
            ChannelVideosActivity page = open(ChannelVideosActivity.class, started(ChannelVideosActivity.class));
            ChannelFragment channel = (ChannelFragment) page.getSupportFragmentManager().findFragmentByTag("ChannelVideosFragment");
            // Each poll runs one held task until the first page of 3 is shown, so the page's loads
            // run in order.
            waitFor(() -> channel.getAdapter().size() == 3 || runNext(io));
            // The first card asks for the next page, which the server gives empty.
            server.setPageLimit(0);
            // Waits for the request for the next page to be queued; running it hands back the
            // empty page.
            waitFor(() -> !io.isEmpty());
            io.poll().run();
            idle();
            assertEquals(3, channel.getAdapter().size());
            // An empty later page must neither hide the grid nor show the empty-grid text.
            assertEquals(View.GONE, page.findViewById(R.id.empty_grid_text).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.tvChannelData).getVisibility());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void channelPageShowsCountsSubscribesAndPicksASeason() throws Exception {
        JSONArray channels = call(false, "video.getChannel", "cids", "1003").getJSONArray("channels");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ChannelVideosActivity.start(activity, VideoChannel.parseChannel(channels.getJSONObject(0)), "serial");
        ChannelVideosActivity page = open(ChannelVideosActivity.class, started(ChannelVideosActivity.class));
        ChannelFragment channel = (ChannelFragment) page.getSupportFragmentManager().findFragmentByTag("ChannelVideosFragment");
        TextView counts = page.findViewById(R.id.tvChannelData), subscribe = page.findViewById(R.id.btnSubscribe);
        // The button reads "Subscribed" only once the channel's state has loaded.
        waitFor(() -> subscribe.getText().toString().startsWith("Subscribed"));
        assertEquals("Harbor Street", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("5 videos · 2636000 views", counts.getText().toString());
        waitFor(() -> channel.getAdapter().size() == 5);
        subscribe.performClick();
        // The label changes at once; the server count then falls by one, from 310500 to 310499,
        // and a second click puts it back.
        assertTrue(subscribe.getText().toString().startsWith("Subscribe "));
        waitFor(() -> subscribers() == 310499);
        subscribe.performClick();
        waitFor(() -> subscribers() == 310500);
        page.findViewById(R.id.btnChooseSeason).performClick();
        page.getFragmentManager().executePendingTransactions();
        // Action 3 is season 2, whose grid holds only 2007.
        clickAction(page, 3); // season 2
        waitFor(() -> items(channel.getAdapter()).equals(List.of("2007")));
    }

    private int subscribers() {
        try {
            // Reads subscriber_count of channel 1003 from a signed video.getChannel call, wrapping
            // failures so waitFor lambdas can use it.
            return call(false, "video.getChannel", "cids", "1003").getJSONArray("channels").getJSONObject(0).getInt("subscriber_count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void textSearchFindsVideosAndChannelsAndOpensThem() throws Exception {
        SearchActivity activity = open(SearchActivity.class, new Intent());
        TextSearchFragment search = (TextSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.text_search_fragment);
        ((TextView) activity.findViewById(R.id.lb_search_text_editor)).setText("harbor street");
        waitFor(search::hasResults);
        RowsSupportFragment results = (RowsSupportFragment) search.getChildFragmentManager().findFragmentById(R.id.lb_results_frame);
        // One row of videos and one of channels for this query.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().size() == 2);
        assertEquals(List.of("2005", "2006", "2007", "4001", "4002"), items(row(results, 0)));
        assertEquals(List.of("1003"), items(row(results, 1)));
        select(results, 1, 0).performClick();
        assertEquals("1003", ((VideoChannel) started(ChannelVideosActivity.class).getParcelableExtra("channel")).getId());
        select(results, 0, 1).performClick();
        // The video's start comes later, so the test waits for it with peek, which leaves the
        // intent for started to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("2006", ((ru.ok.androidtv.model.Video) started(PlaybackActivity.class)
                .getParcelableExtra("video")).getIdString());
    }

    private static String time(Activity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void paidVideoShowsItsMessageAndPlaysOnlyOnceBought() throws Exception {
        DefaultVideoPlayerTest.declareCodecs();
        TopFragment tab = show(new TopFragment());
        waitFor(() -> tab.getAdapter().size() == 5);
        // Card 2 of the top row is the paid video 4001, which only shows the paid message while
        // unbought.
        select(tab, 2, 2).performClick(); // 4001
        assertEquals(tab.getString(R.string.error_paid_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Search opens the player without the app's check; the server hands it no stream.
        SearchActivity activity = open(SearchActivity.class, new Intent());
        TextSearchFragment search = (TextSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.text_search_fragment);
        ((TextView) activity.findViewById(R.id.lb_search_text_editor)).setText("movie");
        waitFor(search::hasResults);
        RowsSupportFragment results = (RowsSupportFragment) search.getChildFragmentManager().findFragmentById(R.id.lb_results_frame);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().size() == 1);
        select(results, 0, 0).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        PlaybackActivity unpaid = open(PlaybackActivity.class, started(PlaybackActivity.class));

        // Once bought, the same card starts the player, and its current time must move past
        // "0:00".
        server.addPurchase("4001");
        TopFragment bought = show(new TopFragment());
        waitFor(() -> bought.getAdapter().size() == 5);
        select(bought, 2, 2).performClick();
        PlaybackActivity paid = open(PlaybackActivity.class, started(PlaybackActivity.class));
        waitFor(() -> !time(paid, R.id.current_time).equals("0:00"));
        // The player opened from search got no stream, so its total time stays "--".
        assertEquals("--", time(unpaid, R.id.total_time));
    }

    @Test
    public void textSearchTypedOnWhileTheChannelsLoadListsEachResultOnce() throws Exception {
        SearchActivity activity = open(SearchActivity.class, new Intent());
        TextSearchFragment search = (TextSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.text_search_fragment);
        typeOnWhileTheChannelsLoad(search, search::hasResults);
    }

    @Test
    public void speechSearchTypedOnWhileTheChannelsLoadListsEachResultOnce() throws Exception {
        SearchFragment search = show(new SearchFragment());
        typeOnWhileTheChannelsLoad(search, search::hasResults);
    }

    /**
     * Shared by the text and speech search screens: each results row must list every video once,
     * even when the next key is typed between the query's two background steps.
     */
    private static void typeOnWhileTheChannelsLoad(Fragment search, BooleanSupplier hasResults) throws Exception {
        ArrayDeque<Runnable> io = holdIo();
        try {
            TextView editor = search.getView().findViewById(R.id.lb_search_text_editor);
            editor.setText("harbor stree");
            idle();
            // Runs only the first held task, the video search for the shorter text, and leaves the
            // channel fetch queued.
            io.poll().run();
            idle(); // the videos have come; the next key comes while the channels are still to be fetched
            editor.setText("harbor street");
            idle();
            // Runs the remaining held tasks one per poll until results arrive.
            waitFor(() -> {
                runNext(io);
                return hasResults.getAsBoolean();
            });
        } finally {
            RxJavaPlugins.reset();
        }
        RowsSupportFragment results = (RowsSupportFragment) search.getChildFragmentManager().findFragmentById(R.id.lb_results_frame);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().size() == 2);
        assertEquals(List.of("2005", "2006", "2007", "4001", "4002"), items(row(results, 0)));
    }

    @Test
    public void failedLoadShowsTheErrorAndRetryReloads() throws Exception {
        ru.ok.android.sdk.a.k().f();
        // With the server stopped, the first load fails and must show the error view and no rows.
        server.stop();
        TopFragment tab = show(new TopFragment());
        View error = tab.getView().findViewById(R.id.browse_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, tab.getAdapter().size());
        // The field now holds the new server, so stop() after the test shuts down this one.
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        // Retry must reload all five rows and hide the error.
        tab.getView().findViewById(R.id.browse_retry).performClick();
        waitFor(() -> tab.getAdapter().size() == 5);
        assertEquals(View.GONE, error.getVisibility());
    }
}
