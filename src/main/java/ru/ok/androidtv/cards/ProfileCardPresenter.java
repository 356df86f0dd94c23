/*
 * Renders profile-screen cards from ActionItems, choosing the content by item type. A user card
 * shows a full name, an avatar and a visible logout label. The policy, regulations and
 * autoplay-sound entries become message cards through bindMessage, and type 7 shows a fixed prompt
 * with an invisible logout label. Holders are recycled across types, so each handled type sets the
 * line mode, logout visibility, image and padding it relies on. onCreateViewHolder also sets the
 * enclosing row's spacing to 48 px.
 */
package ru.ok.androidtv.cards;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.User;
import ru.ok.androidtv.util.ViewUtils;

public class ProfileCardPresenter extends Presenter {

    private Context context;

    public ProfileCardPresenter(Context context) {
        this.context = context;
    }

    /**
     * A single-line title, used for cards that show a name or a short prompt.
     */
    private void setTitleSingleLine(ProfileViewHolder holder) {
        holder.nameView.setSingleLine(true);
    }

    /**
     * Sets the shared look of message cards: a drawable image with 42 px padding, a multi-line
     * title from a string resource, and a hidden logout label. Callers may change the padding
     * afterwards, as the policy and regulations branches do.
     */
    private void bindMessage(ProfileViewHolder holder, int title, int image) {
        holder.imageView.setImageResource(image);
        holder.imageView.setPadding(42, 42, 42, 42);
        holder.nameView.setText(title);
        holder.nameView.setSingleLine(false);
        holder.logoutView.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object object) {
        ProfileViewHolder viewHolder = (ProfileViewHolder) holder;
        ActionItem actionItem = (ActionItem) object;
        // The inset placed around the logo drawable in several branches, computed once per bind.
        int padding = (int) ViewUtils.dpToPx(50.0f);

        switch (actionItem.getType()) {
            case ActionItem.TYPE_USER:
                User user = actionItem.getUser();
                setTitleSingleLine(viewHolder);
                viewHolder.nameView.setText(user.getFullName());
                viewHolder.logoutView.setVisibility(View.VISIBLE);
                // With no avatar URL, the logo drawable is shown inside the inset. With a URL, the
                // avatar loads from it and fills the view with zero padding. avatarUrl must not be
                // null.
                if (user.avatarUrl.isEmpty()) {
                    viewHolder.imageView.setImageResource(R.drawable.ok_logo_l);
                    viewHolder.imageView.setPadding(padding, padding, padding, padding);
                } else {
                    viewHolder.imageView.setImageURI(Uri.parse(user.avatarUrl));
                    viewHolder.imageView.setPadding(0, 0, 0, 0);
                }
                break;
            case ActionItem.TYPE_POLICY:
                bindMessage(viewHolder, R.string.poliсy_title, R.drawable.ok_logo_l);
                // Replaces the 42 px padding that bindMessage applied with the logo inset.
                viewHolder.imageView.setPadding(padding, padding, padding, padding);
                break;
            case ActionItem.TYPE_REGULATIONS:
                bindMessage(viewHolder, R.string.regulations_title, R.drawable.ok_logo_l);
                viewHolder.imageView.setPadding(padding, padding, padding, padding);
                break;
            case 7:
                setTitleSingleLine(viewHolder);
                viewHolder.nameView.setText(context.getResources().getString(R.string.continue_with_ok));
                // INVISIBLE keeps the logout label's space, so this card lays out like a user
                // card.
                viewHolder.logoutView.setVisibility(View.INVISIBLE);
                viewHolder.imageView.setImageResource(R.drawable.ok_logo_l);
                viewHolder.imageView.setPadding(padding, padding, padding, padding);
                break;
            // Keeps bindMessage's 42 px padding, unlike the policy and regulations cards.
            case ActionItem.TYPE_AUTOPLAY_SOUND:
                bindMessage(viewHolder, R.string.settings_autoplay_sound, R.drawable.ic_settings_autoplay_sound);
                break;
            // Other types leave the holder as it was, so a recycled holder keeps its previous
            // content.
            default:
                break;
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent must contain the row_content grid, and its spacing is set each time a holder
        // is created.
        HorizontalGridView row = (HorizontalGridView) parent.findViewById(R.id.row_content);
        row.setItemSpacing(48);
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_profile_card, null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.profile_card_width),
                (int) context.getResources().getDimension(R.dimen.profile_card_height)));
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new ProfileViewHolder(itemView);
    }

    /**
     * Nothing is cleared on unbind; the next bind overwrites the fields its type uses.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {

    }


    public class ProfileViewHolder extends Presenter.ViewHolder {
        public SimpleDraweeView imageView;
        public TextView nameView;
        public TextView logoutView;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.ivMainImage);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            logoutView = (TextView) itemView.findViewById(R.id.tvLogout);
        }
    }
}
