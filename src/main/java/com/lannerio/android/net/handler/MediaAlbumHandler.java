/*
 * Reply holder with the inherited code and a list of MediaAlbum records taken from the reply's
 * data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.MediaAlbum;

import java.util.List;

public class MediaAlbumHandler extends JsonHandler {

    private static final long serialVersionUID = 5127301885407245362L;

    /**
     * Filled from the JSON "data" key of GET cp with type media_album.
     */
    public List<MediaAlbum> data;
}
