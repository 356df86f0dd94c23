/*
 * Writes ad request parameters as string key/value pairs into a wrapped com.my.target.common.b
 * through its k method. applyAdParams copies an AdSlotParams in one call, while the chainable
 * setters each cover a single key and putParam takes any key.
 */
package app.instream.builder;

import android.text.TextUtils;

import app.instream.params.AdSlotParams;

import com.my.target.common.b;

public final class AdParamsBuilder {
    private final b params;

    public AdParamsBuilder(b params) {
        this.params = params;
    }

    public AdParamsBuilder applyAdParams(AdSlotParams slotParams) {
        this.setSiteZone(slotParams.getSiteZone());
        // A genre that is empty or exactly "0" is left out.
        if (!TextUtils.isEmpty(slotParams.getGenre()) && !slotParams.getGenre().equals("0")) {
            this.setGenre(slotParams.getGenre());
        }

        if (!TextUtils.isEmpty(slotParams.getTrackingCode())) {
            this.setTrackingCode(slotParams.getTrackingCode());
        }
        // Content id, duration and midroll points are written without checks, so a null content id
        // is passed to k as it is.
        this.setContentId(slotParams.getContentId());
        this.setDuration(slotParams.getDuration());
        this.setMidrollPoints(slotParams.getMidrollPoints());
        return this;
    }

    public AdParamsBuilder setContentId(String contentId) {
        this.params.k("content_id", contentId);
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setMidrollPoints(float[] midrollPoints) {
        if (midrollPoints != null && midrollPoints.length > 0) {
            StringBuilder builder = new StringBuilder();
            int count = midrollPoints.length;

            for (int i = 0; i < count; ++i) {
                float point = midrollPoints[i];
                if (builder.length() > 0) {
                    builder.append(',');
                }

                // Points are truncated and comma-joined, so [10.7, 30.2] becomes "10,30"; null or
                // empty input writes no key.
                builder.append((int) point);
            }
            this.params.k("midrollPoints", builder.toString());
        }
    }

    public AdParamsBuilder putParam(String key, String value) {
        this.params.k(key, value);
        return this;

    }

    public AdParamsBuilder setDuration(int duration) {
        this.params.k("duration", String.valueOf(duration));
        return this;

    }

    public AdParamsBuilder setGenre(String genre) {
        this.params.k("genre", genre);
        return this;

    }

    public AdParamsBuilder setStream(boolean stream) {
        // true is written as "1" and false as "0".
        if (stream) {
            this.params.k("stream", String.valueOf(1));
        } else {
            this.params.k("stream", String.valueOf(0));
        }

        return this;
    }

    public AdParamsBuilder setSiteZone(int siteZone) {
        this.params.k("_SITEZONE", String.valueOf(siteZone));
        return this;

    }

    public AdParamsBuilder setTrackingCode(String trackingCode) {
        this.params.k("tc", trackingCode);
        return this;

    }

    /**
     * The value is stored under the videoQuality key as its decimal string.
     */
    public AdParamsBuilder setVideoQuality(int timeout) {
        this.params.k("videoQuality", String.valueOf(timeout));
        return this;

    }
}
