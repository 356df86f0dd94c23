/*
 * Checks which renderers factory PlayerHelper.buildPlayer returns for four combinations of
 * FeatureFlags.
 */
package app.player.dash;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;

import app.player.renderer.CustomRenderersFactory;
import app.video.player.core.engine.exo.renderer.tuned.TunedPlayer;
import app.video.renderer.V9RendererFactory;
import audio.renderers.ProcessorRenderersFactory;

import org.junit.Test;

public class PlayerHelperTest {

    /** Flags are (hardware, fallback, tunneling); fallback picks no factory of its own. */
    @Test
    public void flagsPickEachRenderersFactory() {
        // The hardware and tunneling flags decide the class; each fallback value occurs once with
        // each hardware value.
        Object[][] cases = {
                {false, true, false, ProcessorRenderersFactory.class},
                {false, false, true, CustomRenderersFactory.class},
                {true, true, false, V9RendererFactory.class},
                {true, false, true, TunedPlayer.class},
        };
        for (Object[] c : cases) {
            FeatureFlags flags = new FeatureFlags((Boolean) c[0], (Boolean) c[1], (Boolean) c[2]);
            // Only the class of the result is compared; the context wraps null and the last
            // argument is null.
            assertEquals(c[3], PlayerHelper.buildPlayer(new ContextWrapper(null), flags, null).getClass());
        }
    }
}
