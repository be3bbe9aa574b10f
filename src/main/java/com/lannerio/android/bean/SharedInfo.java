/*
 * Four public strings in a Serializable object, so the whole share can be put into an Intent or
 * Bundle extra.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * What a share sends: the album's title and text, the link it opens and the picture shown with
 * it.
 */
public class SharedInfo implements Serializable {

    private static final long serialVersionUID = -2735118826307265901L;

    public String title;
    public String summary;
    public String url;
    public String imageUrl;
}
