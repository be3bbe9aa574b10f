/*
 * Id and name of one filter word; the id is a boxed Integer, so it may be null.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * A chat filter word of the class.
 */
public class FilterKey implements Serializable {

    private static final long serialVersionUID = 3560823172540923168L;

    public Integer filter_word_id;
    public String name;
}
