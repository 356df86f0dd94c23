/*
 * Adds auto-play of a selected grid card's video by wrapping the click and selection listeners set
 * on the page. The player controller and the enabled flag are created in onActivityCreated, so the
 * wrappers, onStop and stopAutoPlay depend on that call having run. Selecting an auto-play card
 * binds the controller to that card and schedules playback. Clicks, selection changes and onStop
 * release the controller. A result with request code 100 seeks the controller to the returned
 * time.
 */
package ru.ok.androidtv.autoplay

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import ru.ok.androidtv.model.ActionItem
import ru.ok.androidtv.pages.BaseGridFragment
import ru.ok.androidtv.feed.PlayerController
import ru.ok.androidtv.prefs.SettingsStore

abstract class AutoPlayFragment : BaseGridFragment() {

    /**
     * Assigned in onActivityCreated; because it is lateinit, reading it before then throws.
     */
    protected lateinit var autoPlayController: PlayerController
    /**
     * Loaded from the settings key autoplay.enabled, which defaults to true when unset.
     */
    private var autoPlayEnabled = false

    protected val isAutoPlayEnabled: Boolean
        get() = autoPlayEnabled

    override fun onStop() {
        super.onStop()
        stopAutoPlay()
    }

    override fun setOnItemViewClickedListener(listener: OnItemViewClickedListener) {
        super.setOnItemViewClickedListener(object : OnItemViewClickedListener {
            override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
                // Playback is released before forwarding, so the click handler starts with a
                // stopped player.
                stopAutoPlay()
                listener.onItemClicked(itemViewHolder, item, rowViewHolder, row)
            }
        })
    }

    override fun setOnItemViewSelectedListener(listener: OnItemViewSelectedListener?) {
        super.setOnItemViewSelectedListener(object : OnItemViewSelectedListener {
            override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
                // Every selection change releases the previous playback first; only an auto-play
                // card whose item has a video schedules new playback.
                stopAutoPlay()
                if (itemViewHolder != null && isAutoPlayEnabled && itemViewHolder is AutoPlayCardPresenter.ViewHolder) {
                    val video = (item as ActionItem).video ?: return
                    autoPlayController.listener = itemViewHolder
                    autoPlayController.item = video
                    // When playback ends, focus moves to the next grid row, but only if this card
                    // is still selected.
                    itemViewHolder.setEndRunnable(NextChildFocuser(gridViewHolder.gridView, itemViewHolder))
                    autoPlayController.scheduleWhenReady(SelectedStateSupplier(itemViewHolder), itemViewHolder, row)
                } else {
                    // Any other item detaches the previous card from controller callbacks.
                    autoPlayController.listener = null
                }
                listener?.onItemSelected(itemViewHolder, item, rowViewHolder, row)
            }
        })
    }

    fun restoreVideoPosition() {
        if (autoPlayEnabled) {
            autoPlayController.seekAndNotify(autoPlayController.item?.fromTime ?: 0L)
        }
    }

    fun stopAutoPlay() {
        autoPlayController.release()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        autoPlayController = PlayerController(requireActivity())
        autoPlayEnabled = SettingsStore.getInstance(requireActivity()).getBoolean("autoplay.enabled", true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && autoPlayEnabled) {
            val time = data?.getLongExtra("time", 0L) ?: 0L
            // The item is marked watched only when the result reports adPrerollFinished; a null
            // intent gives false and a time of 0.
            autoPlayController.item?.watched = data?.getBooleanExtra("adPrerollFinished", false) ?: false
            autoPlayController.seekAndNotify(time)
        }
    }
}
