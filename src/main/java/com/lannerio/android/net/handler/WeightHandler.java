/*
 * Reply wrapper whose data field holds a list of Weight records.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Weight;

import java.util.List;

public class WeightHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;
    public List<Weight> data;
}
