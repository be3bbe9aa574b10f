/*
 * Reply holder for a sent chat; SendChatMessageService copies its id, creation time and image url
 * onto the local chat.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.GroupsChat;

public class SendMessageHandler extends JsonHandler {

    private static final long serialVersionUID = 3338617425407260923L;

    /**
     * The message the server stored for a sent chat.
     */
    public GroupsChat data;
}
