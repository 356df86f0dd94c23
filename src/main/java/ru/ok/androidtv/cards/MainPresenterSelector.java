package ru.ok.androidtv.cards;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import ru.ok.androidtv.model.ActionItem;

public class MainPresenterSelector extends PresenterSelector {

    private BigVideoPresenter bigVideoPresenter;
    private FilterPresenter filterPresenter;
    private SmallVideoPresenter programPresenter;
    private ActionButtonPresenter actionButtonPresenter;
    private BannerPresenter bannerPresenter;
    private VideoBannerPresenter listPresenter;

    public MainPresenterSelector(Context context) {
        bigVideoPresenter = new BigVideoPresenter(context);
        filterPresenter = new FilterPresenter(context);
        programPresenter = new SmallVideoPresenter(context);
        actionButtonPresenter = new ActionButtonPresenter(context);
        bannerPresenter = new BannerPresenter(context);
        listPresenter = new VideoBannerPresenter(context);
    }

    /**
     * ActionItem types map as follows: 1 big video, 2 filter, 4 action button, 5 small video, 8
     * banner, 11 video banner. Unknown types fall back to the big video card, and a non-ActionItem
     * throws.
     */
    @Override
    public Presenter getPresenter(Object item) {
        if (!(item instanceof ActionItem)) throw new IllegalStateException("wrong card type!");
        switch (((ActionItem) item).getType()) {
            case 1:
                return bigVideoPresenter;
            case 2:
                return filterPresenter;
            case 5:
                return programPresenter;
            case 4:
                return actionButtonPresenter;
            case 8:
                return bannerPresenter;
            case 11:
                return listPresenter;
            default:
                return bigVideoPresenter;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        return new Presenter[]{
                bigVideoPresenter, filterPresenter, programPresenter,
                actionButtonPresenter, listPresenter
        };
    }
}
