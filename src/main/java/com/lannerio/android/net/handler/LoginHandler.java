/*
 * Reply holder for signing in: the inherited code plus the Account object taken from the reply's
 * data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.Account;

public class LoginHandler extends JsonHandler {

    private static final long serialVersionUID = -3183364913524216457L;

    /**
     * The signed-in account: token, user id, classes and settings.
     */
    public Account data;
}
