/*
 * Checks how albums are stored and paged. Local albums waiting to upload come first, then synced
 * albums ordered by global id, newest first. The next page holds ids below a given global id. An
 * album drops out of the pending set once its status changes.
 */
package com.lannerio.android.db.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannerio.android.db.DbTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumDbUtilsTest extends DbTest {

    /** An album as public/statuses gives it: a global id, one media, no client id. */
    private static Album synced(int globalId) {
        // created_at equals the global id, so ordering by either gives the same result.
        Album album = new Album();
        album.setG_album_id(globalId);
        album.setCreated_at(globalId);
        album.setTitle("相册" + globalId);
        album.data = new ArrayList<Media>(Arrays.asList(new Media()));
        return album;
    }

    private static List<Integer> globalIds(List<Album> albums) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Album album : albums) {
            ids.add(album.getG_album_id());
        }
        return ids;
    }

    @Test
    public void firstPageShowsPendingLocalAlbumsThenTheFiveNewestSynced() {
        AlbumDbUtils albums = new AlbumDbUtils();
        List<Album> fromServer = new ArrayList<Album>();
        for (int id = 1; id <= 7; id++) {
            fromServer.add(synced(id));
        }
        albums.batchInertAlbum(fromServer);
        // Album 7 already exists, so this second insert adds no row.
        albums.batchInertAlbum(Arrays.asList(synced(7))); // already stored: skipped
        // A local album has global id 0 and one media per path, two here.
        albums.insertAlbum(Album.getLocalAlbumByLocalMedia(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")), true);

        List<Album> page = albums.getFirstPageAlbums();

        // Traced: the pending local album (id 0) comes first, then five synced ones, 7 down to 3;
        // 2 and 1 fall to the next page.
        assertEquals(Arrays.asList(0, 7, 6, 5, 4, 3), globalIds(page));
        assertEquals(2, page.get(0).data.size());
        // Stored media carry their album's global id.
        assertEquals(7, page.get(1).data.get(0).getG_album_id().intValue());
        assertEquals(7, albums.getMaxGlobalId());
        // Paging from global id 3 returns the rest below it, 2 then 1.
        assertEquals(Arrays.asList(2, 1), globalIds(albums.getNextPageAlbmsByGlobalId(3, false, false)));
    }

    @Test
    public void onlyLocalAlbumsNotYetUploadingArePending() {
        AlbumDbUtils albums = new AlbumDbUtils();
        albums.batchInertAlbum(Arrays.asList(synced(1)));
        Album local = Album.getLocalAlbumByLocalMedia(Arrays.asList("/sdcard/a.jpg"));
        albums.insertAlbum(local, true);
        assertEquals(1, albums.queryAlbumByStatusLocal().size());
        assertEquals(1, albums.queryAlbumByStatusLocal().get(0).data.size());

        // Status 1 takes the album out of the pending set, so the first page then holds only
        // synced album 1.
        local.setStatus(1);
        albums.updateAlbumt(local);

        assertTrue(albums.queryAlbumByStatusLocal().isEmpty());
        assertEquals(Arrays.asList(1), globalIds(albums.getFirstPageAlbums()));
    }
}
