/*
 * Shows a leanback error screen with a retry button, added to a container by show() together with
 * a Runnable to run once the connection is back. A click on retry checks the network: if it is
 * connected, the fragment removes itself and runs the retry action; if not, the content is swapped
 * for a spinner for one second and then restored. The titleShown flag and the FocusIds holder
 * store settings that may be made before the view exists, and onCreateView applies them when it
 * builds the view. markContentLoaded and FocusIds.setLeftFocusId also update a view that already
 * exists.
 */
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.ErrorSupportFragment;

import ru.ok.androidtv.R;
import ru.ok.androidtv.util.NetworkUtils;

public class ErrorFragment extends ErrorSupportFragment {

    /**
     * Created with the constructing thread's looper; it only runs the delayed spinner-to-content
     * restore in retryConnection.
     */
    private final Handler handler = new Handler();

    /**
     * May stay null, in which case a successful retry only removes the fragment.
     */
    private Runnable retryAction = null;

    private View contentView;
    private ProgressBar progressBar;
    /**
     * Cleared by markContentLoaded; onCreateView reads it, so a call made before the view exists
     * still hides the title.
     */
    private boolean titleShown = true;
    private FocusIds focusIds = new FocusIds();

    /**
     * The retry action is set before the transaction is committed, so it is in place by the time
     * the fragment can receive a click.
     */
    public static void show(FragmentManager fragmentManager, int containerViewId, Runnable retryAction) {
        ErrorFragment error = new ErrorFragment();
        error.setRetryAction(retryAction);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerViewId, error);
        transaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to ViewGroup because the spinner is added to it as an extra child
        // further down.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The root itself never takes focus, so D-pad focus passes to its children, such as the
        // retry button.
        root.setFocusable(false);
        root.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud, null));
        setMessage(getResources().getString(R.string.error_connect));
        setDefaultBackground(true);
        setButtonText(getResources().getString(R.string.retry));
        setButtonClickListener(v -> retryConnection());

        // The first child holds the image, message and button; retryConnection hides it while the
        // spinner is visible.
        contentView = root.getChildAt(0);
        contentView.setVisibility(View.VISIBLE);

        if (!titleShown) {
            // A flag value of 0 hides every title component, which applies a markContentLoaded
            // call made before the view existed.
            getTitleViewAdapter().updateComponentsVisibility(0);
        }

        // setup focus ids
        View retryButton = root.findViewById(R.id.button);
        // View.NO_ID keeps the default focus search for that direction.
        retryButton.setNextFocusLeftId(focusIds.left);
        // The other three directions come from FocusIds fields that setLeftFocusId does not
        // change, so they stay View.NO_ID.
        retryButton.setNextFocusUpId(focusIds.up);
        retryButton.setNextFocusRightId(focusIds.right);
        retryButton.setNextFocusDownId(focusIds.down);

        // spinner
        progressBar = new ProgressBar(root.getContext());
        // The spinner is centered with a size taken from dimension resources, and it starts
        // invisible because it is shown only while a failed retry is displayed.
        Resources resources = getResources();
        int spinnerWidth = resources.getDimensionPixelSize(R.dimen.spinner_width);
        int spinnerHeight = resources.getDimensionPixelSize(R.dimen.spinner_height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                spinnerWidth,
                spinnerHeight,
                Gravity.CENTER
        );
        progressBar.setLayoutParams(lp);
        progressBar.setVisibility(View.INVISIBLE);
        root.addView(progressBar);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry button is made focusable in touch mode and then asked for focus, so remote
        // navigation starts on it.
        View retryButton = view.findViewById(R.id.button);
        retryButton.setFocusableInTouchMode(false);
        retryButton.setFocusableInTouchMode(true);
        retryButton.requestFocus();
    }

    public FocusIds getFocusIds() {
        return focusIds;
    }

    /**
     * If a title adapter already exists, the title is hidden at once; otherwise the cleared flag
     * is applied later in onCreateView.
     */
    public void markContentLoaded() {
        titleShown = false;
        if (getTitleViewAdapter() != null) {
            getTitleViewAdapter().updateComponentsVisibility(0);
        }
    }

    /**
     * Returns true after scheduling the removal of this fragment and running retryAction; returns
     * false and changes nothing when there is no network.
     */
    private boolean tryDismissIfConnected() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
            if (retryAction != null) {
                retryAction.run();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without network the fragment stays in place: the content is hidden, the spinner shows for
     * 1000 ms, and then the content returns. Each click that fails posts its own restore.
     */
    private void retryConnection() {
        if (tryDismissIfConnected()) {
            return;
        }
        contentView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> {
            progressBar.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }, 1000);
    }

    /**
     * Returns null before the view is created or after it is destroyed; in that case
     * setLeftFocusId only stores the id for onCreateView.
     */
    private Button findRetryButton() {
        if (getView() != null) {
            return getView().findViewById(R.id.button);
        } else {
            return null;
        }
    }

    public void setRetryAction(final Runnable retryAction) {
        this.retryAction = retryAction;
    }

    /**
     * Holds next-focus ids for the retry button, all View.NO_ID by default. The class is an inner
     * class so it can reach the fragment's current view.
     */
    public class FocusIds {
        private int left = View.NO_ID;
        private int right = View.NO_ID;
        private int up = View.NO_ID;
        private int down = View.NO_ID;

        /**
         * The id is stored for a later onCreateView and is also applied to the retry button right
         * away if the view exists.
         */
        public void setLeftFocusId(int leftFocusId) {
            left = leftFocusId;
            if (findRetryButton() != null) {
                findRetryButton().setNextFocusLeftId(leftFocusId);
            }
        }
    }
}
