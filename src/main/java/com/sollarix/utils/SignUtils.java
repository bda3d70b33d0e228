/*
 * Reads the app's own package info with GET_SIGNATURES, hashes only the first certificate and
 * hex-encodes the 16-byte digest as 32 characters. Any exception, including a missing package or
 * signature, ends in the empty result.
 */
package com.sollarix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignUtils {

    /**
     * The MD5 of the app's signing certificate in lower-case hex, or "" when the app has none.
     */
    public static String getPackageSign(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            StringBuilder sb = new StringBuilder();
            // %02x on a Byte adds 256 to a negative value, so -1 prints as ff.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
