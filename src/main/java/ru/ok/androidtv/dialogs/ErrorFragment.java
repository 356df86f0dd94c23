package ru.ok.androidtv.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.i_2;
import androidx.fragment.app.n_2;
import androidx.leanback.app.h_2;

import ru.ok.androidtv.R;
import ru.ok.androidtv.util.NetworkUtils;

/**
 * Error screen with a retry button. Retry dismisses the screen only when the network is up;
 * otherwise it shows a spinner for one second and then returns to the error.
 */
public class ErrorFragment extends h_2 {

    private final Handler handler = new Handler();

    private Runnable retryAction = null;

    private View contentView;
    private ProgressBar progressBar;
    private boolean titleShown = true;
    private FocusIds focusIds = new FocusIds();

    /**
     * The retry action is set before the fragment is added, so it is in place before the button
     * can be pressed. It may be null.
     */
    public static void show(i_2 fragmentManager, int containerViewId, Runnable retryAction) {
        ErrorFragment error = new ErrorFragment();
        error.setRetryAction(retryAction);

        n_2 transaction = fragmentManager.a();
        transaction.b(containerViewId, error);
        transaction.f();
    }

    @Override
    public void A0(Context context) {
        super.A0(context);
    }

    @Override
    public void D0(Bundle savedInstanceState) {
        super.D0(savedInstanceState);
        W1(c0().getString(R.string.app_name));
    }

    @Override
    public View H0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.H0(inflater, container, savedInstanceState);
        // The root cannot take focus itself, so focus goes to its descendants, with the retry
        // button first in line.
        root.setFocusable(false);
        root.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        d2(c0().getDrawable(R.drawable.lb_ic_sad_cloud, null));
        e2(c0().getString(R.string.error_connect));
        c2(true);
        b2(c0().getString(R.string.retry));
        a2(v -> retryConnection());

        contentView = root.getChildAt(0);
        contentView.setVisibility(View.VISIBLE);

        // markContentLoaded may run before the view exists. The flag makes the same change here
        // once the view is built.
        if (!titleShown) {
            S1().f(0);
        }

        // setup focus ids
        View retryButton = root.findViewById(R.id.button);
        // A value of -1 (View.NO_ID) keeps the default focus search for that direction.
        retryButton.setNextFocusLeftId(focusIds.left);
        retryButton.setNextFocusUpId(focusIds.up);
        retryButton.setNextFocusRightId(focusIds.right);
        retryButton.setNextFocusDownId(focusIds.down);

        // spinner
        progressBar = new ProgressBar(root.getContext());
        Resources resources = c0();
        int spinnerWidth = resources.getDimensionPixelSize(R.dimen.spinner_width);
        int spinnerHeight = resources.getDimensionPixelSize(R.dimen.spinner_height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                spinnerWidth,
                spinnerHeight,
                Gravity.CENTER
        );
        // Centered over the error content and added last, so it draws above it.
        progressBar.setLayoutParams(lp);
        progressBar.setVisibility(View.INVISIBLE);
        root.addView(progressBar);

        return root;
    }

    @Override
    public void c1(View view, Bundle savedInstanceState) {
        super.c1(view, savedInstanceState);
        View content = view.findViewById(R.id.button);
        // requestFocus fails in touch mode unless the view is focusable in touch mode.
        content.setFocusableInTouchMode(false);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
    }

    public FocusIds getFocusIds() {
        return focusIds;
    }

    public void markContentLoaded() {
        titleShown = false;
        // This may be called before the view exists. titleShown carries the change into view
        // creation.
        if (S1() != null) {
            S1().f(0);
        }
    }

    private boolean tryDismissIfConnected() {
        if (NetworkUtils.isNetworkConnected(A())) {
            n_2 fragmentTransaction = T().a();
            // Removes this fragment before running the action. With no action set, it only
            // dismisses.
            fragmentTransaction.l(this);
            fragmentTransaction.f();
            if (retryAction != null) {
                retryAction.run();
            }
            return true;
        } else {
            return false;
        }
    }

    private void retryConnection() {
        if (tryDismissIfConnected()) {
            return;
        }
        contentView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The network is not checked again when the second passes, so the user has to press retry
        // again.
        handler.postDelayed(() -> {
            progressBar.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }, 1000);
    }

    private Button findRetryButton() {
        if (l0() != null) {
            return l0().findViewById(R.id.button);
        } else {
            return null;
        }
    }

    public void setRetryAction(final Runnable retryAction) {
        this.retryAction = retryAction;
    }

    public class FocusIds {
        private int left = -1;
        private int right = -1;
        private int up = -1;
        private int down = -1;

        /**
         * Stored for the next view creation and also applied to the live button if there is one.
         * Only the left direction has a setter.
         */
        public void setLeftFocusId(int leftFocusId) {
            left = leftFocusId;
            if (findRetryButton() != null) {
                findRetryButton().setNextFocusLeftId(leftFocusId);
            }
        }
    }
}
