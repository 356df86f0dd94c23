/*
 * Extends ProcessorRenderersFactory, passing its audio processors through unchanged, and adds one
 * CustomMediaCodecRenderer to the video renderers the parent builds.
 */
package app.player.renderer;

import android.content.Context;
import android.os.Handler;

import audio.renderers.ProcessorRenderersFactory;

import app.player.renderer.codec.CustomMediaCodecRenderer;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;
import java.util.List;

public class CustomRenderersFactory extends ProcessorRenderersFactory {

	public CustomRenderersFactory(Context context, List<AudioProcessor> audioProcessors) {
		super(context, audioProcessors);
	}

	@Override
	protected void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
		super.buildVideoRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, allowedVideoJoiningTimeMs, out);
		// The custom renderer is appended after the parent's video renderers and gets the same
		// joining time, handler and listener, so its events reach the same listener.
		out.add(new CustomMediaCodecRenderer(context, allowedVideoJoiningTimeMs, eventHandler, eventListener));
	}
}
