package app.video.renderer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.ext.vp9.LibvpxVideoRenderer;

import f.b.a.b.d2;
import f.b.a.b.e3.d0;
import f.b.a.b.p2.t;
import f.b.a.b.v2.u;

import java.util.ArrayList;
import java.util.List;

import audio.renderers.ProcessorRenderersFactory;

/**
 * Renderers factory that puts a libvpx VP9 video renderer into the list when extension renderers
 * are off. It then adds the base class renderers.
 */
public class V9RendererFactory extends ProcessorRenderersFactory
{

    public V9RendererFactory(Context context, List<t> audioProcessors)
    {
        super(context, audioProcessors);
    }

    @Override
    protected void h(Context context,
                     int extensionRendererMode,
                     u drmSessionManager,
                     boolean playClearSamplesWithoutKeys,
                     Handler eventHandler,
                     d0 eventListener,
                     long allowedVideoJoiningTimeMs,
                     ArrayList<d2> out)
    {
        // mode 0: extension renderers are off
        if (extensionRendererMode == 0)
        {
            // This renderer is added before super.h runs, so it comes ahead of every renderer the
            // base class appends to out.
            out.add(new LibvpxVideoRenderer(0L));
        } else
        {
            // For any other mode this method only logs. out gets no renderer here.
            Log.d("V9DefaultRenderers", "uses reflection on ExoPlayer");
        }

        super.h(
                context,
                extensionRendererMode,
                drmSessionManager,
                playClearSamplesWithoutKeys,
                eventHandler,
                eventListener,
                allowedVideoJoiningTimeMs,
                out);
    }
}
