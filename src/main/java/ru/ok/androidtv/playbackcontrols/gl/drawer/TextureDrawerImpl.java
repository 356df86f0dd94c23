/*
 * Supplies the shader sources for an external-texture quad and, for each frame, feeds that program
 * its matrices, sampler unit and vertex arrays. The setters copy the matrices in, and beginDraw
 * uploads them using handles looked up in whatever program is current. So a ShaderProgramImpl
 * built from these sources, which leaves its program in use, must be current on the same thread.
 * endDraw turns off the attribute arrays that beginDraw enabled and unbinds the texture bound by
 * bindTexture.
 */
package ru.ok.androidtv.playbackcontrols.gl.drawer;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external (OES) texture over the whole quad. The program is the one in use when
 * beginDraw runs (the ShaderProgramImpl built from these sources).
 */
public class TextureDrawerImpl implements TextureDrawer {

    /**
     * Positions are multiplied by the display matrix; texture coordinates by the SurfaceTexture
     * matrix, keeping only xy.
     */
    private static final String VERTEX_SOURCE =
            "uniform mat4 uDisplayMatrix;\n"
                    + "uniform mat4 uTextureMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = uDisplayMatrix * aPosition;\n"
                    + "  vTexCoord = (uTextureMatrix * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * The extension line must come first; samplerExternalOES reads the texture bound on unit 0 by
     * bindTexture.
     */
    private static final String FRAGMENT_SOURCE =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "uniform samplerExternalOES uTexture;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";

    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * matching the four vertices ShaderProgramImpl.draw draws.
     */
    private static final FloatBuffer POSITIONS = buffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    /**
     * Texture corners in the same order, so position (-1,-1) gets (0,0) before the texture matrix
     * is applied.
     */
    private static final FloatBuffer TEX_COORDS = buffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    /**
     * Private copies, so callers may reuse their arrays after calling a setter; each holds one 4x4
     * matrix.
     */
    private final float[] displayMatrix = new float[16];
    private final float[] textureMatrix = new float[16];
    /**
     * -1 until beginDraw looks them up; endDraw disables the handles found by the last beginDraw.
     */
    private int positionHandle = -1;
    private int texCoordHandle = -1;

    private static FloatBuffer buffer(float... values) {
        // Direct buffer in native byte order, which glVertexAttribPointer reads from client
        // memory; at 4 bytes per float, 8 values take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound to 0 after put, so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void bindTexture(int textureId) {
        // Unit 0, matching the sampler value that beginDraw sets for uTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    }

    @Override
    public void setDisplayMatrix(float[] matrix) {
        // Throws if the given array holds fewer than 16 values.
        System.arraycopy(matrix, 0, displayMatrix, 0, 16);
    }

    @Override
    public void setTextureMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
    }

    @Override
    public void beginDraw() {
        int[] current = new int[1];
        // Reads the program in use instead of keeping one, so these handles belong to whatever
        // program is current at draw time.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, current, 0);
        int program = current[0];
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Transpose is false: the matrices are taken column-major, the layout
        // android.opengl.Matrix and SurfaceTexture.getTransformMatrix produce.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uDisplayMatrix"), 1, false, displayMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTextureMatrix"), 1, false, textureMatrix, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
    }

    @Override
    public void endDraw() {
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    @Override
    public String getVertexSource() {
        return VERTEX_SOURCE;
    }

    @Override
    public String getFragmentSource() {
        return FRAGMENT_SOURCE;
    }
}
