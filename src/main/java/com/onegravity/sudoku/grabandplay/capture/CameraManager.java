/*
 * Keeps one shared camera session for the back-facing camera, and its synchronized methods guard
 * the camera and previewing fields. openDriver must run first. It opens the camera, attaches the
 * surface and sets sizes from PreviewManager's full areas; each request method does nothing while
 * no camera is open. Autofocus, preview frames and pictures come back through camera callbacks,
 * which post CaptureEvents on the default EventBus. closeDriver releases the camera so that a
 * later openDriver can open it again.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.onegravity.sudoku.grabandplay.CaptureEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Drives the back-facing camera: opens it with the sizes PreviewManager chose, runs the preview
 * and delivers autofocus, preview frames and pictures as CaptureEvents.
 */
public final class CameraManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static CameraManager theInstance;

    /**
     * Null while the driver is closed; every request method checks it first.
     */
    private Camera camera;

    /**
     * Tracks whether the preview runs, so startPreview and stopPreview call the camera only on a
     * real change of state.
     */
    private boolean previewing;

    public static synchronized CameraManager getInstance() {
        if (theInstance == null) {
            theInstance = new CameraManager();
        }
        return theInstance;
    }

    /**
     * @return the opened back-facing camera (the caller releases it) or null if there is none
     */
    public static Camera openBackFacingCamera() {
        int cameraId = getBackFacingCameraId();
        // An id of -1 means no back-facing camera, giving null instead of calling Camera.open.
        return cameraId < 0 ? null : Camera.open(cameraId);
    }

    /**
     * @return the orientation of the back-facing camera's image in degrees (0, 90, 180 or 270)
     */
    public static int getCameraOrientation() {
        int cameraId = getBackFacingCameraId();
        if (cameraId < 0) {
            // Without a back-facing camera the orientation is reported as 0.
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    private static int getBackFacingCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first back-facing camera in id order; a device with several keeps only the
        // lowest id.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws CameraException {
        // Does nothing if a camera is already open, so repeated calls keep the current session.
        if (camera == null) {
            Camera newCamera = openBackFacingCamera();
            if (newCamera == null) {
                throw new CameraException("no back-facing camera");
            }
            try {
                newCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                // The camera is released before rethrowing, so a failed open does not leave it
                // held.
                newCamera.release();
                throw new CameraException(e.getMessage(), e);
            }
            PreviewManager previewManager = PreviewManager.getInstance();
            Rect preview = previewManager.getArea(PreviewManager.Target.PREVIEW, PreviewManager.Area.FULL);
            Rect picture = previewManager.getArea(PreviewManager.Target.CAMERA_PICTURE, PreviewManager.Area.FULL);
            Camera.Parameters parameters = newCamera.getParameters();
            // Preview and picture sizes come from PreviewManager's FULL areas, so PreviewManager
            // must have measured them before this call.
            parameters.setPreviewSize(preview.width(), preview.height());
            parameters.setPictureSize(picture.width(), picture.height());
            parameters.setPictureFormat(ImageFormat.JPEG);
            newCamera.setParameters(parameters);
            camera = newCamera;
            // A freshly opened camera is not previewing; startPreview must be called to begin.
            previewing = false;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Release also ends a running preview, so previewing is reset with the camera field.
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Focuses and then posts the event; a camera without autofocus posts it at once.
     */
    public synchronized void requestAutoFocus(final CaptureEvent.Type type) {
        if (camera != null) {
            // Autofocus needs a running preview, so it is started first; this does nothing if it
            // already runs.
            startPreview();
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        EventBus.getDefault().post(CaptureEvent.getEvent(type));
                    }
                });
            } catch (RuntimeException e) {
                // If autoFocus throws, the event is posted anyway, so whoever waits on it still
                // proceeds, just without focusing.
                EventBus.getDefault().post(CaptureEvent.getEvent(type));
            }
        }
    }

    /**
     * Posts the next preview frame (NV21) with its width (arg1) and height (arg2).
     */
    public synchronized void requestPreviewFrame(final CaptureEvent.Type type) {
        if (camera != null) {
            // A one-shot callback delivers only the next frame; each further frame needs another
            // request.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The size is read when the frame arrives, so it matches the parameters the
                    // frame was captured with.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    EventBus.getDefault().post(CaptureEvent.getEvent(type, size.width, size.height, data));
                }
            });
        }
    }

    /**
     * Takes a picture and posts its JPEG data; taking it stops the preview.
     */
    public synchronized void requestPicture(final CaptureEvent.Type type) {
        if (camera != null) {
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The camera stops its preview when taking a picture, so the flag is cleared
                    // and a later startPreview restarts it.
                    previewing = false;
                    // Width and height are 0 here; the JPEG data carries its own size.
                    EventBus.getDefault().post(CaptureEvent.getEvent(type, 0, 0, data));
                }
            });
        }
    }
}
