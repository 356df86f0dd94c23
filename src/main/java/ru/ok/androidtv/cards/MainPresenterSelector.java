/*
 * Chooses the card presenter for each ActionItem on the main screen by its type. Videos get big
 * video cards, channels filter chips, video folders small video cards, and type 4 an action
 * button. Banners get banner cards and feature videos video banner cards, while unknown types fall
 * back to the big video presenter. All six presenters are created once from the same Context.
 */
package ru.ok.androidtv.cards;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import ru.ok.androidtv.model.ActionItem;

public class MainPresenterSelector extends PresenterSelector {

    private BigVideoPresenter bigVideoPresenter;
    private FilterPresenter filterPresenter;
    private SmallVideoPresenter smallVideoPresenter;
    private ActionButtonPresenter actionButtonPresenter;
    private BannerPresenter bannerPresenter;
    private VideoBannerPresenter videoBannerPresenter;

    public MainPresenterSelector(Context context) {
        bigVideoPresenter = new BigVideoPresenter(context);
        filterPresenter = new FilterPresenter(context);
        smallVideoPresenter = new SmallVideoPresenter(context);
        actionButtonPresenter = new ActionButtonPresenter(context);
        bannerPresenter = new BannerPresenter(context);
        videoBannerPresenter = new VideoBannerPresenter(context);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Anything that is not an ActionItem throws IllegalStateException instead of getting a
        // default.
        if (!(item instanceof ActionItem)) throw new IllegalStateException("wrong card type!");
        switch (((ActionItem) item).getType()) {
            case ActionItem.TYPE_VIDEO:
                return bigVideoPresenter;
            case ActionItem.TYPE_CHANNEL:
                return filterPresenter;
            case ActionItem.TYPE_VIDEO_FOLDER:
                return smallVideoPresenter;
            case 4:
                return actionButtonPresenter;
            case ActionItem.TYPE_BANNER:
                return bannerPresenter;
            case ActionItem.TYPE_FEATURE_VIDEO:
                return videoBannerPresenter;
            default:
                return bigVideoPresenter;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        // Builds a new array on each call.
        return new Presenter[]{
                bigVideoPresenter, filterPresenter, smallVideoPresenter,
                actionButtonPresenter, videoBannerPresenter
        };
    }
}
