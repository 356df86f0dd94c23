/*
 * Shows an ActionItem's channel source as a text chip whose label is the source id.
 * onCreateViewHolder sets the enclosing row's item spacing to 25 px. It then inflates a card whose
 * width wraps its text and whose height comes from item_filter_height.
 */
package ru.ok.androidtv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.ChannelSource;

public class FilterPresenter extends Presenter {

    Context context;

    public FilterPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object object) {
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        ActionItem item = (ActionItem) object;
        // The item must carry a ChannelSource; its id string is used directly as the label.
        ChannelSource source = item.getSource();
        viewHolder.nameView.setText(source.getId());
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent must contain the row_content grid. The spacing is applied again each time a
        // holder is created.
        HorizontalGridView row = (HorizontalGridView) parent.findViewById(R.id.row_content);
        row.setItemSpacing(25);
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_filter, null);
        // The width wraps the text, so chips can differ in width while sharing one height.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) context.getResources().getDimension(R.dimen.item_filter_height)));
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new FilterViewHolder(itemView);
    }

    /**
     * Nothing is released; the next bind overwrites the only field it sets.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {

    }


    public class FilterViewHolder extends Presenter.ViewHolder {
        public TextView nameView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
