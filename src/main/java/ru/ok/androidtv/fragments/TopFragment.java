/*
 * Builds a TV home screen of horizontal rows: an optional banner row, an optional promo row, and
 * one row per configured video catalog. Loading is a fixed chain: loadBanners runs first, each of
 * its end paths calls loadPromos, whose end paths call loadCatalogs, and only the completed
 * catalog load calls populateRows to add every row at once. The banners, promos, catalogs,
 * rowItems and rowSources fields carry data between those steps. Clicks on items open a channel
 * screen or start playback. Moving through a catalog row can fetch further pages into that row
 * through its paging tracker.
 */
package ru.ok.androidtv.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import androidx.leanback.widget.HeaderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.ChannelVideosActivity;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.api.PagingTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.autoplay.AutoPlayRowsFragment;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.cards.MainPresenterSelector;
import ru.ok.androidtv.cards.RowPresenterSelector;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.Banner;
import ru.ok.androidtv.model.ChannelMovies;
import ru.ok.androidtv.model.MediaItem;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.prefs.SettingsStore;
import ru.ok.androidtv.playback.PlaybackActivity;
import ru.ok.androidtv.util.LiveTvSource;

/**
 * The adapter is created and both listeners are attached in the constructor, before any data
 * exists. Row ids select behaviour in both listeners: -1 is the banner row, -2 the promo row, and
 * 0 or more is an index into catalogs, rowItems and rowSources.
 */
public class TopFragment extends AutoPlayRowsFragment {

	/**
	 * Top-level adapter that holds RowItem rows; populateRows fills it once the catalog load
	 * completes.
	 */
	private final androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;
	/**
	 * One item list per catalog, at the same index as catalogs, filled while catalog pages arrive.
	 */
	protected ArrayList<ArrayList<ActionItem>> rowItems;

    // load banners and promo
    private ArrayList<Banner> banners;
    /**
     * Promo entries parsed from the promo config; onNext of the promo request fills in their
     * section and target.
     */
    private ArrayList<MediaItem> promos;
    private io.reactivex.disposables.Disposable bannerRequest;
    private io.reactivex.disposables.Disposable promoRequest;
    /**
     * Promo row titles by language; they stay null if the config lacks them.
     */
    private String promoNameRu;
    private String promoNameEn;
    /**
     * Set once a promo video entry gets its target. It decides whether the promo row goes above or
     * below the first catalog row.
     */
    private boolean promoFound;

	// load catalogs
	private ArrayList<CatalogRow> catalogs;
	/**
	 * Paging tracker for each catalog row, by catalog index; slots hold null until that catalog's
	 * first page arrives.
	 */
	protected ArrayList<PagingTracker> rowSources;
	private io.reactivex.disposables.Disposable catalogRequest;

    /**
     * Counts load-more requests per row key, so the scroll event for the third extra page of a row
     * is logged with 3.
     */
    private Map<String, Integer> rowCounts = new HashMap<String, Integer>();

	/**
	 * Turns on the top panel and installs the row adapter and both listeners; the listeners read
	 * fields that only the load chain fills.
	 */
	public TopFragment() {
		showsTopPanel = true;

		rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new RowPresenterSelector());
		setAdapter(rowsAdapter);
		// Dispatches a click by row id, casting the item to ActionItem; the banner and promo rows
		// each branch on the entry type, 0 for a channel and 2 for a video.
		setOnItemViewClickedListener((viewHolder, item, rowViewHolder, row) -> {
			int rowId = (int) ((RowItem) row).getId();
            // A channel banner opens only when onNext of the banner request attached its section,
            // and a video banner plays only when it attached a target; otherwise the click does
            // nothing.
            if (rowId == -1) { // banners
                Banner banner = ((ActionItem) item).getBanner();
                if (banner != null) {
                    switch (banner.getType()) {
                        case 0: // channel
                            if (banner.getSection() != null) {
                                StatsLogger.logCompilationClick(banner.getChannelId(), "banner");

                                ChannelVideosActivity.start(getActivity(), banner.getSection(), ((RowItem) row).getLowerKey());
                            }
                            break;
                        // An offline or paused stream shows a toast and stops there; break leaves
                        // the switch, so no play event is logged.
                        case 2: // video
                            Video video = banner.getTarget();
                            if (video != null) {
                                // check if stream is paused
                                String availability = video.availability;
                                if (availability.equalsIgnoreCase("offline") ||
                                        availability.equalsIgnoreCase("paused")) {
                                    Toast.makeText(getActivity(), getString(R.string.stream_paused), Toast.LENGTH_SHORT).show();
                                    break;
                                }

                                StatsLogger.logPlay(banner.getVideoId(), "banner", video.hasLiveStream());

                                PlaybackActivity.startPlaybackFromFragment(TopFragment.this, ((RowItem) row).getLowerKey(), video);
                            }
                            break;
                    }
                }
            } else if (rowId == -2) { // promo "compilation"
                // Promo clicks follow the same type rules as banners but log no statistics.
                MediaItem media = ((ActionItem) item).getMedia();
                if (media != null) {
                    switch (media.getType()) {
                        case 0: // channel
                            if (media.getSection() != null) {
                                // A target exists when the channel's movie list returned videos;
                                // then the channel screen opens with that first video's id and
                                // start time.
                                Video targetVideo = media.getTarget();
                                if (targetVideo == null) {
                                    ChannelVideosActivity.start(getActivity(), media.getSection(), ((RowItem) row).getLowerKey());
                                } else {
                                    ChannelVideosActivity.startWithParams(getActivity(),
                                            media.getSection(), ((RowItem) row).getLowerKey(), media.getTarget().getIdString(), media.getTarget().getFromTime());
                                }
                            }
                            break;
                        case 2: // video
                            Video video = media.getTarget();
                            if (video != null) {
                                // check if stream is paused
                                String availability = video.availability;
                                if (availability.equalsIgnoreCase("offline") ||
                                        availability.equalsIgnoreCase("paused")) {
                                    Toast.makeText(getActivity(), getString(R.string.stream_paused), Toast.LENGTH_SHORT).show();
                                    break;
                                }

                                PlaybackActivity.startPlaybackFromFragment(TopFragment.this, ((RowItem) row).getLowerKey(), video);
                            }
                            break;
                    }
                }
            } else {
				// Catalog rows hold plain video items. The paused check returns from the lambda,
				// since there is no switch to break out of here.
				Video video = ((ActionItem) item).getTarget();
				if (video != null) {
					// check if stream is paused
					String availability = video.availability;
					if (availability.equalsIgnoreCase("offline") ||
						availability.equalsIgnoreCase("paused")) {
						Toast.makeText(getActivity(), getString(R.string.stream_paused), Toast.LENGTH_SHORT).show();
						return;
					}

					PlaybackActivity.startPlaybackFromFragment(TopFragment.this, ((RowItem) row).getLowerKey(), video);
				}
			}
            });

		// Loads more items when selection moves within a catalog row; the banner and promo rows
		// have negative ids and are skipped.
		setOnItemViewSelectedListener((viewHolder, item, rowViewHolder, row) -> {
			androidx.leanback.widget.ArrayObjectAdapter adapter = (androidx.leanback.widget.ArrayObjectAdapter) ((RowItem) row).getAdapter();
			int rowId = (int) ((RowItem) row).getId();

			// The position of the selected row in rowsAdapter. It is used to fetch the row that
			// receives new items, which may differ from the catalog index once banner or promo
			// rows sit above.
			final int sel = getSelectedPosition();

			// load more
			if (sel >= 0 && rowId >= 0 && rowSources.get(rowId).shouldLoadMore(adapter.size(), adapter.indexOf(item), 5)) {
				// A catalog row whose filter is null never pages further.
				CatalogRow catalogRow = catalogs.get(rowId);

                if (catalogRow.filter != null) {
                    loadMoreRow(rowSources.get(rowId), (RowItem) rowsAdapter.get(sel), catalogRow.filter);
                }
			}
		});
	}

    /**
     * Rows are added in a set order so the inserts land right. Catalogs are appended first, then
     * the promo row is inserted, then the banner row goes to position 0. With catalogs Top, New,
     * Live, a found promo and banners, the result is Banner, Promo, Top, New, Live.
     */
    private void populateRows() {
	    for (int i = 0; i < catalogs.size(); i++) {
	        CatalogRow catalog = catalogs.get(i);
	        rowsAdapter.add(createRow(rowItems.get(i), catalog.title, catalog.type, catalog.tag, i));
        }

        if (promos != null) {
			ArrayList<ActionItem> promoItems = new ArrayList<>();
			for (MediaItem mediaItem : promos) {
                promoItems.add(ActionItem.fromMedia(mediaItem));
            }
			if (!promoItems.isEmpty()) {
                String title;
                String lang = Locale.getDefault().getLanguage().toLowerCase();
                if (lang.equals("ru")) {
                    title = promoNameRu;
                } else {
                    title = promoNameEn;
                }

                // Without a found promo video the promo row goes to position 1, after the first
                // catalog. With banners that gives Banner, Top, Promo, New, Live.
                final int promoIndex;
                if (promoFound) {
                    promoIndex = 0;
                } else {
                    promoIndex = 1;
                }
                rowsAdapter.add(promoIndex, createRow(promoItems, title, 8, "promo", -2));
            }
        }

        // A banner row is added only when the banner config parsed to at least one entry. It has
        // an empty title and type 7.
        if (banners != null) {
            ArrayList<ActionItem> bannerItems = new ArrayList<>();
            for (Banner banner : banners) {
                bannerItems.add(ActionItem.fromBanner(banner));
            }
            if (!bannerItems.isEmpty()) {
                rowsAdapter.add(0, createRow(bannerItems, "", 7, "banner", -1));
            }
        }
    }

    /**
     * First step of the load chain. When banners are off or their config is empty, it skips
     * straight to promos.
     */
    private void loadBanners() {
        showLoading();

        // Banners are off unless the setting is stored as true.
        boolean enabled = SettingsStore.getInstance(getActivity()).getBoolean("banners.enabled", false);
        if (!enabled) {
            loadPromos();
            return;
        }

        JSONObject bannersJson = null;

        try {
            bannersJson = new JSONObject(SettingsStore.getInstance(getActivity()).getString("banners2", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An unparseable config leaves bannersJson null, and an empty object has length 0; both
        // skip banners. The banners field then keeps whatever it held before.
        if (bannersJson == null || bannersJson.length() == 0) {
            loadPromos();
            return;
        }

        banners = Banner.parseBanners(bannersJson);
        final String videoIds = Banner.joinVideoIds(banners);
        final String channelIds = Banner.joinChannelIds(banners);

        // Channel and video lookups for all banners run merged, each resubscribed up to three
        // times on error. Results arrive in any order and are told apart by their type in onNext.
        io.reactivex.Observable bannerSource = io.reactivex.Observable.merge(VideoApi.fetchChannel(channelIds).retry(3L), VideoApi.fetchVideos(videoIds).retry(3L));

        io.reactivex.observers.DisposableObserver<Object> bannerObserver = new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                disposables.delete(bannerRequest);
                loadPromos();
            }

            @Override
            public void onComplete() {
                disposables.delete(bannerRequest);
                loadPromos();
            }

            @Override
            public void onNext(Object v) {
                // Each result fills only the first banner of the matching type whose id equals it,
                // ignoring case. Because of break, a second banner with the same id gets nothing
                // from that result.
                for (Banner banner : banners) {
                    if ((v instanceof VideoChannel) && (banner.getType() == 0)) {
                        String bannerChannelId = banner.getChannelId();
                        if (bannerChannelId.equalsIgnoreCase(((VideoChannel) v).getId())) {
                            banner.setSection(((VideoChannel) v));
                            break;
                        }
                    }

                    if ((v instanceof Video) && (banner.getType() == 2)) {
                        String bannerVideoId = banner.getVideoId();
                        if (bannerVideoId.equalsIgnoreCase(((Video) v).getIdString())) {
                            banner.setTarget(((Video) v));
                            break;
                        }
                    }
                }
            }
        };
        bannerSource.subscribeWith(bannerObserver);
        bannerRequest = bannerObserver;

        disposables.add(bannerRequest);
    }

	/**
	 * Second step of the load chain. Whether promos load or not, it always moves on to
	 * loadCatalogs.
	 */
	private void loadPromos() {
        JSONObject promoJSON = null;
        try {
            promoJSON = new JSONObject(SettingsStore.getInstance(getActivity()).getString("promo.config", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optBoolean gives false when the key is absent, so a config without promoEnabled skips
        // promos.
        if (promoJSON == null || !promoJSON.optBoolean("promoEnabled")) {
            loadCatalogs();
            return;
        }

        // If "ru" is read but "en" is missing, promoNameRu is set and promoNameEn keeps its
        // earlier value.
        try {
            promoNameRu = promoJSON.getJSONObject("promoName").getString("ru");
            promoNameEn = promoJSON.getJSONObject("promoName").getString("en");
        } catch (JSONException e) {
            // ignore
        }

        promos = MediaItem.parseMediaItems(promoJSON);

        final String videoIds = MediaItem.joinVideoIds(promos);
        final String channelIds = MediaItem.joinChannelIds(promos);

        // load missing videos
        final io.reactivex.Observable videoSource = VideoApi.fetchVideos(videoIds).retry(3L);
        // load channels + channel movies
        final io.reactivex.Observable channelsSource = io.reactivex.Observable.merge(VideoApi.fetchChannel(channelIds),
                VideoApi.fetchChannelMovies(channelIds, "1", null, null)).retry(3L);

        // Three lookups are merged: videos for video entries, plus channel data and first-page
        // channel movies for channel entries. Channel ids here compare case-sensitively, unlike
        // banner ids.
        io.reactivex.Observable promoSource = io.reactivex.Observable.merge(videoSource, channelsSource);

        io.reactivex.observers.DisposableObserver<Object> promoObserver = new io.reactivex.observers.DisposableObserver<Object>() {

            @Override
            public void onError(Throwable e) {
                disposables.delete(promoRequest);
                loadCatalogs();
            }

            @Override
            public void onComplete() {
                disposables.delete(promoRequest);
                loadCatalogs();
            }

            @Override
            public void onNext(Object v) {
                // A channel entry can receive both a section from VideoChannel and a target from
                // ChannelMovies. Only a matched video entry sets promoFound.
                for (MediaItem mediaItem : promos) {
                    // find channel
                    if ((v instanceof VideoChannel) && (mediaItem.getType() == 0)) {
                        String promoChannelId = mediaItem.getChannelId();
                        if (promoChannelId.equals(((VideoChannel) v).getId())) {
                            mediaItem.setSection(((VideoChannel) v));
                            break;
                        }
                    }

                    if ((v instanceof ChannelMovies) && (mediaItem.getType() == 0)) {
                        String promoChannelId = mediaItem.getChannelId();
                        ChannelMovies channelMovies = (ChannelMovies) v;
                        if (promoChannelId.equals(channelMovies.getChannelId()) && !channelMovies.getVideos().isEmpty()) {
                            mediaItem.setTarget(channelMovies.getVideos().get(0));
                            break;
                        }
                    }

                    // find video
                    if ((v instanceof Video) && (mediaItem.getType() == 2)) {
                        String promoVideoId = mediaItem.getMediaId();
                        if (promoVideoId.equals(((Video) v).getIdString())) {
                            mediaItem.setTarget(((Video) v));
                            promoFound = true;
                            break;
                        }
                    }
                }
            }
        };
        promoSource.subscribeWith(promoObserver);
        promoRequest = promoObserver;

        disposables.add(promoRequest);
	}

	/**
	 * Last step of the load chain. It sets up one empty item list and one null tracker slot per
	 * catalog, then fetches every catalog's first page.
	 */
	private void loadCatalogs() {
		readCatalogs();

		// The lists are sized before any page arrives because onNext writes to them by index.
		rowItems = new ArrayList<>();
		rowSources = new ArrayList<>();
		for (int i = 0; i < catalogs.size(); i++) {
			rowItems.add(new ArrayList<>());
			rowSources.add(null);
		}

		// The sources are concatenated, so pages arrive in catalog order. That is what lets a
		// simple counter map each page to its catalog.
		final io.reactivex.Observable<VideoPage> source = buildCatalogSource();

		io.reactivex.observers.DisposableObserver<VideoPage> catalogObserver = new io.reactivex.observers.DisposableObserver<VideoPage>() {
			// Counts pages received, so the first page goes to catalog 0, the next to catalog 1,
			// and so on.
			int index = 0;

			@Override
			public void onError(Throwable throwable) {
				disposables.delete(catalogRequest);
				showError(true);
				onLoadFailed();
			}

			@Override
			public void onComplete() {
				disposables.delete(catalogRequest);
				// Rows are built only when isAdded() holds and getActivity() is non-null. Otherwise the loaded
				// data is kept but nothing is shown.
				if (isAdded() && getActivity() != null) {
					populateRows();
				}
				showError(false);
			}

			@Override
			public void onNext(VideoPage videoPage) {
				// Each page starts a paging tracker that the selection listener later checks to
				// decide on loading more.
				rowSources.set(index, new PagingTracker(videoPage));

				for (Video video : videoPage.getVideos()) {
					// Pages of category PROMO build items with fromTargetKind; every other
					// category uses fromTargetList.
					switch (videoPage.getCategory()) {
						case PROMO:
							rowItems.get(index).add(ActionItem.fromTargetKind(video));
							break;
						default:
							rowItems.get(index).add(ActionItem.fromTargetList(video));
							break;
					}
				}
				index++;
			}
		};
		source.subscribeWith(catalogObserver);
		catalogRequest = catalogObserver;

		disposables.add(catalogRequest);
	}

	/**
	 * Wraps the items in a row adapter, creating a new presenter selector for each row. Type and
	 * tag pass through to RowItem, and the id given is the one the listeners branch on.
	 */
	private RowItem createRow(ArrayList<ActionItem> items, String title, int type, String tag, int id) {
		MainPresenterSelector presenterSelector = new MainPresenterSelector(getActivity());
		androidx.leanback.widget.ArrayObjectAdapter listRowAdapter = new androidx.leanback.widget.ArrayObjectAdapter(presenterSelector);
		for (ActionItem item : items) {
			listRowAdapter.add(item);
		}
		HeaderItem header = new HeaderItem(title);
		RowItem row = new RowItem(header, listRowAdapter, title, type, tag);
		row.setId(id);

		return row;
	}

	/**
	 * Each catalog's first-page observable is resubscribed up to three times on error. The concat
	 * stops at the first error, which reaches onError in loadCatalogs.
	 */
	private io.reactivex.Observable<VideoPage> buildCatalogSource() {
		ArrayList<io.reactivex.Observable<VideoPage>> sources = new ArrayList<>();
		for (CatalogRow catalog : catalogs) {
			sources.add(catalog.source.retry(3L));
		}

		return io.reactivex.Observable.concat(sources);
	}

	/**
	 * Builds the catalog list from the "catalogs" array of the top config. When that config cannot
	 * be parsed or lacks the array, it falls back to TOP, NEW and LIVE_TV_APP.
	 */
	private void readCatalogs() {
		catalogs = new ArrayList<>();
		Resources resources = getResources();
		//check if it's overridden via configuration
		String[] sources;
		try {
			// Config names keep their order, and that order sets the row order on screen.
			JSONObject config = new JSONObject(SettingsStore.getInstance(getActivity()).getString("top.config", ""));
			JSONArray catNamesArray = config.getJSONArray("catalogs");
			sources = new String[catNamesArray.length()];
			for (int i = 0; i < sources.length; i++) {
				sources[i] = catNamesArray.getString(i);
			}
		} catch (JSONException e) {
			sources = new String[]{
				"TOP",
				"NEW",
				"LIVE_TV_APP",
			};
		}
		for (int i = 0; i < sources.length; i++) {
			String title = null;
			ApiRequest request;
			String tag = "new";
			// "top" and "new" match ignoring case. Every other name goes through LiveTvSource and
			// must match a case exactly, or its title stays null.
			if ("top".equalsIgnoreCase(sources[i])) {
				title = resources.getString(R.string.weekly_top);
				request = VideoApi.buildTopVideosRequest();
				tag = "top";
			} else if ("new".equalsIgnoreCase(sources[i])) {
				title = resources.getString(R.string.new_top);
				request = VideoApi.buildNewVideosRequest();
			} else {
				// other live compilations
				Pair<String, String> source = LiveTvSource.resolveSource(sources[i]);

				request = VideoApi.buildCatalogRequest(source.first, source.second, null);

				// These are the only names with a title. Any other name gets a request built but
				// is then left out of the list by the title check below.
				switch (sources[i]) {
					case "LIVE_TV_APP":
						title = resources.getString(R.string.live_filter_oklive);
						break;
					case "livetv":
						title = resources.getString(R.string.live_filter_tv);
						break;
					case "webcamera":
						title = resources.getString(R.string.live_filter_web_cam);
						break;
					case "livemusic":
						title = resources.getString(R.string.live_filter_music);
						break;
					case "live_entertainment":
						title = resources.getString(R.string.live_filter_entertainments);
						break;
					case "livenews":
						title = resources.getString(R.string.live_filter_news);
						break;
					case "GAME":
						title = resources.getString(R.string.live_filter_games);
						break;
				}

				// Tag example: LIVE_TV_APP becomes top_live_tv_app, while the TOP and NEW rows use
				// "top" and "new".
				tag = "top_" + sources[i].toLowerCase();
			}

			// The request is stored as the row's filter for later pages, and its fetchTopRequest
			// observable gives the first page. Every catalog row has type 1.
			if (title != null) {
				catalogs.add(new CatalogRow(title, tag, request, VideoApi.fetchTopRequest(request), 1));
			}
		}
	}

	/**
	 * Restarts the whole chain from banners, so banner and promo data are read from settings
	 * again.
	 */
	@Override
	protected void onLoadContent() {
		loadBanners();
	}

	/**
	 * Fetches the next page of a catalog row through the shared filter request and appends its
	 * videos to the row's adapter.
	 */
	protected void loadMoreRow(PagingTracker source, RowItem row, ApiRequest filter) {
        // The count starts at 1 for a row key seen for the first time and rises by one on each
        // later call.
        Integer rowCount = rowCounts.get(row.getLowerKey());
        rowCount = (rowCount == null) ? 1 : rowCount + 1;
        rowCounts.put(row.getLowerKey(), rowCount);

        StatsLogger.logUiScroll(row.getLowerKey(), rowCount);

		// The tracker is loading from the request until it ends, on success or failure.
		source.setLoading(true);
        if (source.getAnchor() != null) {
            // The tracker's anchor is sent as the anchor for the next page. Without one the
            // request carries no anchor.
            filter.param("anchor", source.getAnchor());
        }

		// The callback ends the tracker's loading state either way. It also runs outside the load
		// chain, so it neither touches rowItems nor rebuilds rows.
		filter.setCallback(new ru.ok.android.sdk.b() {
			@Override
			public void a(JSONObject jsonObject) {
				source.setLoading(false);
				VideoPage page = VideoPage.parseVideoPage(jsonObject);
				source.update(page);
				for (Video video : page.getVideos()) {
					((androidx.leanback.widget.ArrayObjectAdapter) row.getAdapter()).add(ActionItem.fromTargetList(video));
				}
			}

			// Only clears loading; the row keeps its items, and a later selection can ask again.
			@Override
			public void b(String s) {
				source.setLoading(false);
			}
		});
		filter.executeAsync();
	}

	/**
	 * Reports this screen as the top section.
	 */
	@Override
	public Section getPageType() {
		return Section.top;
	}

    /**
     * Starts the load chain once the activity exists, since settings access and resource lookups
     * need it.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        loadBanners();
	}

	/**
	 * Static settings for one catalog row, built in readCatalogs and read by index in the
	 * selection listener and in populateRows.
	 */
	private static class CatalogRow {
		public final String title;
		public final String tag;
		public final io.reactivex.Observable<VideoPage> source;
		public final int type;
		public final ApiRequest filter;

		/**
		 * filter is the request reused for later pages, and source is the observable that yields
		 * the first page.
		 */
		public CatalogRow(String title, String tag, ApiRequest filter, io.reactivex.Observable<VideoPage> source, int type) {
			this.title = title;
			this.tag = tag;
			this.source = source;
			this.type = type;
			this.filter = filter;
		}
	}
}
