/*
 * A plain ListView subclass that adds no behaviour; its two constructors cover creation in code
 * and inflation from a layout with attributes.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可刷新的列表：PullToRefreshListView 所包裹的 ListView，也可单独放在布局中使用
 */
public class RefreshListView extends ListView {

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
