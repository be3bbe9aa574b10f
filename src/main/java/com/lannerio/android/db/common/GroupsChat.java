package com.lannerio.android.db.common;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One chat message. id is the local database key, g_chat_id the server message id and local_id the
 * local message id.
 */
public class GroupsChat implements Serializable {

	private static final long serialVersionUID = 1L;
	
	//标志  聊天消息类型
	//0 文本，1 图片
	
	//文本
	public static final int TYPE_TEXT =0;
	
	//图片
	public static final int TYPE_IMAGE =1;
	
	
	/**
	 * The only field left null by default, so a row not yet saved has no key.
	 */
	private Long id; // 本地数据库主键id
    private Integer g_chat_id = 0; // 服务器群聊消息id
    private String sender; // 发送者昵称
    private Integer sender_id = 0; // 发送者id
    private Integer cg_id = 0;//服务器  群聊id
    private String avatar_url; // 发送者头像Url
    private Integer created_at = 0; // 消息创建时间
    private String text; // 消息内容
    private Integer type = 0; // 群聊消息类型:0 文本，1 图片
    private Integer local_id = 0; //本地 群聊消息id
    private Integer status = 0; //群聊消息状态 
    private Integer class_id = 0;//班级id
    //此群聊是否过滤(true是，false不是)
    private Boolean filtered=false;
    //提示文字，默认为空
    private String alert="";
    	
	/**
	 * p2p, progress and image are public, are not set by the full constructor and have no column
	 * in it.
	 */
	public int p2p=1;//点对点

    /**
     * AtomicInteger so the value can be written and read from different threads without locking.
     */
    public AtomicInteger progress = new AtomicInteger(0);//进度

    public Image image = null;
    
    public GroupsChat() {
    	super();
    }

    public GroupsChat(Long id) {
        super();
        this.id = id;
    }

    public GroupsChat(Long id, Integer g_chat_id, String sender,
                      Integer sender_id, Integer cg_id, String avatar_url,
                      Integer created_at, String text, Integer type, Integer local_id,
                      Integer status, Integer class_id, Boolean filtered, String alert) {
        super();
        this.id = id;
        this.g_chat_id = g_chat_id;
        this.sender = sender;
        this.sender_id = sender_id;
        this.cg_id = cg_id;
        this.avatar_url = avatar_url;
        this.created_at = created_at;
        this.text = text;
        this.type = type;
        this.local_id = local_id;
        this.status = status;
        this.class_id = class_id;
        this.filtered = filtered;
        this.alert = alert;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getG_chat_id() {
        return g_chat_id;
    }

    public void setG_chat_id(Integer g_chat_id) {
        this.g_chat_id = g_chat_id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Integer getSender_id() {
        return sender_id;
    }

    public void setSender_id(Integer sender_id) {
        this.sender_id = sender_id;
    }

    public Integer getCg_id() {
        return cg_id;
    }

    public void setCg_id(Integer cg_id) {
        this.cg_id = cg_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public Integer getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Integer created_at) {
        this.created_at = created_at;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLocal_id() {
        return local_id;
    }

    public void setLocal_id(Integer local_id) {
        this.local_id = local_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }


    
    
    public Integer getClass_id() {
        return class_id;
    }

    public void setClass_id(Integer class_id) {
        this.class_id = class_id;
    }

    public Boolean getFiltered() {
        return filtered;
    }

    public void setFiltered(Boolean filtered) {
        this.filtered = filtered;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    /**
     * Copies this message's server and local ids onto the attached image so the two stay linked.
     * Call it after either id changes; it does nothing when no image is attached.
     */
    public void resetImage(){
        if (this.image!=null){
            image.setG_chat_id(g_chat_id);
            image.setLocal_id(local_id);
        }
    }


    public int getP2p() {
        return p2p;
    }

    public void setP2p(int p2p) {
        this.p2p = p2p;
    }

    /**
     * Equal only when both g_chat_id and local_id match. Example: (0, 5) equals (0, 5) but not
     * (12, 5), so a message stops matching its earlier copy once the server id is filled in. A
     * null id on either side throws.
     */
    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if (obj != null && obj instanceof GroupsChat) {
            GroupsChat means = (GroupsChat) obj;
            if ((g_chat_id.intValue() == means.getG_chat_id().intValue())
                    && local_id.intValue() == means.getLocal_id().intValue())
                flag = true;
        }
        return flag;
    }
}
