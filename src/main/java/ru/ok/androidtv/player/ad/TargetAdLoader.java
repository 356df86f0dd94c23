/*
 * Builds in-stream ad requests for one slot and adds this app's data to them. configure fills the
 * fields that the stats tracker and the logged event parameters read, so it has to run before the
 * base factory asks for either. Request parameters get the saved user's info when a saved user
 * exists. Logged events get autostart, screen, aspect and group id.
 */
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

public final class TargetAdLoader extends BaseInStreamAdFactory {

    private String videoId;
    private boolean autostart;
    private AppScreen screen;
    private float aspect;
    private String groupId;

    public TargetAdLoader(Context context, AdSlotParams adSlotParams) {
        super(context, adSlotParams);

    }

    @Override
    protected PlaybackStatsTracker createStatsTracker(){
        return new PlaybackStatsTracker(videoId, autostart);
    }

    @Override
    protected void fillCustomParams(com.my.target.common.b params) {
        super.fillCustomParams(params);
        User user = UserPrefs.loadUser(TVApplication.getAppContext());
        // Without a saved user, only the base parameters are sent.
        if (user == null) {
            return;
        }
        StatsParams.fillUserInfo(params, user);
    }

    @Override
    protected void logCustomParams(AdParamsBuilder builder) {
        super.logCustomParams(builder);
        StatsParams.putEventParams(builder, autostart, screen, aspect, groupId);
    }

    public void configure(String videoId, boolean autostart, AppScreen screen, boolean ignoreDuration, float aspect, String groupId, int timeoutInSeconds) {
        setIgnoreDuration(ignoreDuration);
        // A timeout of zero or less keeps the base factory's timeout.
        if (timeoutInSeconds > 0) {
            setTimeout(timeoutInSeconds);
        }
        this.videoId = videoId;
        this.screen = screen;
        this.autostart = autostart;
        // The aspect ratio is logged in the event parameters, where it marks vertical and square videos.
        this.aspect = aspect;
        this.groupId = groupId;
    }
}
