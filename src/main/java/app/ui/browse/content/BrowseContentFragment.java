package app.ui.browse.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.BooleanCallback;
import io.reactivex.disposables.CompositeDisposable;
import ru.ok.androidtv.R;
import ru.ok.androidtv.activities.MainActivity;
import ru.ok.androidtv.fragments.ContentPage;

/**
 * Base of the browse screen's tabs: a rows page with a loading spinner, an error text with a
 * retry button, the page's subscriptions, and the top panel that follows its first row.
 */
public abstract class BrowseContentFragment extends RowsSupportFragment implements ContentPage {

    /**
     * Subscriptions of the page's loads; disposed when the page is destroyed.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Pages that set this show the top panel while their first row is selected; the others keep
     * it hidden.
     */
    protected boolean showsTopPanel;

    private boolean contentLoaded = true;
    private boolean panelShown;
    private BooleanCallback<Boolean> onShowPanelListener;
    private BooleanCallback<Boolean> onPanelContentListener;
    private View loadingView;
    private View errorView;
    private View retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rowsView = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.browse_content, container, false);
        root.addView(rowsView, 0);
        loadingView = root.findViewById(R.id.browse_loading);
        errorView = root.findViewById(R.id.browse_error);
        retryButton = root.findViewById(R.id.browse_retry);
        retryButton.setOnClickListener(v -> onLoadContent());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getVerticalGridView().addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                boolean show = showsTopPanel && position == 0;
                if (show != panelShown) {
                    panelShown = show;
                    if (onShowPanelListener != null) {
                        onShowPanelListener.call(show);
                    }
                }
            }
        });
        panelShown = showsTopPanel && getSelectedPosition() <= 0;
        if (onPanelContentListener != null) {
            onPanelContentListener.call(panelShown);
        }
    }

    /**
     * A tab's page that starts on the browse screen takes the focus from the rail, as the login
     * and sport tabs do.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).focusContent();
        }
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Shows the spinner over the rows and hides the error.
     */
    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Ends the loading state: hides the spinner, and shows the error text with its retry button
     * when error is true.
     */
    protected void showError(boolean error) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    /**
     * After a failed load the retry button takes the focus, since keys do not move it while the
     * content is not loaded.
     */
    protected void onLoadFailed() {
        retryButton.requestFocus();
    }

    /**
     * Retry: loads the page's content again.
     */
    protected void onLoadContent() {
    }

    /**
     * While false, the browse screen keeps the keys and focus on this page.
     */
    protected void setContentLoaded(boolean loaded) {
        contentLoaded = loaded;
    }

    public boolean canLeaveContent() {
        return contentLoaded;
    }

    @Override
    public void restoreFocus() {
        VerticalGridView gridView = getVerticalGridView();
        if (gridView != null) {
            gridView.requestFocus();
        }
    }

    public View getContentView() {
        return getVerticalGridView();
    }

    /**
     * Told each time the top panel should appear (true) or go (false) as the rows scroll.
     */
    public void setOnShowPanelListener(BooleanCallback<Boolean> listener) {
        onShowPanelListener = listener;
    }

    /**
     * Told once the rows are laid out whether the page starts with the top panel shown.
     */
    public void setOnPanelContentListener(BooleanCallback<Boolean> listener) {
        onPanelContentListener = listener;
    }
}
