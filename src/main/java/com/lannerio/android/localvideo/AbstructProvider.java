/*
 * Interface the local video screen uses to obtain its video list.
 */
package com.lannerio.android.localvideo;

import java.util.List;

/**
 * 
 * 功   能：获取视频列表的接口
 *
 */
public interface AbstructProvider {
	
    public List<Video>  getList();

}
