/*
 * Robolectric tests of the card presenters, the presenter selectors, the autoplay-sound settings
 * screen and the previews that cards play while selected. All the class's tests share one
 * ApiServer, started before the first test and stopped after the last, and its URL is published
 * through api.base.url. Videos are fetched through VideoApi after an anonymous sign-in. Cards are
 * either bound by calling a presenter directly, or shown in a PreviewPage added to a
 * FragmentActivity. Private fields of the player controller, of the card holder and of the main
 * looper's message queue are read by reflection to check the preview's player and its progress
 * polling.
 */
package ru.ok.androidtv.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import io.reactivex.observers.TestObserver;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import lib.video.engine.player.core.dash.DefaultVideoPlayerTest;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import ru.ok.androidtv.R;
import ru.ok.androidtv.analytics.Screen;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.autoplay.AutoPlayCardPresenter;
import ru.ok.androidtv.autoplay.AutoPlayRowsFragment;
import ru.ok.androidtv.feed.PlayerController;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.ChannelSource;
import ru.ok.androidtv.model.MediaItem;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.User;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.onboarding.BooleanSettingsFragment;
import ru.ok.androidtv.onboarding.SettingsBuilder;
import ru.ok.androidtv.onboarding.SettingsPreferences;
import ru.ok.androidtv.onboarding.SoundMode;
import ru.ok.androidtv.prefs.SettingsStore;
import ru.ok.androidtv.util.AuthUtils;
import server.api.ApiServer;

/** Card presenters, their autoplay previews and the autoplay-sound choice they read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CardsTest {
    private static ApiServer server;

    /** A browse tab with autoplay cards, as Top, Live and My videos are. */
    public static class PreviewPage extends AutoPlayRowsFragment {
        @Override
        public Section getPageType() {
            return Section.top;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; its URL goes into the system property before any request is
        // built.
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idle() {
        // Runs every message that is due now on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Video fetchVideo(String id) throws InterruptedException {
        AtomicBoolean signedIn = new AtomicBoolean();
        // Login and fetch start together; the loop below waits for both.
        AuthUtils.loginAnonymouslyAsync(RuntimeEnvironment.getApplication(), () -> signedIn.set(true));
        TestObserver<Video> video = VideoApi.fetchVideo(id).test();
        // Up to 500 rounds of 10 ms, about five seconds, until the login callback has fired and
        // the observer has terminated.
        for (int i = 0; i < 500 && !(signedIn.get() && video.isTerminated()); i++) {
            idle();
            Thread.sleep(10);
        }
        // assertComplete fails the test if the fetch errored or never finished; the first emitted
        // value is the video.
        return video.assertComplete().values().get(0);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static Presenter.ViewHolder bind(Presenter presenter, Object item) {
        // The holder is created against a new HorizontalGridView with the row_content id and is
        // never attached to it, so only the presenter's own binding runs.
        HorizontalGridView row = new HorizontalGridView(RuntimeEnvironment.getApplication());
        row.setId(R.id.row_content);
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(row);
        presenter.onBindViewHolder(holder, item);
        return holder;
    }

    /** The settings tab's autoplay-sound screen, as SettingsFragment builds it. */
    private static VerticalGridView showSoundSettings(Activity activity) {
        return showSoundSettings(activity, activity.getString(R.string.settings_autoplay_sound));
    }

    private static VerticalGridView showSoundSettings(Activity activity, String title) {
        BooleanSettingsFragment screen = new BooleanSettingsFragment();
        // The settings key is sound_autoplay; the options store true for On and false for Off, and
        // index 0 (On) is the default.
        new SettingsBuilder<Boolean>(title, "", "", "sound_autoplay")
                .setLogPlace(Screen.autoplay_sound_settings)
                .addOption(activity.getString(R.string.settings_autoplay_sound_enable), "", true, SoundMode.sound_on)
                .addOption(activity.getString(R.string.settings_autoplay_sound_disable), "", false, SoundMode.sound_off)
                .setDefaultIndex(0)
                .applyTo(screen);
        GuidedStepFragment.add(activity.getFragmentManager(), screen, android.R.id.content);
        // Runs the add at once so the screen's views exist before its grid is read.
        activity.getFragmentManager().executePendingTransactions();
        idle();
        VerticalGridView grid = screen.getGuidedActionsStylist().getActionsGridView();
        // The grid is measured and laid out at 960 by 540 by hand, so its rows get view holders
        // that findViewHolderForAdapterPosition can return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 960, 540);
        return grid;
    }

    /** Picks "Off" on the screen the way a remote does: move to the row, then press it. */
    private static void chooseSoundOff(Activity activity) {
        VerticalGridView grid = showSoundSettings(activity);
        // Rows: header, On, Off. Nothing stored yet, so the default (On) is selected.
        assertEquals(1, grid.getSelectedPosition());
        // The selection moves first, as the D-pad would do, and then the click on row 2 stores
        // Off.
        grid.setSelectedPosition(2);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void autoplaySoundChoiceIsStoredWhereTheCardsReadIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SettingsPreferences prefs = SettingsPreferences.getInstance(activity);
        // The argument is the value returned when nothing is stored, so before any choice the
        // answer is true.
        assertTrue(prefs.isSoundAutoplayEnabled(true));
        chooseSoundOff(activity);
        assertFalse(prefs.isSoundAutoplayEnabled(true));
        // A click on an option also closes the screen.
        assertNull(GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager()));
        // Opened again, the screen marks the stored choice.
        assertEquals(2, showSoundSettings(activity).getSelectedPosition());
    }

    @Test
    public void autoplaySoundScreenWithoutATitleStoresTheClickedChoice() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A null title is passed to the builder, and the rows still keep the header-first layout.
        VerticalGridView grid = showSoundSettings(activity, null);
        // The header row is there without a title too. Rows: header, On, Off.
        grid.setSelectedPosition(2);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
        assertFalse(SettingsPreferences.getInstance(activity).isSoundAutoplayEnabled(true));
    }

    @Test
    public void selectorsPickPresentersByTypeAndCardsBindModelTexts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PresenterSelector main = new MainPresenterSelector(context);
        PresenterSelector search = new CardPresenterSelector(context);
        PresenterSelector channels = new ChannelRowPresenterSelector(context);
        // For each ActionItem type, each selector must return the listed presenter class. For
        // example, type 3 gives BigVideoPresenter in main and CompactChannelPresenter in search
        // and in channels; type 9 gives ErrorPresenter only in search. The channels selector gives
        // FilterPresenter for every type but 3.
        int[] types = {1, 2, 3, 4, 5, 8, 9, 11};
        Class<?>[] inMain = {BigVideoPresenter.class, FilterPresenter.class, BigVideoPresenter.class, ActionButtonPresenter.class,
                SmallVideoPresenter.class, BannerPresenter.class, BigVideoPresenter.class, VideoBannerPresenter.class};
        Class<?>[] inSearch = {BigVideoPresenter.class, BigVideoPresenter.class, CompactChannelPresenter.class, BigVideoPresenter.class,
                BigVideoPresenter.class, BigVideoPresenter.class, ErrorPresenter.class, BigVideoPresenter.class};
        for (int i = 0; i < types.length; i++) {
            ActionItem item = new ActionItem(types[i], null, null);
            assertEquals(inMain[i], main.getPresenter(item).getClass());
            assertEquals(inSearch[i], search.getPresenter(item).getClass());
            assertEquals(types[i] == 3 ? CompactChannelPresenter.class : FilterPresenter.class, channels.getPresenter(item).getClass());
        }
        RowPresenterSelector rows = new RowPresenterSelector();
        ArrayObjectAdapter none = new ArrayObjectAdapter();
        // A row of type 5 gets a VerticalGridPresenter, while rows of types 2 and 4 must get equal
        // presenters.
        assertTrue(rows.getPresenter(new RowItem(new HeaderItem(""), none, "", 5)) instanceof VerticalGridPresenter);
        assertEquals(rows.getPresenter(new RowItem(new HeaderItem(""), none, "", 2)), rows.getPresenter(new RowItem(new HeaderItem(""), none, "", 4)));

        Video video = fetchVideo("2003");
        Video live = fetchVideo("3001");
        View small = bind(new SmallVideoPresenter(context), ActionItem.fromTargetList(video)).view;
        assertEquals("Pancakes in Ten Minutes", text(small, R.id.tvTitle));
        // Only the start is fixed: the view count, a middle dot, and then the date.
        assertTrue(text(small, R.id.tvViewsAndDate).startsWith("88000 views · "));
        assertEquals("01:00", text(small, R.id.tvVideoDuration));
        // A recorded video watched halfway shows how far it was watched.
        video.setFromTime(30_000);
        ProgressBar resumed = bind(new SmallVideoPresenter(context), ActionItem.fromTargetList(video)).view.findViewById(R.id.videoProgressBar);
        assertEquals(View.VISIBLE, resumed.getVisibility());
        // The bar's progress equals the fromTime value, 30 000.
        assertEquals(30_000, resumed.getProgress());
        View big = bind(new BigVideoPresenter(context), ActionItem.fromTarget(live)).view;
        assertEquals("City Square Live", text(big, R.id.tvTitle));
        // A live video shows its live mark and hides the duration.
        assertEquals(View.VISIBLE, big.findViewById(R.id.tvLive).getVisibility());
        assertEquals(View.GONE, big.findViewById(R.id.tvVideoDuration).getVisibility());

        // A channel with 12 total_movies and one subscriber, so the texts below read "12 videos"
        // and the singular "1 subscriber".
        VideoChannel channel = VideoChannel.parseChannels(new org.json.JSONArray(
                "[{\"id\":\"1001\",\"title\":\"Trail Notes\",\"total_movies\":12,\"subscriber_count\":1,\"image_base_url\":\"\"}]")).get(0);
        View channelCard = bind(new ChannelPresenter(context), ActionItem.fromSection(channel)).view;
        assertEquals("Trail Notes", text(channelCard, R.id.tvTitle));
        assertEquals("12 videos", text(channelCard, R.id.tvVideosCount));
        assertEquals("1 subscriber", text(channelCard, R.id.tvSubscribersCount));
        MediaItem media = new MediaItem("", "1001", 0);
        media.setSection(channel);
        // A media item whose section is a channel shows the channel's title, and its video count
        // in the tvChannel view.
        View banner = bind(new VideoBannerPresenter(context), ActionItem.fromMedia(media)).view;
        assertEquals("Trail Notes", text(banner, R.id.tvTitle));
        assertEquals("12 videos", text(banner, R.id.tvChannel));

        View filter = bind(new FilterPresenter(context), ActionItem.fromSource(new ChannelSource("News", "news"))).view;
        assertEquals("News", text(filter, R.id.tvCategoryName));
        ProfileCardPresenter profile = new ProfileCardPresenter(context);
        // The card's name joins the first and last names with a space.
        View user = bind(profile, ActionItem.fromUser(new User("1", "Anna", "Smith", "", 30, User.Gender.FEMALE))).view;
        assertEquals("Anna Smith", text(user, R.id.tvName));
        // The first settings item is the sound card.
        assertEquals("Sound in previews", text(bind(profile, ActionItem.settingsItems().get(0)).view, R.id.tvName));
        // An action item without a caption gets an empty button.
        assertEquals("", text(bind(new ActionButtonPresenter(context), new ActionItem(4, null, null)).view, R.id.actionBtn));
    }

    @Test
    public void bannerViewReusedForAVideoDropsTheChannelsVideoCount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VideoChannel channel = VideoChannel.parseChannels(new org.json.JSONArray(
                "[{\"id\":\"1001\",\"title\":\"Trail Notes\",\"total_movies\":12,\"subscriber_count\":1,\"image_base_url\":\"\"}]")).get(0);
        MediaItem shown = new MediaItem("", "1001", 0);
        shown.setSection(channel);
        VideoBannerPresenter presenter = new VideoBannerPresenter(context);
        // The first bind shows a channel, so tvChannel is visible with its video count.
        Presenter.ViewHolder holder = bind(presenter, ActionItem.fromMedia(shown));
        assertEquals(View.VISIBLE, holder.view.findViewById(R.id.tvChannel).getVisibility());

        MediaItem next = new MediaItem("", "2003", 2);
        next.setTarget(fetchVideo("2003"));
        // Unbinding before rebinding the same holder repeats what a recycler does when it reuses a
        // view.
        presenter.onUnbindViewHolder(holder);
        presenter.onBindViewHolder(holder, ActionItem.fromMedia(next));
        assertEquals("Pancakes in Ten Minutes", text(holder.view, R.id.tvTitle));
        // Bound to a video, the reused view must hide tvChannel instead of keeping the channel's
        // count.
        assertEquals(View.GONE, holder.view.findViewById(R.id.tvChannel).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoCardShowsItsPictureFromTheServer() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Video video = fetchVideo("2003");
        View card = bind(new SmallVideoPresenter(activity), ActionItem.fromTargetList(video)).view;
        activity.setContentView(card);
        // The served image is read over HTTP and its top-left pixel is taken as the colour to
        // expect.
        int served = ImageIO.read(new URL(video.previewLink)).getRGB(0, 0);
        View image = card.findViewById(R.id.ivMainImage);
        int shown = 0;
        // Up to 300 rounds: each advances the looper, then draws the image view into a bitmap and
        // samples its centre pixel, until that pixel matches.
        for (int i = 0; i < 300 && shown != served; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            Bitmap picture = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            image.draw(new Canvas(picture));
            shown = picture.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        }
        // Compared as hex strings so that a failure shows readable colour values.
        assertEquals(Integer.toHexString(served), Integer.toHexString(shown));
    }

    private static SimpleExoPlayer player(PlayerController controller) throws Exception {
        Field field = PlayerController.class.getDeclaredField("player");
        field.setAccessible(true);
        // Read by reflection from the private "player" field; the tests expect null once the
        // preview has been stopped or released.
        return (SimpleExoPlayer) field.get(controller);
    }

    @Test
    public void selectedVideoCardPreviewsMutedAfterItsDelayAndALiveCardCountsDown() throws Exception {
        // Codecs are declared before any player is built.
        DefaultVideoPlayerTest.declareCodecs();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup() creates its views.
        host.get().setTheme(R.style.Theme_Leanback);
        FragmentActivity activity = host.setup().get();
        // Off is stored first, so the preview is expected to play at volume 0.
        chooseSoundOff(activity);
        Video video = fetchVideo("2003");
        Video live = fetchVideo("3001");
        // A scheduled broadcast: it starts in an hour.
        live.liveStream.startsIn = System.currentTimeMillis() + 3_600_000L;

        SmallVideoPresenter presenter = new SmallVideoPresenter(activity);
        ArrayObjectAdapter cards = new ArrayObjectAdapter(presenter);
        cards.add(ActionItem.fromTargetList(video));
        cards.add(ActionItem.fromTargetList(live));
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
        rows.add(new RowItem(new HeaderItem("Top"), cards, "top", 1));
        PreviewPage page = new PreviewPage();
        page.setAdapter(rows);
        long[] selectedAt = new long[1];
        // Records the uptime of the latest selection, which the preview's 600 ms delay is measured
        // from.
        page.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> selectedAt[0] = SystemClock.uptimeMillis());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();

        // The first card is selected; its preview waits 600 ms.
        HorizontalGridView row = ((ListRowPresenter.ViewHolder) page.getRowViewHolder(0)).getGridView();
        View first = row.getChildAt(0);
        AutoPlayCardPresenter.ViewHolder holder = findHolder(row, 0);
        // Advances to 1 ms before the deadline. For example, selected at 1000 with the clock at
        // 1005, idleFor(1000 + 599 − 1005 = 594) lands at 1599, where no controller exists yet;
        // the next millisecond reaches 1600 and creates it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(selectedAt[0] + 599 - SystemClock.uptimeMillis()));
        assertNull(holder.getController());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        PlayerController controller = holder.getController();
        assertNotNull(controller);
        assertEquals(video, controller.getItem());
        SimpleExoPlayer player = player(controller);
        assertEquals(0f, player.getVolume(), 0f);
        assertTrue(player.getPlayWhenReady());
        // The progress bar appears only after the player has started, which needs real time on its
        // own threads, so the loop mixes looper time with sleeps.
        for (int i = 0; i < 300 && holder.getProgressBar().getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertEquals(View.VISIBLE, holder.getProgressBar().getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.surface).getVisibility());

        // Ready again after a seek, the preview keeps a single progress poll.
        Runnable poll = progressPoll(holder);
        player.seekTo(20_000);
        for (int i = 0; i < 300 && progressPoll(holder) == poll; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms of polling, exactly one queued message may carry the new runnable; two
        // would mean a second progress loop.
        assertEquals(1, pending(progressPoll(holder)));

        // Moving on to the live card stops the preview at once.
        row.setSelectedPosition(1);
        idle();
        // The player field becomes null as soon as the selection moves, without any extra looper
        // time.
        assertNull(player(controller));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.surface).getVisibility());
        assertEquals(View.GONE, holder.getProgressBar().getVisibility());

        // Before its start the live card shows the countdown over its picture.
        AutoPlayCardPresenter.ViewHolder liveHolder = findHolder(row, 1);
        // The same 600 ms deadline, now counted from the live card's selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(selectedAt[0] + 600 - SystemClock.uptimeMillis()));
        String countdown = text(liveHolder.view, R.id.tv_status_info);
        // The start was set one hour ahead, and a few seconds have passed since, so the countdown
        // reads 00:59:5 followed by a single digit.
        assertTrue(countdown, countdown.matches("The broadcast starts in 00:59:5\\d"));

        // Recycling the card releases its player and its countdown.
        presenter.onUnbindViewHolder(liveHolder);
        assertNull(player(controller));
        // Unbinding clears the countdown text to empty.
        assertEquals("", text(liveHolder.view, R.id.tv_status_info));
    }

    /** Shows the card of the video alone in a preview page and selects it. */
    private static AutoPlayCardPresenter.ViewHolder preview(FragmentActivity activity, Video video) {
        ArrayObjectAdapter cards = new ArrayObjectAdapter(new SmallVideoPresenter(activity));
        cards.add(ActionItem.fromTargetList(video));
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
        rows.add(new RowItem(new HeaderItem("Top"), cards, "top", 1));
        PreviewPage page = new PreviewPage();
        page.setAdapter(rows);
        page.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> { });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        // The holder of position 0 is returned after the page's first idle; the selection and the
        // preview's delay still lie ahead.
        return findHolder(((ListRowPresenter.ViewHolder) page.getRowViewHolder(0)).getGridView(), 0);
    }

    @Test
    public void previewOfAVideoWithAnAdPlaysOnePrerollThenTheContent() throws Exception {
        DefaultVideoPlayerTest.declareCodecs();
        // Ads are switched on for the server, and one ad slot is requested.
        server.setSetting("ad.enabled", "true");
        System.setProperty("ad.slots", "1");
        AtomicBoolean synced = new AtomicBoolean();
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.addListener(new SettingsStore.SyncListener() {
            @Override public void onSyncFailed() { }
            @Override public void onSyncCompleted() { synced.set(true); }
        });
        // Up to about five seconds are spent waiting for the sync, so the ad setting is in place
        // before the preview starts.
        settings.sync();
        for (int i = 0; i < 500 && !synced.get(); i++) {
            idle();
            Thread.sleep(10);
        }
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(R.style.Theme_Leanback);
        FragmentActivity activity = host.setup().get();
        Video video = fetchVideo("2001");
        AutoPlayCardPresenter.ViewHolder holder = preview(activity, video);

        // The preroll is requested once the preview starts; when it ends the video counts as
        // watched and its content plays, with no second preroll.
        View adView = ((ViewGroup) holder.view).getChildAt(((ViewGroup) holder.view).getChildCount() - 1);
        Object preroll = null;
        // Up to 600 rounds: the adLoader field is captured the first time it is non-null, and the
        // loop goes on until the video is marked watched.
        for (int i = 0; i < 600 && (preroll == null || !video.watched); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            if (preroll == null) preroll = ReflectionHelpers.getField(adView, "adLoader");
        }
        assertTrue(video.watched);
        // The same loader object after the content started shows that no second preroll was
        // loaded.
        assertTrue(preroll == ReflectionHelpers.getField(adView, "adLoader"));
        // After the preroll, the content is playing.
        assertTrue(player(holder.getController()).getPlayWhenReady());
    }

    private static Runnable progressPoll(AutoPlayCardPresenter.ViewHolder holder) throws Exception {
        Field field = AutoPlayCardPresenter.ViewHolder.class.getDeclaredField("progressRunnable");
        field.setAccessible(true);
        // The private progressRunnable field holds the poll that is currently scheduled.
        return (Runnable) field.get(holder);
    }

    /** How many times the runnable waits in the main looper's queue. */
    private static int pending(Runnable runnable) {
        int count = 0;
        // Walks the message queue's private linked list from mMessages through each message's next
        // field.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            // Messages are matched by the identity of their callback, so only posts of this exact
            // runnable count.
            if (message.getCallback() == runnable) count++;
        }
        return count;
    }

    private static AutoPlayCardPresenter.ViewHolder findHolder(HorizontalGridView row, int position) {
        // Grid children are held by ItemBridgeAdapter holders; getViewHolder unwraps the
        // presenter's own holder. A position that has no view yet yields null, and calling
        // getViewHolder on it throws NullPointerException.
        return (AutoPlayCardPresenter.ViewHolder) ((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder)
                row.findViewHolderForAdapterPosition(position)).getViewHolder();
    }
}
