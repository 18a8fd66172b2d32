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
 * picture a test sets (or the file the app.camera.picture property names): takePicture hands it
 * on as taken, a preview frame is that picture scaled to the preview size in NV21.
 */
@Implements(Camera.class)
public class ShadowCaptureCamera extends ShadowCamera {

    public static byte[] picture;

    @RealObject
    private Camera camera;

    private static byte[] picture() {
        String file = System.getProperty("app.camera.picture");
        if (picture == null && file != null) {
            try {
                picture = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file));
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException(file, e);
            }
        }
        return picture;
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (picture() == null) {
            super.takePicture(shutter, raw, jpeg);
        } else if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        if (picture() != null && callback != null) {
            Camera.Size size = getParameters().getPreviewSize();
            Bitmap frame = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length), size.width, size.height, true);
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(nv21, (byte) 128);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    int c = frame.getPixel(x, y);
                    nv21[y * size.width + x] = (byte) (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
                }
            }
            callback.onPreviewFrame(nv21, camera);
        }
    }
}
