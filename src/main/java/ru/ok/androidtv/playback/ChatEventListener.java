package ru.ok.androidtv.playback;

import android.util.Log;

import chat.message.a0;
import chat.message.b;
import chat.message.c_2;
import chat.message.f_2;
import chat.message.h_2;
import chat.message.l_2;
import chat.message.n_2;

/**
 * Only i, m, f and a do anything; the other callbacks ignore their input.
 */
public class ChatEventListener implements n.a.b.a.b.u.d_2 {

    /**
     * Stays 0 until the first a() call; after that it holds the last o.d.
     */
    public int orientation = 0;
    private ChatCloseCallback closeCallback;

    public interface ChatCloseCallback {
        void onClose();
    }

    private n.a.b.a.b.t chatClient;

    public ChatEventListener(n.a.b.a.b.t chatClient, ChatCloseCallback closeCallback) {
        this.chatClient = chatClient;
        this.closeCallback = closeCallback;
    }

    @Override
    public void b(c_2 message) {

    }

    @Override
    public void c(b message) {

    }

    @Override
    public void d(a0 info, boolean successful) {

    }

    @Override
    public void e(l_2 response) {

    }

    @Override
    public void g(n.a.b.a.c.c0.a state) {

    }

    @Override
    public void h(boolean open, h_2 response) {

    }

    @Override
    public void j(f_2 message) {

    }

    @Override
    public void k(int viewers, int likes) {

    }

    @Override
    public void i() {
        Log.d("STAG", "onStreamPause()");
    }

    @Override
    public void l() {

    }

    @Override
    public void m() {
        // closeCallback may be null; then closing only logs.
        if (closeCallback != null)
            closeCallback.onClose();
        Log.d("STAG", "onChatClosed()");
    }

    @Override
    public void n() {

    }

    @Override
    public void o(int i) {

    }

    @Override
    public void f(int orientation) {
        Log.d("STAG", "handleInvalidOrientation() called with: orientation = [" + orientation + "]");
    }

    @Override
    public void a(n_2 o) {
        Log.d("STAG", "onOrientation() called with: o = [" + o.d + "]");
        // The orientation reaches the chat client before it is stored here.
        chatClient.a(o);
        orientation = o.d;
    }

    @Override
    public void p(n.a.b.a.b.u.c_2 chatBlockState) {

    }
}
