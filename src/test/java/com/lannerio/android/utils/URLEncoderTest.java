/*
 * Checks that URLEncoder.encode leaves letters, digits, '.', '~' and '-' as they are and writes
 * every other UTF-8 byte as upper-case %XX.
 */
package com.lannerio.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLEncoderTest {

    @Test
    public void keepsLettersDigitsAndDotTildeDashOnly() throws Exception {
        assertEquals("aZ09.~-", URLEncoder.encode("aZ09.~-", "UTF-8"));
        // Unlike java.net.URLEncoder, which keeps '*' and '_' and turns a space into '+', this
        // encoder escapes both and gives %20 for a space.
        assertEquals("%20%2A%5F%2B%2F%3D%26%3F%25", URLEncoder.encode(" *_+/=&?%", "UTF-8"));
    }

    @Test
    public void escapesUtf8BytesInUpperCaseHex() throws Exception {
        assertEquals("%E5%A4%A7%E4%B8%80%E7%8F%AD", URLEncoder.encode("大一班", "UTF-8"));
        // a character outside the BMP is encoded as one four-byte sequence, not per surrogate
        assertEquals("x%F0%9F%98%80y", URLEncoder.encode("x\uD83D\uDE00y", "UTF-8"));
    }
}
