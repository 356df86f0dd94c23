/*
 * Runs an in-stream ad inside a layout with a spinner, a progress bar, a skip button and a play
 * button. loadAd creates a TargetAdLoader for the slot, registers the SDK listener and builds the
 * ad engine over the ad player view inflated in onFinishInflate. startAd then loads the ad, and
 * playAd or playMidroll starts the preroll or a midroll. Listener callbacks update the UI and
 * forward to the AdListener and BannerListener with the current playMode. Without an engine,
 * before loadAd or after dismissAd, startAd throws and most other controls do nothing.
 */
package ru.ok.androidtv.player.ad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.s1.a;

import androidx.core.view.ViewCompat;

import java.util.Random;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.AppScreen;
import ru.ok.androidtv.util.ViewUtils;
import video.sdk.player.api.instream.BaseAdVideoView;
import app.instream.params.AdSlotParams;

/**
 * Hosts the ad player view, progress bar and skip button, and forwards SDK callbacks. playMode is
 * 0 after playMidroll, 1 after playAd, and -1 before either.
 */
public class VideoTargetView extends RelativeLayout {

	private TextView targetText;
	private ProgressBar loadingSpinner;
	private TextView finishButton;
	private ImageButton playButton;
	private ProgressBar progressBar;
	private BaseAdVideoView adPlayerView;
	/**
	 * Overwritten from the banner in updateAdUi when the skip button is shown, and compared with
	 * the elapsed time computed in the progress callback.
	 */
	private int skipOffset = 5;
	private long seekStep;
	private final Handler handler = new Handler();
	private boolean skippable;
	private boolean skipShown;
	/**
	 * A random value from 0 to 49, set in the constructor; seekStep is this percentage of the ad's
	 * duration.
	 */
	private int progressOffset = 0;
	private TargetAdLoader adLoader;
	private AdSlotParams adSlot;
	private a adEngine;
	/**
	 * The highest milestone that checkProgressMilestone has already reported; startAd resets it to
	 * 0.
	 */
	private float lastCheckpoint = 0;
	private int playMode = -1;
	public BannerListener bannerListener;
	public AdListener adListener;


	private final a.c_2 listener = new a.c_2() {

		@Override
		public void a(String message, a ad) {
			onAdStart();
			loadingSpinner.setVisibility(View.GONE);
			if (adListener != null) {
				adListener.onAdError(message, adSlot, playMode);
			}
		}

		@Override
		public void b(a ad, a.b banner) {
			if (bannerListener != null) {
				bannerListener.onBannerPlay(banner, playMode);
			}
		}

		@Override
		public void c(a ad) {
			if (adListener != null) {
				adListener.onAdLoaded(adSlot, ad.h());
			}
		}

		@Override
		public void d(a ad, a.b banner) {
			if (bannerListener != null) {
				bannerListener.onBannerComplete(banner, playMode);
			}
		}

		@Override
		public void e(String message, a ad) {
			onAdStart();
			if (adListener != null) {
				adListener.onAdCompleted(adSlot, playMode);
			}
		}

		@Override
		public void f(a ad, a.b banner) {
			if (banner == null) {
				return;
			}

			onAdReset();
			updateAdUi(banner);
			if (bannerListener != null) {
				bannerListener.onBannerStarted(banner, playMode);
			}

			long duration = getDuration();
			// Example: a duration of 30000 and an offset of 20 give 300 * 20 = 6000. The division
			// is integral, so durations under 100 give 0.
			seekStep = duration / 100 * progressOffset;
		}

		@Override
		public void g(String message, a ad) {
			onAdStart();
			loadingSpinner.setVisibility(View.GONE);
			if (adListener != null) {
				adListener.onNoAd(adSlot);
			}
		}

		@Override
		public void h(float timeLeft, float duration, a ad) {
			// The percentage of the ad already played; for example, timeLeft 10 of duration 30
			// gives 100 - 10 / 0.3 = 66.7, shown as 66.
			float progress = 100 - timeLeft / (duration / 100f);
			int elapsed = (int) (duration - timeLeft);
			// Posted to the handler created with the view, so the widgets change on that handler's
			// thread. The attach check skips updates after the view is removed, and loadAd clears
			// runnables that are still queued.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (ViewCompat.isAttachedToWindow(VideoTargetView.this)) {
						progressBar.setProgress((int) progress);

						// Once elapsed reaches skipOffset, the label switches to the skip text a
						// single time and the ad text is hidden. Before that the label counts
						// down; for example, an offset of 5 and elapsed of 2 show the countdown
						// text followed by 3. skipShown is what lets a click skip the ad.
						if (elapsed >= skipOffset) {
							if (finishButton.getVisibility() == View.VISIBLE && !skipShown) {
								skipShown = true;
								finishButton.setText(R.string.skip_target);
								targetText.setVisibility(GONE);
							}
						} else if (finishButton.getVisibility() == View.VISIBLE) {
							skipShown = false;
							finishButton.setText(finishButton.getContext().getString(R.string.skip_target_in) + " " + (skipOffset - elapsed));
						}
					}
				}
			});
		}
	};


	public VideoTargetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoTargetView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.target_video_view, this);
		// Seeded with the current nanosecond time.
		progressOffset = new Random(System.nanoTime()).nextInt(50);
	}

	/**
	 * Calls p() on the engine and reports the skip with a null banner. Only the finish button's
	 * click reaches this method, and only after the countdown has finished.
	 */
	private void skipAd() {
		if (adEngine != null) {
			if (adEngine != null) {
				adEngine.p();
			}
		}

		if (bannerListener != null) {
			bannerListener.onBannerSkipped(null, playMode);
		}
	}

	private void onAdStart() {
	}

	private void onAdReset() {
	}

	private void updateAdUi(a.b banner) {
		loadingSpinner.setVisibility(GONE);
		targetText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// The button appears only when banner.a is true and loadAd allowed skipping. banner.b,
		// truncated to int, becomes skipOffset.
		if (banner.a && skippable) {
			finishButton.setVisibility(View.VISIBLE);
			ViewUtils.makeFocusable(finishButton);
			skipOffset = (int) banner.b;
		} else {
			finishButton.setVisibility(GONE);
		}
	}

	private void hidePlayButton() {
		playButton.setVisibility(View.GONE);
	}

	public void pauseAd() {
		if (adEngine != null) {
			adEngine.k();
			hidePlayButton();
		}
	}

	public void showLoading() {
		loadingSpinner.setVisibility(View.VISIBLE);
		progressBar.setVisibility(GONE);
		finishButton.setVisibility(GONE);
		targetText.setVisibility( GONE);
	}

	/**
	 * Both play methods return false when there is no engine, which means before loadAd or after
	 * dismissAd. Otherwise they record playMode for later callbacks.
	 */
	public boolean playMidroll(float point) {
		onAdReset();

		if (adEngine != null) {
			playMode = 0;
			adLoader.startMidroll(point);
			return true;
		} else {
			return false;
		}

	}


	public boolean playAd() {
		onAdReset();

		if (adEngine != null) {
			playMode = 1;
			adLoader.startPreroll();
			return true;
		} else {
			return false;
		}
	}


	public void resumeAd() {
		if (adEngine != null) {
			adEngine.t();
		}
	}


	public long getCurrentPosition() {
			// Truncates the player's seconds, so 12.8 gives 12. getDuration returns thousandths
			// instead, and its cast comes before the multiply, so 15.7 gives 15000.
			return (long) adPlayerView.getAdVideoPosition();
	}

	public long getDuration() {
			return (long) adPlayerView.getAdVideoDuration() * 1000L;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		loadingSpinner = findViewById(R.id.loading_spinner);

		finishButton = findViewById(R.id.target_finish_button);
		finishButton.setTextColor(getResources().getColor(R.color.white));
		// Clicks during the countdown are ignored.
		finishButton.setOnClickListener(view -> {
			if (skipShown) {
				skipAd();
			}
		});

		playButton = findViewById(R.id.play);
		playButton.setOnClickListener(view -> {
			if (adEngine != null) {
				adEngine.t();
			}
			playButton.setVisibility(View.GONE);
		});

		progressBar = findViewById(R.id.video_target_progress);
		targetText = findViewById(R.id.text_target);

		// The ad player view must exist before loadAd passes it to createAd.
		ViewStub adPlayerViewStub = findViewById(R.id.my_target_view_stub);
		adPlayerViewStub.setLayoutResource(R.layout.target_player);
		View adPlayerViewInflate = adPlayerViewStub.inflate();
		adPlayerView = adPlayerViewInflate.findViewById(R.id.my_target_view);
	}

	/**
	 * After this the engine is gone until loadAd runs again.
	 */
	public void dismissAd() {
		if (adEngine != null) {
			adEngine.f();
			adEngine = null;
		}
	}

	public void setNoRelease(boolean noRelease) {
	}

	/**
	 * Each milestone is scaled by 1000 before it is compared with current, and the value returned
	 * is the last milestone that passed in this call. Example with milestones 10 and 20 and
	 * lastCheckpoint 0: current 25000 passes both, returns 20 and sets lastCheckpoint to 20, so a
	 * later call at 26000 returns null.
	 */
	public Float checkProgressMilestone(long current) {
		Float result = null;
		if (adEngine != null) {
			for (float milestone : adEngine.h()) {
				if (milestone > lastCheckpoint) {
					if (current >= milestone * 1000) {
						result = milestone;
						lastCheckpoint = milestone;
					}
				}
			}
		}
		return result;
	}

	public void loadAd(String videoId, AdSlotParams adSlot, boolean autostart, AppScreen screen,
							   boolean ignoreDuration, float aspect, String groupId, int timeoutInSeconds, boolean skippable) {
		this.skippable = skippable;
		this.adSlot = adSlot;
		// Drops progress updates still queued from a previous ad before a new loader is wired.
		handler.removeCallbacksAndMessages(null);
		adLoader = new TargetAdLoader(getContext(), adSlot);
		adLoader.configure(videoId, autostart, screen, ignoreDuration, aspect, groupId, timeoutInSeconds);
		adLoader.addListener(listener);
		adEngine = adLoader.createAd(adPlayerView);
	}


	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setBannerListener(BannerListener listener) {
		this.bannerListener = listener;
	}

	public void setMute(boolean mute) {
		if (adEngine != null) {
			// Mute passes volume 0 and unmute passes 1 to o().
			adEngine.o(mute ? 0 : 1f);
		}
	}

	public void startAd() {
		lastCheckpoint = 0;
		if (adEngine != null) {
			showLoading();
			adLoader.load();
		} else {
			throw new IllegalStateException("Ad is Null !!!! You need call init method");
		}
	}

	public interface AdListener {
		public void onNoAd(AdSlotParams adSlot);

		public void onAdError(String message, AdSlotParams adSlot, int playMode);

		public void onAdLoaded(AdSlotParams adSlot, float[] midrollPoints);

		public void onAdCompleted(AdSlotParams adSlot, int playMode);
	}

	public interface BannerListener {
		public void onBannerStarted(a.b banner, int playMode);

		public void onBannerPlay(a.b banner, int playMode);

		public void onBannerSkipped(a.b banner, int playMode);

		public void onBannerComplete(a.b banner, int playMode);
	}

}
