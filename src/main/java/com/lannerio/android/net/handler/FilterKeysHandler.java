/*
 * Reply holder with the inherited code and the list of FilterKey entries from the reply's data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.FilterKey;

import java.util.List;

public class FilterKeysHandler extends JsonHandler {

    private static final long serialVersionUID = -1650286071738224860L;

    /**
     * The class's chat filter words.
     */
    public List<FilterKey> data;
}
