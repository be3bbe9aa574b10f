/*
 * Encodes a string in one pass. Kept characters are copied, and each maximal run of other
 * characters is turned into bytes in the given charset and written as %XX. Subclasses add kept
 * characters through isRetained, which is consulted only for characters outside ASCII letters and
 * digits.
 */
package com.lannerio.android.utils;

import java.nio.charset.Charset;

/**
 * Percent-encoding of URI parts: ASCII letters and digits and the characters a subclass retains
 * stay as they are; every other character is written as the bytes of its charset encoding, each
 * as '%' and two upper-case hex digits.
 */
public abstract class UriCodec {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Whether c, besides the ASCII letters and digits, is kept as it is.
	 */
	protected abstract boolean isRetained(char c);

	/**
	 * A null s throws NullPointerException at the first length call.
	 */
	public final String encode(String s, Charset charset) {
		// The extra 16 characters give room for the growth that escaping causes.
		StringBuilder builder = new StringBuilder(s.length() + 16);
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (isKept(c)) {
				builder.append(c);
				i++;
				continue;
			}
			// Encodes the whole run of characters that are not kept, so a surrogate pair is
			// encoded as one character.
			int end = i + 1;
			while (end < s.length() && !isKept(s.charAt(end))) {
				end++;
			}
			for (byte b : s.substring(i, end).getBytes(charset)) {
				// For example, 'é' in UTF-8 is the bytes C3 A9 and becomes "%C3%A9". A space with
				// no retention becomes "%20".
				builder.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
			}
			i = end;
		}
		return builder.toString();
	}

	private boolean isKept(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || isRetained(c);
	}
}
