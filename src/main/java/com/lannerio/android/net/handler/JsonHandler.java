/*
 * Root type of the reply holders; the services compare code with e0000 case-insensitively before
 * they touch a subclass's data field.
 */
package com.lannerio.android.net.handler;

import java.io.Serializable;

/**
 * Base of every reply handler: the reply's "code" ("e0000" on success). Subclasses add the
 * "data" field of their reply; handlers travel in broadcast bundles, hence Serializable.
 */
public class JsonHandler implements Serializable {

    private static final long serialVersionUID = 4390522447618826154L;

    public String code;
}
