/*
 * Reply holder with the inherited code and one UpdateInfo object taken from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.UpdateInfo;

public class UpdateHandler extends JsonHandler {

    private static final long serialVersionUID = 1930628101370372545L;

    /**
     * The update offer, or the url of an uploaded avatar.
     */
    public UpdateInfo data;
}
