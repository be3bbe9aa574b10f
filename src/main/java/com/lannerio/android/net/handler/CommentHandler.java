/*
 * Reply holder pairing the inherited code with a single Comment object read from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.Comment;

public class CommentHandler extends JsonHandler {

    private static final long serialVersionUID = 4127003586513452707L;

    /**
     * One page of discussions and their total.
     */
    public Comment data;
}
