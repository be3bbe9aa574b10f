/*
 * Holds the string keys used as request parameter names, grouped into nested interfaces by
 * request, plus a few top-level keys for shared parameters and headers. Fields in an interface are
 * implicitly public static final, so each key is read as a constant such as
 * ApiParams.AUTH_LOGIN.PASSWORD. A nested interface that extends another inherits that interface's
 * keys.
 */
package com.lannerio.teacher.android.net;

/**
 * 请求参数
 */
public interface ApiParams {
	
	/**
	 * NEW and OLD here hold the same values as NOTIFY.NEW and NOTIFY.OLD, but they are separate
	 * constants, so changing one group leaves the other as it is.
	 */
	public interface GROUP_CHAT {
		public static final String NEW = "new";
		public static final String OLD = "old";
		public static final String GROUP_ID = "cgroup_id";
		public static final String MESSAGE = "message";
	}
	
	public interface CHECK_UPDATE {
		public static final String version = "ver";
	}
	
	public interface ALBUM_PUBLISH {
		public static final String G_ALBUM_ID = "g_album_id";
	}
	
	public interface MESSAGES_PUBLISH {
		public static final String G_MESSAGES_ID = "g_message_id";
	}
	
	public interface AUTH_REQUEST {
		/**
		 * 手机号
		 */
		public static final String MOBILE = "mobile";
	}
	
	/**
	 * Extends AUTH_REQUEST, so AUTH_LOGIN.MOBILE resolves to the inherited "mobile" key alongside
	 * the login keys below.
	 */
	public interface AUTH_LOGIN extends AUTH_REQUEST {
		/**
		 * 密码
		 */
		public static final String PASSWORD = "password";
		/**
		 * 设备id
		 */
		public static final String DEVICE_ID = "device_id";
		/**
		 * 设备
		 */
		public static final String DEVICE = "device";
		/**
		 * 系统
		 */
		public static final String OS = "os";	
	}
	
	/**
	 * PASSWORD has the same value as AUTH_LOGIN.PASSWORD but is its own constant, so editing one
	 * does not change the other.
	 */
	public interface PASSWORD_SET {
		/**
		 * 密码
		 */
		public static final String PASSWORD = "password";
	}
	
	
	/**
	 * Also inherits MOBILE from AUTH_REQUEST; DEVICE and OS repeat the values in AUTH_LOGIN as
	 * separate constants.
	 */
	public interface AUTH_TOKEN extends AUTH_REQUEST {
		
		/** 设备 */
		public static final String DEVICE = "device";
		/** 设备系统版本 */
		public static final String OS = "os";
		/**
		 * 验证码
		 */
		public static final String CODE = "code";
	}
	
	public interface NOTIFY_DISCUSS{
		public static final String MESSAGE_ID = "message_id";
		public static final String DISCUSSION_ID = "discussion_id";
		public static final String CONTENT = "content";
	}
	
	public interface GET_PARENTLIST {
		public static final String MESSAGE_ID = "message_id";
	}
	
	public interface ALBUM_DISCUSS{
		public static final String CONTENT = "content";
		public static final String TYPE = "type";
		public static final String DISCUSSION_ID = "discussion_id";
		public static final String MEDIA_ID = "g_media_id";
	}
	
	public interface NOTIFY{
		public static final String COVER_IMAGE = "cover_image";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String SUMMARY = "summary";
		public static final String TYPE = "type";
		public static final String NEW = "new";
		public static final String OLD = "old";
	}
	
	public interface MEDIA_UPLOAD{
		public static final String FILE = "file";
		public static final String CLIENT_MEDIA_ID = "client_media_id";
		public static final String CLIENT_ALBUM_ID = "client_album_id";
		public static final String CLIENT_CREATE_AT = "client_created_at";
		public static final String TYPE = "type";
		public static final String TITLE = "title";
		public static final String TEXT = "text";
	}
	
	public interface PROFILE_AVATAR_UPLOAD {
		public static final String AVATAR = "avatar";
		public static final String TIMESTAMP = "timestamp";
	}
	
	public interface MESSAGES_UPLOAD {
		public static final String FILE = "file";
		public static final String TYPE = "type";
	}
	
	/**
	 * Top-level keys not tied to one request group, read directly as ApiParams.SIGNATURE and the
	 * like; the values are the literal key names.
	 */
	public static final String APIVERSION = "api-version";
	public static final String UUID = "t";
	public static final String DEVICEID = "d";
	public static final String SIGNATURE = "sig";
	public static final String CLIENTID = "c";
	
	/**
	 * Header names, kept apart from the parameter keys above.
	 */
	public static final String HEADERSIGN = "KS-Sig";
	public static final String HEADERCLASS = "KS-Class";

	
	/**
	 * Unlike the NEW and OLD in NOTIFY and GROUP_CHAT, which are "new" and "old", these carry an
	 * album_ prefix, so the groups' constants are not interchangeable.
	 */
	public interface AlbumWall{
		public static final String OLD = "album_old";
		public static final String NEW = "album_new";
	}
}
