/*
 * Reply wrapper that adds a single Leave record as its data field.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Leave;

public class LeaveHandler extends JsonHandler {
    private static final long serialVersionUID = -3504132973288353647L;
    public Leave data;
}
