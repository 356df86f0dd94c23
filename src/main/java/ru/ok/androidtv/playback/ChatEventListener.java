/*
 * Receives chat controller events during playback. Apart from logging, onStreamEnded calls the
 * optional close callback, and onOrientationChanged passes the orientation message on to the
 * listener and keeps its value in the public orientation field.
 */
package ru.ok.androidtv.playback;

import android.util.Log;

import app.chat.net.ChatController;
import app.chat.net.OrientationListener;
import chat.message.UserInfo;
import chat.message.CallMessage;
import chat.message.ChatMessage;
import chat.message.KaraokeMessage;
import chat.message.LoginResponse;
import chat.message.NamesResponse;
import chat.message.OrientationMessage;
import chat.message.state.ChatInputState;

/**
 * Only onStreamPaused, onStreamEnded, onRotation and onOrientationChanged do anything; the other callbacks ignore their input.
 */
public class ChatEventListener implements ChatController.ChatEventListener {

    /**
     * Stays 0 until the first onOrientationChanged() call; after that it holds the last o.orientation.
     */
    public int orientation = 0;
    /**
     * May be null; onStreamEnded checks it before calling.
     */
    private ChatCloseCallback closeCallback;

    /**
     * Implemented by the owner to react when the stream ends; onClose runs once for each
     * onStreamEnded call.
     */
    public interface ChatCloseCallback {
        void onClose();
    }

    /**
     * Never null-checked: onOrientationChanged calls it directly, so a null listener makes that
     * call throw a NullPointerException.
     */
    private OrientationListener orientationListener;

    /**
     * Both arguments are stored as given; only closeCallback may be null.
     */
    public ChatEventListener(OrientationListener orientationListener, ChatCloseCallback closeCallback) {
        this.orientationListener = orientationListener;
        this.closeCallback = closeCallback;
    }

    @Override
    public void onComment(ChatMessage message) {

    }

    @Override
    public void onStatus(CallMessage message) {

    }

    @Override
    public void onUserStatus(UserInfo info, boolean successful) {

    }

    @Override
    public void onUserList(NamesResponse response) {

    }

    @Override
    public void onTypingState(ChatInputState state) {

    }

    @Override
    public void onRoomState(boolean open, LoginResponse response) {

    }

    @Override
    public void onKaraokeSong(KaraokeMessage message) {

    }

    @Override
    public void onCountsChanged(int viewers, int likes) {

    }

    @Override
    public void onStreamPaused() {
        Log.d("STAG", "onStreamPause()");
    }

    @Override
    public void onStreamResumed() {

    }

    @Override
    public void onStreamEnded() {
        // The callback runs before the log line, so the log is written after onClose returns.
        if (closeCallback != null)
            closeCallback.onClose();
        Log.d("STAG", "onChatClosed()");
    }

    @Override
    public void onScreenshot() {

    }

    @Override
    public void onLikeCount(int count) {

    }

    @Override
    public void onRotation(int orientation) {
        // Only logs; the orientation field keeps its value.
        Log.d("STAG", "handleInvalidOrientation() called with: orientation = [" + orientation + "]");
    }

    @Override
    public void onOrientationChanged(OrientationMessage o) {
        Log.d("STAG", "onOrientation() called with: o = [" + o.orientation + "]");
        // The orientation reaches the orientation listener before it is stored here.
        orientationListener.onOrientationChanged(o);
        orientation = o.orientation;
    }

    @Override
    public void onBlockStateChanged(ChatController.ChatBlockState chatBlockState) {

    }
}
