package ru.ok.androidtv.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import androidx.leanback.widget.a0;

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
import ru.ok.androidtv.api.PlaybackTracker;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.autoplay.AutoPlayFragment2;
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

public class TopFragment extends AutoPlayFragment2 {

	private final androidx.leanback.widget.c_2 rowsAdapter;
	protected ArrayList<ArrayList<ActionItem>> rowItems;

    // load banners and promo
    private ArrayList<Banner> banners;
    private ArrayList<MediaItem> promos;
    private g.a.j.b bannerRequest;
    private g.a.j.b promoRequest;
    private String promoNameRu;
    private String promoNameEn;
    private boolean promoFound;

	// load catalogs
	private ArrayList<CatalogRow> catalogs;
	protected ArrayList<PlaybackTracker> rowSources;
	private g.a.j.b catalogRequest;

    private Map<String, Integer> rowCounts = new HashMap<String, Integer>();

	public TopFragment() {
		O0 = true;

		rowsAdapter = new androidx.leanback.widget.c_2(new RowPresenterSelector());
		a2(rowsAdapter);
		l2((viewHolder, item, rowViewHolder, row) -> {
			// Row ids follow the values given to createRow: -1 is the banner row, -2 the promo
			// row, and any other id is an index into catalogs and rowSources.
			int rowId = (int) row.b();
            if (rowId == -1) { // banners
                Banner banner = ((ActionItem) item).getBanner();
                if (banner != null) {
                    switch (banner.getType()) {
                        case 0: // channel
                            if (banner.getSection() != null) {
                                StatsLogger.logCompilationClick(banner.getChannelId(), "banner");

                                // A channel banner opens only after its channel has been resolved
                                // into a section; until then the click does nothing.
                                ChannelVideosActivity.start(A(), banner.getSection(), ((RowItem) row).getLowerKey());
                            }
                            break;
                        case 2: // video
                            Video video = banner.getTarget();
                            if (video != null) {
                                // check if stream is paused
                                String availability = video.availability;
                                // Offline or paused streams are matched case-insensitively and
                                // only show a toast. This break leaves the switch, so no playback
                                // is started.
                                if (availability.equalsIgnoreCase("offline") ||
                                        availability.equalsIgnoreCase("paused")) {
                                    Toast.makeText(A(), i0(R.string.stream_paused), Toast.LENGTH_SHORT).show();
                                    break;
                                }

                                StatsLogger.logPlay(banner.getVideoId(), "banner", video.hasLiveStream());

                                PlaybackActivity.startPlaybackFromFragment(TopFragment.this, ((RowItem) row).getLowerKey(), video);
                            }
                            break;
                    }
                }
            } else if (rowId == -2) { // promo "compilation"
                MediaItem media = ((ActionItem) item).getMedia();
                if (media != null) {
                    switch (media.getType()) {
                        case 0: // channel
                            if (media.getSection() != null) {
                                Video targetVideo = media.getTarget();
                                if (targetVideo == null) {
                                    // Without a resolved first video, the plain channel screen
                                    // opens. Otherwise that video's id and start time are passed
                                    // along.
                                    ChannelVideosActivity.start(A(), media.getSection(), ((RowItem) row).getLowerKey());
                                } else {
                                    ChannelVideosActivity.startWithParams(A(),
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
                                    Toast.makeText(A(), i0(R.string.stream_paused), Toast.LENGTH_SHORT).show();
                                    break;
                                }

                                PlaybackActivity.startPlaybackFromFragment(TopFragment.this, ((RowItem) row).getLowerKey(), video);
                            }
                            break;
                    }
                }
            } else {
				Video video = ((ActionItem) item).getTarget();
				if (video != null) {
					// check if stream is paused
					String availability = video.availability;
					if (availability.equalsIgnoreCase("offline") ||
						availability.equalsIgnoreCase("paused")) {
						Toast.makeText(A(), i0(R.string.stream_paused), Toast.LENGTH_SHORT).show();
						// Here the click is handled outside a switch, so return is needed to stop
						// playback.
						return;
					}

					PlaybackActivity.startPlaybackFromFragment(TopFragment.this, ((RowItem) row).getLowerKey(), video);
				}
			}
            });

		m2((viewHolder, item, rowViewHolder, row) -> {
			androidx.leanback.widget.c_2 adapter = (androidx.leanback.widget.c_2) ((RowItem) row).f();
			int rowId = (int) row.b();

			final int sel = W1();

			// load more
			if (sel >= 0 && rowId >= 0 && rowSources.get(rowId).c(adapter.m(), adapter.s(item), 5)) {
				CatalogRow catalogRow = catalogs.get(rowId);

                // A catalog row without a filter is never extended.
                if (catalogRow.filter != null) {
                    loadMoreRow(rowSources.get(rowId), (RowItem) rowsAdapter.a(sel), catalogRow.filter);
                }
			}
		});
	}

    /**
     * Catalog rows are appended first and the extra rows are inserted at fixed positions
     * afterwards. With catalogs [TOP, NEW, LIVE] and promoFound set, the promo goes to 0 and
     * banners to 0, giving [banners, promo, TOP, NEW, LIVE]. Without promoFound the promo goes to
     * 1 and banners to 0, giving [banners, TOP, promo, NEW, LIVE].
     */
    private void populateRows() {
	    for (int i = 0; i < catalogs.size(); i++) {
	        CatalogRow catalog = catalogs.get(i);
	        rowsAdapter.p(createRow(rowItems.get(i), catalog.title, catalog.type, catalog.tag, i));
        }

        if (promos != null) {
			ArrayList<ActionItem> promoItems = new ArrayList<>();
			for (MediaItem mediaItem : promos) {
                promoItems.add(ActionItem.fromMedia(mediaItem));
            }
			if (!promoItems.isEmpty()) {
                String title;
                // Only the "ru" language uses the Russian name; every other locale gets the
                // English one. If promoName was missing, either name may be null.
                String lang = Locale.getDefault().getLanguage().toLowerCase();
                if (lang.equals("ru")) {
                    title = promoNameRu;
                } else {
                    title = promoNameEn;
                }

                final int promoIndex;
                // promoFound is set only when a type 2 promo matched a fetched video. Channel-only
                // promos therefore sit after the first catalog row.
                if (promoFound) {
                    promoIndex = 0;
                } else {
                    promoIndex = 1;
                }
                rowsAdapter.o(promoIndex, createRow(promoItems, title, 8, "promo", -2));
            }
        }

        if (banners != null) {
            ArrayList<ActionItem> bannerItems = new ArrayList<>();
            for (Banner banner : banners) {
                bannerItems.add(ActionItem.fromBanner(banner));
            }
            if (!bannerItems.isEmpty()) {
                rowsAdapter.o(0, createRow(bannerItems, "", 7, "banner", -1));
            }
        }
    }

    /**
     * This is the first step of a chain: banners, then promos, then catalogs. Each step moves on
     * both on completion and on error, so a failed or disabled step never blocks the catalog rows.
     */
    private void loadBanners() {
        u2();

        // Banners are off unless the setting is explicitly true.
        boolean enabled = SettingsStore.getInstance(A()).getBoolean("banners.enabled", false);
        if (!enabled) {
            loadPromos();
            return;
        }

        JSONObject bannersJson = null;

        try {
            // An empty or malformed config throws JSONException, leaves bannersJson null, and
            // skips straight to promos.
            bannersJson = new JSONObject(SettingsStore.getInstance(A()).getString("banners2", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (bannersJson == null || bannersJson.length() == 0) {
            loadPromos();
            return;
        }

        banners = Banner.parseBanners(bannersJson);
        final String videoIds = Banner.joinVideoIds(banners);
        final String channelIds = Banner.joinChannelIds(banners);

        g.a.b bannerSource = g.a.b.q(VideoApi.fetchChannel(channelIds).t(3L), VideoApi.fetchVideos(videoIds).t(3L));

        g.a.n.a<Object> bannerObserver = new g.a.n.a<Object>() {
            @Override
            public void a(Throwable e) {
                R0.a(bannerRequest);
                loadPromos();
            }

            @Override
            public void b() {
                R0.a(bannerRequest);
                loadPromos();
            }

            @Override
            public void g(Object v) {
                // Each fetched object fills only the first matching banner. A second banner with
                // the same id keeps a null target or section, and clicking it does nothing. Ids
                // are compared case-insensitively here but exactly for promos.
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
        bannerSource.x(bannerObserver);
        bannerRequest = (g.a.j.b) bannerObserver;

        R0.c(bannerRequest);
    }

	private void loadPromos() {
        JSONObject promoJSON = null;
        try {
            promoJSON = new JSONObject(SettingsStore.getInstance(A()).getString("promo.config", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An absent or false "promoEnabled" flag, or an unparsable config, skips promos entirely.
        if (promoJSON == null || !promoJSON.optBoolean("promoEnabled")) {
            loadCatalogs();
            return;
        }

        try {
            // The names are read separately. If "en" is missing, the Russian name is already set,
            // and the English one keeps its previous value.
            promoNameRu = promoJSON.getJSONObject("promoName").getString("ru");
            promoNameEn = promoJSON.getJSONObject("promoName").getString("en");
        } catch (JSONException e) {
            // ignore
        }

        promos = MediaItem.parseMediaItems(promoJSON);

        final String videoIds = MediaItem.joinVideoIds(promos);
        final String channelIds = MediaItem.joinChannelIds(promos);

        // load missing videos
        final g.a.b videoSource = VideoApi.fetchVideos(videoIds).t(3L);
        // load channels + channel movies
        final g.a.b channelsSource = g.a.b.q(VideoApi.fetchChannel(channelIds),
                VideoApi.fetchChannelMovies(channelIds, "1", null, null)).t(3L);

        g.a.b promoSource = g.a.b.q(videoSource, channelsSource);

        g.a.n.a<Object> promoObserver = new g.a.n.a<Object>() {

            @Override
            public void a(Throwable e) {
                R0.a(promoRequest);
                loadCatalogs();
            }

            @Override
            public void b() {
                R0.a(promoRequest);
                loadCatalogs();
            }

            @Override
            public void g(Object v) {
                for (MediaItem mediaItem : promos) {
                    // find channel
                    if ((v instanceof VideoChannel) && (mediaItem.getType() == 0)) {
                        String promoChannelId = mediaItem.getChannelId();
                        if (promoChannelId.equals(((VideoChannel) v).getId())) {
                            mediaItem.setSection(((VideoChannel) v));
                            break;
                        }
                    }

                    // A channel promo gets the first video of its channel's movie list as its
                    // target. An empty list leaves the target unset.
                    if ((v instanceof ChannelMovies) && (mediaItem.getType() == 0)) {
                        String promoChannelId = mediaItem.getChannelId();
                        ChannelMovies channelMovies = (ChannelMovies) v;
                        if (promoChannelId.equals(channelMovies.getChannelId()) && !channelMovies.getVideos().isEmpty()) {
                            mediaItem.setTarget((Video) channelMovies.getVideos().get(0));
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
        promoSource.x(promoObserver);
        promoRequest = (g.a.j.b) promoObserver;

        R0.c(promoRequest);
	}

	private void loadCatalogs() {
		readCatalogs();

		// Both lists are pre-sized to one slot per catalog so the observer can set entries by
		// position. A slot stays null if no page arrives for it.
		rowItems = new ArrayList<>();
		rowSources = new ArrayList<>();
		for (int i = 0; i < catalogs.size(); i++) {
			rowItems.add(new ArrayList<>());
			rowSources.add(null);
		}

		final g.a.b<VideoPage> source = buildCatalogSource().t(3L);

		g.a.n.a<VideoPage> catalogObserver = new g.a.n.a<VideoPage>() {
			// index counts pages in arrival order and is used as the catalog position. The
			// combined source must emit exactly one page per catalog, in list order, or items land
			// in the wrong row or set() goes out of range.
			int index = 0;

			@Override
			public void a(Throwable throwable) {
				R0.a(catalogRequest);
				w2(true);
				x2();
			}

			@Override
			public void b() {
				R0.a(catalogRequest);
				// Rows are built only when h() holds and A() is non-null. Otherwise the loaded
				// data is kept but nothing is shown.
				if (h() && A() != null) {
					populateRows();
				}
				w2(true);
			}

			@Override
			public void g(VideoPage videoPage) {
				rowSources.set(index, new PlaybackTracker(videoPage));

				for (Video video : videoPage.getVideos()) {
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
		source.x(catalogObserver);
		catalogRequest = (g.a.j.b) catalogObserver;

		R0.c(catalogRequest);
	}

	/**
	 * Each row gets a fresh adapter, so load-more can append to one row without touching the
	 * others.
	 */
	private RowItem createRow(ArrayList<ActionItem> items, String title, int type, String tag, int id) {
		MainPresenterSelector presenterSelector = new MainPresenterSelector(A());
		androidx.leanback.widget.c_2 listRowAdapter = new androidx.leanback.widget.c_2(presenterSelector);
		for (ActionItem item : items) {
			listRowAdapter.p(item);
		}
		a0 header = new a0(title);
		RowItem row = new RowItem(header, listRowAdapter, title, type, tag);
		row.e(id);

		return row;
	}

	private g.a.b<VideoPage> buildCatalogSource() {
		ArrayList<g.a.b<VideoPage>> sources = new ArrayList<>();
		for (CatalogRow catalog : catalogs) {
			sources.add(catalog.source);
		}

		return g.a.b.e(sources);
	}

	private void readCatalogs() {
		catalogs = new ArrayList<>();
		Resources resources = c0();
		//check if it's overridden via configuration
		String[] sources;
		try {
			// Any JSONException, including the one thrown for an empty setting or a missing
			// "catalogs" array, falls back to the default three catalogs.
			JSONObject config = new JSONObject(SettingsStore.getInstance(A()).getString("top.config", ""));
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
			// "top" and "new" match in any case, but the live names in the switch below must match
			// exactly. An unmatched name keeps a null title and gets no row, so catalog positions
			// can differ from positions in sources.
			if ("top".equalsIgnoreCase(sources[i])) {
				title = resources.getString(R.string.weekly_top);
				request = VideoApi.buildTopVideosRequest();
				tag = "top";
			} else if ("new".equalsIgnoreCase(sources[i])) {
				title = resources.getString(R.string.new_top);
				request = VideoApi.buildNewVideosRequest();
			} else {
				// other live compilations
				Pair r = LiveTvSource.resolveSource(sources[i]);

				request = VideoApi.buildCatalogRequest((String) r.first, (String) r.second, null);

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

				// For example "LIVE_TV_APP" becomes the tag "top_live_tv_app".
				tag = "top_" + sources[i].toLowerCase();
			}

			if (title != null) {
				// The request is stored as the row's filter for later pages, alongside the source
				// built from it. The constructor takes filter before source.
				catalogs.add(new CatalogRow(title, tag, request, VideoApi.fetchTopRequest(request), 1));
			}
		}
	}

	@Override
	protected void refreshContent() {
		loadBanners();
	}

	protected void loadMoreRow(PlaybackTracker source, RowItem row, ApiRequest filter) {
        // This is a per-row scroll counter keyed by the row key. The first load-more logs 1, the
        // next 2, and so on.
        Integer rowCount = rowCounts.get(row.getLowerKey());
        rowCount = (rowCount == null) ? 1 : rowCount + 1;
        rowCounts.put(row.getLowerKey(), rowCount);

        StatsLogger.logUiScroll(row.getLowerKey(), rowCount);

		// The tracker is paused before the request and resumed only in the success callback.
		source.setPaused(true);
        if (source.getTitle() != null) {
            // The tracker title is sent as the anchor for the next page. Without a title the
            // request carries no anchor.
            filter.param("anchor", source.getTitle());
        }

		filter.setCallback(new ru.ok.android.sdk.b() {
			@Override
			public void a(JSONObject jsonObject) {
				source.setPaused(false);
				VideoPage page = VideoPage.parseVideoPage(jsonObject);
				source.update(page);
				// New items are appended to the end of the row's own adapter. Existing items are
				// not replaced.
				for (Video video : page.getVideos()) {
					((androidx.leanback.widget.c_2) row.f()).p(ActionItem.fromTargetList(video));
				}
			}

			@Override
			public void b(String s) {

			}
		});
		filter.executeAsync();
	}

	@Override
	public Section getPageType() {
		return Section.top;
	}

    @Override
	public void x0(Bundle savedInstanceState) {
		super.x0(savedInstanceState);
        // Both initial creation and refreshContent restart the full chain from banners.
        loadBanners();
	}

	private static class CatalogRow {
		public final String title;
		public final String tag;
		public final g.a.b<VideoPage> source;
		public final int type;
		public final ApiRequest filter;

		/**
		 * Argument order differs from field order: filter comes before source.
		 */
		public CatalogRow(String title, String tag, ApiRequest filter, g.a.b<VideoPage> source, int type) {
			this.title = title;
			this.tag = tag;
			this.source = source;
			this.type = type;
			this.filter = filter;
		}
	}
}
