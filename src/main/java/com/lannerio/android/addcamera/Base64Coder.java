/*
 * Encodes a string as Base64 with Android's encoder; NO_WRAP keeps out the newlines the encoder
 * would otherwise insert every 76 characters.
 */
package com.lannerio.android.addcamera;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of a string's UTF-8 bytes, on one line, for the Wi-Fi set-up payload.
 */
public class Base64Coder {

    public static String encodeString(String s) {
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
