/*
 * Builds the renderers factory handed to the player. Callers set the legacy and extension flags
 * and add audio processors through chained setters, then call build(). build() picks one of four
 * factory types from the two flags and passes each the same context and processor list. The flags
 * and the list stay in the builder, so a later build() call reflects every change made so far.
 */
package app.video.player.core.engine.exo.player;

import android.content.Context;

import app.player.renderer.CustomRenderersFactory;
import app.video.renderer.V9RendererFactory;
import audio.renderers.ProcessorRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import java.util.ArrayList;
import java.util.List;

import app.video.player.core.engine.exo.renderer.tuned.TunedPlayer;

/**
 * Selects one of four renderer factories from the useLegacy and useExtensions flags. All four
 * receive the same context and audio processor list.
 */
public class PlayerBuilder {
    private boolean useFallback;
    private boolean useLegacy;

    private final Context context;
    /**
     * Processors are kept in the order they are added. build() passes this same list reference to
     * the factory it creates, and nothing here clears it, so repeated builds see every processor
     * added up to that point.
     */
    private final List<AudioProcessor> audioProcessors;
    private boolean useExtensions;

    private static DefaultRenderersFactory createPlainPlayer(Context context, List<AudioProcessor> audioProcessors) {
        return new ProcessorRenderersFactory(context, audioProcessors);
    }

    private static DefaultRenderersFactory createExtensionPlayer(Context context, List<AudioProcessor> audioProcessors) {
        return new CustomRenderersFactory(context, audioProcessors);
    }

    private static DefaultRenderersFactory createCustomPlayer(Context context, List<AudioProcessor> audioProcessors) {
        return new V9RendererFactory(context, audioProcessors);
    }

    private static DefaultRenderersFactory createLegacyPlayer(Context context, List<AudioProcessor> audioProcessors) {
        return new TunedPlayer(context, audioProcessors);
    }

    public PlayerBuilder addAudioProcessor(AudioProcessor audioProcessor) {
        // A null processor is ignored, so the list passed to factories never holds null entries.
        if (audioProcessor != null) {
            audioProcessors.add(audioProcessor);
        }
        return this;
    }

    public PlayerBuilder setUseExtensions(boolean use) {
        useExtensions = use;
        return this;
    }

    /**
     * Each call creates a new factory. Legacy with extensions gives TunedPlayer, legacy alone
     * gives V9RendererFactory, extensions alone gives CustomRenderersFactory, and neither gives
     * ProcessorRenderersFactory.
     */
    public RenderersFactory build() {
        DefaultRenderersFactory factory;
        if (useLegacy) {
            if (useExtensions)
                factory = createLegacyPlayer(context, audioProcessors);
            else
                factory = createCustomPlayer(context, audioProcessors);
        } else {
            if (useExtensions)
                factory = createExtensionPlayer(context, audioProcessors);
            else
                factory = createPlainPlayer(context, audioProcessors);
        }
        // EXTENSION_RENDERER_MODE_OFF is applied to every variant, so all built players start
        // with the same setting.
        factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        return factory;
    }


    /**
     * Both flags start false, so a builder used without setters yields the
     * ProcessorRenderersFactory variant with an empty processor list.
     */
    public PlayerBuilder(Context context) {
        audioProcessors = new ArrayList<>();

        this.context = context;

    }
    public PlayerBuilder setUseFallback(boolean useFallback)
    {
        this.useFallback = useFallback;
        return this;
    }

    public PlayerBuilder setUseLegacy(boolean useLegacy) {
        this.useLegacy = useLegacy;
        return this;
    }
}
