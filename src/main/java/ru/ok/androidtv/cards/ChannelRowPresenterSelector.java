/*
 * Picks the card presenter for items in a channel row. Channel items get FilterPresenter, section
 * items get CompactChannelPresenter, and any other ActionItem type also falls back to
 * FilterPresenter. Both presenters are created once in the constructor and reused for every item.
 */
package ru.ok.androidtv.cards;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import ru.ok.androidtv.model.ActionItem;

public class ChannelRowPresenterSelector extends PresenterSelector {

    private FilterPresenter filterPresenter;
    private CompactChannelPresenter compactChannelPresenter;

    public ChannelRowPresenterSelector(Context context) {
        filterPresenter = new FilterPresenter(context);
        compactChannelPresenter = new CompactChannelPresenter(context);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Items that are not ActionItems are rejected with an exception rather than given a
        // default presenter.
        if (!(item instanceof ActionItem)) throw new IllegalStateException("wrong card type!");
        switch (((ActionItem) item).getType()) {
            case ActionItem.TYPE_CHANNEL:
                return filterPresenter;
            case ActionItem.TYPE_SECTION:
                return compactChannelPresenter;
            default:
                return filterPresenter;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        // Builds a new array on each call.
        return new Presenter[]{
                filterPresenter, compactChannelPresenter
        };
    }
}
