/*
 * Turns an EXIF orientation into a rotation in degrees; normal, flipped, transposed and unknown
 * values all give 0.
 */
package com.soundcloud.android.crop;

import android.media.ExifInterface;

public class CropUtil {

    public static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
