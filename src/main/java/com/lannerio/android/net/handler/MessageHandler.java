/*
 * Reply holder with the inherited code and a list of GroupsChat messages taken from the reply's
 * data array.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.GroupsChat;

import java.util.List;

public class MessageHandler extends JsonHandler {

    private static final long serialVersionUID = 6530318021927417754L;

    /**
     * The group chat messages of the "data" array.
     */
    public List<GroupsChat> data;
}
