package ru.ok.androidtv.pages;

import androidx.leanback.widget.c_2;

import ru.ok.androidtv.dialogs.ConfirmFragment;

/**
 * Holds the fragment and adapter so that the dialog callbacks act on the grid that opened the
 * dialog.
 */
class ClearHistoryListener implements ConfirmFragment.ConfirmListener {
    final CategoryGridFragment fragment;
    final c_2 adapter;

    ClearHistoryListener(CategoryGridFragment fragment, c_2 adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onCancel() {
        fragment.clearContent(adapter);
    }

    @Override
    public void onConfirm() {
    }
}
