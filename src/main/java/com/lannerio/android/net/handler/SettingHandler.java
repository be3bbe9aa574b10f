/*
 * Adds nothing to JsonHandler; callers can only inspect the reply's code.
 */
package com.lannerio.android.net.handler;

/**
 * Only the reply's code is read.
 */
public class SettingHandler extends JsonHandler {

    private static final long serialVersionUID = 5584212960350474911L;
}
