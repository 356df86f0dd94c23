/*
 * Shows channels as a focusable list of title-and-icon rows. It tints a row while it has focus and
 * passes each focus change to the focus listener together with the bound channel. Every row sends
 * key events to one shared key listener, and left or right focus moves go to R.id.panel. New
 * channels can be put in at any index with addItems, and the list updates in place.
 */
package ru.ok.androidtv.channel;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import ru.ok.androidtv.R;
import ru.ok.androidtv.fragments.SportFragment;
import ru.ok.androidtv.model.VideoChannel;

public class SportChannelAdapter extends RecyclerView.Adapter<SportChannelAdapter.ChannelViewHolder> {

    /**
     * Held by reference, so addItems changes the caller's list as well.
     */
    private ArrayList<VideoChannel> items;
    SportFragment.OnChannelActionListener focusListener;
    View.OnKeyListener keyListener;


    public SportChannelAdapter(ArrayList<VideoChannel> items, SportFragment.OnChannelActionListener focusListener, View.OnKeyListener keyListener) {
        this.items = items;
        this.focusListener = focusListener;
        this.keyListener = keyListener;
    }

    /**
     * Puts values in at windowFrom and shifts the later items along. windowFrom must lie between 0
     * and size(), or addAll throws IndexOutOfBoundsException. For example, with 10 items,
     * addItems(10, five channels) appends them and reports positions 10 to 14 as inserted. An
     * empty list returns before anything changes.
     */
    public void addItems(int windowFrom, ArrayList<VideoChannel> values) {
        int count = values.size();
        if (count == 0) return;
        items.addAll(windowFrom, values);
        notifyItemRangeInserted(windowFrom, count);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        VideoChannel channel = items.get(position);
        holder.channel = channel;

        // The view id comes from the channel on each bind, so the first row's focus-up target
        // below points at the view itself.
        holder.itemView.setId(channel.hashCode());

        // getPreviewUrl() must not be null here; an empty URL shows the placeholder avatar.
        if (!channel.getPreviewUrl().isEmpty()) {
            holder.icon.setImageURI(Uri.parse(channel.getPreviewUrl()));
        } else {
            holder.icon.setImageResource(R.drawable.ic_avatar);
        }

        // The first item keeps focus from moving up out of the list
        if (position == 0) {
            holder.itemView.setNextFocusUpId(holder.itemView.getId());
        } else {
            // -1 is View.NO_ID. It clears a self-pointing focus-up target that a recycled view may
            // still carry from its time as the first row.
            holder.itemView.setNextFocusUpId(-1);
        }
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sport_channel, parent, false);
        // Both sideways moves go to the panel, so left and right never move between rows.
        view.setNextFocusLeftId(R.id.panel);
        view.setNextFocusRightId(R.id.panel);
        view.setOnKeyListener(keyListener);
        return new ChannelViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in onBindViewHolder, so the focus callback reports whichever channel the view shows
         * now.
         */
        private VideoChannel channel;
        public TextView title = itemView.findViewById(R.id.title);
        public SimpleDraweeView icon = itemView.findViewById(R.id.icon);

        public ChannelViewHolder(View view) {
            super(view);
            // Registered once per holder. Because it reads the channel field when focus changes,
            // it still works after the view is rebound.
            view.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    title.setTextColor(v.getResources().getColor(R.color.panel_bg));
                    v.setBackgroundColor(Color.LTGRAY);
                } else {
                    title.setTextColor(v.getResources().getColor(R.color.white));
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                focusListener.onChannelFocusChanged(hasFocus, channel, this);
            });
        }
    }
}
