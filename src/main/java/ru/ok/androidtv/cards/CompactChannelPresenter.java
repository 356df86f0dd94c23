/*
 * Keeps ChannelPresenter's card layout and binding, but sets the enclosing row's item spacing to
 * 30 px whenever a holder is created.
 */
package ru.ok.androidtv.cards;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import ru.ok.androidtv.R;

public class CompactChannelPresenter extends ChannelPresenter {

    public CompactChannelPresenter(Context context) {
        super(context);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Presenter.ViewHolder viewHolder = super.onCreateViewHolder(parent);
        // The parent must contain the row_content HorizontalGridView. The spacing is applied after
        // the superclass has inflated the card.
        HorizontalGridView row = (HorizontalGridView) parent.findViewById(R.id.row_content);
        row.setItemSpacing(30);
        return viewHolder;
    }
}
