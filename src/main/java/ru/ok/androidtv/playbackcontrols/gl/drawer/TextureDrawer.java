package ru.ok.androidtv.playbackcontrols.gl.drawer;

/**
 * Feeds a texture and its matrices to the program built from its shader sources: bind and set
 * first, then beginDraw, the program's draw, endDraw.
 */
public interface TextureDrawer {

    void bindTexture(int textureId);

    /** Where the quad lands on the surface. */
    void setDisplayMatrix(float[] matrix);

    /** The texture's transform, as a SurfaceTexture gives it. */
    void setTextureMatrix(float[] matrix);

    void beginDraw();

    void endDraw();

    String getVertexSource();

    String getFragmentSource();
}
