/*
 * Produces bitmaps for display: a placeholder in one solid color, or a remote image fetched
 * through Fresco, resized and center-cropped to a target aspect ratio. loadCroppedBitmap waits for
 * the pipeline's final result and so blocks the calling thread. When loading throws, returns
 * nothing or yields a result that is not a bitmap, it falls back to a solid bitmap in the default
 * background color.
 */
package ru.ok.androidtv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import ru.ok.androidtv.R;

public class BitmapUtils {

    public static final String TAG = "i";

    /**
     * Fills a new ARGB_8888 bitmap of w by h with one color; a w or h of zero or less makes
     * createBitmap throw.
     */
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

        // For example, height 300 and ratio 16/9 give a width of 533.
        int width = (int)(height * aspectRatio);

        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl));
        requestBuilder.setAutoRotateEnabled(true);
        requestBuilder.setLocalThumbnailPreviewsEnabled(true);
        requestBuilder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        requestBuilder.setProgressiveRenderingEnabled(false);
        requestBuilder.setResizeOptions(new ResizeOptions(width, height));
        ImageRequest imageRequest = requestBuilder.build();

        DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> bitmapReference = null;
        try {
            bitmapReference = DataSources.waitForFinalResult(dataSource);
            if (bitmapReference != null) {
                com.facebook.imagepipeline.image.CloseableImage imageResult = bitmapReference.get();
                if (imageResult instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                    Bitmap originalBitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) imageResult).getUnderlyingBitmap();
                    // The source is at least as wide as the target ratio, so the full height is
                    // kept and a centered strip is cut out. For example, a 1000x500 image at ratio
                    // 1.5 gives newWidth 750 and an x offset of 500 - 375 = 125.
                    if (((double)originalBitmap.getWidth()) / originalBitmap.getHeight() >= aspectRatio) {
                        int newWidth = (int)(originalBitmap.getHeight() * aspectRatio);
                        return Bitmap.createBitmap(originalBitmap,
                            originalBitmap.getWidth() / 2 - newWidth / 2, 0,
                            newWidth, originalBitmap.getHeight());
                    } else {
                        // The source is taller than the target ratio, so the full width is kept
                        // and a centered band is cut out. For example, a 600x800 image at ratio
                        // 1.5 gives newHeight 400 and a y offset of 400 - 200 = 200.
                        float inverseRatio = 1 / aspectRatio;
                        int newHeight = (int)(originalBitmap.getWidth() * inverseRatio);
                        return Bitmap.createBitmap(originalBitmap,
                            0, originalBitmap.getHeight() / 2 - newHeight / 2,
                            originalBitmap.getWidth(), newHeight);
                    }
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "getBitmap: error during loading image", e);
        } finally {
            // The data source and the image reference are closed on every path, including errors
            // and non-bitmap results. The crops above are new bitmaps, since the pipeline decodes
            // into mutable ones.
            com.facebook.common.references.CloseableReference.closeSafely(bitmapReference);
            dataSource.close();
        }
        // Reached after any error or non-bitmap result; the placeholder has the requested crop
        // size.
        return createSolidBitmap((int)(height * aspectRatio), height, context.getResources().getColor(R.color.default_background));
    }
}
