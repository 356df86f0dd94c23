/*
 * Tells scheduled playback whether the card's view is selected at the moment get is called.
 */
package ru.ok.androidtv.autoplay

import androidx.leanback.widget.Presenter
import app.callbacks.FragmentSupplier

internal class SelectedStateSupplier(private val itemViewHolder: Presenter.ViewHolder) : FragmentSupplier<Boolean> {

    override fun get(): Boolean {
        return itemViewHolder.view.isSelected
    }
}
