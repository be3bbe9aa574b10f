/*
 * Shows a flat list of MagicItem rows drawn as sections. A row with a non-empty title shows a
 * header with the title and option text, a row marked isEnd drops its divider, and a positive
 * unread count shows a badge. setMagicItemDatas swaps in a whole new list and refreshes the view.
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

import com.lannerio.android.R;
import com.lannerio.android.bean.MagicItem;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MagicBoxAdapter extends BaseAdapter{
	
	private static final String TAG = "MagicBoxAdapter";
	private LayoutInflater inflater;	
	private List<MagicItem> datas;
	private ImageLoader mImageLoader;

	public MagicBoxAdapter(Context mContext, ImageLoader mImageLoader){
		inflater = LayoutInflater.from(mContext);
		datas = new ArrayList<MagicItem>();
		this.mImageLoader = mImageLoader;
	}
	
	/***
	 * 设置魔法盒子数据并刷新列表
	 * 
	 * @param items
	 */
	public void setMagicItemDatas(List<MagicItem> items){
		// Keeps the caller's list rather than a copy, and getCount and getView read it directly.
		datas = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// A recycled row reuses its tagged ViewHolder. On first inflation the title and option
		// text views are looked up inside the title layout.
		if(convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder() ;
			convertView = inflater.inflate(R.layout.listitem_magicbox, null);
			holder.magicTitleView = convertView.findViewById(R.id.il_layout_title);
			holder.magicTitleTv = (TextView) holder.magicTitleView.findViewById(R.id.tv_magic_item_title);
			holder.magicOptonTv = (TextView) holder.magicTitleView.findViewById(R.id.tv_magic_item_option);
			holder.magicContentView = convertView.findViewById(R.id.il_layout_content);
			holder.mSplitLineIv = (ImageView) convertView.findViewById(R.id.iv_split_line);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_magic_icon);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_magic_name);
			holder.mUnreadCountTv = (TextView) convertView.findViewById(R.id.tv_magic_unread_count);
			convertView.setTag(holder);
		}
		
		MagicItem item = datas.get(position);
		//分组的魔法盒子标题
		if(!TextUtils.isEmpty(item.title)) {
			holder.magicTitleTv.setText(item.title);
			LogUtils.e(TAG, "show --------");
			holder.magicTitleView.setVisibility(View.VISIBLE);
			holder.magicOptonTv.setText(item.option);
		} else {
			holder.magicTitleView.setVisibility(View.GONE);
		}
		
		// Rows marked isEnd show no split line below them. Both branches set visibility, so a
		// recycled row does not keep the previous item's divider state.
		if(item.isEnd) {
			holder.mSplitLineIv.setVisibility(View.GONE);
		} else {
			holder.mSplitLineIv.setVisibility(View.VISIBLE);
		}
		
		mImageLoader.get(item.iconUrl, holder.mIcon);
		holder.mNameTv.setText(item.name);
		
		// Zero or negative counts hide the badge. A count of 3 is shown as the text "3".
		if(item.unread > 0) {
			holder.mUnreadCountTv.setVisibility(View.VISIBLE);
			holder.mUnreadCountTv.setText(item.unread+"");
		} else {
			holder.mUnreadCountTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder{
		
		public View magicTitleView; 
		public TextView magicOptonTv;
		public TextView magicTitleTv;
		public TextView mNameTv;
		public View magicContentView;
		public TextView mUnreadCountTv;
		public ImageView mSplitLineIv;
		public ImageView mIcon;
		
	}
}
