/*
 * Describes one camera through public fields, either left empty or built from a parsed IpncInfo.
 * Two instances compare equal when their device_id strings match.
 */
package com.lannerio.android.bean;

import com.lannerio.android.jboxipnc.IpncInfo;

/**
 * 
 * 一个摄像机包含的全部信息，包括摄像机名称，描述，类型，以及此时状态
 */
public class CameraInfo extends BaseData {
	private static final long serialVersionUID = 1L;



	/**
	 * 摄像机描述
	 */
	public String desc;
	/**
	 * 摄像机所属
	 */
	public String scope;
	/**
	 * 摄像机直播流地址
	 */
	public String url;
	/**
	 * 摄像机ID
	 */
	public int camera_id;
	/**
	 * SD卡设备ID
	 */
	public String device_id;
	/**
	 * 设备开关状态
	 */
	public  byte device_sw;
	/**
	 * 声音开关状态
	 */
	public byte audio_sw;
	/**
	 * 摄像机是否在线
	 */
	public boolean is_online;
	/**
	 * 摄像机所在班级
	 */
	public int class_id;
	/**
	 * 摄像机所在学校
	 */
	public int school_id;
	/**
	 * 摄像机所在班级的名称
	 */
	public String class_name;
	/**
	 * 摄像机所在学校的名称
	 */
	public String school_name;
	/**
	 * 摄像机会话流的ID
	 */
	public String stream_id;

	/**
	 * 该摄像机可以使用
	 */
	public boolean available;

	/**
	 * 摄像机类型 jbox 鸡盒类型，qianyan 千眼类型
	 */
	public String cam_type = "";
	/**
	 * 摄像机截屏最后更新时间
	 */
	public long last_update;

	/**
	 * 摄像机截屏的url
	 */
	public String thumbnail_url;

	/**
	 * 摄像机是否能截屏
	 */
	public int thumbnail_time;


	public String location;


	public CameraInfo() {

	}

	public CameraInfo(IpncInfo ipnc) {

		available = true;
		desc = ipnc.getDesc();
		url = ipnc.getPlayURL();
		device_id = ipnc.getCameraID();
		// A camera built from a config always starts with device and audio switches set to 1.
		device_sw = 1;
		audio_sw = 1;

		// If the online value is neither "0" nor "1", is_online keeps its default false.
		if (ipnc.getOnline().equals("0")) {
			is_online = false;
		} else if (ipnc.getOnline().equals("1")){
			is_online = true;
		}

		// parseInt throws NumberFormatException when the class or school ID is not numeric text,
		// so construction fails for such configs.
		class_id = Integer.parseInt(ipnc.getClassID());
		school_id = Integer.parseInt(ipnc.getSchoolID());
		class_name = ipnc.getClassName();
		school_name = ipnc.getSchoolName();
		stream_id = ipnc.getsessionid();
		last_update = 0;
		//这里要注意，如果type不是qianyan，就当作鸡盒类型
		String type = ipnc.getType();
		if (type.equals("qianyan")) {
			cam_type = type;
		}else {
			cam_type = "jbox";
		}

	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (null != o && o instanceof CameraInfo) {
			if (o == this) { 
				result = true;
			} else {
				// Only device_id decides equality; the other fields may differ.
				if (((CameraInfo) o).device_id.equals(this.device_id)) {
					result = true;
				}
			}
		}	   
		return result;
	}

}
