/*
 * Contract for a video view that receives a surface dispatcher and a width/height ratio.
 */
package player.core.render;

public interface VideoOutput {
    void setRender(SurfaceDispatcher render);
    void setVideoWidthHeightRatio(float ratio);
}
