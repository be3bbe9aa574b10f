/*
 * Reply for messages/access_list, broadcast under "parent_list"; data holds one ParentListWrapper.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.ParentListWrapper;

public class ParentListHandler extends JsonHandler{
    private static final long serialVersionUID = 3892772919657242054L;
    public ParentListWrapper data;

}
