/*
 * Reply holder with the inherited code and a list of Homework records taken from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Homework;

import java.util.List;

public class HomeworkHandler extends JsonHandler {

    private static final long serialVersionUID = -3470162203541126387L;

    /**
     * Filled from the JSON "data" key of GET cp with type esr_homework.
     */
    public List<Homework> data;
}
