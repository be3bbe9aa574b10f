/*
 * Stand-in for the cloud camera's command channel (a device, not rebuilt).
 * Only the members the app calls.
 */
package com.baidu.baiducam.camapi;

public class BaiduCam {

    public BaiduCam() {
    }
}
