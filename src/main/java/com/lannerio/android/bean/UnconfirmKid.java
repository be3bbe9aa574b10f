/*
 * Getter-only record of a pending kid; kid_id is a boxed Long, so it can be null and callers must
 * check before unboxing it.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * A kid whose joining the class waits for the teacher's consent.
 */
public class UnconfirmKid implements Serializable {

    private static final long serialVersionUID = 4919287385013546690L;

    private Long kid_id;
    private String kid_name;
    private String avatar_url;

    public Long getKid_id() {
        return kid_id;
    }

    public String getKid_name() {
        return kid_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }
}
