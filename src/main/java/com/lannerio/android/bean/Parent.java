/*
 * Plain holder of a person's profile, guardian contact and one group, all fields public and read
 * or set directly.
 */
package com.lannerio.android.bean;

public class Parent extends BaseData {

    private static final long serialVersionUID = -5368857645554644585L;

    public String name;
    public String nick;
    public String avatar;
    public String birth;
    public String ethnic;
    public String address;
    public String health;
    public String guardian;
    public String guardian_mobile;

    /**
     * The group's int id stays 0 until set; its title is kept beside it.
     */
    public int cgroup_id;
    public String cgroup_title;
}
