/*
 * Reply holder for the chat groups request; WebSocketService stores its nested list only after
 * checking code.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.GroupData;

public class GroupChatSessionHandler extends JsonHandler {

    private static final long serialVersionUID = -6419390806935176410L;

    /**
     * Wraps the chat groups list, read as data.data.
     */
    public GroupData data;
}
