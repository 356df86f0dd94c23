/*
 * Shows an ActionItem's banner as a single image. onCreateViewHolder inflates a focusable card
 * sized from banner_width and banner_height. onBindViewHolder loads the banner picture URL into a
 * Fresco SimpleDraweeView, and onUnbindViewHolder detaches the image controller when the card is
 * released. Bind and unbind both cast the holder to BannerViewHolder, so they only accept holders
 * made by this presenter.
 */
package ru.ok.androidtv.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.Banner;

public class BannerPresenter extends Presenter {

    private Context context;

    public BannerPresenter(Context context) {
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object object) {
        BannerViewHolder viewHolder = (BannerViewHolder) holder;
        ActionItem item = (ActionItem) object;
        // The item must carry a banner; a null banner would fail on the next line.
        Banner banner = item.getBanner();
        viewHolder.imageView.setImageURI(Uri.parse(banner.getPicUrl()));
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
        // getDimension returns pixels as a float, and the value is truncated to int for the layout
        // params.
        itemView.setLayoutParams(new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.banner_width),
                (int) context.getResources().getDimension(R.dimen.banner_height)));
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new BannerViewHolder(itemView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        BannerViewHolder viewHolder = (BannerViewHolder) holder;
        // Clearing the controller lets the drawee drop its image request while the holder waits
        // for reuse.
        viewHolder.imageView.setController(null);
    }

    public class BannerViewHolder extends Presenter.ViewHolder {
        public SimpleDraweeView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.ivMainImage);
        }
    }
}
