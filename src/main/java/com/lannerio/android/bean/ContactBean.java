/*
 * Plain mutable row: all fields are public, and the two boolean flags start false, as Java
 * defaults them, until the screen sets them.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * One phone number of a phone contact, as listed on the invite screen.
 */
public class ContactBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String phoneNumber;
    public String desplayName;
    public String type;
    /** First letter of the name's pinyin, lower case. */
    public String initial;
    /** Already invited (the number is in the Contacts table). */
    public boolean hasSended;
    public boolean isSelected;
}
