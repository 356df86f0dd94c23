package ru.ok.androidtv.cards;

import android.widget.LinearLayout;

import androidx.leanback.widget.a2;
import androidx.leanback.widget.c1;
import androidx.leanback.widget.d1;
import androidx.leanback.widget.k1;

import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.util.ViewUtils;

public class LegacyRowPresenterSelector extends d1 {
    private FadingRowPresenter defaultRowPresenter;
    private FadingRowPresenter compactRowPresenter;
    private a2 gridRowPresenter;
    private FadingRowPresenter wideRowPresenter;
    private FadingRowPresenter bannerRowPresenter;

    public LegacyRowPresenterSelector() {
        // The first argument is the focus zoom factor, and the compact row below passes 0.
        defaultRowPresenter = new FadingRowPresenter(4, false);
        compactRowPresenter = new FadingRowPresenter(0, false) {
        };
        gridRowPresenter = new a2(4, false);
        wideRowPresenter = new FadingRowPresenter(4, false) {
            @Override
            protected void z(k1.b vh, boolean selected) {
                // The row view's layout params must be LinearLayout.LayoutParams, or this cast
                // throws.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.n.getLayoutParams();
                if (selected) {
                    // The indent scales with screen width: 1920 px gives 55 px, and 1280 px gives
                    // 36 px after truncation.
                    lp.setMarginStart((int) (ViewUtils.getScreenWidth(vh.n.getContext()) * 55. / 1920));
                } else {
                    lp.setMarginStart(0);
                }
                vh.n.setLayoutParams(lp);
                super.z(vh, selected);
            }

            // This empty override turns off FadingRowPresenter's alpha fade for wide rows, and
            // banner rows do the same below.
            @Override
            protected void B(k1.b vh) {
            }
        };
        bannerRowPresenter = new FadingRowPresenter(4, false) {
            @Override
            protected void B(k1.b vh) {
            }
        };

        defaultRowPresenter.d0(false);
        gridRowPresenter.A(false);
        gridRowPresenter.x(3);
        compactRowPresenter.d0(false);
        compactRowPresenter.H(false);
        compactRowPresenter.O(true);
        compactRowPresenter.c0(true);

        wideRowPresenter.d0(true);
        bannerRowPresenter.d0(false);
    }

    @Override
    public c1 a(Object item) {
        // Positions 2 and 4 share the compact presenter. Unmatched positions and non-RowItem
        // objects get the default presenter.
        if (item instanceof RowItem) {
            switch (((RowItem) item).getPosition()) {
                case 2:
                case 4:
                    return compactRowPresenter;
                case 5:
                    return gridRowPresenter;
                case 7:
                    return wideRowPresenter;
                case 8:
                    return bannerRowPresenter;
                default:
                    return defaultRowPresenter;
            }
        }

        return defaultRowPresenter;
    }

    @Override
    public c1[] b() {
        return new c1[]{
                defaultRowPresenter, compactRowPresenter
        };
    }
}
