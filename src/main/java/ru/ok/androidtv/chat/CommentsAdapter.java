/*
 * RecyclerView adapter for a chat feed where each comment stays on screen for about five seconds.
 * New comments go in at the top and each schedules one removal of the bottom row on a Handler, so
 * the list drains oldest-first like a queue. clearComments cancels those pending removals before
 * emptying the list. Each row shows author, text and an avatar loaded from its URL, or a
 * placeholder.
 */
package ru.ok.androidtv.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import ru.ok.androidtv.R;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference, so changes made here are visible to the caller too.
     */
    private ArrayList<Comment> comments;
    /**
     * Bound to the constructing thread's Looper; scheduled removals run on that thread.
     */
    private Handler handler = new Handler();

    public CommentsAdapter(Context context, ArrayList<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void addComment(Comment comment){
        comments.add(0, comment);
        // Drop the oldest comment again after five seconds
        handler.postDelayed(this::removeLastComment, 5000);
        // Position 0 matches the insert at the head of the list.
        notifyItemInserted(0);
    }

    public void clearComments(){
        // Drops pending removals first so none runs after the list has been emptied.
        handler.removeCallbacksAndMessages(null);
        comments.clear();
        notifyDataSetChanged();
    }

    public void removeLastComment() {
        comments.remove(comments.size() - 1);
        // After removal the size equals the old last index: with 3 items, index 2 is removed and
        // position 2 is notified.
        notifyItemRemoved(comments.size());
    }

    @Override
    public void onBindViewHolder(CommentViewHolder viewHolder, int position) {
        Comment comment = comments.get(position);
        viewHolder.usernameView.setText(comment.getAuthor());
        viewHolder.messageView.setText(comment.getText());
        // An empty URL shows the bundled placeholder; otherwise the URI is handed to the drawee
        // view to load.
        if (!comment.getAvatarUrl().isEmpty()) {
            Uri uri = Uri.parse(comment.getAvatarUrl());
            viewHolder.avatarView.setImageURI(uri);
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.ic_avatar);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new CommentViewHolder(inflater.inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView usernameView;
        public TextView messageView;
        public SimpleDraweeView avatarView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            usernameView = itemView.findViewById(R.id.tvUsername);
            messageView = itemView.findViewById(R.id.tvMessage);
            avatarView = itemView.findViewById(R.id.ivChatAvatar);
        }
    }
}
