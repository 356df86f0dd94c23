package app.video.player.core.engine.exo.renderer.tuned;

import android.content.Context;

import com.google.android.exoplayer2.audio.AudioProcessor;

import java.util.List;

import audio.renderers.ProcessorRenderersFactory;

/**
 * Renderers of PlayerBuilder's legacy player with extensions: the default renderers, audio
 * through the given processors.
 */
public class TunedPlayer extends ProcessorRenderersFactory {

    public TunedPlayer(Context context, List<AudioProcessor> audioProcessors) {
        super(context, audioProcessors);
    }
}
