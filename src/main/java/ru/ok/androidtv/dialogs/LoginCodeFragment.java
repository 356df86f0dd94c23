/*
 * Runs the code sign-in screen as the view side of a LoginPresenter. It shows where to go and what
 * to enter, and the presenter calls back through showCode, showToast and exit. The presenter is
 * created with the view, attached in onStart, detached in onStop and destroyed in onDestroy.
 * codeReceived decides whether a restart asks for a new code or resumes checking the one already
 * shown. Leaving removes this fragment after notifying the optional exit listener.
 */
package ru.ok.androidtv.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.ok.androidtv.R;
import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.login.LoginPresenter;
import ru.ok.androidtv.login.LoginPresenterImpl;
import ru.ok.androidtv.login.LoginView;

public class LoginCodeFragment extends Fragment implements LoginView {

    private LoginPresenter presenter;
    /**
     * Set only by showCode with a non-null code and never reset, so every later restart resumes
     * checking instead of asking for a new code.
     */
    private boolean codeReceived = false;
    private View backButton;
    /**
     * Optional hook that exit runs before the fragment is removed.
     */
    private Runnable onExitListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root.
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_enter_ok, null);
        view.setFocusable(false);
        // The root takes no focus itself but lets focus pass to its children.
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        TextView titleText = view.findViewById(R.id.title_text);
        // The title is built in three parts: the browser prompt, the login URL upper-cased in bold
        // orange, and the code prompt on a new line.
        titleText.setText(new SpannableString(getResources().getString(R.string.navigate_to_browser) + " "));
        SpannableString loginUrlText = new SpannableString(getResources().getString(R.string.login_url).toUpperCase());
        // Both spans cover the whole URL text, from 0 to its length.
        loginUrlText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btnOrange)), 0, loginUrlText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginUrlText.setSpan(new StyleSpan(Typeface.BOLD), 0, loginUrlText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.append(loginUrlText);
        titleText.append(new SpannableString("\n" + getResources().getString(R.string.enter_code)));

        // The back button keeps focus in every direction
        backButton = view.findViewById(R.id.button_back);
        backButton.setNextFocusLeftId(backButton.getId());
        backButton.setNextFocusUpId(backButton.getId());
        backButton.setNextFocusRightId(backButton.getId());
        backButton.setNextFocusDownId(backButton.getId());
        // A click takes the same exit path that the presenter uses.
        backButton.setOnClickListener(v -> exit());

        // The presenter created here is destroyed in onDestroy.
        presenter = new LoginPresenterImpl();
        return view;
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    public void setOnExitListener(Runnable onExitListener) {
        // May stay null; exit checks for that.
        this.onExitListener = onExitListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaches before requesting, so the presenter has a view to call back into.
        presenter.attachView(this);
        if (!codeReceived) {
            presenter.requestCode();
        } else {
            presenter.resumeCodeCheck();
        }
    }

    @Override
    public void onStop() {
        // Undoes onStart: checking stops and the view is detached until onStart attaches it again.
        super.onStop();
        presenter.stopCodeCheck();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ends with focusable-in-touch-mode set to true, so requestFocus below can give the button
        // focus even in touch mode.
        backButton.setFocusableInTouchMode(false);
        backButton.setFocusableInTouchMode(true);
        backButton.requestFocus();
    }

    @Override
    public void showToast(String message) {
        // Uses the activity as the context, obtained through getAppContext.
        Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void exit() {
        // Notifies before the removal below, while getActivity is still available.
        if (onExitListener != null) {
            onExitListener.run();
        }
        // Removes this fragment directly in a committed transaction rather than popping the back
        // stack.
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.remove(LoginCodeFragment.this);
        trans.commit();
    }

    @Override
    public void showCode(String userCode) {
        // A null code is ignored and leaves codeReceived false, so the next onStart still requests a
        // code.
        if (userCode != null) {
            ((TextView) getActivity().findViewById(R.id.code_text)).setText(userCode);
            // The code text is looked up in the activity's views, not in this fragment's own view.
            codeReceived = true;
        }
    }

    @Override
    public TVApplication getTvApplication() {
        // Casts the activity's application, so the app must run with TVApplication as its
        // application class.
        return (TVApplication) getActivity().getApplication();
    }

    @Override
    public Context getAppContext() {
        // Returns the activity itself, not the application context.
        return getActivity();
    }
}
