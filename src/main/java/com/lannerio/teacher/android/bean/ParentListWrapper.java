/*
 * Serializable holder that splits Parent entries into an unreads list and a reads list.
 */
package com.lannerio.teacher.android.bean;

import java.io.Serializable;
import java.util.List;

public class ParentListWrapper implements Serializable{

    private static final long serialVersionUID = 2159255150340343549L;
    public List<Parent> unreads;
    public List<Parent> reads;
}
