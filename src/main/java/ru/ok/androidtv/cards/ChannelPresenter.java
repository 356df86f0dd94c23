/*
 * Draws a channel card from an ActionItem's section: the title, plural-formatted video and
 * subscriber counts, and a preview image loaded through Fresco. onUnbindViewHolder clears the
 * image controller and hides the image, and onBindViewHolder makes the image visible again, so the
 * two run as a pair on each reuse. The holder also keeps the channel title, which its equals
 * method compares without regard to case.
 */
package ru.ok.androidtv.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.VideoChannel;

public class ChannelPresenter extends Presenter {

    private Context context;

    public ChannelPresenter(Context context) {
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object object) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        ActionItem item = (ActionItem) object;
        // The item must carry a VideoChannel here; the calls below use it without a null check.
        VideoChannel channel = item.getSection();
        viewHolder.titleView.setText(channel.getTitle());
        // Each count is cast to int, both to pick the plural form and as the format argument.
        viewHolder.videosCountView.setText(context.getResources().getQuantityString(R.plurals.videos,
                (int) channel.getVideoCount(),
                (int) channel.getVideoCount()));
        viewHolder.subscribersCountView.setText(context.getResources().getQuantityString(R.plurals.subscribers,
                (int) channel.getSubscribers(),
                (int) channel.getSubscribers()));
        // Restores visibility, since onUnbindViewHolder hides the image when the holder is released.
        viewHolder.imageView.setVisibility(View.VISIBLE);
        // Saved for equals below.
        viewHolder.title = channel.getTitle();
        // An empty preview URL skips loading, which leaves the drawee without a controller after
        // an unbind. getPreviewUrl must not return null.
        if (!channel.getPreviewUrl().isEmpty()) {
            viewHolder.imageView.setImageURI(Uri.parse(channel.getPreviewUrl()));
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_channel, null);
        // The width comes from the chanel_width dimension and the height from channel_height.
        itemView.setLayoutParams(new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.chanel_width),
                (int) context.getResources().getDimension(R.dimen.channel_height)));
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new ChannelViewHolder(itemView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        viewHolder.imageView.setController(null);
        // INVISIBLE rather than GONE keeps the image's space, so the card's layout does not change
        // while it waits for reuse.
        viewHolder.imageView.setVisibility(View.INVISIBLE);
    }

    public class ChannelViewHolder extends Presenter.ViewHolder {
        public TextView titleView;
        public SimpleDraweeView imageView;
        public TextView videosCountView;
        public TextView subscribersCountView;

        /**
         * Title of the last bound channel; it is null until the first bind.
         */
        public String title;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.ivMainImage);
            videosCountView = (TextView) itemView.findViewById(R.id.tvVideosCount);
            subscribersCountView = (TextView) itemView.findViewById(R.id.tvSubscribersCount);
        }

        /**
         * Two holders are equal when both are exactly ChannelViewHolder and their titles match
         * ignoring case, for example "News" and "NEWS". This holder's title must be non-null,
         * since equalsIgnoreCase is called on it.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (ChannelViewHolder.class != obj.getClass()) {
                return false;
            }
            ChannelViewHolder other = (ChannelViewHolder) obj;
            if (!title.equalsIgnoreCase(other.title)) {
                return false;
            }
            return true;
        }
    }
}
