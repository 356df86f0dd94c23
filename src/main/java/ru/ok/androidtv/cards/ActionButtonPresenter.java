package ru.ok.androidtv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.leanback.widget.c1;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.Caption;

/**
 * Card showing an action button whose label comes from the item's Caption.
 */
public class ActionButtonPresenter extends c1 {

    private Context context;

    public ActionButtonPresenter(Context context) {
        this.context = context;
    }

    /**
     * Sets only the button label. The object must be an ActionItem, or the cast throws.
     */
    @Override
    public void c(c1.a holder, Object object) {
        ActionButtonViewHolder viewHolder = (ActionButtonViewHolder) holder;
        Caption card = ((ActionItem) object).getCard();
        viewHolder.button.setText(card.getText());
    }

    @Override
    public c1.a e(ViewGroup parent) {
        // Inflating with a null root drops the layout root's own size attributes, so the next line
        // sets WRAP_CONTENT explicitly.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_action_button, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new ActionButtonViewHolder(itemView);
    }

    /**
     * Left empty because this holder shows only text, unlike the image presenters, which drop
     * their image controller here.
     */
    @Override
    public void f(c1.a holder) {

    }

    public class ActionButtonViewHolder extends c1.a {
        public Button button;

        public ActionButtonViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.actionBtn);
        }
    }
}
