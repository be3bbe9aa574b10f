/*
 * Binds a list of MagicItem entries to the rows of a sticky-header list. Each row shows an icon
 * loaded through the ImageLoader, a name and an unread badge. Each header shows the item's title
 * and an optional clickable option text in a TextSwitcher. The same datas list feeds getView,
 * getHeaderView and getHeaderId, and getHeaderId tells the list which rows share a header. Callers
 * replace the whole list with setMagicItemDatas, which redraws, and register one
 * OnOptionClickListener that receives every header option click.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lannerio.android.R;
import com.lannerio.android.bean.MagicItem;
import com.lannerio.android.ui.widget.stickylistheaderslistview.StickyListHeadersAdapter;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CPMagicBoxAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	private static final String TAG = "MagicBoxAdapter";
	private List<MagicItem> datas;
	private ImageLoader mImageLoader ;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Builds the TextViews each header TextSwitcher needs, styled with the notify comment text
	 * appearance and pinned to the top centre.
	 */
	private ViewSwitcher.ViewFactory mFactory = null;
	private OnOptionClickListener mOnOptionClickListener = null;


	public CPMagicBoxAdapter(Context context, ImageLoader mImageloader) {
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<MagicItem>();
		mImageLoader = mImageloader;
		mContext = context;
		mFactory = new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView returnedView = new TextView(mContext);
				returnedView.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				returnedView.setTextAppearance(mContext, R.style.notify_comment_text);
				return returnedView;
			}
		};
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list show after the next
	 * notifyDataSetChanged; a null list would make getCount fail.
	 */
	public void setMagicItemDatas(List<MagicItem> datas){
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener){
		mOnOptionClickListener = onOptionClickListener;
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
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_item_magicbox_content, null);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_magic_icon);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_magic_name);
			holder.mUnreadCountTv = (TextView) convertView.findViewById(R.id.tv_magic_unread_count);
			convertView.setTag(holder);
		}
		MagicItem item = datas.get(position);
		mImageLoader.get(item.iconUrl, holder.mIcon);
		holder.mNameTv.setText(item.name);
		// Visibility is set on both branches because a recycled row may still show an earlier
		// item's badge: an unread of 3 shows "3", while 0 or below hides the badge.
		if(item.unread > 0){
			holder.mUnreadCountTv.setVisibility(View.VISIBLE);
			holder.mUnreadCountTv.setText(""+ item.unread);
		}else{
			holder.mUnreadCountTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;
		if (convertView != null) {
			holder = (HeaderViewHolder) convertView.getTag();
		} else {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.layout_item_magicbox_title, null);
			holder.magicTitleTv = (TextView) convertView.findViewById(R.id.tv_magic_item_title);
			holder.magicOptonTv = (TextSwitcher) convertView.findViewById(R.id.tv_magic_item_option);
			// setFactory runs only when a header is first inflated, because it adds the switcher's
			// child views; a recycled header already has them.
			holder.magicOptonTv.setFactory(mFactory);

			convertView.setTag(holder);
		}
		MagicItem item = datas.get(position);
		holder.magicTitleTv.setText(item.title);
		if(!TextUtils.isEmpty(item.option)){
			holder.magicOptonTv.setVisibility(View.VISIBLE);
			holder.magicOptonTv.setText(item.option);
			LogUtils.e("stickyListHead","head  count  ---  "+ holder.magicOptonTv.getChildCount());
		}else{
			holder.magicOptonTv.setVisibility(View.GONE);
		}
		
		// The item goes on the switcher's tag so the listener can tell from v.getTag() which
		// MagicItem's option was clicked.
		holder.magicOptonTv.setTag(item);
		// The listener reads mOnOptionClickListener at click time, so a listener set after binding
		// still receives clicks without a rebind.
		holder.magicOptonTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mOnOptionClickListener != null){
					mOnOptionClickListener.onClick(v);
				}
			}
		});
		return convertView;
	}

	class HeaderViewHolder {
		public TextView magicTitleTv;
		public TextSwitcher magicOptonTv;
	}


	/**
	 * Rows whose items carry the same headerId are grouped under one header by the sticky list, so
	 * items meant to share a header need equal ids.
	 */
	@Override
	public long getHeaderId(int position) {
		MagicItem item = datas.get(position);
		LogUtils.e("stickyListHead","adapter  getHeaderId ------ " + item.headerId);
		return item.headerId;
	}
	/**
	 * Receives the clicked option view, whose tag holds the MagicItem of that header.
	 */
	public interface OnOptionClickListener{
		public void onClick(View v);
	}
	class ViewHolder {
		public TextView mNameTv;
		public TextView mUnreadCountTv;
		public ImageView mSplitLineIv;
		public ImageView mIcon;
	}



}
