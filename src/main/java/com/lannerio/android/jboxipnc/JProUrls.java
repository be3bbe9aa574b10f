/*
 * Builds every server URL once, by concatenating onto BaseURL when the class is first loaded. The
 * _Get URLs end in a slash so an id can be appended. The list, upload and clear URLs end in a path
 * query that callers extend.
 */
package com.lannerio.android.jboxipnc;

import com.lannerio.android.Config;

/**
 * JPull服务器相关的URL
 * @ClassName com.lannerio.android.jboxipnc.JProUrls.java
 * 
 */
public class JProUrls {

	/**
	 * Reassigning this later does not change the other URLs, because they were already built from
	 * its value at class load.
	 */
	public static String BaseURL = Config.JBOX_PORT;
	//登陆URL
	public static String Login = BaseURL+"/accounts/login/";
	
	//教师档案
	public static String TeacherUrl_Get = BaseURL+"/archives/chjy/teacher/";
	public static String TeacherUrl_GetList = BaseURL+"/files/list/?path=chjy/teacher/";
	public static String TeacherUrl_Post = BaseURL+"/files/upload/?path=chjy/teacher/";
	public static String TeacherUrl_Delete = BaseURL+"/files/clear/?path=chjy/teacher/";
	
	//班级档案
	public static String classUrl_Get = BaseURL+"/archives/chjy/class/";
	public static String classUrl_GetList = BaseURL+"/files/list/?path=chjy/class/";
	public static String classUrl_Post = BaseURL+"/files/upload/?path=chjy/class/";
	public static String classUrl_Delete = BaseURL+"/files/clear/?path=chjy/class/";
	
	//摄像头档案
	public static String cameraUrl_Get = BaseURL+"/archives/chjy/camera/";
}
