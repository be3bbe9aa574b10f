/*
 * Serializable base bean carrying an integer id that subclasses inherit.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

public class BaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

}
