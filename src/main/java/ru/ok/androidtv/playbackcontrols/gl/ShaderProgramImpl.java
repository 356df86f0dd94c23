package ru.ok.androidtv.playbackcontrols.gl;

import android.opengl.GLES20;

/**
 * Compiles and links the two shaders, and leaves the program in use, so a drawer set up after it
 * on the same GL thread reads its inputs from the current program. draw() draws a quad as a
 * four-vertex triangle strip.
 */
public class ShaderProgramImpl implements ShaderProgram {

    private final int program;

    public ShaderProgramImpl(String vertexSource, String fragmentSource) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new IllegalStateException("Link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        GLES20.glUseProgram(program);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new IllegalStateException("Compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    @Override
    public void draw() {
        GLES20.glUseProgram(program);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
