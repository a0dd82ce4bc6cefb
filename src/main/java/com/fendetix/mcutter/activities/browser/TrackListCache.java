/*
 * Keeps one shared TrackListPresenter and replaces it with a fresh one when none exists or when 30
 * minutes have passed since the last one was made; clear forces the next get to create one.
 */
package com.fendetix.mcutter.activities.browser;

import java.util.concurrent.TimeUnit;

public final class TrackListCache {
  private static TrackListPresenter instance;
  private static long lastLoadTime = -1L;

  public static void clear() {
    instance = null;
  }

  public static TrackListPresenter get() {
    long now = System.nanoTime();
    long delta = now - lastLoadTime;
    long minutesSinceLoad = TimeUnit.MINUTES.convert(delta, TimeUnit.NANOSECONDS);
    if (minutesSinceLoad >= 30L || instance == null) {
      instance = new TrackListPresenter();
      lastLoadTime = now;
    }

    return instance;
  }
}
