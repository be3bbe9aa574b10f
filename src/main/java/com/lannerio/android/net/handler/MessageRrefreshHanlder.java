/*
 * Reply holder with the inherited code and a list of MessageRefresh entries, one for each notice.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.MessageRefresh;

import java.util.List;

public class MessageRrefreshHanlder extends JsonHandler {

    private static final long serialVersionUID = 5105377416389286251L;

    /**
     * Read, unread and discussion counts per notice.
     */
    public List<MessageRefresh> data;
}
