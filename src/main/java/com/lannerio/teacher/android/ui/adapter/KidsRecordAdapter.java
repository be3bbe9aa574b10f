/*
 * Adapts a list of Kid records for a list view, one row per kid showing the name and an avatar
 * loaded through ImageLoader, with rows recycled through a Holder kept in the view tag.
 */
package com.lannerio.teacher.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Kid;
import com.lannerio.teacher.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子成长档案 adapter
 *
 */
public class KidsRecordAdapter extends BaseAdapter {

    public List<Kid> kids;

    public ImageLoader mImageLoader;
    public LayoutInflater mLayoutInflater;
    public Context mContext;

    /**
     * When pos is -1 the data is appended. Otherwise each kid is inserted at the same index, which
     * reverses the batch: [a, b] at 0 yields [b, a, ...].
     */
    public void addDatas(List<Kid> data, int pos) {
        if (pos == -1) {
            kids.addAll(data);
        } else {
            for (Kid kid : data) {
                kids.add(pos, kid);
            }
        }
    }

    public KidsRecordAdapter(Context context, ImageLoader imageLoader) {
        // The inflater stays null without a context, and getView needs it to build fresh rows.
        if (context != null)
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mImageLoader = imageLoader;
        kids = new ArrayList<Kid>();
    }


    public int getCount() {
        return kids.size();
    }

    public Kid getItem(int position) {
        return kids.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        Kid current = kids.get(position);
        Holder holder = null;

        if (convertView != null) {
            view = convertView;
            holder = (Holder) view.getTag();
        } else {
            holder = new Holder();
            view = mLayoutInflater.inflate(R.layout.listitem_kids_record, null);
            holder.kid_name = (TextView) view.findViewById(R.id.tv_kid_name);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_list_kid_avatar);
            view.setTag(holder);
        }
        holder.kid_name.setText(current.getName());
        // Runs on recycled rows too, so the avatar is replaced with the current kid's image.
        mImageLoader.get(current.getAvatar(), holder.avatar);

        return view;
    }

    static class Holder {
        private TextView kid_name;
        private ImageView avatar;
    }
}
