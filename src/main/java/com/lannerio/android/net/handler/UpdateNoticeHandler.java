/*
 * Reply holder with the inherited code and one UpdateNoticeInfo object taken from the reply's
 * data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.UpdateNoticeInfo;

public class UpdateNoticeHandler extends JsonHandler {

    private static final long serialVersionUID = 8716093404536612330L;

    /**
     * The created notice id, or the uploaded attachment url and file name.
     */
    public UpdateNoticeInfo data;
}
