/*
 * Bean pairing a message id with unread, read and discussion counts.
 */
package com.lannerio.android.bean;

public class MessageRefresh extends BaseData {

    private static final long serialVersionUID = 5422772406419709904L;
    public int message_id;
    public int unreads;
    public int reads;
    public int discussions;
}
