/*
 * Builds a search page from a search bar and a child RowsSupportFragment of results, fed by a
 * SearchResultProvider. Query edits go to the provider's onQueryTextChange, or are held in
 * pendingQueryText until a provider exists. Submitting or dismissing the keyboard marks that focus
 * should move to the results. Setting a provider posts adapterUpdater, which swaps in the
 * provider's results adapter and observes it. Each later data change posts focusUpdater, which
 * rebinds the grid, updates the bar's visibility and next-focus target, and moves focus when
 * asked. Title, badge and click listener set before the view exists are stored and applied in
 * onCreateView.
 */
package ru.ok.androidtv.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.SpeechRecognitionCallback;

import ru.ok.androidtv.R;

public class SearchFragment2 extends Fragment {

    /**
     * Removing before posting merges a burst of change notifications into a single focusUpdater
     * run.
     */
    final ObjectAdapter.DataObserver adapterObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            handler.removeCallbacks(focusUpdater);
            handler.post(focusUpdater);
        }
    };
    /**
     * The query and title keys are read from the fragment arguments by restoreState.
     */
    private static final String CLASS_NAME = SearchFragment2.class.getCanonicalName();
    private static final String QUERY_KEY = CLASS_NAME + ".query";
    private static final String TITLE_KEY = CLASS_NAME + ".title";
    /**
     * Null until onCreateView. Both runnables check it before doing anything.
     */
    RowsSupportFragment rowsFragment;
    /**
     * When non-null, it receives each item selection after the search bar's visibility is updated.
     */
    OnItemViewSelectedListener externalListener;
    ObjectAdapter resultsAdapter;
    SearchBar searchBar;
    SearchSupportFragment.SearchResultProvider searchProvider;
    /**
     * Bit 1 is set after each results change and cleared when the results grid takes focus. Bit 2
     * is set by onSearchSubmitted and cleared when searchProvider.onQueryTextChange accepts a query. focusUpdater
     * moves focus only while bit 2 is set.
     */
    int pendingFlags;
    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper.
     */
    final Handler handler = new Handler();
    final Runnable focusUpdater = new Runnable() {
        @Override
        public void run() {
            // Rebinds only when the bound adapter differs. It skips the rebind when nothing is
            // bound yet and resultsAdapter.size() is 0.
            if (SearchFragment2.this.rowsFragment != null && (SearchFragment2.this.rowsFragment.getAdapter() != SearchFragment2.this.resultsAdapter && (SearchFragment2.this.rowsFragment.getAdapter() != null || SearchFragment2.this.resultsAdapter.size() != 0))) {
                SearchFragment2.this.rowsFragment.setAdapter(SearchFragment2.this.resultsAdapter);
                // After a rebind, selection goes back to the first row.
                SearchFragment2.this.rowsFragment.setSelectedPosition(0);
            }
            SearchFragment2.this.updateSearchVisibility();
            SearchFragment2.this.pendingFlags = SearchFragment2.this.pendingFlags | 1;
            // Focus moves only when a submit is still outstanding, that is, flag value 2 is set.
            if ((SearchFragment2.this.pendingFlags & 2) != 0) {
                SearchFragment2.this.focusResultsOrSearch();
            }
            SearchFragment2.this.updateNextFocus();
        }
    };
    private final Runnable adapterUpdater = new Runnable() {
        @Override
        public void run() {
            int wasNull;
            if (SearchFragment2.this.rowsFragment != null) {
                // The swap below runs only when the provider returns a different adapter object
                // than the one already held.
                ObjectAdapter inAdapter = SearchFragment2.this.searchProvider.getResultsAdapter();
                if (inAdapter != SearchFragment2.this.resultsAdapter) {
                    if (SearchFragment2.this.resultsAdapter == null) {
                        wasNull = 1;
                    } else {
                        wasNull = 0;
                    }
                    // The old adapter is unregistered first, so its changes no longer post
                    // focusUpdater.
                    SearchFragment2.this.detachAdapter();
                    SearchFragment2.this.resultsAdapter = inAdapter;
                    if (SearchFragment2.this.resultsAdapter != null) {
                        SearchFragment2.this.resultsAdapter.registerObserver(SearchFragment2.this.adapterObserver);
                    }
                    // After a null adapter, the new one is bound only when its size() is non-zero. A
                    // swap from a non-null adapter always binds, even to null.
                    if (wasNull != 0) {
                        if (SearchFragment2.this.resultsAdapter != null && SearchFragment2.this.resultsAdapter.size() != 0) {
                            SearchFragment2.this.rowsFragment.setAdapter(SearchFragment2.this.resultsAdapter);
                        }
                    } else {
                        SearchFragment2.this.rowsFragment.setAdapter(SearchFragment2.this.resultsAdapter);
                    }
                    // Text typed before any adapter existed is sent to the provider now.
                    SearchFragment2.this.applyPendingTextQuery();
                }
                // These two calls run on every update, even when the adapter was not swapped.
                SearchFragment2.this.updateNextFocus();
                SearchFragment2.this.focusResultsOrSearch();
            }
        }
    };
    private Drawable badgeDrawable;
    private String pendingTitle;
    String pendingQueryText = null;
    private PendingQuery pendingQuery;
    private OnItemViewClickedListener onItemViewClickedListener;

    /**
     * Puts a stored query into the bar and submits it when submitOnSet is true. Clearing it
     * afterwards makes it apply only once. Nothing happens until searchBar exists.
     */
    private void applyPendingQuery() {
        if (this.pendingQuery != null && this.searchBar != null) {
            this.searchBar.setSearchQuery(this.pendingQuery.query);
            if (this.pendingQuery.submitOnSet) {
                onQueryChanged(this.pendingQuery.query);
            }
            this.pendingQuery = null;
        }
    }

    /**
     * Clears flag value 1 only when the grid actually takes focus; -2 keeps every other bit, so
     * flags 3 become 2. Every early exit leaves the flags unchanged.
     */
    private void focusResults() {
        if (this.rowsFragment == null || this.rowsFragment.getVerticalGridView() == null || this.resultsAdapter.size() == 0 || !this.rowsFragment.getVerticalGridView().requestFocus()) {
            return;
        }
        this.pendingFlags &= -2;
    }

    /**
     * Removing before posting keeps at most one adapterUpdater pending.
     */
    private void scheduleUpdate() {
        this.handler.removeCallbacks(this.adapterUpdater);
        this.handler.post(this.adapterUpdater);
    }

    /**
     * Reads an initial query and title from the arguments. It runs in onCreateView after searchBar
     * is assigned, because applySearchQuery writes to the bar.
     */
    private void restoreState(Bundle state) {
        if (state != null) {
            if (state.containsKey(QUERY_KEY)) {
                applySearchQuery(state.getString(QUERY_KEY));
            }
            if (state.containsKey(TITLE_KEY)) {
                setTitle(state.getString(TITLE_KEY));
            }
        }
    }

    private void applySearchQuery(String query) {
        this.searchBar.setSearchQuery(query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTransaction transaction;
        View root = inflater.inflate(R.layout.lb_search_fragment, container, false);

        // The speech orb is hidden and made non-focusable, so D-pad navigation skips it.
        View sbOrb = root.findViewById(R.id.lb_search_bar_speech_orb);
        sbOrb.setVisibility(View.INVISIBLE);
        sbOrb.setFocusable(false);

        FrameLayout searchFrame = root.findViewById(R.id.lb_search_frame);
        this.searchBar = searchFrame.findViewById(R.id.lb_search_bar);
        this.searchBar.setSearchBarListener(new SearchBar.SearchBarListener() {
            // Without a provider, only the latest text is kept, because each change overwrites
            // pendingQueryText.
            public void onSearchQueryChange(String query) {
                if (SearchFragment2.this.searchProvider != null) {
                    SearchFragment2.this.submitQuery(query);
                 } else {
                    SearchFragment2.this.pendingQueryText = query;
                }
            }

            public void onSearchQuerySubmit(String newQuery) {
                SearchFragment2.this.onQueryChanged(newQuery);
            }

            // Dismissing the keyboard only marks a pending submit and tries to focus the results.
            // No query is sent to the provider.
            public void onKeyboardDismiss(String query) {
                SearchFragment2.this.onSearchSubmitted();
            }
        });
        this.searchBar.setSpeechRecognitionCallback(this.speechCallback);

        // Both calls come after searchBar is assigned, since they write to it.
        applyPendingQuery();
        restoreState(getArguments());

        if (this.badgeDrawable != null) {
            setBadgeDrawable(this.badgeDrawable);
        }
        if (this.pendingTitle != null) {
            setTitle(this.pendingTitle);
        }

        // Reuses an existing child results fragment when one is already in the frame, so a second
        // one is not added on recreation.
        if (getChildFragmentManager().findFragmentById(R.id.lb_results_frame) == null) {
            this.rowsFragment = new RowsSupportFragment();
            transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.lb_results_frame, this.rowsFragment);
            transaction.commit();
        } else {
            this.rowsFragment = (RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.lb_results_frame);
        }

        this.rowsFragment.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                SearchFragment2.this.updateSearchVisibility();
                if (SearchFragment2.this.externalListener != null) {
                    SearchFragment2.this.externalListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
                }
            }
        });
        this.rowsFragment.setOnItemViewClickedListener(this.onItemViewClickedListener);
        this.rowsFragment.setExpand(true);
        // When a provider was set before this view existed, its earlier adapterUpdater run found
        // rowsFragment null and did nothing, so an update is scheduled again here.
        if (this.searchProvider != null) {
            scheduleUpdate();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer, so a provider's adapter that outlives this fragment no longer
        // posts to it.
        detachAdapter();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Waits until a results adapter exists. The field is cleared before submitting, so the text is
     * sent only once.
     */
    void applyPendingTextQuery() {
        if (this.pendingQueryText != null && this.resultsAdapter != null) {
            String query = this.pendingQueryText;
            this.pendingQueryText = null;
            submitQuery(query);
        }
    }

    /**
     * Sets flag value 2 so that focusUpdater will keep trying to focus the results after later
     * data changes.
     */
    void onSearchSubmitted() {
        this.pendingFlags = this.pendingFlags | 2;
        focusResults();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void detachAdapter() {
        if (this.resultsAdapter != null) {
            this.resultsAdapter.unregisterObserver(this.adapterObserver);
            this.resultsAdapter = null;
        }
    }

    void submitQuery(String query) {
        // Clears flag value 2 only when the provider accepts the text; -3 keeps every other bit,
        // so flags 3 become 1. Callers reach this only once searchProvider is set.
        if (this.searchProvider.onQueryTextChange(query)) {
            this.pendingFlags &= -3;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on rowsFragment, which onCreateView assigns before onStart runs.
        VerticalGridView gridView = this.rowsFragment.getVerticalGridView();
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.lb_search_browse_rows_align_top);
        gridView.setItemAlignmentOffset(0);
        // The percent offsets are disabled, so rows and window align by pixels only, with the
        // window row paddingTop pixels from the top.
        gridView.setItemAlignmentOffsetPercent(VerticalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
        gridView.setWindowAlignmentOffset(paddingTop);
        gridView.setWindowAlignmentOffsetPercent(VerticalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
        gridView.setFocusable(false);
        gridView.setFocusableInTouchMode(false);
    }

    public void setBadgeDrawable(Drawable drawable) {
        this.badgeDrawable = drawable;
        if (this.searchBar != null) {
            this.searchBar.setBadgeDrawable(drawable);
        }
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener onItemViewClickedListener) {
        // Setting the same listener again does nothing. Otherwise it is forwarded now if
        // rowsFragment exists, or applied later in onCreateView.
        if (onItemViewClickedListener != this.onItemViewClickedListener) {
            this.onItemViewClickedListener = onItemViewClickedListener;
            if (this.rowsFragment != null) {
                this.rowsFragment.setOnItemViewClickedListener(this.onItemViewClickedListener);
            }
        }
    }

    /**
     * Passed to the search bar in onCreateView.
     */
    private SpeechRecognitionCallback speechCallback = null;

    public void setSearchResultProvider(SearchSupportFragment.SearchResultProvider searchResultProvider) {
        // Setting the same provider again does nothing. A new one schedules adapterUpdater to pick
        // up its results adapter.
        if (this.searchProvider != searchResultProvider) {
            this.searchProvider = searchResultProvider;
            scheduleUpdate();
        }
    }

    public void setTitle(String title) {
        // Kept so that onCreateView can apply it if the bar does not exist yet.
        this.pendingTitle = title;
        if (this.searchBar != null) {
            this.searchBar.setTitle(title);
        }
    }

    /**
     * Marks the pending submit and tries to focus the results before passing the query to the
     * provider's onQueryTextSubmit.
     */
    void onQueryChanged(String query) {
        onSearchSubmitted();
        if (this.searchProvider != null) {
            this.searchProvider.onQueryTextSubmit(query);
        }
    }

    /**
     * Falls back to the search bar unless the grid is bound to a non-empty resultsAdapter. For
     * example, an adapter with 0 items sends focus to the bar.
     */
    void focusResultsOrSearch() {
        if (this.resultsAdapter == null || this.resultsAdapter.size() <= 0 || this.rowsFragment == null || this.rowsFragment.getAdapter() != this.resultsAdapter) {
            this.searchBar.requestFocus();
        } else {
            focusResults();
        }
    }

    void updateNextFocus() {
        // The bar's down-focus target is the results grid's id while results are non-empty and the
        // grid exists. Otherwise 0 is set.
        if (this.searchBar != null && this.resultsAdapter != null) {
            this.searchBar.setNextFocusDownId(this.resultsAdapter.size() != 0 && this.rowsFragment != null && this.rowsFragment.getVerticalGridView() != null ? this.rowsFragment.getVerticalGridView().getId() : 0);
        }
    }

    void updateSearchVisibility() {
        // With no rowsFragment the value is -1, which keeps the bar visible. The bar is hidden
        // only when getSelectedPosition() is positive and resultsAdapter.size() is non-zero.
        this.searchBar.setVisibility(((this.rowsFragment != null ? this.rowsFragment.getSelectedPosition() : -1) <= 0 || this.resultsAdapter == null || this.resultsAdapter.size() == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds a query that applyPendingQuery places in the bar, submitting it too when submitOnSet
     * is true.
     */
    static class PendingQuery {
        String query;
        boolean submitOnSet;
    }
}
