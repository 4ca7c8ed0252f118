/*
 * Probes the camera by opening it and releasing it at once. It reports false when Camera.open
 * gives no camera or throws.
 */
package com.fenberel.utils;

import android.hardware.Camera;

public class CameraProvider {

    /**
     * 相机能否打开（打开后立即释放）
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            Logger.e("TAG_CameraProvider", "isCameraCanUse: " + e.getMessage());
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
