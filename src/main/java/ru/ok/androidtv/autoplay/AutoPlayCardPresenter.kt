/*
 * Presents Leanback cards that play their video inline once bound to a shared PlayerController,
 * sometimes after a preroll ad. The presenter itself only draws a static progress bar; subclasses
 * supply getVideo. Playback runs through ViewHolder. bindVideo either requests a preroll through
 * the ad view and waits for its listener callbacks (onNoAd, onAdCompleted, onBannerSkipped,
 * onAdError), or calls playVideo at once, which attaches the player and a LiveCountdownController.
 * Once the player is ready, a 50 ms handler loop updates progress and may start midrolls. reset
 * undoes all of this when playback ends or fails, or when the holder is unbound.
 */
package ru.ok.androidtv.autoplay

import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.Player

import app.instream.params.AdSlotParams
import app.instream.builder.AdParamsBuilder

import ru.ok.androidtv.R
import ru.ok.androidtv.analytics.AdSlotType
import ru.ok.androidtv.analytics.StatsLogger
import ru.ok.androidtv.feed.PlayerController
import ru.ok.androidtv.feed.PlayerEventListener
import ru.ok.androidtv.model.AppScreen
import ru.ok.androidtv.model.Video
import ru.ok.androidtv.onboarding.SettingsPreferences
import ru.ok.androidtv.player.VideoGLSurfaceView
import ru.ok.androidtv.player.ad.VideoTargetView
import ru.ok.androidtv.prefs.SettingsStore
import ru.ok.androidtv.stats.StatsParams

/**
 * Subclasses must create holders that extend the nested ViewHolder, since both bind and unbind
 * cast to it.
 */
abstract class AutoPlayCardPresenter(
    val appContext: Context
) : Presenter() {

    /**
     * Returns null for items with no playable video; onBindViewHolder then leaves the progress bar
     * as it already was.
     */
    abstract fun getVideo(item: Any): Video?

    fun getContext(): Context = appContext

    /**
     * Only the static progress bar is set here. Playback starts later, when the holder is bound to
     * the controller through bind or bindVideo.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val vh = viewHolder as ViewHolder
        // fromTime is passed as the current position, the same value the countdown and the
        // fragment later seek to.
        getVideo(item)?.let { video ->
            vh.bindProgress(video, video.fromTime.toInt())
        }
    }

    /**
     * Unbinding resets the holder and releases the player, so a recycled view does not keep
     * playing the previous item.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).release()
    }

    /**
     * The holder is its own listener for ad view and instream callbacks, so all ad state lives in
     * the fields below.
     */
    abstract class ViewHolder(view: View) : Presenter.ViewHolder(view), VideoTargetView.AdListener,
        VideoTargetView.BannerListener, com.my.target.a.b {

        /**
         * Set in playVideo to false for live streams. When false, updateProgress hides the bar
         * instead of polling, and calcVisibility returns GONE.
         */
        private var showsProgress = true

        private val videoView: VideoGLSurfaceView = view.findViewById(R.id.surface)
        private val mediaContainer: FrameLayout = view.findViewById(R.id.mediaContainer)
        val loadingBar: ProgressBar = view.findViewById(R.id.loadingProgressBar)
        val progressBar: ProgressBar = view.findViewById(R.id.videoProgressBar)
        private val statusText: TextView = view.findViewById(R.id.tv_status_info)
        val imageView: SimpleDraweeView = view.findViewById(R.id.ivMainImage)
        /**
         * Covers the media area while setStatusText shows a non-empty message.
         */
        private val blackoutView: View = View(view.context)
        private val adView: VideoTargetView

        private val context: Context = view.context
        var controller: PlayerController? = null
            private set
        /**
         * Main-looper handler for the progress loop. reset clears every callback on it, which also
         * stops that loop.
         */
        private val handler: Handler

        /**
         * Set by loadInstream and by the l callback, cleared by k; every use goes through ?. so it
         * is skipped while null.
         */
        private var instreamAd: com.my.target.a? = null
        private var video: Video? = null
        /**
         * Zero until the first preroll or midroll request; onNoAd logs a duration only when this
         * is positive.
         */
        private var startTime: Long = 0
        /**
         * Created by the first updateProgress; the isInitialized check lets earlier calls skip
         * removing it.
         */
        private lateinit var progressRunnable: Runnable
        /**
         * Supplied by the fragment and run after reset when playback ends, or when the countdown
         * reports an error or its end.
         */
        private var endRunnable: Runnable? = null
        var countdown: LiveCountdownController? = null
            private set
        private var surface: Surface? = null
        /**
         * True while an ad is requested or shown. onAdFinished ignores callbacks while it is
         * false, so a skip followed by a completion finishes the ad once.
         */
        private var adVisible = false

        init {
            handler = Handler(Looper.getMainLooper())
            loadingBar.indeterminateDrawable.setColorFilter(
                view.resources.getColor(R.color.white), PorterDuff.Mode.SRC_IN
            )
            progressBar.interpolator = DecelerateInterpolator()
            blackoutView.setBackgroundColor(context.resources.getColor(R.color.opaque_media_container_bg))
            mediaContainer.addView(blackoutView)
            // Hidden until setStatusText shows a message.
            blackoutView.makeGone()
            
            // Inflate adView
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with attachToRoot false and then added by hand as the last child of the
            // card's root, so it draws over the media; the root must be a ViewGroup or the cast
            // throws.
            adView = inflater.inflate(R.layout.video_target, view as ViewGroup, false) as VideoTargetView
            view.addView(adView)
        }

        /**
         * Runs each time the player reaches STATE_READY. The polling loop it starts ends when the next
         * call replaces it or reset clears the handler.
         */
        private fun updateProgress(duration: Int, currentTime: Int) {
            if (!showsProgress) {
                progressBar.makeGone()
                return
            }
            progressBar.makeVisible()
            progressBar.max = duration
            progressBar.progress = currentTime

            // Polls the player every 50 ms to update the progress and to start midrolls.
            if (::progressRunnable.isInitialized) handler.removeCallbacks(progressRunnable)
            progressRunnable = object : Runnable {
                override fun run() {
                    // The runnable reposts itself first, so it repeats every 50 ms until removed
                    // here or by reset.
                    handler.postDelayed(progressRunnable, 50)
                    val position = (controller?.position ?: 0L).toInt()
                    progressBar.progress = position
                    // The position is converted to seconds, e.g. 12500 ms becomes 12.5f.
                    instreamAd?.n(position / 1000f)
                    if (controller?.isPlaying == true) {
                        // Midroll checks run only while content plays. startMidroll pauses the
                        // player, so no further midroll fires until onAdFinished resumes it.
                        adView.checkProgressMilestone(controller?.position ?: 0L)?.let {
                            startMidroll(it)
                        }
                    }
                }
            }
            handler.post(progressRunnable)
        }

        /**
         * Reached only when bindVideo found ads enabled, an advertisement and an unwatched video.
         * A second call while an ad is already up just pauses that ad.
         */
        private fun startPreroll(ad: AdSlotParams, ignoreDuration: Boolean) {
            if (adVisible) {
                adView.pauseAd()
                return
            }
            
            video?.let {
                adVisible = true
                // Read in onNoAd to log how long the request took to come back empty.
                startTime = SystemClock.elapsedRealtime()
                StatsLogger.logAdv(it.id.toString(), AdSlotType.slot_request_preroll, "auto", AppScreen.TV_PREVIEW)
                adView.loadAd(it.id.toString(), ad, true, AppScreen.TV_PREVIEW, ignoreDuration, 16f / 9, it.groupId, 0, false)
                adView.startAd()
                // The instream object is created next to the ad view request, sized by the video's
                // duration.
                loadInstream(ad)
            }
        }

        private fun cancelInstream() {
            instreamAd?.f()
        }

        private fun isMuted(): Boolean = !SettingsPreferences.getInstance(context)
            .isSoundAutoplayEnabled(true)

        private fun onAdFinished(playMode: Int) {
            // The guard makes skip, play and complete callbacks for the same ad act only once.
            if (!adVisible) return
            adVisible = false
            adView.visibility = View.GONE
            
            video?.let {
                // Marking the video watched makes shouldShowAd false, so the bindVideo call below
                // plays content instead of requesting the preroll again.
                it.watched = true
                cancelInstream()
                controller?.let { player ->
                    // After a preroll (playMode 1) the video is bound again, otherwise playback resumes.
                    if (playMode == 1) {
                        bindVideo(it, player)
                    } else {
                        player.resume()
                        instreamAd?.o()
                    }
                }
            }
        }

        /**
         * Called from onAdLoaded for a video still due an ad. Shows the ad view with its loading
         * state and plays the ad, muted according to isMuted.
         */
        private fun resumeAd() {
            showAdView()
            adView.showLoading()
            adView.playAd()
            adView.setMute(isMuted())
        }

        /**
         * pos comes from the ad view's milestone check in the polling loop. Content is paused
         * first, and the loop's isPlaying check then stops further checks.
         */
        private fun startMidroll(pos: Float) {
            controller?.let {
                if (it.isPlaying) {
                    it.pause()
                    instreamAd?.m()
                }
            }
            showAdView()
            startTime = SystemClock.elapsedRealtime()
            video?.let {
                StatsLogger.logAdv(it.id.toString(), AdSlotType.slot_request_midroll, "auto", AppScreen.TV_PREVIEW)
            }
            adView.playMidroll(pos)
            adView.setMute(isMuted())
        }

        private fun showAdView() {
            adVisible = true
            adView.visibility = View.VISIBLE
        }

        /**
         * Attaches the player, then creates this video's countdown and updates its state. The
         * countdown's callbacks can later restart or end playback.
         */
        private fun startVideo(video: Video, controller: PlayerController) {
            startAutoPlay(video, controller)
            initCountdown(video)
            countdown?.updateState()
        }

        /**
         * Does nothing until bindVideo has set both video and controller. For live streams,
         * showsProgress is cleared before attaching, so the ready callback hides the bar.
         */
        private fun playVideo() {
            video?.let { v ->
                controller?.let { player ->
                    loadingBar.makeVisible()
                    videoView.makeVisible()
                    showsProgress = !v.hasLiveStream()
                    startVideo(v, player)
                }
            }
        }

        private fun initCountdown(video: Video) {
            // onError and onVideoEnded end the card as STATE_ENDED does. onPlayable sets the
            // countdown's video on the controller, plays it and seeks to this video's fromTime.
            countdown = LiveCountdownController(context, video, object : LiveCountdownController.Callback {
                override fun onError(e: Throwable) {
                    reset()
                    endRunnable?.run()
                }
                override fun onVideoEnded() {
                    reset()
                    endRunnable?.run()
                }
                override fun showMessage(text: String?) {
                    setStatusText(text)
                }
                override fun onPlayable() {
                    controller?.apply {
                        setItem(countdown?.video)
                        play()
                        seekTo(video.fromTime)
                    }
                    onAdReset()
                }
            })
        }

        /**
         * No-op hook for subclasses, called only from the countdown's onPlayable after playback
         * restarts.
         */
        open fun onAdReset() {}

        // The progress bar is shown only between 4% and 96% of the video.
        private fun calcVisibility(currentTime: Int, duration: Int): Int {
            return if (!showsProgress) {
                View.GONE
            } else {
                // Integer math: 30 of 1000 gives 3, which hides the bar, and 40 of 1000 gives 4,
                // which shows it; a zero duration counts as 0 and hides it.
                val progress = if (duration == 0) 0 else 100 * currentTime / duration
                if (progress in 4..96) View.VISIBLE else View.GONE
            }
        }

        private fun startAutoPlay(video: Video, controller: PlayerController) {
            controller.attach(video, videoView, object : PlayerEventListener() {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // STATE_READY fades out the cover and spinner and starts polling. STATE_ENDED resets
                    // the holder and runs the end runnable.
                    if (playbackState == Player.STATE_READY) {
                        imageView.fadeOut()
                        loadingBar.fadeOut()
                        // fromTime is only the starting value; the loop replaces it with the live
                        // position every 50 ms.
                        updateProgress(video.duration.toInt(), video.fromTime.toInt())
                    }
                    if (playbackState == Player.STATE_ENDED) {
                        reset()
                        endRunnable?.run()
                    }
                }
            }, false)
            instreamAd?.o()
        }

        /**
         * Builds the instream object for the slot, applies the slot's params and event stats to
         * the object returned by a(), then registers this holder as its listener before storing
         * it.
         */
        private fun loadInstream(ad: AdSlotParams) {
            val slot = ad.slot
            // A video without a duration passes 0.
            val instream = com.my.target.a.g(slot, (video?.duration ?: 0L).toInt(), context)
            val params = instream.a()
            val builder = AdParamsBuilder(params)
            builder.applyAdParams(ad)
            // Event params are tagged TV_FULL, while the ad view request above uses TV_PREVIEW.
            StatsParams.putEventParams(builder, true, AppScreen.TV_FULL, 16f / 9, video?.groupId)
            instream.i(this)
            instreamAd = instream
        }

        // Listener implementations
        override fun k(ad: com.my.target.a, reason: String?) {
            // Dropping the reference turns every later instreamAd call into a no-op.
            instreamAd = null
        }

        /**
         * Keeps the delivered instance and passes it videoView, false and isMuted().
         */
        override fun l(ad: com.my.target.a) {
            instreamAd = ad
            ad.p()
            ad.h(videoView)
            ad.k(false)
            ad.l(isMuted())
        }

        override fun onAdLoaded(adSlot: AdSlotParams?, midrollPoints: FloatArray?) {
            // A video already marked watched gets no ad, even if one loads.
            if (shouldShowAd()) {
                resumeAd()
            }
        }

        /**
         * playMode 1 is logged as a preroll and any other value as a midroll, matching
         * onAdFinished's use of 1.
         */
        override fun onBannerStarted(banner: com.my.target.s1.a.b?, playMode: Int) {
            video?.let {
                StatsLogger.logAdv(
                    it.id.toString(),
                    if (playMode == 1) AdSlotType.preroll else AdSlotType.midroll,
                    "auto",
                    AppScreen.TV_PREVIEW
                )
            }
        }

        /**
         * Skip, play and completion all end the ad through onAdFinished, whose guard keeps only
         * the first.
         */
        override fun onBannerSkipped(banner: com.my.target.s1.a.b?, playMode: Int) {
            onAdFinished(playMode)
        }

        override fun onBannerPlay(banner: com.my.target.s1.a.b?, playMode: Int) {
            onAdFinished(playMode)
        }

        override fun onAdCompleted(adSlot: AdSlotParams?, playMode: Int) {
            onAdFinished(playMode)
        }

        override fun onNoAd(adSlot: AdSlotParams?) {
            video?.let {
                if (startTime > 0) {
                    StatsLogger.logNoAdvRequestDuration(it.id.toString(), SystemClock.elapsedRealtime() - startTime)
                }
            }
            // Without an ad, content starts here; bindVideo leaves just the spinner up
            // until then.
            playVideo()
        }

        /**
         * Logs the error, then ends the ad the same way a completion does, so content still starts
         * or resumes.
         */
        override fun onAdError(error: String?, adSlot: AdSlotParams?, playMode: Int) {
            video?.let { StatsLogger.logAdvError(it.id, error) }
            onAdFinished(playMode)
        }

        /**
         * Does nothing; the end of an ad is handled by onAdCompleted and the callbacks above.
         */
        override fun onBannerComplete(banner: com.my.target.s1.a.b?, playMode: Int) {}

        // Public methods
        fun release() {
            surface?.release()
            reset()
            adVisible = false
            controller?.releasePlayer()
        }

        /**
         * A holder with no video counts as due for an ad.
         */
        fun shouldShowAd(): Boolean = video?.watched != true

        /**
         * Binds only when the controller holds an item; otherwise the holder stays idle.
         */
        fun bind(autoPlayController: PlayerController) {
            autoPlayController.item?.let { bindVideo(it, autoPlayController) }
        }

        /**
         * The fragment sets this on each selection; null means nothing runs at the end.
         */
        fun setEndRunnable(endRunnable: Runnable?) {
            this.endRunnable = endRunnable
        }

        fun bindProgress(video: Video?, currentTime: Int) {
            // Progress shows only for recorded videos with a nonzero duration.
            if (video == null || video.duration == 0L || video.hasLiveStream()) {
                progressBar.visibility = View.GONE
                return
            }
            // Visibility follows calcVisibility's 4–96% window, while max and progress are set
            // even when the bar is hidden.
            progressBar.visibility = calcVisibility(currentTime, video.duration.toInt())
            progressBar.max = video.duration.toInt()
            progressBar.progress = currentTime
        }

        /**
         * null hides only the blackout. An empty string also hides the spinner, as reset relies
         * on. Any other text hides the spinner and covers the media.
         */
        fun setStatusText(text: String?) {
            statusText.text = text
            if (text.isNullOrEmpty()) {
                if (text != null) {
                    loadingBar.makeInvisible()
                }
                blackoutView.makeGone()
            } else {
                loadingBar.makeInvisible()
                blackoutView.makeVisible()
            }
        }

        /**
         * Reads the ad switch from the settings store each time, with false as its default. With
         * the switch on, an advertisement and an unwatched video, this holder becomes the ad
         * view's listener and the preroll request starts.
         */
        fun bindVideo(video: Video, controller: PlayerController) {
            this.video = video
            this.controller = controller

            val store = SettingsStore.getInstance(context)
            val enabled = store.getBoolean("ad.enabled", false)
            val ad = video.advertisement

            if (enabled && ad != null && shouldShowAd()) {
                adView.setAdListener(this)
                adView.setBannerListener(this)
                startPreroll(ad, false)
            }

            // With a pending ad on an unwatched video, playback waits for the ad to end or be missing. Otherwise it
            // starts now, and a watched video requests no preroll above.
            if (enabled && ad != null && shouldShowAd()) {
                loadingBar.makeVisible()
            } else {
                playVideo()
            }
        }

        /**
         * Returns the card to its static state. It stops the countdown and player, clears all
         * handler callbacks (ending the progress loop), detaches and unmutes the ad view, then
         * fades the cover image back in.
         */
        open fun reset() {
            videoView.setRendererCallback(null)
            progressBar.visibility = calcVisibility(
                (controller?.position ?: 0L).toInt(),
                progressBar.max
            )
            countdown?.release()
            // The empty string hides the spinner and the blackout; see setStatusText.
            setStatusText("")
            controller?.releasePlayer()
            adView.visibility = View.GONE
            adVisible = false
            handler.removeCallbacksAndMessages(null)
            adView.setAdListener(null)
            adView.setBannerListener(null)
            adView.setMute(false)
            adView.resumeAd()
            instreamAd?.p()
            if (imageView.visibility != View.VISIBLE) {
                imageView.fadeIn()
            }
            progressBar.makeGone()
            loadingBar.makeGone()
            videoView.makeInvisible()
        }
    }
}
