/*
 * Reply parsed for class/kids; data holds one KidsRecordBean, code decides error broadcasts.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.KidsRecordBean;

public class KidsRecordHandler extends JsonHandler {

	private static final long serialVersionUID = -8592958874619041438L;
	public KidsRecordBean data;


}
