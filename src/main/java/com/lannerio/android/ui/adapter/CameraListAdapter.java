/*
 * Backs the camera ListView. The owner fills or empties the list in bulk, while single adds,
 * removals and updates redraw it themselves. Each row shows the description, or the device id when
 * there is none. It also shows a state chosen from the switch, online and available flags, and a
 * thumbnail loaded through the shared ImageLoader. Removing the last camera sends a CAMERA_EMPTY
 * broadcast through AppContext.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.bean.CameraInfo;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera list: the school server's cloud cameras and the box cameras, one row each with the
 * thumbnail, the description and the state. Sends "camera_empty" when the last one is removed.
 */
public class CameraListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<CameraInfo> mDatas = new ArrayList<CameraInfo>();

	public CameraListAdapter(Context context, ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
	}

	/**
	 * clean and addDatas do not call notifyDataSetChanged; the caller does that after refilling.
	 */
	public void clean() {
		mDatas.clear();
	}

	public void addDatas(List<CameraInfo> datas) {
		// A null list makes addAll throw; only addCameraInfo checks for null.
		mDatas.addAll(datas);
	}

	public void addCameraInfo(CameraInfo info) {
		if (info != null) {
			mDatas.add(info);
			notifyDataSetChanged();
		}
	}

	public void removeCameraInfo(CameraInfo info) {
		mDatas.remove(info);
		notifyDataSetChanged();
		// Checked after every call, so the broadcast is sent again whenever the list ends up
		// empty. That includes removing a camera that was not listed.
		if (mDatas.isEmpty()) {
			AppContext.getInstance().sendBroadcast(Config.NOTIFY.CAMERA_EMPTY, 0);
		}
	}

	/** Puts info in place of the camera with the same device id. */
	public void updateCameraInfoByDeviceId(CameraInfo info) {
		int index = mDatas.indexOf(info);
		// A camera that is not found leaves the list and the view unchanged.
		if (index >= 0) {
			mDatas.set(index, info);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CameraInfo getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_camera_layout, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_camera_thumbnail);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_camera_desc);
			holder.state = (TextView) convertView.findViewById(R.id.tv_camera_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CameraInfo info = mDatas.get(position);
		holder.desc.setText(TextUtils.isEmpty(info.desc) ? info.device_id : info.desc);
		// The first failing check wins. A camera that is switched off shows closed even when it is
		// offline. One with device_sw 1 and is_online true but available false shows unavailable.
		if (info.device_sw == 0) {
			holder.state.setText(R.string.camera_state_closed);
		} else if (!info.is_online) {
			holder.state.setText(R.string.camera_state_offline);
		} else if (!info.available) {
			holder.state.setText(R.string.camera_state_unavailable);
		} else {
			holder.state.setText(R.string.camera_state_online);
		}
		// The placeholder is set first, so a recycled row does not keep the previous camera's
		// thumbnail while the new one loads or when there is none.
		holder.thumbnail.setImageResource(R.drawable.photo_thumbnail);
		if (!TextUtils.isEmpty(info.thumbnail_url)) {
			mImageLoader.get(info.thumbnail_url, holder.thumbnail);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView thumbnail;
		TextView desc;
		TextView state;
	}
}
