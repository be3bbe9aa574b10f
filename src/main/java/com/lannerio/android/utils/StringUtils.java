/*
 * Reports whether a string is empty or only whitespace, by stripping every whitespace run and
 * testing what is left.
 */
package com.lannerio.android.utils;

import java.util.regex.Pattern;

public class StringUtils {
	// 去除空白符的设置莫过于使用正则了
	public static boolean checkString(String string) {
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		String hhString = p.matcher(string).replaceAll("");// 表示将所有空白符置为空，原字符串即变成一个没有空白符的字符串
		// A null string never gets here, since matcher throws NullPointerException.
		if (hhString.length() == 0) {
			return true;
		}
		return false;
	}
}
