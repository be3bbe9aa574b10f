/*
 * Unlike the other beans it is not Serializable; both fields are public.
 */
package com.lannerio.android.bean;

/**
 * 本地图片：路径与是否已选中
 */
public class LocalPhotoBean {

	public String photoPath;

	public boolean isSelected;
}
