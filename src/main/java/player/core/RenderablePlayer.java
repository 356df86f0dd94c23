/*
 * A Player that can also be handed a SurfaceDispatcher to render into.
 */
package player.core;

import player.core.render.SurfaceDispatcher;

public interface RenderablePlayer extends Player {

    void setRender(SurfaceDispatcher surfaceDispatcher);


}
