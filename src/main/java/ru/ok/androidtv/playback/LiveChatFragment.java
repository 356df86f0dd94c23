/*
 * Adds a live comment overlay on top of the player fragment's view. onCreateView inflates the chat
 * layout, inserts it into the player frame and sets up the comment list. chatEnabled is the user's
 * on/off switch, and chatAttached tracks whether the overlay is currently faded in. attachChat and
 * detachChat do nothing while chat is disabled, and updateLikes adds likes only while chat is both
 * enabled and shown.
 */
package ru.ok.androidtv.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ok.androidtv.R;
import ru.ok.androidtv.chat.Comment;
import ru.ok.androidtv.chat.CommentsAdapter;
import ru.ok.androidtv.chat.likes.LikesView;
import ru.ok.androidtv.player.PlayerFragment;
import ru.ok.androidtv.util.ViewAnimations;

public class LiveChatFragment extends PlayerFragment {

    protected FrameLayout chatContainer;
    protected RecyclerView chatList;
    protected LikesView likesView;
    protected CommentsAdapter chatAdapter;
    /**
     * Starts from shouldShowChat in onCreateView, which returns false here unless a subclass
     * overrides it.
     */
    private boolean chatAttached;
    private boolean chatEnabled = true;

    protected void addComment(final Comment comment) {
        chatAdapter.addComment(comment);
    }

    public void detachChat() {
        if (!chatEnabled) return;
        if (chatAttached) {
            chatAttached = false;
            ViewAnimations.fadeOut(chatContainer);
        }
    }

    protected boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
        updateChatVisibility();
    }

    /**
     * Disabling hides the overlay at once, without the fade, and clears the attached flag;
     * enabling fades it back in only while the controls overlay is hidden.
     */
    private void updateChatVisibility() {
        if (!chatEnabled) {
            chatContainer.setVisibility(View.GONE);
            chatAttached = false;
        } else if (!isControlsOverlayVisible()) {
            attachChat();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup frame = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        chatContainer = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_live_chat, frame, false);
        chatList = chatContainer.findViewById(R.id.rvChat);
        likesView = chatContainer.findViewById(R.id.likesView);
        // Index 1 draws the chat above the frame's first child and below any children after it.
        frame.addView(chatContainer, 1);
        setupChatList();
        chatAttached = shouldShowChat();
        // INVISIBLE keeps the container laid out while hidden, unlike the GONE used when chat is
        // disabled.
        chatContainer.setVisibility(chatAttached ? View.VISIBLE : View.INVISIBLE);
        return frame;
    }

    protected void setupChatList() {
        // reverseLayout true draws adapter position 0 at the bottom and stacks later positions
        // upward.
        chatList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true));
        chatList.setHasFixedSize(true);
        chatAdapter = new CommentsAdapter(getActivity(), new ArrayList<>());
        chatList.setAdapter(chatAdapter);
    }

    public void attachChat() {
        if (!chatEnabled) return;

        if (!chatAttached) {
            chatAttached = true;
            ViewAnimations.fadeIn(chatContainer);
        }
    }

    protected void updateLikes(int count) {
        // Callers may be off the UI thread or after detachment; with no activity the update is
        // dropped, otherwise the flag check and like animation both run on the UI thread.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (chatEnabled && chatAttached) {
                likesView.addLikes(count);
            }
        });
    }

    public boolean shouldShowChat() {
        return false;
    }
}
