/*
 * Bean describing an update: a force flag, message text and a url.
 */
package com.lannerio.android.bean;

public class UpdateInfo extends BaseData {

    private static final long serialVersionUID = 7820930858887236644L;
    public boolean force;
    public String message;
    public String url;
}
