package com.cymezo.ErcunIDPhoto.util;

import android.hardware.Camera;

import java.util.List;

/** Picks the camera's preview size whose height-to-width ratio comes nearest the screen's. */
public class PreviewSizeUtil {
    /** ratio is the screen's long side over its short side; of equally near sizes the largest wins. */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double ratio) {
        Camera.Size best = sizes.get(0);
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double sizeRatio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double diff = Math.abs(sizeRatio - ratio);
            if (diff < bestDiff - 0.001 || (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
