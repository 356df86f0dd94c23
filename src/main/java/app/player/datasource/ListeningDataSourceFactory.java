package app.player.datasource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Wraps a factory so that each source it creates reports its transfers to the listener.
 */
public final class ListeningDataSourceFactory implements DataSource.Factory {

    /**
     * Told of every transfer of the sources created.
     */
    public interface Listener extends TransferListener {
    }

    private final DataSource.Factory factory;
    private final Listener listener;

    /**
     * A null listener leaves the sources as the wrapped factory creates them.
     */
    public ListeningDataSourceFactory(DataSource.Factory factory, Listener listener) {
        this.factory = factory;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        DataSource source = factory.createDataSource();
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }
}
