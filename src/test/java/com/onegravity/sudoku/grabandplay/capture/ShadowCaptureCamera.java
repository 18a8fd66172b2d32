/*
 * Replaces the device camera for the capture screen. Focus always succeeds at once; when the
 * static picture is set, takePicture hands those bytes to the JPEG callback, and each one-shot
 * preview callback gets a frame built from that picture at once. With the picture null, the plain
 * Robolectric behaviour stays. Frames are cached by picture reference, so a test that swaps the
 * picture gets a new frame on the next request.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera for the capture screen: Robolectric's camera, focusing at once and showing the
 * picture a test sets: takePicture hands it on as taken, a preview frame is that picture scaled to
 * the preview size in NV21.
 */
@Implements(Camera.class)
public class ShadowCaptureCamera extends ShadowCamera {

    /**
     * Shared by every camera instance and set by the tests; null falls back to Robolectric's
     * camera.
     */
    public static byte[] picture;

    @RealObject
    private Camera camera;

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        // Reported as successful right away, so capture never waits on focus.
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (picture == null) {
            super.takePicture(shutter, raw, jpeg);
        } else if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        if (picture != null && callback != null) {
            // The frame is delivered during registration, on the calling thread.
            callback.onPreviewFrame(previewFrame(), camera);
        }
    }

    /**
     * framePicture is the picture that frame was built from, compared by reference across all
     * instances.
     */
    private static byte[] framePicture;
    private static byte[] frame;

    private byte[] previewFrame() {
        if (framePicture != picture) {
            Camera.Size size = getParameters().getPreviewSize();
            Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length), size.width, size.height, true);
            int[] pixels = new int[size.width * size.height];
            scaled.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
            // NV21 holds a full-size luminance plane and then half as many chroma bytes: 640x480
            // gives 307200 + 153600 = 460800 bytes. Filling with 128 leaves the chroma neutral.
            byte[] nv21 = new byte[pixels.length * 3 / 2];
            java.util.Arrays.fill(nv21, (byte) 128);
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                // Only luminance is written, with the usual 0.299, 0.587 and 0.114 weights: white
                // gives 255, black 0.
                nv21[i] = (byte) (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
            }
            framePicture = picture;
            frame = nv21;
        }
        return frame;
    }
}
