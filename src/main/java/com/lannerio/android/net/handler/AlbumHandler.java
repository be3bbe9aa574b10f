/*
 * Reply holder pairing the inherited reply code with the list of albums read from data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Album;

import java.util.List;

public class AlbumHandler extends JsonHandler {

    private static final long serialVersionUID = 2875513862041139301L;

    /**
     * The albums of the "data" array.
     */
    public List<Album> data;
}
