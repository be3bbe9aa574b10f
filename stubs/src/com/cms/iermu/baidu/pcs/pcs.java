/*
 * Stand-in for the cloud camera SDK and its device (not rebuilt): the cloud calls the app makes,
 * answered by a device kept in memory per device id. Each device holds its settings block (bytes
 * 6-7 frame rate, 8-9 default bitrate, 10-11 bitrate, 13 audio on/off) and its power switch, and
 * answers the read (0x4a/05), write (0x4b/05), bitrate (0x4b/2d), save (0x41/03), close (0x48/0c)
 * and open (0x48/0d) commands in the reply form the app unwraps. Only the members the app calls.
 */
package com.cms.iermu.baidu.pcs;

import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cmsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class pcs {

    static final String INVALID_TOKEN = "Access token invalid or no longer valid";

    static class Device {
        byte[] block = {0, 0, 0, 0, 0, 0, 0, 25, 0, 0, 0, (byte) 200, 0, 1, 0, 0};
        boolean on = true;
        String desc = "";
    }

    private static final Map<String, Device> devices = new HashMap<String, Device>();

    static synchronized Device device(String deviceId) {
        Device d = devices.get(deviceId);
        if (d == null) {
            d = new Device();
            devices.put(deviceId, d);
        }
        return d;
    }

    public static cmsUtils.baiduUserStruct getUserInfo(String token) {
        cmsUtils.baiduUserStruct user = new cmsUtils.baiduUserStruct();
        user.strUName = token == null || token.length() == 0 ? INVALID_TOKEN : "teacher";
        return user;
    }

    /**
     * Runs the command (cmsUtils.getUserCmdJSON's form) on the device. The reply is
     * {"data": "{\"results\":{\"userData\": <{"param_len":n,"params":hex}>}}"}, or an error object
     * without "data".
     */
    public static String getDevData(String token, String deviceId, String cmdJson, pcsErr err) {
        try {
            if (token == null || token.length() == 0 || deviceId == null) {
                err.code = 110;
                err.msg = INVALID_TOKEN;
                return new JSONObject().put("error_code", err.code).put("error_msg", err.msg).toString();
            }
            JSONObject cmd = new JSONObject(cmdJson);
            int main = cmd.getInt("main_cmd");
            int sub = cmd.getInt("sub_cmd");
            byte[] params = cmsUtils.hexStringToBytes(cmd.getString("params"));
            byte[] reply = run(device(deviceId), main, sub, params);
            if (reply == null) {
                err.code = 31000;
                err.msg = "unknown command";
                return new JSONObject().put("error_code", err.code).put("error_msg", err.msg).toString();
            }
            err.code = 0;
            String userData = new JSONObject().put("param_len", reply.length)
                    .put("params", cmsUtils.bytesToHexString(reply)).toString();
            String results = "{\"results\":" + new JSONObject().put("userData", userData) + "}";
            return new JSONObject().put("data", results).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] run(Device d, int main, int sub, byte[] params) {
        synchronized (d) {
            if (main == 0x4a && sub == 0x05) {
                return d.block.clone();
            } else if (main == 0x4b && sub == 0x05 && params.length >= d.block.length) {
                System.arraycopy(params, 0, d.block, 0, d.block.length);
                return d.block.clone();
            } else if (main == 0x4b && sub == 0x2d && params.length >= 6) {
                d.block[10] = params[2];
                d.block[11] = params[3];
                d.block[6] = params[4];
                d.block[7] = params[5];
                return new byte[0];
            } else if (main == 0x41 && sub == 0x03) {
                return new byte[0];
            } else if (main == 0x48 && (sub == 0x0c || sub == 0x0d)) {
                d.on = sub == 0x0d;
                return new byte[0];
            }
            return null;
        }
    }

    /** "200" when renamed. */
    public static String updateDevDesc(String deviceId, String token, String desc) {
        if (token == null || token.length() == 0) {
            return "401";
        }
        device(deviceId).desc = desc;
        return "200";
    }

    /** The request's answer, or "" when the token is missing. */
    public static String unregisterDev(String deviceId, String token) {
        if (token == null || token.length() == 0) {
            return "";
        }
        synchronized (pcs.class) {
            devices.remove(deviceId);
        }
        return "{\"deviceid\":\"" + deviceId + "\"}";
    }
}
