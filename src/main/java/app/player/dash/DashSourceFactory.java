package app.player.dash;

import com.google.android.exoplayer2.source.dash.g_2;
import com.google.android.exoplayer2.source.dash.m_2;

import f.b.a.b.c3.p;
import f.b.a.b.c3.q0.b;

public final class DashSourceFactory {

	private boolean useCache;
	private b cacheFactory;

	public g_2.a createMediaSourceFactory(p.a dataSourceFactory) {
		// Caching is used only when it is switched on and a cache factory has been set; otherwise
		// the plain factory wraps the data source.
		return useCache && cacheFactory != null ? new com.google.android.exoplayer2.source.dash.e_2.a(cacheFactory, dataSourceFactory) : new m_2.a(dataSourceFactory);
	}

	public DashSourceFactory setCacheFactory(b cacheFactory) {
		this.cacheFactory = cacheFactory;
		return this;
	}

	public DashSourceFactory setUseCache(boolean useCache) {
		this.useCache = useCache;
		return this;
	}
}
