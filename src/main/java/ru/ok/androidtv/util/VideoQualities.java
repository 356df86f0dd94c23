/*
 * Chooses which progressive URL of a Video to play and labels each with its resolution name, from
 * 2160p down to 360p. pickBestUrl and urlForQuality map a flag or a label to a URL field,
 * qualityMap builds the label-to-URL choices, and selectQuality and selectFallbackQuality write
 * the choice back onto the Video. Device checks hide the two highest tiers on Xiaomi hardware and
 * gate high quality on screen width. Every URL field is read with isEmpty, so each must be
 * non-null.
 */
package ru.ok.androidtv.util;

import android.os.Build;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import ru.ok.androidtv.model.Video;

public class VideoQualities {

    public static boolean hasMultipleQualities(Video video) {
        // Live videos never offer a choice; other videos need at least two non-empty tiers after
        // the Xiaomi filter.
        return !video.hasLiveStream() && qualityMap(video).size() > 1;
    }

    public static String pickBestUrl(boolean highQuality, Video video) {
        // Ultra and quad HD count only when highQuality is set, then the first non-empty field
        // wins from the top. E.g. highQuality false with urlUltraHd and urlFullHd set returns
        // urlFullHd. With no progressive URL at all, urlHls is returned even if empty.
        if (!video.urlUltraHd.isEmpty() && highQuality) {
            return video.urlUltraHd;
        } else if (!video.urlQuadHd.isEmpty() && highQuality) {
            return video.urlQuadHd;
        } else if (!video.urlFullHd.isEmpty()) {
            return video.urlFullHd;
        } else if (!video.urlHigh.isEmpty()) {
            return video.urlHigh;
        } else if (!video.urlMedium.isEmpty()) {
            return video.urlMedium;
        } else if (!video.urlLow.isEmpty()) {
            return video.urlLow;
        } else {
            return video.urlHls;
        }
    }

    public static String urlForQuality(Video video, String quality) {
        // Labels match case-insensitively; the returned field may be "" when that tier is absent.
        if (quality.equalsIgnoreCase("2160p")) {
            return video.urlUltraHd;
        } else if (quality.equalsIgnoreCase("1440p")) {
            return video.urlQuadHd;
        } else if (quality.equalsIgnoreCase("1080p")) {
            return video.urlFullHd;
        } else if (quality.equalsIgnoreCase("720p")) {
            return video.urlHigh;
        } else if (quality.equalsIgnoreCase("480p")) {
            return video.urlMedium;
        } else if (quality.equalsIgnoreCase("360p")) {
            return video.urlLow;
        } else {
            return video.urlHigh; // default 720p
        }
    }

    public static HashMap<String, String> qualityMap(Video video) {
        // HashMap iteration order is unspecified, so callers must sort the labels themselves if
        // order matters.
        HashMap<String, String> result = new HashMap<>();

        if (!video.urlUltraHd.isEmpty() && !isXiaomi()) {
            result.put("2160p", video.urlUltraHd);
        }

        if (!video.urlQuadHd.isEmpty() && !isXiaomi()) {
            result.put("1440p", video.urlQuadHd);
        }

        if (!video.urlFullHd.isEmpty()) {
            result.put("1080p", video.urlFullHd);
        }
        if (!video.urlHigh.isEmpty()) {
            result.put("720p", video.urlHigh);
        }

        if (!video.urlMedium.isEmpty()) {
            result.put("480p", video.urlMedium);
        }

        if (!video.urlLow.isEmpty()) {
            result.put("360p", video.urlLow);
        }

        return result;
    }

    public static boolean supportsHighQuality(FragmentActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // True only for widths above 1920 pixels on non-Xiaomi devices.
        return isWideScreen(activity) && !Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }

    public static boolean isWideScreen(FragmentActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Strictly greater: a display 1920 pixels wide is not wide, one 3840 wide is.
        return metrics.widthPixels > 1920;
    }

    private static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }

    /**
     * The URL is stored as the selected URL, and its matching label as the selected quality. A URL
     * matching no field gives "".
     */
    public static void selectQuality(String url, Video video) {
        video.setSelectedUrl(url);
        // Tiers are tested from the top, so if two fields hold the same URL the higher label is
        // chosen.
        video.setSelectedQuality(url.equalsIgnoreCase(video.urlUltraHd) ? "2160p"
                : url.equalsIgnoreCase(video.urlQuadHd) ? "1440p"
                : url.equalsIgnoreCase(video.urlFullHd) ? "1080p"
                : url.equalsIgnoreCase(video.urlHigh) ? "720p"
                : url.equalsIgnoreCase(video.urlMedium) ? "480p"
                : url.equalsIgnoreCase(video.urlLow) ? "360p"
                : ""
        );
    }

    /**
     * Tries 480p, then 360p, then 720p. With none present, returns true only if the current
     * selected URL already equals urlHls.
     */
    public static boolean selectFallbackQuality(Video video) {
        if (!video.urlMedium.isEmpty()) {
            selectQuality(video.urlMedium, video);
            return true;
        } else if (!video.urlLow.isEmpty()) {
            selectQuality(video.urlLow, video);
            return true;
        } else if (!video.urlHigh.isEmpty()) {
            selectQuality(video.urlHigh, video);
            return true;
        } else if (video.getSelectedUrl().equalsIgnoreCase(video.urlHls)) {
            return true;
        }
        return false;
    }
}
