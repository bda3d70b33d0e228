/*
 * Copies files and turns a Uri into a readable file path, copying through a stream when the Uri is
 * not a file Uri.
 */
package com.soundcloud.android.crop;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyFile(String from, String to) throws IOException {
        try (InputStream in = new FileInputStream(from)) {
            copy(in, to);
        }
    }

    private static void copy(InputStream in, String to) throws IOException {
        // Parent folders are made first, since FileOutputStream fails when its folder is missing.
        File parent = new File(to).getParentFile();
        if (parent != null)
            parent.mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at the end of the stream and 0 only for an empty buffer, so the loop
            // stops at the end.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }

    /**
     * The file behind a Uri. A content Uri is read into the cache folder first, since its provider
     * need not have a file path to give.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        // Every content Uri is copied to the same cache file, so each call overwrites the one
        // before.
        String path = new File(context.getCacheDir(), "picked").getPath();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            copy(in, path);
        }
        return path;
    }
}
