/*
 * Bridges the logout confirmation dialog to SettingsFragment: confirming calls the owner's
 * logoutUser, and cancelling does nothing.
 */
package ru.ok.androidtv.fragments;

import ru.ok.androidtv.dialogs.ConfirmFragment;

class LogoutListener implements ConfirmFragment.ConfirmListener {
    final SettingsFragment owner;

    LogoutListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        owner.logoutUser();
    }
}
