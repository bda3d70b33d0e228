/*
 * Runs start to finish inside onCreate without showing a layout, so the caller gets its result as
 * soon as the activity is created. Every failure along the way, an unreadable source included,
 * ends in RESULT_ERROR.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The crop screen: crops the source image (a file Uri) to its centred square when asked for a
 * square, writes it as JPEG to the output Uri with the source's EXIF orientation, and returns.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = Crop.getOutput(intent);
        try {
            String source = intent.getData().getPath();
            // For an unreadable or non-file source decodeFile returns null, and getWidth then
            // throws into the catch.
            Bitmap bitmap = BitmapFactory.decodeFile(source);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (intent.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
                // For 400 by 200, side is 200 and the square starts at x 100, y 0.
                int side = Math.min(w, h);
                bitmap = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
            }
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // compress writes no EXIF, so the orientation is copied from the source once the JPEG
            // exists. Without it a rotated photo would show turned.
            String orientation = new ExifInterface(source).getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                ExifInterface exif = new ExifInterface(output.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            Log.e(TAG, "crop failed", e);
            setResult(Crop.RESULT_ERROR);
        }
        finish();
    }
}
