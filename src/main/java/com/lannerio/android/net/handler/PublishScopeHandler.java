/*
 * Reply holder with the inherited code and the list of PublishScope choices taken from the reply's
 * data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.PublishScope;

import java.util.List;

public class PublishScopeHandler extends JsonHandler {

    private static final long serialVersionUID = 6905210148817356064L;

    /**
     * The scopes an album can be published to.
     */
    public List<PublishScope> data;
}
