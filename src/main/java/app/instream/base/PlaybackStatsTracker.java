package app.instream.base;

import android.os.SystemClock;
import android.text.TextUtils;

import app.stats.AdStatsReporter;

import java.util.LinkedList;
import java.util.List;

/**
 * Listener that reports percentage marks, a seconds mark, failures and timings for one slot. The
 * marks are re-armed by useMidroll and usePreroll.
 */
public final class PlaybackStatsTracker implements com.my.target.s1.a.c_2 {
    private final String slotId;
    private long startTime;
    private boolean trackingFlag;
    /**
     * Kept in ascending order, 25 to 100. Each mark is reported at most once until the next reset.
     */
    final List<Integer> progressMarks = new LinkedList();
    boolean thirdQuartileSent = false;
    private String eventSuffix;

    public PlaybackStatsTracker(String slotId, boolean trackingFlag) {
        this.slotId = slotId;
        this.trackingFlag = trackingFlag;
    }

    /**
     * Returns the index of the first mark not above progress. Because the marks are ascending,
     * this is the smallest one. For example, marks [50, 75, 100] and progress 80 give index 0.
     * Returns -1 when the list is empty.
     */
    private int findMarkIndex(int progress) {

        int progressLimit;
        for (progressLimit = 0; progressLimit < this.progressMarks.size(); ++progressLimit) {
            if (progress >= this.progressMarks.get(progressLimit)) {
                return progressLimit;
            }
        }

        return -1;
    }

    private void reportProgress(int progress, int range) {
        this.removeMark(range);
        // Sent once when the playback reaches the third second
        if (progress == 3 && !this.thirdQuartileSent) {
            this.thirdQuartileSent = true;
            AdStatsReporter.reportSecondsMark(this.slotId, this.trackingFlag, progress + this.eventSuffix);
        }
    }

    /**
     * Reports at most one mark per call. A jump from 0 to 80 reports 25 now, and 50 and 75 on
     * later calls.
     */
    private void removeMark(int range) {
        int idx = this.findMarkIndex(range);
        if (idx >= 0) {
            Integer mark = this.progressMarks.get(idx);
            this.progressMarks.remove(idx);
            AdStatsReporter.reportProgressMark(this.slotId, this.trackingFlag, mark + this.eventSuffix);
        }
    }

    private void resetMarks() {
        this.progressMarks.clear();
        this.progressMarks.add(25);
        this.progressMarks.add(50);
        this.progressMarks.add(75);
        this.progressMarks.add(100);
        // Also re-arms the seconds mark for the next ad.
        this.thirdQuartileSent = false;
    }


    @Override
    public void a(String m, com.my.target.s1.a ad) {
        this.startTime = 0L;
        AdStatsReporter.reportFailure(this.slotId, this.trackingFlag, m);
    }

    @Override
    public void b(com.my.target.s1.a ad, com.my.target.s1.a.b va){}

    @Override
    public void c(com.my.target.s1.a ad) {
        if (!TextUtils.isEmpty(this.slotId) && this.startTime > 0L) {
            long ellapsed = SystemClock.elapsedRealtime() - this.startTime;
        }

    }

    @Override
    public void d(com.my.target.s1.a ad, com.my.target.s1.a.b va){}

    @Override
    public void e(String m, com.my.target.s1.a ad) {
        // When only one mark remains, it is reported here. findMarkIndex(100) matches any
        // remaining mark.
        if (this.progressMarks.size() == 1) {
            this.removeMark(100);
        }

    }

    @Override
    public void f(com.my.target.s1.a ad, com.my.target.s1.a.b va) {
        if (!TextUtils.isEmpty(this.slotId) && this.startTime > 0L) {
            long ellapsed = SystemClock.elapsedRealtime() - this.startTime;
            AdStatsReporter.reportBannerTime(this.slotId, this.trackingFlag, ellapsed);
        }

        // Cleared so that one markStart yields at most one timing report.
        this.startTime = 0L;
    }

    @Override
    public void g(String m, com.my.target.s1.a ad) {
        if (!TextUtils.isEmpty(this.slotId) && this.startTime > 0L) {
            long ellapsed = SystemClock.elapsedRealtime() - this.startTime;
            AdStatsReporter.reportCompletionTime(this.slotId, this.trackingFlag, ellapsed);
        }

        // Cleared so that one markStart yields at most one timing report.
        this.startTime = 0L;
    }

    @Override
    public void h(float pos, float duration, com.my.target.s1.a ad) {
        // For example, pos 5 and duration 20 give progress 100 - 5 / 0.2 = 75 and left = 15.
        float progress = 100.0F - pos / (duration / 100.0F);
        int left = (int)(duration - pos);
        // Nothing is reported while pos is 0 or below.
        if (pos > 0.0F) {
            this.reportProgress(left, (int)progress);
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
        this.startTime = SystemClock.elapsedRealtime();
    }
}
