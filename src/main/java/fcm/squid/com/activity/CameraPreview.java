/*
 * Shows the live camera preview on this view's surface, driven only by the surface callbacks.
 * Create opens the camera and attaches the holder, each change starts the preview, and destroy
 * stops and releases the camera. Nothing here registers those callbacks, so the owner must add the
 * view to its holder.
 */
package fcm.squid.com.activity;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview behind the treasure image. ARBomulActivity adds it to its own holder as the
 * callback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        // Camera.open() gives null when there is no back-facing camera; camera then stays null, so
        // the other callbacks do nothing.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
