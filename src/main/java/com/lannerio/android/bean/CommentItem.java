/*
 * Read-only record of one discussion: its author, text, time, type and media. There are getters
 * only, so every field is filled from outside, and an unset one reads as null, 0 or false.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * One discussion. created_at is in seconds, or in milliseconds when flag is set; a comment of
 * type "photo" or "video" carries its picture or its video and cover.
 */
public class CommentItem implements Serializable {

    private static final long serialVersionUID = 6178053906457117233L;

    private int discussion_id;
    private String avatar;
    private String name;
    private String text;
    /**
     * A long, because a time in milliseconds is far past the int limit of 2147483647.
     */
    private long created_at;
    private boolean flag;
    private String comment_type;
    private String photo;
    private String video;
    private String video_url;

    public int getDiscussion_id() {
        return discussion_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public long getCreated_at() {
        return created_at;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getComment_type() {
        return comment_type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_url() {
        return video_url;
    }
}
