package ru.ok.androidtv.autoplay

import androidx.leanback.widget.c1
import app.callbacks.FragmentSupplier

internal class SelectedStateSupplier(private val itemViewHolder: c1.a) : FragmentSupplier<Boolean> {

    /**
     * Read on each call, so it reflects the holder's current selection.
     */
    override fun get(): Boolean {
        return itemViewHolder.n.isSelected
    }
}
