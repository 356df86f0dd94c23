/*
 * A TextureView that serves as a VideoOutput: it hands its Surface to a SurfaceDispatcher and
 * sizes and rotates itself through a VideoSizeCalculator. The texture listener is attached when
 * the view joins a window. A Surface is created when the texture becomes available and released
 * when the texture is destroyed. Both setRender and the listener pass the current surface along,
 * so it does not matter whether the renderer or the texture arrives first. Changes to ratio or
 * rotation go through updateLayout, and onMeasure takes its size from the calculator.
 */
package app.video.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.core.view.ViewCompat;

import player.core.render.SurfaceDispatcher;
import player.core.render.VideoOutput;
import player.core.render.VideoSizeCalculator;
import player.media.ScaleMode;

public class VideoTextureView extends TextureView implements VideoOutput
{

    private SurfaceDispatcher renderer;
    private Surface surface;

    /**
     * A value of -1 means no ratio is known yet; updateLayout does nothing until the ratio is
     * positive.
     */
    private float videoRatio = -1;
    private int videoRotation = 0;
    private final VideoSizeCalculator layoutHelper = new VideoSizeCalculator();
    private ScaleMode scaleType = ScaleMode.FIT;

    public VideoTextureView(Context context)
    {
        super(context);
    }

    private void updateLayout()
    {
        // The view is rotated and relaid only when the calculator's update returns true.
        if (videoRatio > 0 && layoutHelper.update(videoRotation, videoRatio))
        {
            setRotation(layoutHelper.getOutputRotation());
            // During a layout pass no extra request is posted; otherwise requestLayout is posted
            // instead of being called inline.
            if (!ViewCompat.isInLayout(this))
            {
                post(this::requestLayout);
            }
        }
    }

    private void attachSurfaceListener()
    {
        setSurfaceTextureListener(surfaceListener);
    }

    public int getRenderWindowHeight()
    {
        return getHeight();
    }

    public int getRenderWindowWidth()
    {
        return getWidth();
    }

    public int getVideoRotation()
    {
        return videoRotation;
    }

    public ScaleMode getVideoScaleType()
    {
        return scaleType;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The listener is set on each attach, so the texture callbacks are in place before the
        // surface is created.
        attachSurfaceListener();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        try
        {
            // Exceptions thrown by the base class on detach are logged and not rethrown.
            super.onDetachedFromWindow();
        } catch (RuntimeException e)
        {
            Log.e("VideoTextureView", "onDetachedFromWindow error: " + e.getMessage());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The spec sizes and the scale mode decide the result; the spec modes are ignored.
        Pair<Integer, Integer> result = layoutHelper.computeSize(width, height, scaleType);
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(result.first, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(result.second, MeasureSpec.EXACTLY));
    }

    @Override
    public void setRender(SurfaceDispatcher renderer)
    {
        this.renderer = renderer;
        if (renderer != null)
        {
            // Before the texture is available, surface is still null and that null is what gets
            // passed.
            this.renderer.setSurface(surface);
        }
    }

    public void setVideoRotation(int rotation)
    {
        // Unchanged values skip the layout update.
        if (videoRotation != rotation)
        {
            videoRotation = rotation;
            updateLayout();
        }
    }

    @Override
    public void setVideoWidthHeightRatio(float ratio)
    {
        if (videoRatio != ratio)
        {
            videoRatio = ratio;
            updateLayout();
        }
    }

    private final SurfaceTextureListener surfaceListener = new SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
        {
            // A renderer set later receives this surface through setRender.
            surface = new Surface(surfaceTexture);
            if (renderer != null)
            {
                renderer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
        {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
        {
            // The renderer lets go of the surface before the surface is released.
            if (renderer != null)
            {
                renderer.setSurface(null);
            }

            if (surface != null)
            {
                surface.release();
                surface = null;
            }
            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
        {
        }
    };

    public View getView()
    {
        // The view itself is what gets placed in a layout.
        return this;
    }
}
