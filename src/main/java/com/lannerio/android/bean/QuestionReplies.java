/*
 * Pairs one question with a list of replies, both typed as the Qa entity; replies is null when
 * absent.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.jz.Qa;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" object of qa/replies: the question and one page of its replies.
 */
public class QuestionReplies implements Serializable {

    private static final long serialVersionUID = 2742196037356180594L;

    public Qa question;
    public List<Qa> replies;
}
