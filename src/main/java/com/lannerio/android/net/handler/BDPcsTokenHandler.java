/*
 * Extends the base JSON reply with a data field holding a BDPcsToken.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.BDPcsToken;

public class BDPcsTokenHandler extends JsonHandler {
    private static final long serialVersionUID = 6408670845389226526L;
    public BDPcsToken data;
}
