/*
 * Reply holder for chat filtering: the inherited code plus one FilterAlert object from the reply's
 * data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.FilterAlert;

public class FilterAlertHandler extends JsonHandler {

    private static final long serialVersionUID = -7045176430871651903L;

    /**
     * The alert text shown when a chat message is filtered.
     */
    public FilterAlert data;
}
