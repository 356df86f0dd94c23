/*
 * Shows video from an ExoPlayer through an OpenGL external texture, fitting or cropping it to the
 * view and rotating it. The constructor makes the texture and an AspectRenderer. Each attach wraps
 * that texture in a fresh SurfaceTexture and Surface and hands the Surface to the player, and each
 * new frame requests a render. The renderer draws on the GL thread while the ratio, rotation and
 * crop setters change its display matrix from other threads, so both sides lock on the renderer. A
 * player set before attach gets the surface at attach time, and releasePlayer detaches it again.
 */
package ru.ok.androidtv.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ru.ok.androidtv.playbackcontrols.gl.EglConfigChooser;
import ru.ok.androidtv.playbackcontrols.gl.GlUtils;
import ru.ok.androidtv.playbackcontrols.gl.ShaderProgram;
import ru.ok.androidtv.playbackcontrols.gl.ShaderProgramImpl;
import ru.ok.androidtv.playbackcontrols.gl.drawer.TextureDrawer;
import ru.ok.androidtv.playbackcontrols.gl.drawer.TextureDrawerImpl;
import app.chat.net.OrientationListener;
import chat.message.OrientationMessage;

public class VideoGLSurfaceView extends GLSurfaceView implements OrientationListener {

    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private SimpleExoPlayer player;
    AspectRenderer renderer;

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    private void initRenderer() {
        // The shader program built in onSurfaceCreated needs an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);

        // Below API 21 the default EGL config chooser is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Set a custom config chooser
            setEGLConfigChooser(new EglConfigChooser(2));
        }


        //Create the texture id that the OES SurfaceTexture will use
        textureId = GlUtils.createTexture();

        //Setup our AspectRenderer
        renderer = new AspectRenderer(textureId);
        setRenderer(renderer);
        // Nothing is drawn until requestRender is called, and the frame-available listener calls
        // it for each new frame.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onOrientationChanged(OrientationMessage orientation) {
        // The incoming orientation value is used directly as the video rotation angle in degrees.
        setVideoRotation(orientation.orientation);
    }

    @Override
    protected void finalize() throws Throwable {
        //Free the OpenGL texture
        super.finalize();
        GlUtils.deleteTexture(textureId);
    }

    public int getVideoRotation() {
        return renderer.getRotation();
    }

    /**
     * A new SurfaceTexture is made on every attach because onDetachedFromWindow releases the
     * previous one. Every SurfaceTexture uses the single texture created in initRenderer.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //Create and init the SurfaceTexture
        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            //Draw every new video frame
            requestRender();
        });
        // Covers the case where setPlayer ran before attach, when there was no surface to give the
        // player.
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After detach the surface is null, so setPlayer only stores the player until the next
        // attach.
        surface.release();
        surface = null;
        surfaceTexture.release();
        surfaceTexture = null;
    }

    public void setCrop(final boolean enabled) {
        renderer.setCrop(enabled);
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Setting the same player again does nothing. Passing null only clears the field and does
        // not call setVideoSurface(null) on the previous player; releasePlayer is what makes that
        // call.
        if (this.player != player) {
            this.player = player;
            if (player != null && surface != null && surface.isValid()) {
                player.setVideoSurface(surface);
            }
        }
    }

    public void setRendererCallback(GLSurfaceView.Renderer delegate) {
        renderer.setDelegate(delegate);
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
    }

    /**
     * Rotates the picture inside the GL frame, unlike setRotation, which rotates the whole view.
     */
    public void setVideoRotation(int angle) {
        renderer.setVideoRotation(angle);
    }

    public void setVideoWidthHeightRatio(float ratio) {
        renderer.setVideoRatio(ratio);
    }

    /**
     * Draws the external texture through a display matrix that handles fit or crop and rotation.
     * videoRatio, videoRotation, cropEnabled and the surface size are written from the view's
     * setters and from onSurfaceChanged, and they are read while drawing, so each change and each
     * frame runs under this object's lock.
     */
    private class AspectRenderer implements GLSurfaceView.Renderer { 	private final int oesTextureId;

        private float[] textureMatrix = new float[16];
        private float[] displayMatrix = new float[16];
        private ShaderProgram program;
        private TextureDrawer textureDrawer;
        /**
         * Zero means the ratio is not known yet, and updateMatrix then keeps the identity matrix.
         */
        float videoRatio = 0f;
        int videoRotation = 0;
        boolean cropEnabled = false;
        int surfaceWidth;
        int surfaceHeight;
        GLSurfaceView.Renderer delegate;

        AspectRenderer(int oesTextureId) {
            this.oesTextureId = oesTextureId;
        }

        /**
         * Callers hold the lock. Rebuilds displayMatrix from scratch; with a missing ratio or size
         * it stays the identity, so the video fills the surface unscaled.
         */
        private void updateMatrix() {
            Matrix.setIdentityM(displayMatrix, 0);
            float ratio = videoRatio;
            if (ratio == 0f ||
                    surfaceWidth == 0 ||
                    surfaceHeight == 0) {
                return;
            }
            // True for 90 and 270, and for -90 because adding 360 turns it into 270. A quarter
            // turn swaps the video's width and height, so 16:9 becomes 9:16.
            if (((videoRotation + 360) % 180) == 90) {
                ratio = 1 / ratio;
            }

            float scaleX;
            float scaleY;
            float surfaceRatio = (float) surfaceWidth / (float) surfaceHeight;
            //Fit the video inside the surface, or fill the surface when cropping
            if (surfaceRatio > ratio ? !cropEnabled : cropEnabled) {
                scaleX = ratio / surfaceRatio;
                scaleY = 1;
            } else {
                scaleY = surfaceRatio / ratio;
                scaleX = 1;
            }
            Matrix.scaleM(displayMatrix, 0, scaleX, scaleY, 1f);
            // scaleM and then rotateM both multiply on the right, so vertices are rotated first
            // and scaled afterwards, which is why the ratio was swapped for quarter turns. The
            // negated angle turns positive rotations clockwise.
            Matrix.rotateM(displayMatrix, 0, -videoRotation, 0f,0f,1f);
        }

        int getRotation() {
            synchronized (this) {
                return videoRotation;
            }
        }

        /**
         * The delegate gets each GL callback before this renderer does its own work, and null
         * means there is no delegate.
         */
        void setDelegate(GLSurfaceView.Renderer delegate) {
            this.delegate = delegate;
        }

        void setCrop(boolean cropEnabled) {
            synchronized (this) {
                this.cropEnabled = cropEnabled;
                updateMatrix();
            }
        }

        void setVideoRatio(float videoRatio) {
            synchronized (this) {
                this.videoRatio =  videoRatio;
                updateMatrix();
            }
        }

        void setVideoRotation(int angle) {
            synchronized (this) {
                this.videoRotation = angle;
                updateMatrix();
            }
        }

        /**
         * Holding the lock for the whole frame keeps the setters from changing displayMatrix in
         * the middle of a draw. surfaceTexture here is the one created in onAttachedToWindow.
         */
        @Override
        public void onDrawFrame(GL10 gl10) {
            synchronized (this) {
                if (delegate != null)
                    delegate.onDrawFrame(gl10);
                //Clear the color buffer to black
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                //Latch the newest video frame into the OES texture
                surfaceTexture.updateTexImage();

                //Bind the OES texture
                textureDrawer.bindTexture(oesTextureId);

                //Retrieve and set the texture transform inside the textureDrawer
                surfaceTexture.getTransformMatrix(textureMatrix);


                // displayMatrix scales and rotates the quad's vertices, while the texture matrix
                // read from SurfaceTexture transforms texture coordinates as the latched frame
                // requires.
                textureDrawer.setDisplayMatrix(displayMatrix);
                textureDrawer.setTextureMatrix(textureMatrix);


                textureDrawer.beginDraw();

                //Draw the program
                program.draw();

                textureDrawer.endDraw();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            if (delegate != null) {
                delegate.onSurfaceChanged(gl10, width, height);
            }

            // The sizes are stored under the lock so the matrix is rebuilt for the new surface
            // before the next frame is drawn.
            GLES20.glViewport(0, 0, width, height);
            synchronized (this) {
                surfaceWidth = width;
                surfaceHeight = height;
                updateMatrix();
            }
        }

        /**
         * The drawer and shader program are rebuilt each time a GL surface is created, because
         * objects from an earlier context cannot be used. onDrawFrame relies on both being set.
         */
        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            if (delegate != null) {
                delegate.onSurfaceCreated(gl10, eglConfig);
            }

            //Init our TextureDrawer with handle on OES textures
            textureDrawer = new TextureDrawerImpl();

            //Create the shader program
            program = new ShaderProgramImpl(textureDrawer.getVertexSource(), textureDrawer.getFragmentSource());

            //Create the colour that will clear the surface
            GLES20.glClearColor(0f, 0f, 0f, 1f);

        }

    }

    /**
     * Called from PlayerFragment.onDestroyView. Detaches the surface from the player and drops the
     * reference; the Surface itself is released only when the view is detached from the window.
     */
    public void releasePlayer() {
        if (player != null) {
            com.orhanobut.logger.Logger.d("VideoSurfaceView >> release player");
            player.setVideoSurface(null);
            player = null;
        }
    }

    public View getView() {
        return this;
    }
}
