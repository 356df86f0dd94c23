/*
 * Chat message listener that ignores every event except likes, which it writes to the debug log.
 * Each other callback has an empty body, so connection, stream state, presence, typing, blocking
 * and history messages have no effect here.
 */
package ru.ok.androidtv.chat;

import android.util.Log;

import app.chat.net.MessageListener;
import chat.message.AlikeMessage;
import chat.message.CallMessage;
import chat.message.ConnectMessage;
import chat.message.KaraokeMessage;
import chat.message.LikeMessage;
import chat.message.LoginResponse;
import chat.message.MessageBlock;
import chat.message.NamesResponse;
import chat.message.OnlinesMessage;
import chat.message.OrientationMessage;
import chat.message.ScreenShareMessage;
import chat.message.StreamContinue;
import chat.message.StreamEnd;
import chat.message.StreamPause;
import chat.message.TextMessage;
import chat.message.TypingMessage;
import chat.message.UserBlockMessage;

public class ReplayMessageListener implements MessageListener {
    @Override
    public void onAlike(AlikeMessage message) {

    }

    @Override
    public void onConnect(ConnectMessage message) {

    }

    @Override
    public void onStreamEnd(StreamEnd streamEnd) {

    }

    @Override
    public void onStreamContinue(StreamContinue streamContinue) {

    }

    @Override
    public void onCall(CallMessage message) {

    }

    @Override
    public void onTyping(TypingMessage message) {

    }

    @Override
    public void onKaraoke(KaraokeMessage message) {

    }

    @Override
    public void onLike(LikeMessage message) {
        // The log text relies on the message's toString for its contents.
        Log.d("ReplayMessageListener", "onLikeReceived() called with: message = [" + message + "]");
    }

    @Override
    public void onUserBlock(UserBlockMessage message) {

    }

    @Override
    public void onStreamPause(StreamPause streamPause) {

    }

    @Override
    public void onLogin(LoginResponse message) {

    }

    @Override
    public void onOnlines(OnlinesMessage message) {

    }

    @Override
    public void onNames(NamesResponse message) {

    }

    @Override
    public void onMessageBlock(MessageBlock message) {

    }

    @Override
    public void onScreenShare(ScreenShareMessage message) {

    }

    @Override
    public void onOrientation(OrientationMessage message) {

    }

    @Override
    public void onHistory(TextMessage message) {

    }
}
