/*
 * Maps each RowItem to a row presenter by its position. Positions 2 and 4 get a compact row with
 * no zoom and no select effect, 5 a three-column vertical grid, 7 a wide row that gains a start
 * margin when expanded, and 8 a banner row. Any other position, and any item that is not a
 * RowItem, gets the default fading row. All five presenters are built and configured once in the
 * constructor and shared by every row of their kind.
 */
package ru.ok.androidtv.cards;

import android.widget.LinearLayout;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.util.ViewUtils;

public class LegacyRowPresenterSelector extends PresenterSelector {
    private FadingRowPresenter defaultRowPresenter;
    private FadingRowPresenter compactRowPresenter;
    private VerticalGridPresenter gridRowPresenter;
    private FadingRowPresenter wideRowPresenter;
    private FadingRowPresenter bannerRowPresenter;

    public LegacyRowPresenterSelector() {
        // The first argument is the focus zoom factor, and the compact row below has none.
        defaultRowPresenter = new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false);
        // The empty anonymous body makes a subclass with no overrides.
        compactRowPresenter = new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false) {
        };
        // A VerticalGridPresenter rather than a FadingRowPresenter, so rows at position 5 do not
        // get the alpha fade.
        gridRowPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false);
        wideRowPresenter = new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false) {
            // While the row is expanded, adds a start margin scaled from 55 px on a 1920-px-wide
            // screen, and removes it otherwise. For example, on a 1280-px screen the margin is
            // 1280 * 55 / 1920 = 36.67, cast to 36. The cast needs the row view to use
            // LinearLayout params.
            @Override
            protected void onRowViewExpanded(RowPresenter.ViewHolder vh, boolean selected) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.view.getLayoutParams();
                if (selected) {
                    lp.setMarginStart((int) (ViewUtils.getScreenWidth(vh.view.getContext()) * 55. / 1920));
                } else {
                    lp.setMarginStart(0);
                }
                vh.view.setLayoutParams(lp);
                super.onRowViewExpanded(vh, selected);
            }

            // The empty override skips the fade, so selection does not change this row's alpha.
            @Override
            protected void onSelectLevelChanged(RowPresenter.ViewHolder vh) {
            }
        };
        bannerRowPresenter = new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false) {
            // As with the wide row, the empty override leaves the banner row's alpha unchanged by
            // selection.
            @Override
            protected void onSelectLevelChanged(RowPresenter.ViewHolder vh) {
            }
        };

        defaultRowPresenter.setShadowEnabled(false);
        gridRowPresenter.setShadowEnabled(false);
        // Each grid row holds three columns.
        gridRowPresenter.setNumberOfColumns(3);
        compactRowPresenter.setShadowEnabled(false);
        // Together these turn off selection dimming and shadows, round the children's corners, and
        // keep child foregrounds for the compact rows.
        compactRowPresenter.setSelectEffectEnabled(false);
        compactRowPresenter.enableChildRoundedCorners(true);
        compactRowPresenter.setKeepChildForeground(true);

        wideRowPresenter.setShadowEnabled(true);
        bannerRowPresenter.setShadowEnabled(false);
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof RowItem) {
            // Positions that are not listed fall through to the default presenter.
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
    public Presenter[] getPresenters() {
        return new Presenter[]{
                defaultRowPresenter, compactRowPresenter
        };
    }
}
