/*
 * Lists kids as expandable cards, plus one extra last row that opens contact selection. The base
 * ExpandableListItemAdapter asks for a title view and a content view per position. Title rows show
 * name, avatar and confirmation status. Content rows offer chat, leave, details, weight and
 * temperature actions, each launching an activity for that row's Kid. Each action view is tagged
 * with its Kid when bound, and the listeners read the Kid back from the clicked view, so recycled
 * views act on the kid now shown.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.ui.CalendarSelectActivity;
import com.lannerio.android.ui.GroupsChatActivity;
import com.lannerio.android.ui.KidConfirmActivity;
import com.lannerio.android.ui.MeasureTemperatureActivity;
import com.lannerio.android.ui.MeasureWeightActivity;
import com.lannerio.android.ui.SelectContactsActivity;
import com.lannerio.android.ui.widget.listviewanimations.ExpandableListItemAdapter;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class KidsRecordAdapter extends ExpandableListItemAdapter<Kid> {

	public LayoutInflater mLayoutInflater;
	public List<Kid> kids;
	public Context mContext;
	public ImageLoader mImageLoader;
	
	/**
	 * An index of -1 appends the batch in order. Any other index inserts each kid at that same
	 * index, which reverses the batch: inserting A then B at 0 into [X] gives [B, A, X]. The view
	 * is not notified here.
	 */
	public void addDatas(List<Kid> infos,int index) {
		if(index == -1) {
			kids.addAll(infos);
		} else {
			for (Kid kid : infos) {
				kids.add(index, kid);
			}
		}
	}

	public KidsRecordAdapter(Context context, ImageLoader mImageLoader) {
		super(context, R.layout.layout_kidsrecord_expandable_item, R.id.expandablelistitem_card_title, R.id.expandablelistitem_card_content);
		// With a null context the inflater stays null, and inflating a row would then fail.
		if (context != null) {
			mLayoutInflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.mContext = context;
		this.mImageLoader = mImageLoader;
		this.kids = new ArrayList<Kid>();
	}

	@Override
	public int getCount() {
		// One more than the number of kids, because the last position is the add-contacts entry
		// and has no kid behind it.
		return kids.size()+1;
	}

	@Override
	public Kid getItem(int position) {
		return kids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getTitleView(final int position, View convertView, ViewGroup parent) {
		
		View view;
		Holder holder;
		
		if (convertView == null) {
			holder = new Holder();
			view = mLayoutInflater.inflate(R.layout.listitem_kids_record, null);
			holder.kid_name = (TextView) view.findViewById(R.id.tv_kid_name);
			holder.avatar = (ImageView) view.findViewById(R.id.iv_list_kid_avatar);
			holder.status = (TextView) view.findViewById(R.id.tv_kid_status);
			holder.addContacts = view.findViewById(R.id.add_contacts);
			holder.arrow = view.findViewById(R.id.arrow);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder)convertView.getTag();
		}
		
		// Positions before the last map to kids. Both branches set the visibility of every part,
		// so a recycled row keeps nothing from its earlier use.
		if(position<getCount()-1){
			holder.avatar.setVisibility(View.VISIBLE);
			holder.kid_name.setVisibility(View.VISIBLE);
			holder.addContacts.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			Kid kid = kids.get(position);
			// The confirmed flag is stored on the view under tag_kidsrecord, and the position
			// under tag_kidsrecord_positon, for code that reads these tags from the title view.
			if (kid.confirmed) {
				holder.status.setVisibility(View.GONE);
				view.setTag(R.id.tag_kidsrecord, true);
			} else {
				holder.status.setVisibility(View.VISIBLE);
				view.setTag(R.id.tag_kidsrecord, false);
			}
							
			holder.kid_name.setText(kid.getName());
			mImageLoader.get(kid.getAvatar(), holder.avatar);
			view.setTag(R.id.tag_kidsrecord_positon, position);
		}else{
			// 最后一项为添加联系人入口
			view.setTag(R.id.tag_kidsrecord_positon, null);
			holder.avatar.setVisibility(View.GONE);
			holder.kid_name.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);
			holder.addContacts.setVisibility(View.VISIBLE);
			holder.addContacts.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					startSelectContactsActivity();
				}
				
			});
		}
		
		return view;
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		
		ContentViewHolder holder;
		View content;
		
		if (convertView == null) {
			
			holder = new ContentViewHolder();
			content = mLayoutInflater.inflate(R.layout.listitem_kidsrecord_expandable_detail, null);
			holder.mKidsLeave = (TextView) content.findViewById(R.id.tv_kidsrecord_leave);
			holder.mKidsChat = (TextView) content.findViewById(R.id.tv_kidsrecord_chat);
			holder.mKidsInfoTxv = (TextView) content.findViewById(R.id.tv_kidsrecord_detail);
			holder.mKidsWeight = (TextView) content.findViewById(R.id.tv_kidsrecord_weight);
			holder.mKidsTemperature = (TextView) content
					.findViewById(R.id.tv_kidsrecord_temperature);

			content.setTag(holder);
		} else {
			content = convertView;
			holder = (ContentViewHolder) convertView.getTag();
		}
		
		// For the add-contacts position nothing is bound, and the view is returned as inflated or
		// recycled.
		if(position<getCount()-1) {
			
			Kid mKid = kids.get(position);
			holder.mKidsChat.setTag(mKid);
			holder.mKidsLeave.setTag(mKid);
			holder.mKidsInfoTxv.setTag(mKid);
			holder.mKidsWeight.setTag(mKid);
			holder.mKidsTemperature.setTag(mKid);
			
			holder.mKidsChat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Kid mKid = (Kid) v.getTag();
					// A cgroup_id of -1 means the kid has no group chat, so a toast is shown
					// instead of opening GroupsChatActivity.
					if(mKid.getCgroup_id().intValue() != -1) {
						Intent intent = new Intent(mContext, GroupsChatActivity.class);
						intent.putExtra("group_id", mKid.getCgroup_id().intValue());
						intent.putExtra("group_name", mKid.getName());
						intent.putExtra("kid_avatar_url", mKid.getAvatar());
						mContext.startActivity(intent);
					} else {
						ToastUtils.showLongToast(mContext, R.string.kid_chat_onetoone);
					}
				}
			});
			
			holder.mKidsInfoTxv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Kid mKid = (Kid) v.getTag();
					Intent intent = new Intent(mContext, KidConfirmActivity.class);
					intent.putExtra("kids_info", mKid);
					intent.putExtra("kids_confirm_tag", "from_content");
					mContext.startActivity(intent);
				}
			});
			
			holder.mKidsLeave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Kid mKid = (Kid) v.getTag();
					Intent intent = new Intent(mContext, CalendarSelectActivity.class);
					intent.putExtra("kid_id", mKid.getId());
					intent.putExtra("kid_name", mKid.getName());
					// The class id comes from the current account's selected class at the moment
					// of the click, not when the row was bound.
					intent.putExtra("class_id", AppContext.getInstance().mAccountManager.getCurrentAccount().getSelectedClassId());
					mContext.startActivity(intent);
				}
			});
			// 称体重需要 API 18 及以上，低版本显示为灰色
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
				holder.mKidsWeight.setVisibility(View.VISIBLE);
			}else{
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
				// to its minimum size first. Without them the gray icon would draw at zero size.
				holder.mKidsWeight.setTextColor(mContext.getResources().getColor(R.color.gray_2));
				Drawable weightGray = mContext.getResources().getDrawable(R.drawable.icon_kid_weight_gray);
				weightGray.setBounds(0, 0, weightGray.getMinimumWidth(), weightGray.getMinimumHeight());
				holder.mKidsWeight.setCompoundDrawables(null, weightGray, null, null);
			}
			holder.mKidsWeight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The version check is repeated at click time, so older devices get a
					// not-supported toast instead of the weight screen.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
						Kid mKid = (Kid) v.getTag();
						Intent intent = new Intent(mContext, MeasureWeightActivity.class);
						intent.putExtra("kids_info", mKid);
						mContext.startActivity(intent);
					}else{
						
						ToastUtils.showLongToast(mContext, R.string.tips_no_support);
					}
					
				}
			});
			
			// The temperature action is hidden on every kid row even though its listener is still
			// attached.
			holder.mKidsTemperature.setVisibility(View.GONE);
			holder.mKidsTemperature.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Kid mKid = (Kid) v.getTag();
					Intent intent = new Intent(mContext,
							MeasureTemperatureActivity.class);
					intent.putExtra("kids_info", mKid);
					mContext.startActivity(intent);
				}
			});
		}
		
		return content;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, then refreshes the view.
	 */
	public void refershListView(List<Kid> kids) {
		this.kids = kids;
		notifyDataSetChanged();
	}

	/**
	 * 展开列表标题提供回调，让用户自定义需要的动作
	 */
	@Override
	public void setLisener(int position) {
		// Called by the base adapter for a title position. It opens the same confirmation screen
		// as the details action, differing only in the kids_confirm_tag extra. The position must
		// be a kid row, since getItem reads kids directly.
		Intent intent = new Intent(mContext, KidConfirmActivity.class);
		intent.putExtra("kids_info", getItem(position));
		intent.putExtra("kids_confirm_tag", "from_title");
		mContext.startActivity(intent);
	}
	
	static class Holder{
		
		private View addContacts;//添加联系人
		private View arrow;
		private ImageView avatar;//头像
		private TextView kid_name;//名字
		private TextView status;
	}
	
	static class ContentViewHolder {
		private TextView mKidsLeave;
		private TextView mKidsChat;
		private TextView mKidsInfoTxv;
		private TextView mKidsWeight;
		private TextView mKidsTemperature;
	}

	/**
	 * Started from the add-contacts button shown on the last title row.
	 */
	public void startSelectContactsActivity(){
		Intent toSelectContactsPage = new Intent(mContext,SelectContactsActivity.class);
		mContext.startActivity(toSelectContactsPage);
	}


}
