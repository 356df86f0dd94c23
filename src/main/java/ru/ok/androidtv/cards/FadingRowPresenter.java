package ru.ok.androidtv.cards;

import androidx.leanback.widget.j0;
import androidx.leanback.widget.k1;

public class FadingRowPresenter extends j0 {

    public FadingRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }


    @Override
    protected void B(k1.b vh) {
        // Example: j() of 0 gives alpha 0.5, and j() of 1 gives 1.0.
        float alpha = (vh.j() + 1.f) * 0.5f;
        vh.n.setAlpha(alpha);
    }
}
