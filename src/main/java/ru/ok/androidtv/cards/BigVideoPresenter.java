/*
 * Renders a video card on top of AutoPlayCardPresenter, whose own bind and unbind run before this
 * class's work. onBindViewHolder fills in the title and a "views · relative date" line. It then
 * shows either a live badge or a formatted duration, and loads the preview image. getVideo tells
 * the base class where the Video sits inside an ActionItem. onCreateViewHolder sets the spacing of
 * the enclosing row before it inflates the card, and onUnbindViewHolder drops the preview
 * controller.
 */
package ru.ok.androidtv.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.ok.androidtv.R;
import ru.ok.androidtv.autoplay.AutoPlayCardPresenter;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.util.DurationFormatter;
import ru.ok.androidtv.util.FuzzyDateFormatter;

public class BigVideoPresenter extends AutoPlayCardPresenter {

    public BigVideoPresenter(Context context) {
        super(context);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object object) {
        // Runs first so the auto-play base class binds its own state before the card fields are
        // filled.
        super.onBindViewHolder(holder, object);
        BigVideoViewHolder viewHolder = (BigVideoViewHolder) holder;
        Video video = getVideo(object);
        viewHolder.titleView.setText(video.title);
        // The view count is cast to int, both to pick the plural form and as the format argument.
        // The result is joined to the fuzzy relative time of created with a middle dot. For
        // example, 1500 views gives the plural text for 1500, then " · ", then the relative date.
        viewHolder.viewsAndDateView.setText(getContext().getResources().getQuantityString(R.plurals.views,
                (int) video.views,
                (int) video.views) + " \u00B7 " +
                FuzzyDateFormatter.formatRelativeTime(getContext(), video.created));

        // Only one of the live badge and the duration label is visible. Each branch sets both
        // views because a recycled holder may still show the other state.
        if (video.hasLiveStream()) {
            viewHolder.liveView.setVisibility(View.VISIBLE);
            viewHolder.durationView.setVisibility(View.GONE);
        } else {
            viewHolder.durationView.setText(DurationFormatter.formatDuration(video.duration));
            viewHolder.liveView.setVisibility(View.GONE);
            viewHolder.durationView.setVisibility(View.VISIBLE);
        }

        // An empty link skips loading. previewLink must not be null, since isEmpty is called on
        // it.
        if (!video.previewLink.isEmpty()) {
            viewHolder.previewView.setImageURI(Uri.parse(video.previewLink));
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        // The base class unbinds first, and then the preview controller is cleared so its image
        // request is released.
        super.onUnbindViewHolder(holder);
        BigVideoViewHolder viewHolder = (BigVideoViewHolder) holder;
        viewHolder.previewView.setController(null);
    }

    /**
     * Overrides the base-class hook that maps a bound item to its Video; every item here is
     * treated as an ActionItem.
     */
    @Override
    public Video getVideo(Object object) {
        return ((ActionItem) object).getVideo();
    }

    @Override
    public AutoPlayCardPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent must contain a HorizontalGridView with id row_content. Its spacing is set to
        // 48 px each time a holder is created.
        HorizontalGridView row = (HorizontalGridView) parent.findViewById(R.id.row_content);
        row.setItemSpacing(48);
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_big_video, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams((int) getContext().getResources().getDimension(R.dimen.video_big_width),
                (int) getContext().getResources().getDimension(R.dimen.video_big_height)));
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new BigVideoViewHolder(itemView);
    }

    /**
     * Caches the five view lookups once at creation. It extends the auto-play holder type so the
     * base class can accept it.
     */
    public class BigVideoViewHolder extends AutoPlayCardPresenter.ViewHolder {

        public TextView titleView;
        public SimpleDraweeView previewView;
        public TextView durationView;
        public TextView viewsAndDateView;
        public TextView liveView;

        public BigVideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            previewView = (SimpleDraweeView) itemView.findViewById(R.id.ivMainImage);
            durationView = (TextView) itemView.findViewById(R.id.tvVideoDuration);
            viewsAndDateView = (TextView) itemView.findViewById(R.id.tvViewsAndDate);
            liveView = (TextView) itemView.findViewById(R.id.tvLive);
        }
    }

}
