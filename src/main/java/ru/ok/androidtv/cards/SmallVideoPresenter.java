/*
 * Binds a small video card. It shows the title, the view count with a relative creation age,
 * either a live badge or a formatted duration, and a preview image. It extends the autoplay card
 * presenter, so bind and unbind call the parent first, and getVideo supplies the item's Video to
 * the parent. Each card is inflated at a fixed size from dimension resources and made focusable
 * for remote navigation.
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

public class SmallVideoPresenter extends AutoPlayCardPresenter {

    public SmallVideoPresenter(Context context) {
        super(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        super.onBindViewHolder(holder, item);
        ViewHolder viewHolder = (ViewHolder) holder;
        Video video = getVideo(item);
        viewHolder.title.setText(video.title);
        // The count is cast to int and used both to pick the plural form and as the format
        // argument. For example, 1500 views gives the plural text for 1500, then " · ", then the
        // fuzzy age of video.created.
        viewHolder.viewsAndDate.setText(
                getContext().getResources().getQuantityString(R.plurals.views, (int) video.views, (int) video.views) +
                        " · " + FuzzyDateFormatter.formatRelativeTime(getContext(), video.created)
        );
        // this is live video
        if (video.hasLiveStream()) {
            // Both branches set both visibilities because a recycled holder keeps whatever the
            // previous item left showing.
            viewHolder.live.setVisibility(View.VISIBLE);
            viewHolder.duration.setVisibility(View.GONE);
        } else {
            viewHolder.duration.setText(DurationFormatter.formatDuration(video.duration));
            viewHolder.live.setVisibility(View.GONE);
            viewHolder.duration.setVisibility(View.VISIBLE);
        }
        viewHolder.viewsAndDate.setText(getContext().getResources().getQuantityString(R.plurals.views, (int) video.views, (int) video.views) +
                " · " + FuzzyDateFormatter.formatRelativeTime(getContext(), video.created));
        // When the link is empty no URI is set here. Clearing the controller in onUnbindViewHolder
        // is what detaches the previous image between uses.
        if (!video.previewLink.isEmpty()) {
            Uri uri = Uri.parse(video.previewLink);
            viewHolder.image.setImageURI(uri);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        super.onUnbindViewHolder(holder);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Detaching the Fresco controller lets the drawee drop its image request once the card
        // leaves the row.
        viewHolder.image.setController(null);
    }

    @Override
    public Video getVideo(Object item) {
        // The cast is unchecked, so an item that is not an ActionItem throws ClassCastException.
        return ((ActionItem) item).getTarget();
    }

    @Override
    public AutoPlayCardPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Looks for the row's grid inside parent and, if found, sets 48 px between cards. The null
        // check lets the presenter work in containers without that id.
        HorizontalGridView horizontalGridView = parent.findViewById(R.id.row_content);
        if (horizontalGridView != null) {
            horizontalGridView.setItemSpacing(48);
        }
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so layout params are set explicitly. getDimension returns
        // pixels as a float, which the int cast truncates.
        View cardView = mInflater.inflate(R.layout.item_small_video, null);
        cardView.setLayoutParams(new ViewGroup.LayoutParams((int) getContext().getResources().getDimension(R.dimen.video_small_width),
                (int) getContext().getResources().getDimension(R.dimen.video_small_height)));
        // Cards must take focus for D-pad navigation even in touch mode.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    /**
     * Looks up the child views once per inflated card so binds can reuse them.
     */
    public class ViewHolder extends AutoPlayCardPresenter.ViewHolder {
        public TextView title;
        public SimpleDraweeView image;
        public TextView duration;
        public TextView viewsAndDate;
        public TextView live;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            image = view.findViewById(R.id.ivMainImage);
            duration = view.findViewById(R.id.tvVideoDuration);
            viewsAndDate = view.findViewById(R.id.tvViewsAndDate);
            live = view.findViewById(R.id.tvLive);
        }
    }
}
