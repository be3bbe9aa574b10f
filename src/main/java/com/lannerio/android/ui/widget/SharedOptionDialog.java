/*
 * A dialog aligned to the bottom of the screen. Each of its four share buttons maps to a type
 * code, and the cancel button only closes it. After the dialog closes, a chosen target with an
 * album set leads to one broadcast through AppContext, carrying that type code and a SharedInfo
 * built from the album. setAlbumData and isAlbumWall must be called before a button is tapped,
 * because the click reads both fields.
 */
package com.lannerio.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.SharedInfo;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.Media;

/**
 * Lets the user pick where an album is shared: QQ, Qzone, a WeChat chat or WeChat moments. The
 * choice goes out as a broadcast, "shared_album_wall" from the album wall and "shared_album"
 * otherwise, with the type of the target and the SharedInfo under "shared_info".
 */
public class SharedOptionDialog extends Dialog implements View.OnClickListener {

    private Album mAlbum;
    /**
     * When true, the broadcast uses the album-wall action.
     */
    private boolean mIsAlbumWall;

    public SharedOptionDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shared_option);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.shared_qq).setOnClickListener(this);
        findViewById(R.id.shared_qzone).setOnClickListener(this);
        findViewById(R.id.shared_weixin).setOnClickListener(this);
        findViewById(R.id.shared_friends).setOnClickListener(this);
        findViewById(R.id.shared_cancel).setOnClickListener(this);
    }

    public void setAlbumData(Album album) {
        mAlbum = album;
    }

    public void isAlbumWall(boolean isAlbumWall) {
        mIsAlbumWall = isAlbumWall;
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for cancel or an unknown view, which then only dismisses the dialog.
        int type = 0;
        switch (v.getId()) {
            case R.id.shared_qq:
                type = 1048582;
                break;
            case R.id.shared_qzone:
                type = 1048583;
                break;
            case R.id.shared_weixin:
                type = 1048584;
                break;
            case R.id.shared_friends:
                type = 1048585;
                break;
        }
        dismiss();
        // Without an album set nothing is broadcast, though the dialog has already closed.
        if (type != 0 && mAlbum != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("shared_info", getSharedInfo(mAlbum));
            AppContext.getInstance().sendBroadcast(mIsAlbumWall ? "shared_album_wall" : "shared_album", type, bundle);
        }
    }

    /**
     * The link is the album's first media; a video album shows its cover, a photo album the photo.
     */
    private SharedInfo getSharedInfo(Album album) {
        SharedInfo info = new SharedInfo();
        info.title = album.getTitle();
        info.summary = album.getText();
        // An album with no media leaves url and imageUrl unset, so only the title and summary are
        // shared.
        if (album.data != null && album.data.size() > 0) {
            Media media = album.data.get(0);
            info.url = media.getUrl();
            info.imageUrl = Album.VIDEO_TYPE.equals(album.getType()) ? media.getCover_url() : media.getUrl();
        }
        return info;
    }
}
