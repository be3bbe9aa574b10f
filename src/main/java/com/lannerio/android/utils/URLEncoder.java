/*
 * Percent-encodes a string in the named charset through UriCodec, with '.', '~' and '-' marked as
 * retained characters.
 */
package com.lannerio.android.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class URLEncoder {
	static UriCodec ENCODER = new UriCodec() {
		@Override
		protected boolean isRetained(char c) {
			return ".~-".indexOf(c) != -1;
		}
	};

	public static String encode(String s, String charsetName)
			throws UnsupportedEncodingException {
		// An unknown charset name makes Charset.forName throw an unchecked exception, not
		// UnsupportedEncodingException.
		return ENCODER.encode(s, Charset.forName(charsetName));
	}

}
