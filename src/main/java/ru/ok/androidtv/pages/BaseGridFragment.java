/*
 * Hosts a leanback vertical grid inside a page's own layout and keeps it bound to the adapter
 * across view recreation. setGridPresenter must run before onCreateView, which creates the grid
 * view holder inside the dock. setAdapter and onCreateView both call bindGrid, which binds only
 * once both the holder and the adapter exist, and then restores the remembered selection.
 * Selection events pass through gridSelectedListener, which stores the position and calls
 * updateFocusVisibility before forwarding to the page's listener.
 */
package ru.ok.androidtv.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.recyclerview.widget.RecyclerView;

import ru.ok.androidtv.R;

/**
 * Grid page: the page's layout (getLayoutResId) holds a browse_grid_dock container, where the
 * grid presenter's grid goes. Each selection updates selectedPosition and calls
 * updateFocusVisibility before the page's own listener.
 */
public abstract class BaseGridFragment extends Fragment {

    /**
     * Null until onCreateView and again after onDestroyView; bindGrid and the selection listener
     * skip their work while it is null.
     */
    protected VerticalGridPresenter.ViewHolder gridViewHolder;
    /**
     * Adapter position of the selected item, NO_POSITION before the first selection.
     */
    protected int selectedPosition = RecyclerView.NO_POSITION;

    private VerticalGridPresenter gridPresenter;
    private ObjectAdapter adapter;
    /**
     * Read on each selection rather than handed to the presenter, so the page may set it before or
     * after the presenter.
     */
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private OnItemViewClickedListener onItemViewClickedListener;

    /**
     * Example: selecting the fourth item stores 3 in selectedPosition, and a rebuilt view is then
     * reselected at 3 by bindGrid.
     */
    private final OnItemViewSelectedListener gridSelectedListener = (itemViewHolder, item, rowViewHolder, row) -> {
        if (gridViewHolder != null) {
            selectedPosition = gridViewHolder.getGridView().getSelectedPosition();
            updateFocusVisibility();
        }
        if (onItemViewSelectedListener != null) {
            onItemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
        }
    };

    protected abstract int getLayoutResId();

    /**
     * Called on each selection; pages show or hide their header here.
     */
    protected void updateFocusVisibility() {
    }

    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        this.gridPresenter = gridPresenter;
        gridPresenter.setOnItemViewSelectedListener(gridSelectedListener);
        // Passes on a click listener set earlier; a later setOnItemViewClickedListener updates the
        // presenter directly.
        gridPresenter.setOnItemViewClickedListener(onItemViewClickedListener);
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        bindGrid();
    }

    public ObjectAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        onItemViewSelectedListener = listener;
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        onItemViewClickedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewClickedListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        ViewGroup dock = root.findViewById(R.id.browse_grid_dock);
        // gridPresenter must already be set through setGridPresenter, because it is dereferenced
        // here.
        gridViewHolder = gridPresenter.onCreateViewHolder(dock);
        dock.addView(gridViewHolder.view);
        // Binds right away if setAdapter ran before the view existed; otherwise setAdapter binds
        // later.
        bindGrid();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the holder stops bindGrid and the selection listener from using the old grid,
        // while selectedPosition is kept for the next view.
        gridViewHolder = null;
    }

    private void bindGrid() {
        if (gridViewHolder == null || adapter == null) {
            return;
        }
        gridPresenter.onBindViewHolder(gridViewHolder, adapter);
        // Skipped before the first selection, so a new grid keeps its default selection.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            gridViewHolder.getGridView().setSelectedPosition(selectedPosition);
        }
    }
}
