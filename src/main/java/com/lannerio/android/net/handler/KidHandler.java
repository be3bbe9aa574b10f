/*
 * Reply wrapper whose data field carries one UnConfirmKidInfo beside JsonHandler's fields.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.UnConfirmKidInfo;

public class KidHandler extends JsonHandler {

    private static final long serialVersionUID = -8592958874619041438L;

    public UnConfirmKidInfo data;


}
