/*
 * Runs or schedules runnables on a given Looper: inline when the calling thread already owns it,
 * otherwise posted through a new Handler, where a zero delay still defers.
 */
package ru.ok.android.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class LooperUtils {

  public static final void runOnLooper(Looper looper, Runnable runnable) {
    if (isOnLooper(looper)) {
      runnable.run();
    } else {
      postDelayed(looper, runnable, 0);
    }
  }

  public static final boolean isOnLooper(Looper looper) {
    return (looper == Looper.myLooper());
  }

  public static final void postDelayed(Looper looper, Runnable runnable, long delayMillis) {
    new Handler(looper).postDelayed(runnable, delayMillis);
  }
}
