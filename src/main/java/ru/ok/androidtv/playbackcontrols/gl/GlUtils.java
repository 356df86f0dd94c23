/*
 * Creates and deletes external OES textures with the calling thread's current GL context.
 * createTexture binds a new name to the external target and sets linear filtering and
 * clamp-to-edge wrapping on it. It then returns that name, for a SurfaceTexture to fill.
 */
package ru.ok.androidtv.playbackcontrols.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Textures for video frames: external (OES) textures a SurfaceTexture can fill.
 */
public final class GlUtils {

    private GlUtils() {
    }

    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The parameters below apply to whatever texture is bound to the external target, and the
        // new texture is still bound when this method returns.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static void deleteTexture(int textureId) {
        // Deletes one name; GL ignores a name of 0 in this call.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
