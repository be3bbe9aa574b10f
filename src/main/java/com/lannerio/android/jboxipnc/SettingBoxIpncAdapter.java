/*
 * Feeds a list of IpncInfo to a ListView, one text row per camera, and reuses row views through a
 * ViewHolder kept as each row's tag. The list reference is shared with the caller, and
 * updateListData swaps it for another one. The caller still has to call notifyDataSetChanged
 * afterwards.
 */
package com.lannerio.android.jboxipnc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;

import java.util.List;

/**
 * 摄像机列表显示
 * @ClassName com.lannerio.android.jboxipnc.SettingBoxIpncAdapter
 * 
 */
public class SettingBoxIpncAdapter extends BaseAdapter{

	private List<IpncInfo> ipncs_list;
	private LayoutInflater inflater;
	private Context mcontext;
	
	public SettingBoxIpncAdapter(Context context,List<IpncInfo> ipncs){
		this.mcontext = context;
		this.ipncs_list = ipncs;
		this.inflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		return ipncs_list.size();
	}

	@Override
	public Object getItem(int position) {
		return ipncs_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void updateListData(List<IpncInfo> ipncs){
		this.ipncs_list = ipncs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A row is inflated and its TextView looked up only when no recycled view is offered.
		// Otherwise the holder stored in the recycled view's tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_setting_boxipnc,
					null);
			vHolder = new ViewHolder();
			
			vHolder.cameradescr = (TextView) convertView
					.findViewById(R.id.tv_cam_desc);
			
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		//有描述时显示描述，否则显示摄像机ID
		String desc = ipncs_list.get(position).getDesc();
		if(desc != ""&& desc.length() > 0){
			vHolder.cameradescr.setText(desc);
		}else{
			vHolder.cameradescr.setText(ipncs_list.get(position).getCameraID());
		}
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView cameradescr;
	}
	
}
