package app.player.dash;

import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

public final class DashSourceFactory {

	private boolean useCache;
	private Cache cache;

	public DashChunkSource.Factory createChunkSourceFactory(DataSource.Factory dataSourceFactory) {
		// Caching is used only when it is switched on and a cache has been set; otherwise
		// the plain factory wraps the data source.
		return useCache && cache != null ? new DefaultDashChunkSource.Factory(new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(dataSourceFactory)) : new DefaultDashChunkSource.Factory(dataSourceFactory);
	}

	public DashSourceFactory setCache(Cache cache) {
		this.cache = cache;
		return this;
	}

	public DashSourceFactory setUseCache(boolean useCache) {
		this.useCache = useCache;
		return this;
	}
}
