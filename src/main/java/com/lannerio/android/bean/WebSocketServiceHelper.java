/*
 * Serializable record that a screen fills in and hands to the WebSocket service.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * What a screen tells WebSocketService when it registers or leaves: its class name, whether it is
 * showing, and the chat group it has open (-1 for none).
 */
public class WebSocketServiceHelper implements Serializable {

    private static final long serialVersionUID = 3290144687712516283L;
    public String activity;
    /** true: 开启  false: 暂停、停止、销毁 */
    public boolean activityStatus;
    /**
     * Defaults to 0, so a screen with no group open must set -1 itself.
     */
    public int groupId;
}
