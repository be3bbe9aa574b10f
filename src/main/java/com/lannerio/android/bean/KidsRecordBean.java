/*
 * Two public lists from one reply, pending kids as UnconfirmKid and members as Kid rows; either
 * one is null when absent.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.common.Kid;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" object of class/kids: the kids waiting for the teacher's consent, and the class's
 * kids.
 */
public class KidsRecordBean implements Serializable {

    private static final long serialVersionUID = -7621958032374488121L;

    public List<UnconfirmKid> unconfirm_kids;
    public List<Kid> kids;
}
