/*
 * Stand-in for the cloud camera SDK and its device (not rebuilt): the error holder a cloud call
 * fills. Only the members the app calls.
 */
package com.cms.iermu.baidu;

public class pcsErr {
    public int code;
    public String msg;

    public pcsErr(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
