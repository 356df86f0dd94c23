/*
 * Chooses which card presenter draws each ActionItem in a leanback row. Section items get the
 * compact channel card, stub items get the error card, and every other type gets the big video
 * card. The three presenters are created once per selector and reused for all items.
 */
package ru.ok.androidtv.cards;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import ru.ok.androidtv.model.ActionItem;

public class CardPresenterSelector extends PresenterSelector {

    private BigVideoPresenter videoPresenter;
    private CompactChannelPresenter channelPresenter;
    private ErrorPresenter errorPresenter;

    public CardPresenterSelector(Context context) {
        videoPresenter = new BigVideoPresenter(context);
        channelPresenter = new CompactChannelPresenter(context);
        errorPresenter = new ErrorPresenter(context);
    }

    @Override
    public Presenter getPresenter(Object o) {

        // Anything that is not an ActionItem fails at once, so rows fed to this selector must hold
        // only ActionItem instances.
        if (!(o instanceof ActionItem)) {
            throw new IllegalStateException("wrong card type!");
        }

        switch (((ActionItem) o).getType()) {
            case ActionItem.TYPE_SECTION:
                return channelPresenter;
            case ActionItem.TYPE_STUB:
                return errorPresenter;
            default:
                return videoPresenter;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        // Lists the same three instances that getPresenter hands out, so each item type maps to
        // one of these objects.
        return new Presenter[] {videoPresenter, channelPresenter, errorPresenter};
    }
}
