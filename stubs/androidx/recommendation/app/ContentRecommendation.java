// Stand-in for androidx.recommendation (not served): ContentRecommendation and its Builder; the
// recommendation becomes a notification of the recommendation category, as the TV home of
// Android 7 and older shows them.
package androidx.recommendation.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public class ContentRecommendation {
    public static final int INTENT_TYPE_ACTIVITY = 1;
    public static final int INTENT_TYPE_BROADCAST = 2;
    public static final int INTENT_TYPE_SERVICE = 3;

    private final Builder b;

    ContentRecommendation(Builder builder) {
        b = builder;
    }

    /** The notification that shows this recommendation. */
    public Notification getNotificationObject(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pending = b.intentType == INTENT_TYPE_BROADCAST ? PendingIntent.getBroadcast(context, b.requestCode, b.intent, flags)
                : b.intentType == INTENT_TYPE_SERVICE ? PendingIntent.getService(context, b.requestCode, b.intent, flags)
                : PendingIntent.getActivity(context, b.requestCode, b.intent, flags, b.options);
        Bundle extras = new Bundle();
        extras.putString("id_tag", b.idTag);
        return new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(b.title)
                .setContentText(b.text)
                .setSmallIcon(b.badgeIcon)
                .setColor(b.color)
                .setLargeIcon(b.contentImage)
                .setGroup(b.group)
                .setContentIntent(pending)
                .setLocalOnly(true)
                .setOngoing(true)
                .addExtras(extras)
                .build();
    }

    public static class Builder {
        private int badgeIcon;
        private int color;
        private Bitmap contentImage;
        private int intentType;
        private Intent intent;
        private int requestCode;
        private Bundle options;
        private String group;
        private String idTag;
        private String text;
        private String title;

        public Builder setBadgeIcon(int badgeIcon) {
            this.badgeIcon = badgeIcon;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setContentImage(Bitmap contentImage) {
            this.contentImage = contentImage;
            return this;
        }

        /** intentType: one of the INTENT_TYPE_ values (an activity, a broadcast, a service). */
        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            // The library rejects a null intent and throws IllegalArgumentException for a type
            // other than the three INTENT_TYPE_ values. This stub stores any values, and
            // getNotificationObject treats an unknown type, including an unset 0, as an activity.
            this.intentType = intentType;
            this.intent = intent;
            this.requestCode = requestCode;
            this.options = options;
            return this;
        }

        public Builder setGroup(String group) {
            this.group = group;
            return this;
        }

        public Builder setIdTag(String idTag) {
            this.idTag = idTag;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
