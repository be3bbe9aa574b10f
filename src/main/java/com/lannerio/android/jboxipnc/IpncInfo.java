/*
 * Holds one network camera's record as plain string fields with getters and setters, carried
 * between screens and written out for upload. Because it is Serializable, SettingBoxIpncActivity
 * can put a whole instance into an Intent under "box_ipnc", and SettingIpncClassActivity reads
 * back a copy of it to fill in class and school details. Every string field starts as an empty
 * string, so a getter returns "" rather than null until a setter or constructor stores something
 * else.
 */
package com.lannerio.android.jboxipnc;

import java.io.Serializable;

/**
 * 网络摄像头
 * @ClassName com.lannerio.android.jboxipnc IpncInfo.java
 * @Description 网络摄像头信息类
 * 
 */
public class IpncInfo implements Serializable{
	/**
	 * 默认序列号
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Only the no-argument and single-id constructors leave this null. It is a boxed Long, so null
	 * means no id has been given.
	 */
	private Long id;
	//摄像机ID
	private String camera_id="";
	//老师
	private String teacher="";
	//班级ID
	private String classid ="";
	//描述
	private String desc ="";
	//session-id
	private String sessionid="";
	//播放地址
	private String play_url="";
	//在线状态
	private String online="";
	//类型
	private String type="";
	//学校Name
	private String school_name="";
	//学校ID
	private String school_id="";
	//班级名称
	private String class_name="";
	//最后更新时间
	private String last_update="";
	public IpncInfo() {
	}
	public IpncInfo(Long id) {
		this.id = id;
	}
	/**
	 * Fills the nine core fields. School name, school id, class name and last update keep their
	 * empty-string defaults and must be set separately.
	 */
	public IpncInfo(Long id, String cameraid, String teacher, 
			String classid,String desc, String sessionid, 
			String play_url,String online,String type) {
		this.id = id;
		this.camera_id = cameraid;
		this.teacher = teacher;
		this.classid = classid;
		this.desc = desc;
		this.sessionid = sessionid;
		this.play_url = play_url;
		this.online = online;
		this.type = type;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * Camera id
	 * @param value
	 */
	public void setCameraID(String value) {
		this.camera_id = value;
	}
	public String getCameraID() {
		return this.camera_id;
	}

	/**
	 * teacher
	 * @param value
	 */
	public void setTeacher(String value) {
		this.teacher = value;
	}
	public String getTeacher() {
		return this.teacher;
	}
	/**
	 * class id
	 * @param value classid
	 */
	public void setClassID(String value) {
		this.classid = value;
	}
	public String getClassID() {
		return this.classid;
	}
	/**
	 * desc
	 * @param value
	 */
	public void setDesc(String value) {
		this.desc = value;
	}
	public String getDesc() {
		return this.desc;
	}
	/**
	 * session id
	 * @param value
	 */
	public void setsessionid(String value) {
		this.sessionid = value;
	}
	public String getsessionid() {
		return this.sessionid;
	}
	/**
	 * play_url
	 * @param value
	 */
	public void setPlayURL(String value) {
		this.play_url = value;
	}
	public String getPlayURL() {
		return this.play_url;
	}
	/**
	 * online
	 * @param value
	 */
	public void setOnline(String value) {
		this.online = value;
	}
	public String getOnline() {
		return this.online;
	}
	/**
	 * type
	 * @param value
	 */
	public void setType(String value) {
		this.type = value;
	}
	public String getType() {
		return this.type;
	}
	/**
	 * 学校名称
	 * @param value
	 */
	public void setSchoolName(String value) {
		this.school_name = value;
	}
	public String getSchoolName() {
		return this.school_name;
	}
	/**
	 * 学校id
	 * @param value
	 */
	public void setSchoolID(String value) {
		this.school_id = value;
	}
	public String getSchoolID() {
		return this.school_id;
	}
	/**
	 * Set when a class is picked in SettingIpncClassActivity, together with the class id, school
	 * id and school name.
	 */
	public void setClassName(String value) {
		this.class_name = value;
	}
	public String getClassName() {
		return this.class_name;
	}
	/**
	 * 最后更新时间
	 * @param value
	 */
	public void setLastUpdate(String value) {
		this.last_update = value;
	}
	public String getLastUpdate() {
		return this.last_update;
	}

}
