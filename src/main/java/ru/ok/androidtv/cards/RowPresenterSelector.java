/*
 * Maps each RowItem to a row presenter by its position. Positions 2 and 4 get a card row, 5 a
 * three-column vertical grid, 7 a wide row with a start margin while expanded, and 8 a banner row.
 * Any other position, and any item that is not a RowItem, gets the default fading row. The card
 * row manages its own bottom margin: onRowViewExpanded stores the flag it receives, and both
 * callbacks rebuild the row's layout params from it. All presenters are built and configured once
 * in the constructor.
 */
package ru.ok.androidtv.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.util.ViewUtils;

public class RowPresenterSelector extends PresenterSelector {
    private FadingRowPresenter defaultRowPresenter;
    private FadingRowPresenter cardRowPresenter;
    private VerticalGridPresenter gridRowPresenter;
    private FadingRowPresenter wideRowPresenter;
    private FadingRowPresenter bannerRowPresenter;

    public RowPresenterSelector() {
        defaultRowPresenter = new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false);
        cardRowPresenter = new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false) {
            // One flag for every row bound by this single presenter instance. It is set in
            // onRowViewExpanded and read by onRowViewSelected.
            private boolean focused;

            // Pulls the next row up by a screen-relative offset while this row is selected
            private LinearLayout.LayoutParams buildMargins(boolean selected, boolean focused, Context context) {
                // New wrap-content params replace the row's existing ones on each call, so margins
                // set earlier elsewhere are dropped.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // When focused, the bottom margin is negative and scaled from -50 px on a
                // 1080-px-tall screen. For example, on a 720-px screen it is 720 * -50 / 1080 =
                // -33.33, cast to -33.
                if (focused) {
                    if (!selected){
                        lp.setMargins(0, 0, 0, (int) (ViewUtils.getScreenHeight(context) * -50.0 / 1080.0));
                    } else {
                        lp.setMargins(0, 0, 0, (int) (ViewUtils.getScreenHeight(context) * -50.0 / 1080.0));
                    }
                } else {
                    lp.setMargins(0, 0, 0, 0);
                }
                return lp;
            }

            // Applies margins for the current selection using the stored flag. It then requests
            // layout so the new params are laid out, before the superclass handles selection.
            @Override
            protected void onRowViewSelected(RowPresenter.ViewHolder viewHolder, boolean selected) {
                View view = viewHolder.view;
                view.setLayoutParams(buildMargins(selected, focused, view.getContext()));
                viewHolder.view.requestLayout();
                super.onRowViewSelected(viewHolder, selected);
            }

            @Override
            protected void onRowViewExpanded(RowPresenter.ViewHolder viewHolder, boolean selected) {
                // Stored before the margins are built, so a later onRowViewSelected on this presenter sees
                // the same focus state.
                focused = selected;
                View view = viewHolder.view;
                // Built with selected false, so the margin here depends only on the flag passed
                // in.
                view.setLayoutParams(buildMargins(false, selected, view.getContext()));
                viewHolder.view.requestLayout();
                super.onRowViewExpanded(viewHolder, selected);
            }

        };
        // A VerticalGridPresenter rather than a FadingRowPresenter, so rows at position 5 do not
        // get the alpha fade.
        gridRowPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false);
        wideRowPresenter = new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false) {
            // While the row is expanded, adds a start margin scaled from 55 px on a 1920-px-wide
            // screen, and sets it to 0 otherwise. For example, on a 3840-px screen the margin is
            // 3840 * 55 / 1920 = 110. The cast needs the row view to already use LinearLayout
            // params.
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

            // The empty override skips the fade, so selection does not change the wide row's
            // alpha.
            @Override
            protected void onSelectLevelChanged(RowPresenter.ViewHolder vh) {
            }
        };
        bannerRowPresenter = new FadingRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false) {
            // The empty override leaves the banner row's alpha unchanged by selection.
            @Override
            protected void onSelectLevelChanged(RowPresenter.ViewHolder vh) {
            }
        };

        defaultRowPresenter.setShadowEnabled(false);
        gridRowPresenter.setShadowEnabled(false);
        // Each grid row holds three columns.
        gridRowPresenter.setNumberOfColumns(3);
        cardRowPresenter.setShadowEnabled(false);
        // Together these turn off selection dimming and shadows, round the children's corners, and
        // keep child foregrounds for the card rows.
        cardRowPresenter.setSelectEffectEnabled(false);
        cardRowPresenter.enableChildRoundedCorners(true);
        cardRowPresenter.setKeepChildForeground(true);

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
                    return cardRowPresenter;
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
        // Builds a new array on each call.
        return new Presenter[]{
                defaultRowPresenter, cardRowPresenter
        };
    }
}
