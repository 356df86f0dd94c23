package ru.ok.androidtv.chat.likes;

import android.graphics.PointF;

/**
 * Cubic curve over four points held by reference. Changing a passed PointF later changes the
 * curve.
 */
public final class BezierCurve {
  private final PointF start;
  private final PointF c1;
  private final PointF c2;
  private final PointF end;
  private final PointF result = new PointF();

  public BezierCurve(PointF start, PointF c1, PointF c2, PointF end) {
    this.start = start;
    this.c1 = c1;
    this.c2 = c2;
    this.end = end;
  }

  // Returns a shared point that is overwritten by the next call.
  public PointF pointAt(float t) {
    result.set(bezier(start.x, c1.x, c2.x, end.x, t), bezier(start.y, c1.y, c2.y, end.y, t));
    return result;
  }

  // Cubic Bezier interpolation of a single coordinate.
  private static float bezier(float a, float b, float c, float d, float t) {
    float it = 1 - t;
    // At t = 0 this gives a, and at t = 1 it gives d. b and c only pull the curve between them.
    return it * it * it * a + 3 * t * it * it * b + 3 * t * t * it * c + t * t * t * d;
  }
}
