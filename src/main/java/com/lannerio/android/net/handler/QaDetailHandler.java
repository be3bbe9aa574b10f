/*
 * Reply holder with the inherited code and one QuestionReplies object holding a question and
 * replies.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.QuestionReplies;

public class QaDetailHandler extends JsonHandler {

    private static final long serialVersionUID = -4930516702473358806L;

    /**
     * The question with one page of its replies.
     */
    public QuestionReplies data;
}
