// Stand-in for ExoPlayer's vp9 extension renderer (native libvpx, not served). Without the
// native decoder it supports no format, so ExoPlayer gives VP9 to the next video renderer.
package com.google.android.exoplayer2.ext.vp9;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;

public class LibvpxVideoRenderer extends BaseRenderer {

    public LibvpxVideoRenderer(long allowedJoiningTimeMs) {
        super(C.TRACK_TYPE_VIDEO);
    }

    @Override
    public String getName() {
        return "LibvpxVideoRenderer";
    }

    @Override
    public int supportsFormat(Format format) {
        return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isEnded() {
        return true;
    }
}
