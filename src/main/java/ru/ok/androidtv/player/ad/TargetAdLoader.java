package ru.ok.androidtv.player.ad;

import android.content.Context;

import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.model.AppScreen;
import ru.ok.androidtv.model.User;
import ru.ok.androidtv.util.UserPrefs;
import ru.ok.androidtv.stats.StatsParams;
import app.instream.base.BaseInStreamAdFactory;
import app.instream.base.PlaybackStatsTracker;
import app.instream.builder.AdParamsBuilder;
import app.instream.params.AdSlotParams;

/**
 * The fields hold the defaults null, false and 0 until configure runs. The overrides below read
 * whatever values are set when the base class calls them.
 */
public final class TargetAdLoader extends BaseInStreamAdFactory {

    private String placement;
    private boolean muted;
    private AppScreen settings;
    private float volume;
    private String tag;

    public TargetAdLoader(Context context, AdSlotParams adSlotParams) {
        super(context, adSlotParams);

    }

    @Override
    protected PlaybackStatsTracker createStatsTracker(){
        PlaybackStatsTracker tr = new PlaybackStatsTracker(placement, muted);
        return tr;
    }

    @Override
    protected void fillCustomParams(com.my.target.common.b params) {
        super.fillCustomParams(params);
        User user = UserPrefs.loadUser(TVApplication.getAppContext());
        if (user == null) {
            // Without a saved user, only the base parameters are filled.
            return;
        }
        StatsParams.fillUserInfo(params, user);
    }

    @Override
    protected void logCustomParams(AdParamsBuilder builder) {
        super.logCustomParams(builder);
        StatsParams.putEventParams(builder, muted, settings, volume, tag);
    }

    public void configure(String placement, boolean muted, AppScreen screen, boolean disableForcing, float position, String editorial_id, int timeoutInSeconds) {
        setIgnoreDuration(disableForcing);
        // A timeout of 0 or less leaves the base class timeout as it is.
        if (timeoutInSeconds > 0) {
            setTimeout(timeoutInSeconds);
        }
        this.placement = placement;
        this.settings = screen;
        this.muted = muted;
        // The position argument is stored as volume and logged as volume in the event parameters.
        this.volume = position;
        this.tag = editorial_id;
    }
}
