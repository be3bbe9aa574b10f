/*
 * Holds the reply's list of Groups rows; data is public, and getData returns that same list, which
 * is null when absent.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.common.Groups;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" object of a chat_groups reply: the class's chat groups.
 */
public class GroupData implements Serializable {

    private static final long serialVersionUID = -2938741501920174529L;

    public List<Groups> data;

    public List<Groups> getData() {
        return data;
    }
}
