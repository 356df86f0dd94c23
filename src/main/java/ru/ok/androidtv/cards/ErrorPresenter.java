/*
 * Creates a non-focusable error card the size of a banner, with title and description text views
 * looked up once per holder. Binding and unbinding only cast their arguments and set no text in
 * this class.
 */
package ru.ok.androidtv.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.ActionItem;

public class ErrorPresenter extends Presenter {

    private Context context;

    public ErrorPresenter(Context context) {
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object object) {
        // These casts throw ClassCastException if a holder or item of another type arrives.
        ErrorViewHolder viewHolder = (ErrorViewHolder) holder;
        ActionItem item = (ActionItem) object;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_error, null);
        // Uses the banner dimensions, so an error card has the same size as a banner card.
        itemView.setLayoutParams(new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.banner_width),
                (int) context.getResources().getDimension(R.dimen.banner_height)));
        // With focus turned off, D-pad navigation skips this card.
        itemView.setFocusable(false);
        itemView.setFocusableInTouchMode(false);
        return new ErrorViewHolder(itemView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        ErrorViewHolder viewHolder = (ErrorViewHolder) holder;
    }

    public class ErrorViewHolder extends Presenter.ViewHolder {
        public TextView titleView;
        public TextView descriptionView;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvErrorTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.tvErrorDescription);
        }
    }
}
