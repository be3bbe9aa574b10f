package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * Local row for one group chat; g_cgroup_id is the id every lookup in GroupDbUtils uses.
 */
public class Groups implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long g_cgroup_id = 0L; // 群组id
    private String title = ""; // 群组名
    private String avatar; // 群组头像
    private Integer unread = 0; // 未读数（服务器接口获得）
    private Integer local_unread = 0;// 本地未读数
    private Integer version = 0; // 版本号
    private Integer p2p = 1;
    /**
     * Public and left out of the full constructor, so it stays -1 unless assigned directly.
     */
    public int class_id = -1;

    public Groups() {
        super();
    }

    public Groups(Long g_cgroup_id) {
        super();
        this.g_cgroup_id = g_cgroup_id;
    }

    public Groups(Long g_cgroup_id, String title, String avatar,
                  Integer unread, Integer local_unread, Integer version, Integer p2p) {
        super();
        this.g_cgroup_id = g_cgroup_id;
        this.title = title;
        this.avatar = avatar;
        this.unread = unread;
        this.local_unread = local_unread;
        this.version = version;
        this.p2p = p2p;
    }

    public Long getG_cgroup_id() {
        return g_cgroup_id;
    }

    public void setG_cgroup_id(Long g_cgroup_id) {
        this.g_cgroup_id = g_cgroup_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getUnread() {
        return unread;
    }

    public void setUnread(Integer unread) {
        this.unread = unread;
    }

    public Integer getLocal_unread() {
        return local_unread;
    }

    public void setLocal_unread(Integer local_unread) {
        this.local_unread = local_unread;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getP2p() {
        return p2p;
    }

    public void setP2p(Integer p2p) {
        this.p2p = p2p;
    }

    /**
     * Equality uses only the group id, cut to int, so 1 and 4294967297 compare equal. A null id on
     * either side throws.
     */
    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if (obj != null && obj instanceof Groups) {
            Groups mGroups = (Groups) obj;
            if (g_cgroup_id.intValue() == mGroups.g_cgroup_id.intValue()) {
                flag = true;
            }
        }
        return flag;
    }
}
