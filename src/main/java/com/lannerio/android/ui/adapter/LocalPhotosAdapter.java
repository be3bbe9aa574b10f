/*
 * Backs the grid of photos stored on the device. Each cell loads its photo from photoPath through
 * AppContext's image fetcher, with a placeholder, and shows the selected mark when isSelected is
 * set. Selection lives in the beans: the owner changes a bean and calls notifyDataSetChanged to
 * redraw.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.LocalPhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片网格，选中的图片显示选中标记。
 */
public class LocalPhotosAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<LocalPhotoBean> mPhotos = new ArrayList<LocalPhotoBean>();

	public LocalPhotosAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addDatas(List<LocalPhotoBean> photos) {
		if (photos != null) {
			// The beans are added by reference, so a later change to isSelected shows at the next
			// redraw.
			mPhotos.addAll(photos);
		}
	}

	public void setDatas(List<LocalPhotoBean> photos) {
		// Replaces the list with a new one instead of calling clear(). Neither this method nor
		// addDatas calls notifyDataSetChanged.
		mPhotos = new ArrayList<LocalPhotoBean>();
		addDatas(photos);
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_localphoto, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_local_photo);
			holder.selected = (ImageView) convertView.findViewById(R.id.iv_photo_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalPhotoBean bean = mPhotos.get(position);
		AppContext.getInstance().mImageFetcher.loadImage(bean.photoPath, holder.photo, R.drawable.photo_thumbnail);
		// Uses GONE rather than INVISIBLE, and is set on every bind so a recycled cell never keeps
		// another photo's mark.
		holder.selected.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView photo;
		ImageView selected;
	}
}
