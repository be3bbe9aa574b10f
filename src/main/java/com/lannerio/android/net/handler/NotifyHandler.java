/*
 * Reply holder with the inherited code and a list of Notice records taken from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Notice;

import java.util.List;

public class NotifyHandler extends JsonHandler {

    private static final long serialVersionUID = -1372904471186529117L;

    /**
     * The notices of the "data" array.
     */
    public List<Notice> data;
}
