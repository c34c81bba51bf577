/*
 * Derives a short hex device id by hashing the Android id.
 */
package com.fenvirel.dlanmediarender.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DLNA helpers.
 */
public class DlnaUtils {

    /** A 12-character hex id stable for this device: the start of the MD5 of its Android id. */
    public static String creat12BitUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android id is hashed as an empty string, so every device without one gets the
        // same id.
        if (androidId == null) {
            androidId = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Six digest bytes, each written as two lowercase hex digits, give the 12 characters.
            // Masking with 0xff makes a negative byte such as -1 print as ff instead of a
            // sign-extended value.
            for (int i = 0; i < 6; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
