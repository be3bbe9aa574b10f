/*
 * Reply holder with the inherited code and a list of PushBean entries from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.PushBean;

import java.util.List;

public class PushHander extends JsonHandler {

    private static final long serialVersionUID = -2604458958117339022L;

    /**
     * The fetched push entries.
     */
    public List<PushBean> data;
}
