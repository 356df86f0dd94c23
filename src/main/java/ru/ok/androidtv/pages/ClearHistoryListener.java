/*
 * Links the clear-history confirmation dialog to CategoryGridFragment: confirming calls
 * clearContent with the adapter given at construction, and cancelling does nothing.
 */
package ru.ok.androidtv.pages;

import androidx.leanback.widget.ArrayObjectAdapter;

import ru.ok.androidtv.dialogs.ConfirmFragment;

class ClearHistoryListener implements ConfirmFragment.ConfirmListener {
    final CategoryGridFragment fragment;
    final ArrayObjectAdapter adapter;

    ClearHistoryListener(CategoryGridFragment fragment, ArrayObjectAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        fragment.clearContent(adapter);
    }
}
