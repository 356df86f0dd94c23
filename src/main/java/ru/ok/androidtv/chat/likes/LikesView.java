/*
 * Animates floating "like" bitmaps that rise from an origin near the bottom right of the view.
 * addLikes queues up to 50 likes, and a Handler drains them one every 50 ms through emitLike.
 * emitLike builds a Particle with a random bitmap, a random duration and a cubic BezierCurve.
 * onDraw moves each live particle by elapsed wall-clock time and draws it rotated, scaled and
 * faded. It then moves finished particles into a reuse pool and keeps invalidating while any
 * remain.
 */
package ru.ok.androidtv.chat.likes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.ok.androidtv.R;

public class LikesView extends View {
  private static final Random random = new Random();
  private final List<Bitmap> bitmaps = new ArrayList<>();
  private final List<Particle> particles = new ArrayList<>();
  private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
  /**
   * Finished particles wait here and are reused by createParticle, so each new like does not
   * allocate a new Paint.
   */
  private final List<Particle> pool = new ArrayList<>();
  /**
   * One matrix is shared by every bitmap drawn in onDraw and is reset before each draw.
   */
  private final Matrix matrix = new Matrix();
  private int originX;
  private int originY;
  /**
   * Likes still to emit: capped at 50 in addLikes and decremented once per emitLike call, whether
   * or not a particle was shown.
   */
  private int pendingLikes;

  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      emitLike();
      if (pendingLikes > 0) {
        // The 50 ms chain continues only while likes remain, so at most one message of this chain
        // is pending at a time.
        handler.sendEmptyMessageDelayed(0, 50);
      }
    }
  };

  public LikesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_like2));
    bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_like3));
    bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_like4));
    bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_like5));
  }

  static final class Particle {
    public final Paint paint;
    public Bitmap bitmap;
    public BezierCurve path;
    public long duration;
    public long startTime;
    public float rotation;

    Particle() {
      this.paint = new Paint();
    }
  }

  private Particle createParticle() {
    int bitmapIndex = random.nextInt(bitmaps.size());
    Bitmap bitmap = bitmaps.get(bitmapIndex);
    // A recycled particle keeps its old Paint, but onDraw overwrites its alpha on every frame.
    Particle particle = pool.isEmpty() ? new Particle() : pool.remove(0);

    particle.duration = 2800 + random.nextInt(800);
    particle.startTime = System.currentTimeMillis();
    particle.bitmap = bitmap;
    int height = getHeight();
    // Before layout the view has no height, so no path can be built and this like is skipped.
    if (height <= 0) {
      return null;
    }
    int width = particle.bitmap.getWidth();
    boolean right = random.nextBoolean();
    float rotate = random.nextInt(10);
    // rotate is 0..9, so the divisor runs from 16 to 17.8 and the total turn is about 10 to 11.25
    // degrees; for example, rotate 0 gives 180/16 = 11.25. The sign follows the chosen side.
    particle.rotation = (right ? 180 :-180) / (16 + rotate * 0.2f);

    // The end point lies up to twice the bitmap width to the chosen side of the origin. Its y is
    // from a sixth of the height to a sixth plus a quarter; for example, height 1200 gives y in
    // 200..499.
    PointF c3 = new PointF(originX + (right ? 1 :-1) * random.nextInt(width * 2),
      (float) height / 6 + random.nextInt(height / 4));

    float dx = (random.nextBoolean() ? 1 :-1) * random.nextInt(width * 3);
    // The value is at least one bitmap width and never above the end point on screen; for example,
    // width 100 and end y 250 give at least 250.
    float c1y = Math.max(c3.y, Math.max(random.nextInt(width * 8), width));
    PointF c2 = new PointF(originX + dx, height-c1y);
    PointF c1 = new PointF(originX - dx * 2, c1y);
    PointF c0 = new PointF(originX, originY);
    // The curve takes c2 as its second point and c1 as its third. So the point placed at height -
    // c1y is passed before the one offset by -2*dx.
    particle.path = new BezierCurve(c0, c2, c1, c3);
    return particle;
  }

  private void emitLike() {
    // At 150 live particles the like is dropped, yet it is still counted off below.
    if (particles.size() < 150) {
      Particle particle = createParticle();
      if (particle != null) {
        particles.add(particle);
        invalidate();
      }
    }
    pendingLikes--;
    Log.d("likes", "Likes left: " + pendingLikes);
  }

  public void setOrigin(int x, int y) {
    originX = x;
    originY = y;
  }

  public void addLikes(int likes) {
    int previous = pendingLikes;
    pendingLikes += likes;
    // at most 50 likes are kept waiting
    pendingLikes = Math.min(50, pendingLikes);
    // With nothing pending, the first like appears at once instead of after 50 ms.
    if (previous <= 0) {
      emitLike();
    }
    // The hasMessages check prevents a second chain when likes arrive while one is already
    // draining.
    if (pendingLikes > 0 && !handler.hasMessages(0)) {
      handler.sendEmptyMessageDelayed(0, 50);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    long now = System.currentTimeMillis();

    // Walking backwards means removing index i does not skip the next particle.
    for (int i = particles.size() - 1; i >= 0; i--) {
      Particle particle = particles.get(i);
      float progress = (now - particle.startTime) / (float) particle.duration;
      if (progress >= 1f) {
        pool.add(particle);
        particles.remove(i);
      } else {
        progress = interpolator.getInterpolation(progress);
        float rotation = particle.rotation * progress;
        PointF p = particle.path.pointAt(progress);
        float scale;
        // Scale grows from 0 to 1 over the first seventh of eased progress, then shrinks linearly
        // to about 0.23. At 0.5 it is 1 - (0.5 - 0.143) * 0.9, about 0.68.
        if (progress < 1 / 7f) {
          scale = progress / (1 / 7f);
        } else {
          scale = 1 - (progress - 1 / 7f) * 0.9f;
        }
        // Alpha starts at 0.5, reaches 1 at one seventh, then falls to about 0.14; at 0.5 it is
        // about 0.64.
        float alpha = progress < 1 / 7f ? 0.5f + progress / (2 / 7f) : 1 - (progress - 1 / 7f);

        Bitmap bitmap = particle.bitmap;
        matrix.reset();
        // Rotation and scale pivot on the bitmap centre, then the translate puts that centre on
        // the curve point.
        matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postScale(scale, scale, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postTranslate(p.x - bitmap.getWidth() / 2,p.y - bitmap.getHeight() / 2);
        particle.paint.setAlpha((int) (alpha * 255f));
        canvas.drawBitmap(bitmap, matrix, particle.paint);
      }
    }
    // Asking for another frame while particles live is what keeps the animation running.
    if (!particles.isEmpty()) {
      invalidate();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The origin is recomputed on every layout: four fifths of the width, on the bottom edge.
    setOrigin(4*getWidth()/5, getHeight());
  }
}
