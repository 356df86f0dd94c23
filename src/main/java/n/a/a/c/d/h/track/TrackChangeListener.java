package n.a.a.c.d.h.track;

import android.content.Context;

import app.player.dash.PlayerHelper;
import f.b.a.b.a3.c_2;
import f.b.a.b.b3.f_2;
import f.b.a.b.b3.j_2;
import f.b.a.b.b3.l_2;
import f.b.a.b.e3.e0;
import f.b.a.b.g1;
import f.b.a.b.l1;
import f.b.a.b.l2;
import f.b.a.b.m1;
import f.b.a.b.t1;
import f.b.a.b.v1;
import f.b.a.b.w1;
import f.b.a.b.z2.x0;
import f.b.a.b.z2.y0;

import java.util.ArrayList;
import java.util.List;

import player.media.FrameSize;
import player.media.VideoQuality;

/**
 * Rebuilds candidateFormats on every e() call. Each entry is a VideoQuality from the chosen group
 * whose D*E fits within the screen pixel count.
 */
public class TrackChangeListener implements w1.e_2 {
    private final List<VideoQuality> candidateFormats;
    private int selectedTrackGroupIndex;
    private final f_2 trackSelectionFactory;
    private y0 selectedTrackGroup;
    private final int maxVideoArea;

    @Deprecated
    public f_2 getTrackSelectionFactory() {
        return this.trackSelectionFactory;
    }

        public TrackChangeListener(Context context, f_2 trackSelectionFactory) {
            this.candidateFormats = new ArrayList<>();
            this.maxVideoArea = PlayerHelper.getScreenPixelCount(context);

            this.trackSelectionFactory =
                    trackSelectionFactory;
        }

        @Override
        public void e(y0 trackGroups, l_2 trackSelections) {
            // State is cleared first, so a null mappedTrackInfo leaves an empty list and a null
            // group. selectedTrackGroupIndex is not reset and keeps its earlier value when nothing
            // matches.
            this.selectedTrackGroup = null;
            this.candidateFormats.clear();
            j_2.a mappedTrackInfo = this.trackSelectionFactory.g();
            if (mappedTrackInfo == null) {
                return;
            }

            // Only non-empty groups whose type code is 2 are taken. If several match, the last one
            // wins.
            for (int index = 0; index < mappedTrackInfo.c(); ++index) {
                y0 trackGroup = mappedTrackInfo.e(index);
                if (trackGroup.n != 0) {
                    int trackType = mappedTrackInfo.d(index);
                    if (trackType == 2) {
                        this.selectedTrackGroupIndex = index;
                        this.selectedTrackGroup = trackGroup;
                    }
                }
            }

            y0 videoTrackGroup = this.selectedTrackGroup;
            if (videoTrackGroup != null) {
                // Only the first x0 of the chosen group is read. The others never contribute
                // candidates.
                x0 group = videoTrackGroup.a(0);
                if (group != null && group.n != 0) {

                    for (int formatIndex = 0; formatIndex < group.n; ++formatIndex) {
                        g1 videoFormat = group.a(formatIndex);

                        // A format passes when D*E is at most maxVideoArea, for example D=1280 and
                        // E=720 (921,600) against a limit of 921,600. Formats for which
                        // findResolutionForFormat returns null are dropped. Entries keep the
                        // group's format order.
                        if (videoFormat.D * videoFormat.E <= this.maxVideoArea) {
                            FrameSize videoSize = PlayerHelper.findResolutionForFormat(videoFormat);

                            if (videoSize != null) {
                                this.candidateFormats.add(new VideoQuality(videoSize, videoFormat.u, videoFormat.F));
                            }
                        }
                    }

                }
            }
        }

        /**
         * From here on, every override only forwards to the interface default and adds no
         * behaviour.
         */
        @Override
        public void B(t1 value) {
            w1.e_2.super.B(value);
        }

        @Override
        public void C(f.b.a.b.w1.b value) {
            w1.e_2.super.C(value);
        }

        @Override
        public void D(List<c_2> list) {
            w1.e_2.super.D(list);
        }

        @Override
        public void J(l2 timeline, int reason) {
            w1.e_2.super.J(timeline, reason);
        }

        @Override
        public void K(float value) {
            w1.e_2.super.K(value);
        }

        @Override
        public void Q(int value) {
            w1.e_2.super.Q(value);
        }

        @Override
        public void R(boolean flag, int value) {
            w1.e_2.super.R(flag, value);
        }

        @Override
        public void V(m1 value) {
            w1.e_2.super.V(value);
        }

        @Override
        public void Y(int first, int second) {
            w1.e_2.super.Y(first, second);
        }

        @Override
        public void Z(f.b.a.b.w2.a value) {
            w1.e_2.super.Z(value);
        }

        @Override
        public void a(boolean flag) {
            w1.e_2.super.a(flag);
        }

        @Override
        @Deprecated
        public void b(int first, int second, int third, float value) {
            w1.e_2.super.b(first, second, third, value);
        }

        @Override
        public void c0(w1 first, f.b.a.b.w1.d_2 second) {
            w1.e_2.super.c0(first, second);
        }

        @Override
        public void d(e0 value) {
            w1.e_2.super.d(value);
        }

        @Override
        public void f(v1 error) {
            w1.e_2.super.f(error);
        }

        @Override
        public void f0(t1 value) {
            w1.e_2.super.f0(value);
        }

        @Override
        public void g(f.b.a.b.w1.f_2 first, f.b.a.b.w1.f_2 second, int value) {
            w1.e_2.super.g(first, second, value);
        }

        @Override
        public void h(int value) {
            w1.e_2.super.h(value);
        }

        @Override
        @Deprecated
        public void i(boolean flag, int value) {
            w1.e_2.super.i(flag, value);
        }

        @Override
        public void i0(f.b.a.b.s2.b value) {
            w1.e_2.super.i0(value);
        }

        @Override
        public void j0(int value, boolean flag) {
            w1.e_2.super.j0(value, flag);
        }

        @Override
        @Deprecated
        public void k(boolean flag) {
            w1.e_2.super.k(flag);
        }

        @Override
        @Deprecated
        public void l(int value) {
            w1.e_2.super.l(value);
        }

        @Override
        public void l0(boolean flag) {
            w1.e_2.super.l0(flag);
        }

        @Override
        @Deprecated
        public void q(List<f.b.a.b.w2.a> list) {
            w1.e_2.super.q(list);
        }

        @Override
        public void v(boolean flag) {
            w1.e_2.super.v(flag);
        }

        @Override
        public void x() {
            w1.e_2.super.x();
        }

        @Override
        @Deprecated
        public void y() {
            w1.e_2.super.y();
        }

        @Override
        public void z(l1 mediaItem, int value) {
            w1.e_2.super.z(mediaItem, value);
        }
    }
