/*
 * Checks how group chats are stored. Re-inserting one's own sent chat updates only its status.
 * Chats page ten at a time per group, newest first, and the highest chat id is found per group.
 */
package com.lannerio.android.db.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannerio.android.db.DbTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupsChatDbUtilsTest extends DbTest {

    /**
     * created_at is 1000 plus the chat id, so a higher chat id is also a later message.
     */
    private static GroupsChat chat(int groupId, int chatId, int localId, int type) {
        GroupsChat chat = new GroupsChat();
        chat.setCg_id(groupId);
        chat.setG_chat_id(chatId);
        chat.setLocal_id(localId);
        chat.setCreated_at(1000 + chatId);
        chat.setText("消息" + chatId);
        chat.setType(type);
        return chat;
    }

    private static List<Integer> chatIds(List<GroupsChat> chats) {
        List<Integer> ids = new ArrayList<Integer>();
        for (GroupsChat chat : chats) {
            ids.add(chat.getG_chat_id());
        }
        return ids;
    }

    @Test
    public void aChatAlreadyStoredOnlyTakesTheNewStatus() {
        GroupsChatDbUtils chats = new GroupsChatDbUtils();
        // Chat id 0 with local id 1 marks a message sent from this device that has not yet been
        // given a chat id.
        GroupsChat sent = chat(7, 0, 1, GroupsChat.TYPE_IMAGE);
        sent.setStatus(1);
        sent.image = new Image();
        sent.image.setLocalpath("/sdcard/p.jpg");
        // A new row gives a positive result.
        assertTrue(chats.insertGroupsChat(sent) > 0);

        GroupsChat again = chat(7, 0, 1, GroupsChat.TYPE_IMAGE);
        again.setText("changed");
        again.setStatus(2);
        // The same group and local id already exist, so the insert returns -1, and only the status
        // is expected to change: the text stays "消息0".
        assertEquals(-1, chats.insertGroupsChat(again));

        List<GroupsChat> stored = chats.querySelfSendGroupsChat(7);
        assertEquals(1, stored.size());
        assertEquals("消息0", stored.get(0).getText());
        assertEquals(2, stored.get(0).getStatus().intValue());
        // The image stored with the first insert is still found through the second chat object.
        assertEquals("/sdcard/p.jpg", chats.queryGroupsChat(again).image.getLocalpath());
        assertEquals(1, chats.queryAllImageChat(again).size());
    }

    @Test
    public void pagesTenNewestChatsOfTheGroup() {
        GroupsChatDbUtils chats = new GroupsChatDbUtils();
        // An empty group gives null, not an empty list.
        assertNull(chats.queryFirstPageGroupsChat(7));
        List<GroupsChat> pushed = new ArrayList<GroupsChat>();
        for (int id = 1; id <= 13; id++) {
            pushed.add(chat(7, id, 0, GroupsChat.TYPE_TEXT));
        }
        // A chat in group 8 with a higher id checks that paging and the maximum stay within group
        // 7.
        pushed.add(chat(8, 20, 0, GroupsChat.TYPE_TEXT));
        chats.batchInsertGroupsChat(pushed);

        List<GroupsChat> first = chats.queryFirstPageGroupsChat(7);
        assertEquals(Arrays.asList(13, 12, 11, 10, 9, 8, 7, 6, 5, 4), chatIds(first));
        GroupsChat oldest = first.get(first.size() - 1);
        // Paging below the oldest shown chat (id 4, created 1004) returns the three that are left.
        assertEquals(Arrays.asList(3, 2, 1), chatIds(chats.queryNextPageGroupsChat(7,
                oldest.getG_chat_id(), false, false, oldest.getCreated_at())));
        // The maximum is 13, because group 8's chat 20 is not counted.
        assertEquals(13, chats.queryMaxGroupsChatId(7));
    }
}
