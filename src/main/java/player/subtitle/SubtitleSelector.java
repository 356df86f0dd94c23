package player.subtitle;

import android.text.TextUtils;

import f.b.a.b.a3.c_2;
import f.b.a.b.b3.j_2;
import f.b.a.b.b3.l_2;
import f.b.a.b.e3.a0;
import f.b.a.b.e3.e0;
import f.b.a.b.g1;
import f.b.a.b.l1;
import f.b.a.b.l2;
import f.b.a.b.m1;
import f.b.a.b.s2.b;
import f.b.a.b.t1;
import f.b.a.b.v1;
import f.b.a.b.w1;
import f.b.a.b.x1;
import f.b.a.b.y1;
import f.b.a.b.z2.y0;

import java.util.ArrayList;
import java.util.List;

import player.media.TrackInfo;

/**
 * Rebuilds the text track list whenever the track callback fires and keeps one track selected by
 * its group index. Every other callback is only handed to static helpers and touches no state
 * here.
 */
public class SubtitleSelector implements w1.e_2 {

    public interface SelectionListener {
        void onTrackSelected(TrackInfo track, boolean userSelection);
    }

    /**
     * -1 means no track is selected.
     */
    private static int unsetIndex = -1;

    private final List<TrackInfo> tracks;
    private final f.b.a.b.b3.f_2 trackSelector;
    private int selectedTrack;
    private int textGroupIndex;
    private String preferredLanguage;
    private boolean trackChosen;
    private SelectionListener listener;

    public SubtitleSelector(f.b.a.b.b3.f_2 trackSelector) {        
        this.selectedTrack = unsetIndex;
        this.tracks = new ArrayList<>();
        this.preferredLanguage = null;
        this.trackChosen = false;
        this.listener = null;
        this.trackSelector = trackSelector;
    }

    private void notifyListener(boolean userSelection) {
        if (listener != null) {
            TrackInfo track = getSelectedTrack();
            listener.onTrackSelected(track, userSelection);
        }
    }

    /**
     * Does nothing until tracks are mapped, or when the stored group index is past the renderer
     * count. textGroupIndex is 0 until e has run.
     */
    private void applySelection() {
        j_2.a mappedTrackInfo = trackSelector.g();
        int groupIndex = textGroupIndex;

        if (mappedTrackInfo == null || groupIndex >= mappedTrackInfo.c()) {
            return;
        }
        // 3 is the text track type
        if (mappedTrackInfo.d(groupIndex) == 3) {
            f.b.a.b.b3.f_2.e_2 parametersBuilder = trackSelector.m();
            if (selectedTrack == unsetIndex) {
                parametersBuilder.T(groupIndex, true);
            } else {
                parametersBuilder.T(groupIndex, false);

                y0 trackGroups = mappedTrackInfo.e(groupIndex);
                // selectedTrack is a group index inside the renderer's groups. The 0 picks the
                // same first track whose format e reads.
                parametersBuilder.U(groupIndex, trackGroups, new f.b.a.b.b3.f_2.f_3(selectedTrack, 0));
            }
            trackSelector.L(parametersBuilder);
        }
    }

    /**
     * Returns null when nothing is selected, or when the selected index is not in the current
     * list, for example after the tracks changed.
     */
    public TrackInfo getSelectedTrack() {

        if (tracks.size() < 0 || selectedTrack < 0)
            return null;

        // Searches by stored index, not list position, because skipped groups leave gaps in the
        // indices.
        for (TrackInfo track : tracks)
            if (track.getIndex() == selectedTrack) return track;

        return null;
    }

    @Override
    public void e(y0 trackGroups, l_2 trackSelections) {

        // The list is emptied first, so it stays empty when no mapping is available yet.
        tracks.clear();

        j_2.a mappedTrackInfo = trackSelector.g();
        if (mappedTrackInfo == null) return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.c();  rendererIndex++) {
            y0 groups = mappedTrackInfo.e(rendererIndex);
            // 3 is the text track type
            if (mappedTrackInfo.d(rendererIndex) == 3) {
                // With several renderers of type 3, the last one wins.
                textGroupIndex = rendererIndex;
                for (int i = 0; i < groups.n; i++) {
                    g1 format = groups.a(i).a(0);
                    // A group whose first format has an empty p is neither listed nor selectable.
                    if (TextUtils.isEmpty(format.p))
                        continue;

                    tracks.add(new TrackInfo(i, format.p, format.n));
                    // Take the first track while none is chosen, and always the preferred language
                    if ((!trackChosen && selectedTrack < 0) || TextUtils.equals(format.p, preferredLanguage)) {
                        trackChosen = true;
                        selectedTrack = i;
                        applySelection();
                        notifyListener(true);
                    }
                }
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void B(t1 error) {
        y1.o(this, error);
    }

    @Override
    public void C(w1.b commands) {
        y1.a(this, commands);
    }

    @Override
    public void D(List<c_2> cues) {
        y1.b(this, cues);
    }

    @Override
    public void J(l2 timeline, int reason) {
        y1.u(this, timeline, reason);
    }

    @Override
    public void K(float volume) {
        y1.x(this, volume);
    }

    @Override
    public void Q(int repeatMode) {
        y1.m(this, repeatMode);
    }

    @Override
    public void R(boolean playWhenReady, int reason) {
        y1.k(this, playWhenReady, reason);
    }

    @Override
    public void V(m1 mediaMetadata) {
        y1.i(this, mediaMetadata);
    }

    @Override
    public void Y(int width, int height) {
        y1.t(this, width, height);
    }

    @Override
    public void Z(f.b.a.b.w2.a metadata) {
        y1.j(this, metadata);
    }

    @Override
    public void a(boolean enabled) {
        y1.s(this, enabled);
    }

    @Override
    @Deprecated
    public void b(int width, int height, int rotationDegrees, float pixelRatio) {
        a0.b(this, width, height, rotationDegrees, pixelRatio);
    }

    @Override
    public void c0(w1 player, w1.d_2 events) {
        y1.e(this, player, events);
    }

    @Override
    public void d(e0 videoSize) {
        y1.w(this, videoSize);
    }

    @Override
    public void f(v1 playbackParameters) {
        y1.l(this, playbackParameters);
    }

    @Override
    public void f0(t1 error) {
        y1.p(this, error);
    }

    @Override
    public void g(w1.f_2 oldPosition, w1.f_2 newPosition, int reason) {
        y1.q(this, oldPosition, newPosition, reason);
    }

    @Override
    public void h(int state) {
        y1.n(this, state);
    }

    @Override
    @Deprecated
    public void i(boolean playWhenReady, int state) {
        x1.n(this, playWhenReady, state);
    }

    @Override
    public void i0(b audioAttributes) {
        y1.c(this, audioAttributes);
    }

    @Override
    public void j0(int volume, boolean muted) {
        y1.d(this, volume, muted);
    }

    @Override
    @Deprecated
    public void k(boolean loading) {
        x1.e(this, loading);
    }

    @Override
    @Deprecated
    public void l(int reason) {
        x1.o(this, reason);
    }

    @Override
    public void l0(boolean playing) {
        y1.g(this, playing);
    }

    @Override
    @Deprecated
    public void q(List<f.b.a.b.w2.a> metadataList) {
        x1.r(this, metadataList);
    }

    @Override
    public void v(boolean loading) {
        y1.f(this, loading);
    }

    @Override
    public void x() {
        y1.r(this);
    }

    @Override
    @Deprecated
    public void y() {
        x1.q(this);
    }

    @Override
    public void z(l1 mediaItem, int reason) {
        y1.h(this, mediaItem, reason);
    }
}
