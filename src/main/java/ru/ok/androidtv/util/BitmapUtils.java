package ru.ok.androidtv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import f.a.d.c_2;
import f.a.d.d_2;
import f.a.h.d.e_2;
import f.a.h.l.a;
import f.a.h.l.b;

import ru.ok.androidtv.R;

public class BitmapUtils {

    public static final String TAG = "i";

    public static Bitmap createSolidBitmap(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, w, h, paint);
        return bitmap;
    }

    // get the image bitmap and cut it by demanding size
    public static Bitmap loadCroppedBitmap(Context context, String imageUrl, int height, float aspectRatio) {

        // The requested width follows from the height. For example, height 300 at ratio 1.78 gives
        // width 534.
        int width = (int)(height * aspectRatio);

        b requestBuilder = b.r(Uri.parse(imageUrl));
        requestBuilder.s(true);
        requestBuilder.w(true);
        requestBuilder.x(a.b.FULL_FETCH);
        requestBuilder.z(false);
        requestBuilder.C(new e_2(width, height));
        a imageRequest = requestBuilder.a();

        c_2<f.a.c.h.a<f.a.h.i.b>> dataSource = f.a.f.b.a.c_2.a().a(imageRequest, context);
        try {
            f.a.c.h.a<f.a.h.i.b> bitmapReference = d_2.c(dataSource);
            if (bitmapReference != null) {
                f.a.h.i.b imageResult = bitmapReference.k();
                if (imageResult instanceof f.a.h.i.a) {
                    Bitmap originalBitmap = ((f.a.h.i.a) imageResult).p();
                    // A source at least as wide as the target ratio keeps its full height and is
                    // cut to a centered strip. For example, 1000x500 at ratio 1.0 gives a 500-wide
                    // strip starting at x=250.
                    if (((double)originalBitmap.getWidth()) / originalBitmap.getHeight() >= aspectRatio) {
                        int newWidth = (int)(originalBitmap.getHeight() * aspectRatio);
                        return Bitmap.createBitmap(originalBitmap,
                            originalBitmap.getWidth() / 2 - newWidth / 2, 0,
                            newWidth, originalBitmap.getHeight());
                    } else {
                        // A taller source keeps its full width and is cut to a centered band of
                        // height width / ratio.
                        aspectRatio = 1 / aspectRatio;
                        int newHeight = (int)(originalBitmap.getWidth() * aspectRatio);
                        return Bitmap.createBitmap(originalBitmap,
                            0, originalBitmap.getHeight() / 2 - newHeight / 2,
                            originalBitmap.getWidth(), newHeight);
                    }
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "getBitmap: error during loading image", e);
        } finally {
            // The data source is closed on every path, including errors and non-bitmap results.
            dataSource.close();
        }
        // Any failure or non-bitmap result yields a solid placeholder in the default background
        // color.
        return createSolidBitmap((int)(height * aspectRatio), height, context.getResources().getColor(R.color.default_background));
    }
}
