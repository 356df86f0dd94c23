package ru.ok.androidtv.playbackcontrols.gl;

/**
 * A linked GL program that draws one frame.
 */
public interface ShaderProgram {

    void draw();
}
