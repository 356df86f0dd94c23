/*
 * Binds wide banner cards for the MediaItem inside an ActionItem. A card shows either a section,
 * with subscriber and video counts, or a video, with views, age and a live badge or duration. The
 * image comes from the media thumbnail, falling back to the section or video preview. The view
 * holder also slides a text overlay down five seconds after onAdReset and back up on reset. A
 * Handler holds the pending slide so reset can cancel it.
 */
package ru.ok.androidtv.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.ok.androidtv.R;
import ru.ok.androidtv.autoplay.AutoPlayCardPresenter;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.MediaItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.util.DurationFormatter;
import ru.ok.androidtv.util.FuzzyDateFormatter;

public class VideoBannerPresenter extends AutoPlayCardPresenter {

    public VideoBannerPresenter(Context context) {
        super(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        super.onBindViewHolder(holder, item);
        ViewHolder viewHolder = (ViewHolder) holder;
        ActionItem actionItem = (ActionItem) item;
        MediaItem mediaItem = actionItem.getMedia();
        // Items without media stop after the parent binding, leaving the holder's views as the
        // previous item set them.
        if (mediaItem == null) {
            return;
        }
        Uri uri = null;
        String thumb = mediaItem.getThumbnailUrl();
        // The thumbnail takes priority; the per-type branches below fill uri only when it is still
        // null.
        if (thumb != null) {
            uri = Uri.parse(thumb);
        }
        // Case 0 shows the media's section and case 2 shows its target video. Any other type value
        // binds only the image.
        switch(mediaItem.getType()) {
            case 0:
                VideoChannel section = mediaItem.getSection();
                if(section != null) {
                    if (uri == null) {
                        uri = Uri.parse(mediaItem.getSection().getPreviewUrl());
                    }
                    viewHolder.title.setText(section.getTitle());
                    // A section has no live state or duration, so those views are hidden. The
                    // channel label shows the video count instead, with its plural form chosen by
                    // that count.
                    viewHolder.viewsAndDate.setText(
                            getContext().getResources().getQuantityString(
                                    R.plurals.subscribers,
                                    (int) section.getSubscribers(),
                                    (int) section.getSubscribers()));
                    viewHolder.channel.setVisibility(View.VISIBLE);
                    viewHolder.live.setVisibility(View.GONE);
                    viewHolder.duration.setVisibility(View.GONE);
                    viewHolder.channel.setText(getContext().getResources().getQuantityString(R.plurals.videos,
                            (int) section.getVideoCount(), (int) section.getVideoCount())
                    );
                }
                break;
            case 2:
                Video target = mediaItem.getTarget();
                if (target != null) {
                    if (uri == null) {
                        uri = Uri.parse(mediaItem.getTarget().previewLink);
                    }
                    viewHolder.title.setText(target.title);
                    viewHolder.channel.setVisibility(View.GONE);
                    viewHolder.viewsAndDate.setText(
                            getContext().getResources().getQuantityString(R.plurals.views, (int) target.views, (int) target.views) +
                                    " · " + FuzzyDateFormatter.formatRelativeTime(getContext(), target.created)
                    );

                    // this is live video
                    if (target.hasLiveStream()) {
                        viewHolder.live.setVisibility(View.VISIBLE);
                        viewHolder.duration.setVisibility(View.GONE);
                    } else {

                        ((ConstraintLayout.LayoutParams) viewHolder.title.getLayoutParams()).endToStart = R.id.tvVideoDuration;
                        viewHolder.duration.setText(DurationFormatter.formatDuration(target.duration));
                        viewHolder.live.setVisibility(View.GONE);
                        viewHolder.duration.setVisibility(View.VISIBLE);
                    }
                }
        }
        // Runs for every type, including with a null uri when there was no thumbnail and no
        // section or target to fall back on.
        viewHolder.image.setImageURI(uri);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        super.onUnbindViewHolder(holder);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.image.setController(null);
    }

    @Override
    public Video getVideo(Object item) {
        return ((ActionItem) item).getTarget();
    }

    @Override
    public AutoPlayCardPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        HorizontalGridView horizontalGridView = parent.findViewById(R.id.row_content);
        // There is no null check here, so parent must contain a row_content grid or this throws.
        horizontalGridView.setItemSpacing(48);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View cardView = mInflater.inflate(R.layout.item_video_banner, null);
        // The banner size comes from dimension resources in pixels, truncated to int, because the
        // view was inflated without a parent.
        cardView.setLayoutParams(new ViewGroup.LayoutParams((int) getContext().getResources().getDimension(R.dimen.video_banner_width),
                (int) getContext().getResources().getDimension(R.dimen.video_banner_height)));
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    /**
     * Besides caching child views, this holder keeps the overlay's resting position and the
     * pending delayed slide.
     */
    class ViewHolder extends AutoPlayCardPresenter.ViewHolder {
        /**
         * -1 means the overlay's resting Y has not been captured yet. The first onAdReset records
         * it.
         */
        private float initialY = -1;
        /**
         * How far, in pixels, the overlay moves down. It is measured once, together with initialY.
         */
        private int animationDistance;
        public TextView title;
        public SimpleDraweeView image;
        public TextView duration;
        public TextView viewsAndDate;
        public TextView live;
        public TextView channel;
        public View fadeContainer;
        public Runnable pendingAnimation;
        public Handler handler;

        public ViewHolder(View view) {
            super(view);
            // A Handler made with no looper argument binds to the constructing thread's looper, so
            // the delayed slide runs on that thread.
            handler = new Handler();
            title = view.findViewById(R.id.tvTitle);
            image = view.findViewById(R.id.ivMainImage);
            duration = view.findViewById(R.id.tvVideoDuration);
            viewsAndDate = view.findViewById(R.id.tvViewsAndDate);
            live = view.findViewById(R.id.tvLive);
            channel = view.findViewById(R.id.tvChannel);
            fadeContainer = view.findViewById(R.id.fade_container);
        }

        @Override
        public void onAdReset() {
            // Measures once, from the laid-out overlay. For example, a 120 px container and an 8
            // px progress bar give 120 - 8/4 = 118 px of travel.
            if (initialY == -1) {
                initialY = fadeContainer.getY();
                animationDistance = fadeContainer.getHeight() - getProgressBar().getHeight() / 4;
            }
            // As interpolatedTime goes from 0 to 1 over 200 ms, Y moves linearly from initialY to
            // initialY + animationDistance.
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    fadeContainer.setY(initialY + animationDistance * interpolatedTime);
                }
            };
            animation.setDuration(200);
            // The runnable is kept in a field so reset can remove it from the handler before it
            // fires.
            pendingAnimation = () -> fadeContainer.startAnimation(animation);
            handler.postDelayed(pendingAnimation, 5000);
        }

        @Override
        public void reset() {
            super.reset();
            // Cancels a slide that has not started yet, so a reset within five seconds leaves the
            // overlay in place.
            if (pendingAnimation != null) {
                handler.removeCallbacks(pendingAnimation);
            }
            // Slides back only if the position was measured and the overlay sits below rest. The
            // reverse always starts from the fully lowered position: 1 - interpolatedTime takes Y
            // from initialY + distance back to initialY.
            if (fadeContainer.getY() > initialY && initialY != -1) {
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        fadeContainer.setY(initialY + animationDistance * (1 - interpolatedTime));
                    }
                };
                animation.setDuration(200);
                fadeContainer.setAnimation(animation);
            }
        }
    }
}
