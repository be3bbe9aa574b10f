/*
 * Byte-array helpers: a null or zero-length array counts as empty, and bytesToString returns null
 * for it.
 */
package com.lannerio.android.jboxipnc;

public class BytesUtil {
	public static String bytesToString(byte[] str){
		return BytesUtil.isByteArrayEmpty(str)?null: new String(str);
	}
	
	public static boolean isByteArrayEmpty(byte[] str){
		return str == null || str.length ==0 ;
	}
}
