/*
 * Reply holder with the inherited code and a list of Issue records taken from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Issue;

import java.util.List;

public class IssueHandler extends JsonHandler {

    private static final long serialVersionUID = 2906215370264411641L;

    /**
     * Filled from the JSON "data" key of GET cp with type issue.
     */
    public List<Issue> data;
}
