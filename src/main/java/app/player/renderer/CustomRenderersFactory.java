package app.player.renderer;

import android.content.Context;
import android.os.Handler;

import audio.renderers.ProcessorRenderersFactory;

import app.player.renderer.codec.CustomMediaCodecRenderer;

import f.b.a.b.d2;
import f.b.a.b.e3.d0;
import f.b.a.b.p2.t;
import f.b.a.b.v2.u;

import java.util.ArrayList;
import java.util.List;

public class CustomRenderersFactory extends ProcessorRenderersFactory {

	public CustomRenderersFactory(Context context, List<t> audioProcessors) {
		super(context, audioProcessors);
	}

	@Override
	protected void h(Context context, int extensionRendererMode, u mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, d0 eventListener, long allowedVideoJoiningTimeMs, ArrayList<d2> out) {
		// The default renderers are added first and the custom video renderer is appended after
		// them, so it comes last in out.
		super.h(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, allowedVideoJoiningTimeMs, out);
		out.add(new CustomMediaCodecRenderer(context, allowedVideoJoiningTimeMs, eventHandler, eventListener));
	}
}
