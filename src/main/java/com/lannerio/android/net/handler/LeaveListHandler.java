/*
 * Reply wrapper whose data field holds a list of Leave records from the reply.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Leave;

import java.util.List;

public class LeaveListHandler extends JsonHandler {
    private static final long serialVersionUID = 6573469980759631476L;
    public List<Leave> data;
}
