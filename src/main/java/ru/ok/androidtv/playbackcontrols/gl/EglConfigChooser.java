/*
 * Builds an EGL attribute list asking for 8 bits per channel and the ES 2 or ES 3 renderable bit,
 * then returns the first config eglChooseConfig gives. A glVersion of 3 or more gets the ES 3 bit;
 * anything lower gets the ES 2 bit. A failed call or an empty match throws, so the surface is
 * never created without a config.
 */
package ru.ok.androidtv.playbackcontrols.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGBA 8888 window config, with alpha for translucent surfaces, for the given OpenGL ES
 * version (2 or 3).
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int EGL_OPENGL_ES2_BIT = 0x4;
    private static final int EGL_OPENGL_ES3_BIT = 0x40;

    private final int glVersion;

    public EglConfigChooser(int glVersion) {
        this.glVersion = glVersion;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, glVersion >= 3 ? EGL_OPENGL_ES3_BIT : EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] count = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for one config only. count[0] is 0 when nothing matches, even if the call itself
        // returns true.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            throw new IllegalArgumentException("No RGBA 8888 config for OpenGL ES " + glVersion);
        }
        return configs[0];
    }
}
