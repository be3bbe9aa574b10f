/*
 * Declares no fields beyond JsonHandler's code, so it carries nothing else.
 */
package com.lannerio.android.net.handler;

/**
 * Only the reply's code is read.
 */
public class ChatGroupInfoHandler extends JsonHandler {

    private static final long serialVersionUID = -2279845032219735436L;
}
