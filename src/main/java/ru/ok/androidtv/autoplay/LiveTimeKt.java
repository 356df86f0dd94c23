/*
 * Time and availability checks on a Video that decide whether a live broadcast can be shown.
 * liveStream start and end times are compared with the current time from Calendar in milliseconds;
 * availability is matched case-insensitively against fixed status words. isPlayable combines every
 * other check, so a video plays only when it is not finished, processing, offline, upcoming or a
 * YouTube link.
 */
package ru.ok.androidtv.autoplay;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import ru.ok.androidtv.model.Video;

public final class LiveTimeKt {

    public static final long currentTimeMillis() {
        Calendar instance = Calendar.getInstance();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(instance, "Calendar.getInstance()");
        return instance.getTimeInMillis();
    }

    public static final String formatStartTime(@NonNull Video video) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(video, "$this$getFormattedStartTime");
        // liveStream is read without a hasLiveStream check; the countdown only calls this after
        // startsInFuture is true, so the difference is positive there.
        long startTime = video.liveStream.startsIn - currentTimeMillis();
        // Hours are not wrapped at 24; 3723000 ms gives "01:02:03" and 90000000 ms gives
        // "25:00:00".
        String format = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours(startTime)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(startTime) % TimeUnit.HOURS.toMinutes(1)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(startTime) % TimeUnit.MINUTES.toSeconds(1))}, 3));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    public static final boolean isFinished(@NonNull Video video) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(video, "$this$isFinished");
        // An endsIn of 0 never counts as finished, and a stream ending exactly now is not yet
        // finished because the test is strictly below zero.
        return video.hasLiveStream() && video.liveStream.endsIn - currentTimeMillis() < 0 && video.liveStream.endsIn != 0;
    }

    public static final boolean isOffline(@NonNull Video video) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(video, "$this$isOffline");
        return kotlin.text.StringsKt.equals(video.availability, "OFFLINE", true);
    }

    public static final boolean isPlayable(@NonNull Video video) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(video, "$this$isPlayable");
        return (!isFinished(video) && !isProcessing(video) && !isOffline(video) && !startsInFuture(video) && !video.isYoutubeLink()) ;
    }

    public static final boolean isProcessing(@NonNull Video video) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(video, "$this$isProcessing");
        return kotlin.text.StringsKt.equals(video.availability, "PROCESSING", true);
    }

    public static final boolean startsInFuture(@NonNull Video video) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(video, "$this$startsInFuture");
        // False when there is no live stream, so ordinary videos never enter the countdown.
        return video.hasLiveStream() && video.liveStream.startsIn - currentTimeMillis() > 0L;
    }
}
