package n.a.a.c.d.h.player;

import android.content.Context;

import app.player.renderer.CustomRenderersFactory;
import app.video.renderer.V9RendererFactory;
import audio.renderers.ProcessorRenderersFactory;
import f.b.a.b.h2;
import f.b.a.b.p2.t;
import f.b.a.b.y0;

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
    private final List<t> extractors;
    private boolean useExtensions;

    private static y0 createPlainPlayer(Context context, List<t> extractors) {
        return new ProcessorRenderersFactory(context, extractors);
    }

    private static y0 createExtensionPlayer(Context context, List<t> extractors) {
        return new CustomRenderersFactory(context, extractors);
    }

    private static y0 createCustomPlayer(Context context, List<t> extractors) {
        return new V9RendererFactory(context, extractors);
    }

    private static y0 createLegacyPlayer(Context context, List<t> extractors) {
        return new TunedPlayer(context, extractors);
    }

    public PlayerBuilder addExtractor(t extractor) {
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
    public h2 build() {
        y0 factory;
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
        factory.i(0);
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
