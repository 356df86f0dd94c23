/*
 * Builds the player's video renderers on top of ProcessorRenderersFactory, which receives the
 * audio processors. When extension renderers are switched off, a LibvpxVideoRenderer is put into
 * the list first; in any other mode the method only logs. In both cases the base class then
 * appends its own renderers.
 */
package app.video.renderer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.ext.vp9.LibvpxVideoRenderer;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import java.util.ArrayList;
import java.util.List;

import audio.renderers.ProcessorRenderersFactory;

public class V9RendererFactory extends ProcessorRenderersFactory
{

    public V9RendererFactory(Context context, List<AudioProcessor> audioProcessors)
    {
        // The audio processor list is only handed on to the base factory.
        super(context, audioProcessors);
    }

    @Override
    protected void buildVideoRenderers(Context context,
                     int extensionRendererMode,
                     MediaCodecSelector mediaCodecSelector,
                     boolean enableDecoderFallback,
                     Handler eventHandler,
                     VideoRendererEventListener eventListener,
                     long allowedVideoJoiningTimeMs,
                     ArrayList<Renderer> out)
    {
        if (extensionRendererMode == DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        {
            // This renderer is added before super.buildVideoRenderers runs, so it comes ahead of
            // every renderer the base class appends to out.
            out.add(new LibvpxVideoRenderer(0L));
        } else
        {
            Log.d("V9DefaultRenderers", "uses reflection on ExoPlayer");
        }

        // Runs in every mode, so the base class's renderers always follow any renderer added
        // above.
        super.buildVideoRenderers(
                context,
                extensionRendererMode,
                mediaCodecSelector,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                allowedVideoJoiningTimeMs,
                out);
    }
}
