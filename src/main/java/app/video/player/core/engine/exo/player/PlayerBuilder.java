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
 * receive the same context and extractor list.
 */
public class PlayerBuilder {
    private boolean useFallback;
    private boolean useLegacy;

    private final Context context;
    private final List<AudioProcessor> extractors;
    private boolean useExtensions;

    private static DefaultRenderersFactory createPlainPlayer(Context context, List<AudioProcessor> extractors) {
        return new ProcessorRenderersFactory(context, extractors);
    }

    private static DefaultRenderersFactory createExtensionPlayer(Context context, List<AudioProcessor> extractors) {
        return new CustomRenderersFactory(context, extractors);
    }

    private static DefaultRenderersFactory createCustomPlayer(Context context, List<AudioProcessor> extractors) {
        return new V9RendererFactory(context, extractors);
    }

    private static DefaultRenderersFactory createLegacyPlayer(Context context, List<AudioProcessor> extractors) {
        return new TunedPlayer(context, extractors);
    }

    public PlayerBuilder addExtractor(AudioProcessor extractor) {
        // Null extractors are ignored, so the list passed to factories never holds null entries.
        if (extractor != null) {
            extractors.add(extractor);
        }
        return this;
    }

    public PlayerBuilder setUseExtensions(boolean use) {
        useExtensions = use;
        return this;
    }

    /**
     * Mapping: legacy with extensions gives TunedPlayer. Legacy alone gives V9RendererFactory.
     * Extensions alone gives CustomRenderersFactory. Neither gives ProcessorRenderersFactory.
     */
    public RenderersFactory build() {
        DefaultRenderersFactory factory;
        if (useLegacy) {
            if (useExtensions)
                factory = createLegacyPlayer(context, extractors);
            else
                factory = createCustomPlayer(context, extractors);
        } else {
            if (useExtensions)
                factory = createExtensionPlayer(context, extractors);
            else
                factory = createPlainPlayer(context, extractors);
        }
        // i(0) is applied to every variant, so all built players start with the same setting.
        factory.setExtensionRendererMode(0);
        return factory;
    }


    public PlayerBuilder(Context context) {
        extractors = new ArrayList<>();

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
