// Stand-in for androidx.recommendation (not served): ContentRecommendation.Builder, under the
// name its callers use; the recommendation becomes a notification of the recommendation
// category, as the TV home of Android 7 and older shows them.
package d.m.a.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public class a_2 {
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

    public a_2 b(int badgeIcon) {
        this.badgeIcon = badgeIcon;
        return this;
    }

    public a_2 c(int color) {
        this.color = color;
        return this;
    }

    public a_2 d(Bitmap contentImage) {
        this.contentImage = contentImage;
        return this;
    }

    /** intentType: 1 an activity, 2 a broadcast, 3 a service. */
    public a_2 e(int intentType, Intent intent, int requestCode, Bundle options) {
        this.intentType = intentType;
        this.intent = intent;
        this.requestCode = requestCode;
        this.options = options;
        return this;
    }

    public a_2 f(String group) {
        this.group = group;
        return this;
    }

    public a_2 g(String idTag) {
        this.idTag = idTag;
        return this;
    }

    public a_2 h(String text) {
        this.text = text;
        return this;
    }

    public a_2 i(String title) {
        this.title = title;
        return this;
    }

    public Recommendation a() {
        return new Recommendation(this);
    }

    public static class Recommendation {
        private final a_2 b;

        Recommendation(a_2 builder) {
            b = builder;
        }

        /** The notification that shows this recommendation. */
        public Notification c(Context context) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pending = b.intentType == 2 ? PendingIntent.getBroadcast(context, b.requestCode, b.intent, flags)
                    : b.intentType == 3 ? PendingIntent.getService(context, b.requestCode, b.intent, flags)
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
    }
}
