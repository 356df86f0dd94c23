package ru.ok.androidtv.autoplay

import android.view.View
import androidx.leanback.widget.VerticalGridView
import androidx.leanback.widget.Presenter

/**
 * Moves focus to the grid row after the one holding the item, if the item is still selected.
 */
internal class NextChildFocuser(private val gridView: VerticalGridView, private val itemViewHolder: Presenter.ViewHolder) : Runnable {

    override fun run() {
        var idx = gridView.indexOfChild(itemViewHolder.view.parent as View)
        // Prefix ++ moves to the next row before the bounds check, so on the last row focus does
        // not move.
        if (itemViewHolder.view.isSelected && ++idx < gridView.childCount) {
            gridView.getChildAt(idx).requestFocus()
        }
    }
}
