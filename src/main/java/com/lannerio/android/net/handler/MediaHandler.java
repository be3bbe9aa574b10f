/*
 * Reply holder for a media upload: the inherited code plus one Media object from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Media;

public class MediaHandler extends JsonHandler {

    private static final long serialVersionUID = 7492710316618846021L;

    /**
     * The uploaded media with its client ids echoed and its server ids and url.
     */
    public Media data;
}
