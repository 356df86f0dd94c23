/*
 * A ListRowPresenter that sets each row's alpha from its selection level, and passes the zoom
 * factor and focus-dimmer flag straight to the superclass.
 */
package ru.ok.androidtv.cards;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

public class FadingRowPresenter extends ListRowPresenter {

    public FadingRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }


    /**
     * The superclass method is not called, so the row's look on selection comes only from the
     * alpha set here.
     */
    @Override
    protected void onSelectLevelChanged(RowPresenter.ViewHolder vh) {
        // Example: a select level of 0 gives alpha 0.5, and 1 gives 1.0.
        float alpha = (vh.getSelectLevel() + 1.f) * 0.5f;
        vh.view.setAlpha(alpha);
    }
}
