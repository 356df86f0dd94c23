/*
 * Builds the settings row and handles its card actions. Depending on a.k().n and
 * UserPrefs.isLoggedIn, the row holds only the settings cards, or a profile card first, read from
 * saved preferences or fetched through users.getCurrentUser. Clicking the profile card opens a
 * confirmation whose LogoutListener calls logoutUser. logoutUser clears saved preferences, starts
 * an anonymous login and rebuilds the row for a guest. menuItems is the shared list that rows are
 * built from.
 */
package ru.ok.androidtv.fragments;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ArrayObjectAdapter;

import app.ui.browse.content.BrowseContentFragment;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.ok.android.sdk.a;
import ru.ok.android.sdk.b;
import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.MainActivity;
import ru.ok.androidtv.analytics.Screen;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.cards.ProfileCardPresenter;
import ru.ok.androidtv.cards.RowPresenterSelector;
import ru.ok.androidtv.dialogs.ConfirmFragment;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.User;
import ru.ok.androidtv.onboarding.BooleanSettingsFragment;
import ru.ok.androidtv.onboarding.DialogHelper;
import ru.ok.androidtv.onboarding.SettingsBuilder;
import ru.ok.androidtv.onboarding.SoundMode;
import ru.ok.androidtv.util.AuthUtils;
import ru.ok.androidtv.util.UserPrefs;

/**
 * Settings page with a single row: a profile card when a user is known, followed by every
 * ActionItem.settingsItems() entry.
 */
public class SettingsFragment extends BrowseContentFragment {

    /**
     * Source list for the row. buildRow copies it into a new adapter, so changing it afterwards
     * does not change a row that is already shown.
     */
    ArrayList<ActionItem> menuItems = new ArrayList<>();

    private final ArrayObjectAdapter rowsAdapter;

    public SettingsFragment() {
        this.showsTopPanel = true;
        rowsAdapter = new ArrayObjectAdapter(new RowPresenterSelector());
        setAdapter(rowsAdapter);

        // The regulations and policy cards show text dialogs, the autoplay sound card opens the
        // sound choice and the profile card asks to confirm logout. Null items and other types do
        // nothing.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item != null) {
                switch (((ActionItem) item).getType()) {
                    case ActionItem.TYPE_REGULATIONS: // terms of use
                        // The dialog gets an empty callback, so nothing runs when it is confirmed.
                        DialogHelper.showConfirmDialog(getContext(), R.string.regulations_title, R.string.regulations_message, () -> {
                        });
                        break;
                    case ActionItem.TYPE_POLICY: // privacy policy
                        // The policy text depends on the locale's country: "ru" in any letter case
                        // picks the Russian message, and any other country picks the other text.
                        boolean isRussian = getContext().getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("ru");
                        DialogHelper.showConfirmDialog(getContext(), R.string.poliсy_title, (isRussian ? R.string.policy_message_ru : R.string.policy_message_other), () -> {
                        });
                        break;
                    case ActionItem.TYPE_AUTOPLAY_SOUND: // autoplay sound
                        // Builds a two-option choice keyed sound_autoplay: enable pairs true with
                        // SoundMode.sound_on, disable pairs false with sound_off, and the first
                        // option is the default.
                        SettingsBuilder soundControlSettings = new SettingsBuilder<>(getString(R.string.settings_autoplay_sound), "", "", "sound_autoplay");
                        soundControlSettings.setLogPlace(Screen.autoplay_sound_settings);
                        soundControlSettings.addOption(getString(R.string.settings_autoplay_sound_enable), "", true, SoundMode.sound_on);
                        soundControlSettings.addOption(getString(R.string.settings_autoplay_sound_disable), "", false, SoundMode.sound_off);
                        soundControlSettings.setDefaultIndex(0);

                        BooleanSettingsFragment soundSettings = new BooleanSettingsFragment();
                        soundControlSettings.applyTo(soundSettings);
                        // The choice opens as a guided step through the activity's fragment
                        // manager.
                        GuidedStepFragment.add(getActivity().getFragmentManager(), soundSettings);
                        break;
                    case ActionItem.TYPE_USER: // logout
                        ConfirmFragment confirmation = ConfirmFragment.newInstance(getResources().getString(R.string.logout_text), "");
                        // Confirming reaches logoutUser through LogoutListener, which holds this
                        // fragment.
                        confirmation.setListener(new LogoutListener(this));
                        GuidedStepFragment.add(getActivity().getFragmentManager(), confirmation);
                        break;
                }
            }
        });

        // Selection needs no handling on this page.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
        });
    }

    /**
     * Every card uses ProfileCardPresenter, and every caller here passes an empty header title and
     * subtype 6.
     */
    private RowItem buildRow(ArrayList<ActionItem> items, String category, int subtype) {
        ProfileCardPresenter presenter = new ProfileCardPresenter(getActivity());
        ArrayObjectAdapter innerRowsAdapter = new ArrayObjectAdapter(presenter);
        for (ActionItem item : items) {
            innerRowsAdapter.add(item);
        }
        HeaderItem header = new HeaderItem(category);
        return new RowItem(header, innerRowsAdapter, category, subtype);
    }

    private void loadCurrentUser() {
        ApiRequest usersRequest = ApiRequest.create();
        usersRequest.setMethod("users.getCurrentUser");
        // Asks only for name, picture, age and gender fields, which User.fromJson turns into the
        // profile card.
        usersRequest.param("fields", "FIRST_NAME,LAST_NAME,"
                + "PIC_FULL,INTERNAL_PIC_ALLOW_EMPTY,"
                + "AGE,GENDER");
        usersRequest.setCallback(new b() {
            @Override
            public void a(JSONObject jsonObject) {
                // The response arrives later, and getActivity is needed to save the user, so a
                // detached fragment ignores it.
                if (getActivity() == null) {
                    // fragment possible removed already
                    return;
                }
                Logger.d("getCurrentUser onSuccess " + jsonObject.toString());
                User user = User.fromJson(jsonObject);
                // save
                UserPrefs.saveUser(getActivity(), user);
                showUserRows(user);
                menuItems.addAll(ActionItem.settingsItems());
            }

            @Override
            public void b(String s) {
                // On error only a log line is written, and no row is added.
                Logger.d("getCurrentUser error " + s);
            }
        });

        usersRequest.executeAsync();
    }

    /**
     * Called by LogoutListener after the user confirms. A detached fragment returns at once.
     * Otherwise it clears saved preferences, runs the a.k() calls and starts an anonymous login,
     * then switches to the guest row without waiting for the login result.
     */
    final void logoutUser() {
        if (getActivity() == null) {
            // fragment possible removed already
            return;
        }
        UserPrefs.clearPrefs(getActivity());
        a.k().f();
        a.k().r(getActivity());

        // The anonymous login request carries session data built from the activity.
        ApiRequest loginRequest = VideoApi.buildAnonymLoginRequest(AuthUtils.buildSessionData(getActivity()));

        loginRequest.setCallback(new b() {
            @Override
            public void a(JSONObject jsonObject) {
                //parse response
                String key = jsonObject.optString("session_key");
                // The key and secret read from the response are passed to a.k().
                String secret = jsonObject.optString("session_secret_key");
                //save login data
                a.k().A(secret);
                a.k().z(key);
            }

            @Override
            public void b(String errorMessage) {
                //do nothing
            }
        });
        loginRequest.executeAsync();

        ((MainActivity) getActivity()).resumeBrowse();
        loadGuestRows();
    }

    /**
     * Replaces the row with the settings cards alone, clearing menuItems first so no profile card
     * remains.
     */
    private void loadGuestRows() {
        menuItems.clear();
        menuItems.addAll(ActionItem.settingsItems());
        rowsAdapter.clear();
        rowsAdapter.add(buildRow(menuItems, "", 6));
    }

    /**
     * Replaces the row with the user's profile card followed by the settings cards.
     */
    private void showUserRows(User user) {
        menuItems.clear();
        menuItems.add(ActionItem.fromUser(user));
        menuItems.addAll(ActionItem.settingsItems());
        rowsAdapter.clear();
        rowsAdapter.add(buildRow(menuItems, "", 6));
    }


    @Override
    public Section getPageType() {
        return Section.settings;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A stored login shows the saved user at once, and otherwise the user is requested.
        // Without a.k().n, only the settings cards are shown.
        if (a.k().n(getActivity())) {
            if (UserPrefs.isLoggedIn(getActivity())) {
                User currentUser = UserPrefs.loadUser(getActivity());
                showUserRows(currentUser);

            } else {
                loadCurrentUser();
            }
        } else {
            menuItems.addAll(ActionItem.settingsItems());
            rowsAdapter.add(buildRow(menuItems, "", 6));
        }
        // The error state is cleared in every branch, even while the user request is still
        // pending.
        showError(false);
    }
}
