/*
 * Wraps the Leanback browse listeners so that selecting a card with a video hands one shared
 * PlayerController to that card's holder, while clicks and onPause release it. Each selection
 * first releases the player. Then, for AutoPlayCardPresenter holders with autoplay on, it sets the
 * item and listener and schedules playback, gated on the row being selected and expanded. The
 * enable flag is read once in onCreate, and onActivityResult resumes the controller at a returned
 * position.
 */
package ru.ok.androidtv.autoplay

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.ListRowView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter

import app.ui.browse.content.BrowseContentFragment
import app.callbacks.FragmentSupplier

import ru.ok.androidtv.feed.PlayerController
import ru.ok.androidtv.model.ActionItem
import ru.ok.androidtv.prefs.SettingsStore

abstract class AutoPlayRowsFragment : BrowseContentFragment() {

    /**
     * Read once in onCreate from the settings store, defaulting to true; a later change applies
     * only when the fragment is created again.
     */
    private var autoPlayEnabled = false
    /**
     * Created in onCreate; pauseAutoPlay and the listeners throw if they run before then.
     */
    protected lateinit var autoPlayController: PlayerController

    override fun onPause() {
        super.onPause()
        // Leaving the screen releases the player, so the card stops playing.
        pauseAutoPlay()
    }

    /**
     * Restarts from the item's fromTime, or 0 without an item, and only when autoplay is on.
     */
    fun resumeAutoPlay() {
        if (autoPlayEnabled) {
            autoPlayController.seekAndNotify(autoPlayController.item?.fromTime ?: 0L)
        }
    }

    fun pauseAutoPlay() {
        autoPlayController.release()
    }

    override fun setOnItemViewClickedListener(listener: BaseOnItemViewClickedListener<Any>) {
        super.setOnItemViewClickedListener(object : BaseOnItemViewClickedListener<Any> {
            override fun onItemClicked(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Any?
            ) {
                // The player is released before the wrapped click listener runs.
                pauseAutoPlay()
                listener.onItemClicked(itemViewHolder, item, rowViewHolder, row)
            }
        })
    }

    override fun setOnItemViewSelectedListener(listener: BaseOnItemViewSelectedListener<Any>?) {
        super.setOnItemViewSelectedListener(object : BaseOnItemViewSelectedListener<Any> {
            override fun onItemSelected(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder,
                row: Any?
            ) {
                // Every selection change stops the previous card, even when the new item is not an
                // autoplay card.
                pauseAutoPlay()
                if (itemViewHolder != null && isAutoPlayEnabled && itemViewHolder is AutoPlayCardPresenter.ViewHolder) {
                    // Items are assumed to be ActionItems. A card without a video returns here, so the
                    // wrapped listener is not notified.
                    val video = (item as ActionItem).video ?: return
                    autoPlayController.setListener(itemViewHolder)
                    autoPlayController.setItem(video)
                    // Requires the row view to be a ListRowView; the grid is captured for the end
                    // runnable.
                    val gridView = (rowViewHolder.view as ListRowView).gridView
                    // When the video ends, focus moves to the next card if this one is still selected.
                    itemViewHolder.setEndRunnable(Runnable {
                        // The card's parent is the grid child, so its index locates the next card;
                        // on the last card focus stays put.
                        val view = itemViewHolder.view.parent as View
                        val position = gridView.indexOfChild(view)
                        if (itemViewHolder.view.isSelected && position + 1 < gridView.childCount) {
                            gridView.getChildAt(position + 1).requestFocus()
                        }
                    })
                    // The supplier reports whether the row is still selected and expanded, for the
                    // controller to check when scheduling playback.
                    autoPlayController.scheduleWhenReady(object : FragmentSupplier<Boolean> {
                        override fun get(): Boolean {
                            return rowViewHolder.isSelected && rowViewHolder.isExpanded
                        }
                    }, itemViewHolder, row)
                } else {
                    // Other cards detach the previous holder as the player's listener.
                    autoPlayController.setListener(null)
                }
                listener?.onItemSelected(itemViewHolder, item, rowViewHolder, row)
            }
        })
    }

    protected val isAutoPlayEnabled: Boolean
        get() = autoPlayEnabled

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        autoPlayController = PlayerController(requireContext())
        autoPlayEnabled = SettingsStore.getInstance(requireContext())
            .getBoolean("autoplay.enabled", true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 is handled. The returned time (default 0) becomes the resume
        // point, and adPrerollFinished sets watched, so the next bindVideo skips the preroll; a
        // missing flag clears watched.
        if (requestCode == 100 && autoPlayEnabled) {
            val pos = data?.getLongExtra("time", 0L) ?: 0L
            autoPlayController.item?.watched = data?.getBooleanExtra("adPrerollFinished", false) ?: false
            autoPlayController.seekAndNotify(pos)
        }
    }
}
