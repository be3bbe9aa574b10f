/*
 * Serializable holder of the one alert string, which is null when the reply has none.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * The "data" object of chat_groups/filter_chat_alert.
 */
public class FilterAlert implements Serializable {

    private static final long serialVersionUID = -1177324519286342087L;

    public String alert;
}
