/*
 * Reply holder with the inherited code and a single FilterKey object from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.FilterKey;

public class FilterKeyHandler extends JsonHandler {

    private static final long serialVersionUID = 2213609174870054398L;

    /**
     * The filter word the server added.
     */
    public FilterKey data;
}
