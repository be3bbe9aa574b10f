/*
 * Reply holder carrying the inherited code and a list of CameraInfo entries from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.CameraInfo;

import java.util.List;

public class CameraInfosHandler extends JsonHandler {

    private static final long serialVersionUID = -5281374890129264473L;

    /**
     * The cameras the teacher can see.
     */
    public List<CameraInfo> data;
}
