/*
 * Shared string constants for request header names and form or query keys, grouped by API area in
 * nested interfaces whose fields are implicitly public static final. WebSocketManager reads the
 * top-level ones to name handshake headers and to build the fields of the signature value; the
 * nested groups hold the keys for each endpoint family.
 */
package com.lannerio.android.net;

public interface ApiParams {
	/**
	 * Used as a header name, while the values from DEVICEID down to SIGNATURE name comma-separated
	 * fields inside that header's value.
	 */
	String HEADERSIGN = "KS-Sig";
	String HEADERCLASS = "KS-Class";
	/**
	 * DEVICEID is both a header name and a field key inside the signature value; Stats.DEVICEID
	 * repeats the same "d".
	 */
	String DEVICEID = "d";
	String CLIENTID = "c";
	/**
	 * The constant's name differs from its key: "t" carries the account id, and the signature
	 * value includes it only for ids of 1 or more.
	 */
	String UUID ="t";
	String SIGNATURE = "sig";
	/**
	 * Sent as a header name whose value WebSocketManager also uses as the prefix of the signed
	 * string.
	 */
	String APIVERSION = "api-version";
	
	public interface HttpRequest{
		String IS_WHOLEURL = "is_wholeurl";	
		String CONNECTION_TIMEOUT = "connection_timeout";
		String SO_TIMEOUT="so_timeout";
	}

	public interface Stats{
		String DEVICEID = "d";
		String DEVICE_MODEL="device_model";
		String DEVICE_OS="device_os";
		String APP_VERSION="app_version";
	}
	
	public interface AUTH_REQUEST{

		String RP = "rp";
		String MOBILE = "mobile";
	
	}

	/**
	 * Extending AUTH_REQUEST gives login requests the RP and MOBILE keys as well.
	 */
	public interface AUTH_LOGIN extends AUTH_REQUEST{	
		String PASSWORD = "password";
		String DEVICE = "device";
		String OS = "os";
		String DEVICE_ID = "device_id";
	}

	/**
	 * Also inherits RP and MOBILE, adding CODE for the verification step.
	 */
	public interface AUTH_TOKEN extends AUTH_REQUEST{
		String CODE = "code";
		String DEVICE = "device";
		String OS = "os";
	}
	public interface PASSWORD_SET{
		String PASSWORD = "password";
	}
	
	public interface CHECK_UPDATE {		
		/**
		 * Lower-case name, unlike the rest; refer to it as CHECK_UPDATE.version.
		 */
		public final String version = "ver";
	}

	public interface CP {
		String HOMEWORK_CATEGORY = "category";
		String TYPE = "type";
		String MEDIA_TYPE = "media_type";
		String LAST_TIME = "last_time";
		String ID = "id";
		String LAST_ID = "last_id";
	}
	
	public interface InviteKids{
		String MOBILES = "mobiles";
	}
	
	/**
	 * KID_ID here matches ClassKid.KID_ID, but CLASS_ID is "t_class_id", not Cameras.CLASS_ID's
	 * "class_id".
	 */
	public interface SetClass {
		String DUP="dup";
		String KID_ID = "kid_id";
		String CLASS_ID = "t_class_id";
	}
	
	public interface ClassKid{
		String KID_ID="kid_id";
		String QUIT="quit";
		String PERMITTED="permitted";
	}
	
	public interface LEAVE{
		/**
		 * "y" and "m" match Measurable.YEAR and Measurable.MONTH, while the kid key here is "kid",
		 * not "kid_id".
		 */
		String YEAR = "y";
		String MONTH="m";
		String DATE="date";
		String KID_ID="kid";
		String CLASSID="clase";
		String LEAVEID="leave_id";
	}
	public interface QA {		
		String TITLE = "title";
		String TEXT = "text";
		String OWNED = "owned";
		String QA_POST_ID = "qa_post_id";
		String LAST_ID = "last_id";
		String SEARCH_Q = "q";
		String PAGE_NUMBER = "p";
	}
	
	public interface ShraedAlbum {
		String SITE = "site";
		String ALBUM_ID = "album_id";
	}

	public interface GTID_UPLOAD {
		String GTUI_ID = "gtid";
	}

	public interface PROFILE_AVATAR_UPLOAD {
		String AVATAR = "avatar";
		String TIMESTAMP = "timestamp";
	}
	public interface ALBUM_PUBLISH {
		String G_ALBUM_ID = "g_album_id";
	}
	public interface ALBUM_MEDIA_DELETE {
		String G_MEDIA_ID = "g_media_id";
		String G_ALBUM_ID = "g_album_id";
		String MEDIA_TYPE = "media_type";
	}
	public interface MESSAGES_UPLOAD {
        /**
         * MEDIA_UPLOAD repeats TYPE and FILE and adds further keys, so pick the group that matches
         * the endpoint.
         */
        String TYPE = "type";
        String FILE = "file";
        
    }
	public interface MEDIA_UPLOAD {
		String TYPE = "type";
		String TITLE = "title";
		String TEXT = "text";
		String SCOPE = "scope";
		String FILE = "file";
		String CLIENT_ALBUM_ID = "client_album_id";
		String CLIENT_MEDIA_ID = "client_media_id";
		String CLIENT_CREATE_AT = "client_created_at";
	}

	public interface Measurable {
		String WEIGHT = "weight";
		String LNG = "lng";
		String LAT = "lat";
		String VALUE = "value";
		String TYPE = "type";
		String KID_ID = "kid_id";
		String MONTH = "m";
		String YEAR = "y";
	}
	
	public interface Cameras {
		String CAMERA_ID = "camera_id";
		/**
		 * This device key is "cam_device_id", distinct from the top-level DEVICEID "d" and
		 * AUTH_LOGIN.DEVICE_ID "device_id".
		 */
		String DEVICE_ID = "cam_device_id";
		String AUDIO_SW = "audio_sw";
		String DEVICE_SW = "device_sw";
		String TIME = "time";
		String DESC = "desc";
		String AES_IV = "iv";
		String SCOPE = "scope";
		String CAMERA_AVALIABLE = "available";
		String CLASS_ID = "class_id";
		String SCHOOL_ID = "school_id";
	}
	
	public interface SETKID{
		String TYPE = "";
		String G_MEDIA_ID = "";
	}
	
	public interface SET_KID_AVATAR{
		String KID_ID = "kid_id";
		String IMAGE = "image";
	}
	
	public interface PROFILE_SETTING{
		String GROUP_CHAT_PUSH_SET="group_chat_push_sw";
		String GROUP_KID_CHAT_PUSH_SET="kid_chat_push_sw";
	}
	
	public interface GROUP_CHAT {
		String IMAGE = "image";
		String MESSAGE = "message";
		String G_CHAT_ID = "g_chat_id";
		String OLD = "old";
		String NEW = "new";
		/**
		 * Same value as ChatGroupsInfo.CGROUP_ID, so either constant produces the same key.
		 */
		String GROUP_ID="cgroup_id";
		String OPTION="option";
	}
	
	public interface ChatGroupsInfo{
		String CGROUP_ID="cgroup_id";
	}
	
	public interface GROUP_CHAT_FILTER {
		String NAME ="name";
		String FILTER_WORD_ID = "filter_word_id";
	}
	
	public interface Push{
		String TOKEN = "token";
		String TIMESTAMP = "timestamp";
	}
	
	public interface WebSocket{
		/**
		 * Keys are camelCase here, unlike the snake_case used by the other groups.
		 */
		String USERTYPE = "userType";
		String UID = "uid";
		String GROUPID="groupId";
	}
	
	
	public interface MESSAGES_PUBLISH{
		String G_MESSAGES_ID="g_message_id";
	}
	
	public interface GET_PARENTLIST {
		String  MESSAGE_ID= "message_id";
	}
	
	public interface NOTIFY{
		String TITLE="title";
		String CONTENT="content";
		String TYPE="type";
		String OLD="old";
		String NEW="new";
		String COVER_IMAGE="cover_image";
		String SUMMARY="summary";
	}
	
	public interface ALBUM_DISCUSS {
		String DISCUSSION_ID = "discussion_id";
		String CONTENT = "content";
		String TYPE = "type";
		String MEDIA_ID = "g_media_id";
	}
	
	public interface NOTIFY_DISCUSS {
		String DISCUSSION_ID = "discussion_id";
		String CONTENT = "content";
		String MESSAGE_ID="message_id";
	}
	
	public interface AlbumWall {
		/**
		 * Prefixed values differ from GROUP_CHAT.NEW and NOTIFY.NEW, which are plain "new" and
		 * "old".
		 */
		String NEW = "album_new";
		String OLD = "album_old";
	}
}
