/*
 * Reply holder carrying the inherited code and one CameraInfo object taken from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.CameraInfo;

public class CameraInfoHandler extends JsonHandler {

    private static final long serialVersionUID = 3701839215630485517L;

    /**
     * The camera as the server stored it.
     */
    public CameraInfo data;
}
