/*
 * Shows the login screen: an OK button and, when the presenter reports Google sign-in as
 * available, a Google button. OK opens a LoginCodeFragment over android.R.id.content under the tag
 * "EnterOkFragment". After the view is recreated, the fragment is found again by that tag to
 * restore its exit listener. Closing it puts focus back on OK. Google clicks and activity results
 * go to the LoginPresenter, which is attached while the view exists.
 */
package ru.ok.androidtv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.MainActivity;
import ru.ok.androidtv.analytics.EventType;
import ru.ok.androidtv.analytics.Screen;
import ru.ok.androidtv.analytics.Section;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.dialogs.LoginCodeFragment;
import ru.ok.androidtv.login.LoginPresenter;
import ru.ok.androidtv.login.LoginPresenterImpl;
import ru.ok.androidtv.login.LoginView;

public class LoginFragment extends Fragment implements ContentPage, LoginView {
    private LoginPresenter loginPresenter;
    /**
     * Non-null while the code overlay is shown. It is cleared when the overlay exits or is closed.
     */
    private LoginCodeFragment enterOkFragment;
    private View okButton;
    private View googleButton;

    private void onGoogleLoginClick() {
        loginPresenter.signInWithGoogle();
    }

    private void onEnterOkClosed() {
        enterOkFragment = null;
        restoreFocus();
    }

    private void showEnterOkFragment() {
        enterOkFragment = new LoginCodeFragment();
        enterOkFragment.setOnExitListener(this::onEnterOkClosed);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The tag lets onViewCreated find the overlay again after this view is recreated.
        ft.add(android.R.id.content, enterOkFragment, "EnterOkFragment");
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout root's own layout params are not applied against a parent.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_login, null);

        okButton = view.findViewById(R.id.button_login_ok);
        googleButton = view.findViewById(R.id.button_login_google);

        loginPresenter = new LoginPresenterImpl();
        // A new presenter is made for each view and detached in onDestroyView.
        loginPresenter.attachView(this);

        boolean googleSignInAvailable = loginPresenter.isGoogleSignInAvailable(getContext());

        okButton.setNextFocusLeftId(R.id.panel);
        // Up and down point at the button itself, so focus stays on it. Right goes to the Google
        // button only when it is shown.
        okButton.setNextFocusUpId(okButton.getId());
        okButton.setNextFocusRightId(googleSignInAvailable ? googleButton.getId() : okButton.getId());
        okButton.setNextFocusDownId(okButton.getId());

        okButton.setOnClickListener(v -> {
            StatsLogger.logUiClickOnScreen(Screen.login_screen, EventType.login_click.name());
            showEnterOkFragment();
        });

        if (googleSignInAvailable) {
            googleButton.setNextFocusLeftId(okButton.getId());
            googleButton.setNextFocusUpId(googleButton.getId());
            googleButton.setNextFocusRightId(googleButton.getId());
            googleButton.setNextFocusDownId(googleButton.getId());
            googleButton.setOnClickListener(v -> {
                // Availability is checked again at click time, so a click does nothing if Google
                // sign-in has since become unavailable.
                if (loginPresenter.isGoogleSignInAvailable(getContext())) {
                    StatsLogger.logUiClickOnScreen(Screen.login_screen, EventType.google_login_click.name());
                    onGoogleLoginClick();
                }
            });
        } else {
            // Without Google, the OK button wraps its width and keeps its height, and the Google
            // button is removed from the layout.
            okButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, okButton.getLayoutParams().height));
            googleButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        loginPresenter.detachView();
        super.onDestroyView();
    }

    /**
     * Returns whether an overlay was shown and is now removed. If so, focus goes back to OK.
     */
    public boolean closeEnterOkFragment() {
        if (enterOkFragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(enterOkFragment);
            ft.commit();
            enterOkFragment = null;
            restoreFocus();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).focusContent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An overlay that outlived the old view is found here, and its exit listener is pointed at
        // this instance.
        enterOkFragment = (LoginCodeFragment) getActivity().getSupportFragmentManager().findFragmentByTag("EnterOkFragment");
        if (enterOkFragment != null) {
            enterOkFragment.setOnExitListener(this::onEnterOkClosed);
        }
    }

    @Override
    public void restoreFocus() {
        if (okButton != null) {
            // Toggled off and on, which leaves the button focusable in touch mode before it asks
            // for focus.
            okButton.setFocusableInTouchMode(false);
            okButton.setFocusableInTouchMode(true);
            okButton.requestFocus();
        }
    }

    @Override
    public Section getPageType() {
        return Section.login;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the presenter after the default handling.
        loginPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
