/*
 * Two-level push record: alert sits at the top and uri inside custom; Custom is Serializable as
 * well, because serializing a PushBean serializes it too.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * One fetched push entry: the alert text and the uri it points to (scheme "chjy-chat" for chats).
 */
public class PushBean implements Serializable {

    private static final long serialVersionUID = 8215560871307410367L;

    public String alert;
    public Custom custom;

    public static class Custom implements Serializable {
        private static final long serialVersionUID = -6710929530254916432L;
        public String uri;
    }
}
