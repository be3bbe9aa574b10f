/*
 * Serializable page of CommentItem entries with the overall total; list and total have getters
 * only and read as null and 0 until filled from outside, while g_id is public.
 */
package com.lannerio.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of discussions of a notice or a media, with the total count. g_id is set by the
 * client to the notice the page belongs to.
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = -4432019577012336391L;

    private List<CommentItem> list;
    private int total;
    public int g_id;

    public List<CommentItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
