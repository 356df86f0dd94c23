/*
 * Turns listener calls from one ad into statistics sent through AdStatsReporter, tagged with a
 * video id and the autoStat flag. Until usePreroll or useMidroll sets the event suffix and arms
 * the 25, 50, 75 and 100 percent marks, the mark list is empty and no marks are reported; each
 * armed mark is sent at most once. markStart records a start time that f and g turn into an
 * elapsed-time report before clearing it, and a clears it while reporting a failure. h turns
 * remaining time into progress, removing reached marks and sending one third-second mark.
 */
package app.instream.base;

import android.os.SystemClock;
import android.text.TextUtils;

import app.stats.AdStatsReporter;

import java.util.LinkedList;
import java.util.List;

public final class PlaybackStatsTracker implements com.my.target.s1.a.c_2 {
    private final String videoId;
    private long startTime;
    private boolean autoStat;
    /**
     * Kept in ascending order by resetMarks, which findMarkIndex depends on.
     */
    final List<Integer> progressMarks = new LinkedList();
    /**
     * Cleared by resetMarks, so each preroll or midroll run can send the third-second mark once.
     */
    boolean secondsMarkSent = false;
    private String eventSuffix;

    public PlaybackStatsTracker(String videoId, boolean autoStat) {
        this.videoId = videoId;
        this.autoStat = autoStat;
    }

    /**
     * Returns the index of the first mark not above percent. Because the marks are ascending,
     * this is the smallest one. For example, marks [50, 75, 100] and percent 80 give index 0.
     * Returns -1 when the list is empty.
     */
    private int findMarkIndex(int percent) {

        int i;
        for (i = 0; i < this.progressMarks.size(); ++i) {
            if (percent >= this.progressMarks.get(i)) {
                return i;
            }
        }

        return -1;
    }

    private void reportProgress(int elapsed, int percent) {
        // Only one mark is removed per call, the lowest one reached, so a jump from 20 to 80
        // percent reports 25 now and 50 only on a later callback.
        this.removeMark(percent);
        // Sent once when the playback reaches the third second
        if (elapsed == 3 && !this.secondsMarkSent) {
            this.secondsMarkSent = true;
            AdStatsReporter.reportSecondsMark(this.videoId, this.autoStat, elapsed + this.eventSuffix);
        }
    }

    private void removeMark(int percent) {
        int idx = this.findMarkIndex(percent);
        if (idx >= 0) {
            Integer mark = this.progressMarks.get(idx);
            // Removing by index keeps the mark from being reported again; for example, marks [50,
            // 75, 100] and percent 60 report 50 plus the suffix and leave [75, 100].
            this.progressMarks.remove(idx);
            AdStatsReporter.reportProgressMark(this.videoId, this.autoStat, mark + this.eventSuffix);
        }
    }

    private void resetMarks() {
        this.progressMarks.clear();
        this.progressMarks.add(25);
        this.progressMarks.add(50);
        this.progressMarks.add(75);
        this.progressMarks.add(100);
        this.secondsMarkSent = false;
    }


    @Override
    public void a(String reason, com.my.target.s1.a ad) {
        // Clearing the start time stops a later f or g from reporting a time for this run.
        this.startTime = 0L;
        AdStatsReporter.reportFailure(this.videoId, this.autoStat, reason);
    }

    @Override
    public void b(com.my.target.s1.a ad, com.my.target.s1.a.b banner){}

    @Override
    public void c(com.my.target.s1.a ad) {
        if (!TextUtils.isEmpty(this.videoId) && this.startTime > 0L) {
            long elapsed = SystemClock.elapsedRealtime() - this.startTime;
        }

    }

    @Override
    public void d(com.my.target.s1.a ad, com.my.target.s1.a.b banner){}

    @Override
    public void e(String section, com.my.target.s1.a ad) {
        // A single remaining mark can only be 100, because marks are removed from the low end, and
        // removeMark(100) then reports it.
        if (this.progressMarks.size() == 1) {
            this.removeMark(100);
        }

    }

    @Override
    public void f(com.my.target.s1.a ad, com.my.target.s1.a.b banner) {
        if (!TextUtils.isEmpty(this.videoId) && this.startTime > 0L) {
            long elapsed = SystemClock.elapsedRealtime() - this.startTime;
            AdStatsReporter.reportBannerTime(this.videoId, this.autoStat, elapsed);
        }

        // Reset even when nothing was reported, so a repeated call reports nothing.
        this.startTime = 0L;
    }

    @Override
    public void g(String reason, com.my.target.s1.a ad) {
        if (!TextUtils.isEmpty(this.videoId) && this.startTime > 0L) {
            long elapsed = SystemClock.elapsedRealtime() - this.startTime;
            AdStatsReporter.reportCompletionTime(this.videoId, this.autoStat, elapsed);
        }

        this.startTime = 0L;
    }

    @Override
    public void h(float timeLeft, float duration, com.my.target.s1.a ad) {
        // For example, timeLeft 5 and duration 20 give progress 100 - 5 / 0.2 = 75 and elapsed = 15.
        float progress = 100.0F - timeLeft / (duration / 100.0F);
        // The cast truncates, so the seconds mark needs a callback whose whole elapsed seconds
        // equal exactly 3.
        int elapsed = (int)(duration - timeLeft);
        // Nothing is reported while timeLeft is 0 or below.
        if (timeLeft > 0.0F) {
            this.reportProgress(elapsed, (int)progress);
        }
    }

    public final void useMidroll() {
        this.eventSuffix = "_midroll";
        this.resetMarks();
    }

    public final void usePreroll() {
        this.eventSuffix = "_preroll";
        this.resetMarks();
    }

    public void markStart() {
        // elapsedRealtime counts from boot and is not affected by wall-clock changes.
        this.startTime = SystemClock.elapsedRealtime();
    }
}
