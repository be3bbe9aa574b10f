/*
 * Reply holder for posting a question: the inherited code plus the stored Qa object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Qa;

public class PostQaHandler extends JsonHandler {

    private static final long serialVersionUID = -8851392274006473195L;

    /**
     * The question as the server stored it.
     */
    public Qa data;
}
