/*
 * Static helpers over the camera parameters and the system ringer mode.
 */
package com.lannerio.android.utils;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

import java.util.List;

/**
 * Camera helpers for CameraControler: the supported preview sizes and the ringer mode.
 */
public class CameraUtility {

    /**
     * Returns the supported preview sizes as "WxH" entries and appends them to buffer.
     */
    public static String[] cameraSizeSupport(Camera.Parameters parameters, StringBuffer buffer) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        String[] result = new String[sizes.size()];
        for (int i = 0; i < result.length; i++) {
            // Sizes 640x480 and 320x240 give the entries 640x480 and 320x240 and add "640x480
            // 320x240 " to buffer, each entry followed by a space.
            result[i] = sizes.get(i).width + "x" + sizes.get(i).height;
            buffer.append(result[i]).append(' ');
        }
        return result;
    }

    /**
     * Returns AudioManager's ringer mode; the value can be handed back to setSound to restore it.
     */
    public static int getSound(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public static void setSound(Context context, int ringerMode) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
    }
}
