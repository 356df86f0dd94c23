package app.player.datasource;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import app.player.dash.PlayerHelper;

/**
 * Data sources for local, asset, content and HTTP(S) URIs, sending the player's user agent.
 */
public final class ContextDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory factory;

    public ContextDataSourceFactory(Context context) {
        factory = new DefaultDataSourceFactory(context, PlayerHelper.getUserAgent(context));
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
