/*
 * Stand-in for the cloud camera SDK and its device (not rebuilt): one command to the device, as
 * the app fills it. Only the members the app calls.
 */
package com.cms.iermu.cms;

public class cmsCmdStruct {
    public byte cmsMainCmd;
    public byte cmsSubCmd;
    public byte[] bParams;
}
