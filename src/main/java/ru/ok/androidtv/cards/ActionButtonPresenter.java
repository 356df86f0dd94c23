/*
 * Renders an ActionItem as a text button card. onCreateViewHolder inflates the button layout at
 * wrap-content size and makes it focusable. onBindViewHolder copies the item's caption text into
 * the holder's Button.
 */
package ru.ok.androidtv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.leanback.widget.Presenter;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.Caption;

public class ActionButtonPresenter extends Presenter {

    private Context context;

    public ActionButtonPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object object) {
        // The cast assumes the holder was made by onCreateViewHolder below; a holder of another
        // type throws ClassCastException.
        ActionButtonViewHolder viewHolder = (ActionButtonViewHolder) holder;
        Caption card = ((ActionItem) object).getCard();
        // A missing caption gives an empty label, so a recycled button does not keep the previous
        // item's text.
        viewHolder.button.setText(card != null ? card.getText() : "");
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the next line sets layout params explicitly instead of
        // taking them from the XML root.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_action_button, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both flags are set so D-pad focus can land on the card.
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new ActionButtonViewHolder(itemView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {

    }

    /**
     * Looks up the button once per inflated view, so binding does not search the hierarchy again.
     */
    public class ActionButtonViewHolder extends Presenter.ViewHolder {
        public Button button;

        public ActionButtonViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.actionBtn);
        }
    }
}
