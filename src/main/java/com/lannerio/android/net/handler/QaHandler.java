/*
 * Reply holder with the inherited code and the list of Qa questions from one page.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Qa;

import java.util.List;

public class QaHandler extends JsonHandler {

    private static final long serialVersionUID = 1523897960412436208L;

    /**
     * The questions of one result page.
     */
    public List<Qa> data;
}
