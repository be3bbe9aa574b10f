/*
 * Stand-in for the cloud camera SDK and its device (not rebuilt): the SDK's helpers, the command
 * encoding the device stand-in (baidu.pcs.pcs) reads, and the screen the set-up goes on to. Only
 * the members the app calls.
 */
package com.cms.iermu;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class cmsUtils {

    private static Class<?> nextActivity;

    public static class baiduUserStruct {
        public String strUName;
    }

    /** The screen SetupDevActivity starts when a device is set up. */
    public static void setNextActivity(Class<?> activity) {
        nextActivity = activity;
    }

    static Class<?> getNextActivity() {
        return nextActivity;
    }

    public static boolean cmsInitSDK(Context context, String appId, String apiKey, String secretKey,
            String pcsKey, String mode) {
        return true;
    }

    /** The command as the device reads it: main and sub command, and the params in hex. */
    public static String getUserCmdJSON(byte mainCmd, byte subCmd, byte[] params) {
        try {
            return new JSONObject().put("main_cmd", mainCmd & 0xff).put("sub_cmd", subCmd & 0xff)
                    .put("param_len", params == null ? 0 : params.length)
                    .put("params", bytesToHexString(params)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        if (bytes != null) {
            for (byte c : bytes) {
                b.append(String.format("%02x", c & 0xff));
            }
        }
        return b.toString();
    }

    /** "" gives an empty array. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The big-endian short at off. */
    public static short decodeShort(byte[] bytes, int off) {
        return (short) (((bytes[off] & 0xff) << 8) | (bytes[off + 1] & 0xff));
    }
}
