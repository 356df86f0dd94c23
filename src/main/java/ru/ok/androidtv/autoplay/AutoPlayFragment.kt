package ru.ok.androidtv.autoplay

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.c1
import androidx.leanback.widget.h1
import androidx.leanback.widget.k1
import androidx.leanback.widget.r0
import androidx.leanback.widget.s0
import ru.ok.androidtv.models.Card
import ru.ok.androidtv.pages.BaseGridFragment
import ru.ok.androidtv.feed.PlayerController
import ru.ok.androidtv.prefs.SettingsStore

abstract class AutoPlayFragment : BaseGridFragment() {

    protected lateinit var autoPlayController: PlayerController
    private var autoPlayEnabled = false

    protected val isAutoPlayEnabled: Boolean
        get() = autoPlayEnabled

    override fun b1() {
        super.b1()
        stopAutoPlay()
    }

    override fun c2(listener: r0) {
        super.c2(object : r0 {
            override fun a(itemViewHolder: c1.a?, item: Any?, rowViewHolder: k1.b?, row: h1?) {
                // Clicks stop any preview before the wrapped listener runs.
                stopAutoPlay()
                listener.a(itemViewHolder, item, rowViewHolder, row)
            }
        })
    }

    override fun d2(listener: s0?) {
        super.d2(object : s0 {
            override fun a(itemViewHolder: c1.a?, item: Any?, rowViewHolder: k1.b?, row: h1?) {
                stopAutoPlay()
                if (itemViewHolder != null && isAutoPlayEnabled && itemViewHolder is AutoPlayCardPresenter.ViewHolder) {
                    // A card without a video returns here, so the wrapped listener is not told of
                    // this selection.
                    val video = (item as Card).video ?: return
                    autoPlayController.listener = itemViewHolder
                    autoPlayController.item = video
                    itemViewHolder.endRunnable = NextChildFocuser(m0.c(), itemViewHolder)
                    autoPlayController.scheduleWhenReady(SelectedStateSupplier(itemViewHolder), itemViewHolder, row)
                } else {
                    // Any other selection detaches the previous holder from the controller.
                    autoPlayController.listener = null
                }
                listener?.a(itemViewHolder, item, rowViewHolder, row)
            }
        })
    }

    fun restoreVideoPosition() {
        if (autoPlayEnabled) {
            // Without a current item this seeks to 0.
            autoPlayController.seekAndNotify(autoPlayController.item?.fromTime ?: 0L)
        }
    }

    fun stopAutoPlay() {
        autoPlayController.release()
    }

    override fun x0(savedInstanceState: Bundle?) {
        super.x0(savedInstanceState)
        autoPlayController = PlayerController(A())
        // Read once at creation; auto play is on when the setting is absent.
        autoPlayEnabled = SettingsStore.getInstance(A()).getBoolean("autoplay.enabled", true)
    }

    override fun y0(requestCode: Int, resultCode: Int, data: Intent?) {
        super.y0(requestCode, resultCode, data)
        // Only request code 100 is handled; with no result intent the seek goes to 0 and
        // adPrerollFinished becomes false.
        if (requestCode == 100 && autoPlayEnabled) {
            val time = data?.getLongExtra("time", 0L) ?: 0L
            autoPlayController.item?.adPrerollFinished = data?.getBooleanExtra("adPrerollFinished", false) ?: false
            autoPlayController.seekAndNotify(time)
        }
    }
}
