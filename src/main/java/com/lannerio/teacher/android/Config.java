/*
 * Collects the app's fixed strings and numbers in one place: client identity and server address,
 * keys for bundles and intents, server result codes, loading-tip states, action names, request
 * ids, server paths and image-size suffixes. Every member is a compile-time constant, and members
 * of the nested interfaces are implicitly public, static and final, so the compiler copies their
 * values into the classes that use them; after changing a value, those classes must be recompiled
 * too. Nothing here holds state or runs code.
 */
package com.lannerio.teacher.android;

public class Config {

    public static final String APP_NAME="SchoolAppTeacher";

    public static final String APPCLIENT_ID="com.schoolapp.teacher-androidphone";

    public static final String API_KEY = "";
    public static final String API_TOKEN = "";
    /**
     * API_VERSION begins and ends with a slash while the paths in API begin with none, so a path
     * can follow it directly with no separator added.
     */
    public static final String API_VERSION = "/api/1311t/";
    public static final String API_PORT = "http://hi.schoolapp.example";

    /**
     * Keys for values placed in a Bundle; sender and reader must use the same constant. Some
     * strings here, such as message_refresh, album_discuss_count and profile, equal entries in
     * NOTIFY, so a key and an action name can share text.
     */
    public interface BundleKey{
        public  final static String AUTHREULSTKEY="authresult";
        public  final static String MESSAGE_REFRESH="message_refresh";
        public  final static String NOTIFYKEY="notify";
        public  final static String NOTIFYKEY_DISCUSS="notify_discuss";
        public  final static String CHAT_GROUPS_KEY="chat_groups_key";
        public  final static String ALBUMSKEY="albums";
        public  final static String ALBUM_DISCUSS_KEY="album_discuss";
        public  final static String ALBUM_DISCUSS_COUNT="album_discuss_count";
        public  final static String RESULTCODE="result_code";
        public  final static String PROFILE="profile";
        public  final static String CLASS_KIDS_KEY = "class_kids_key";
        public  final static String PARENT_LIST="parent_list";
        public  final static String ALBUM_ID="album_id";
        public  final static String UPDATE_NOTICE_KEY="update_notice_key";
        public final static String GROUP_MESSAGE = "group_message";
        public final static String PASSWORD_SET = "password_set";

    }


    /**
     * The codes are strings, so an equality test must use equals and match exactly, including the
     * lowercase e. Codes starting e1 cover general failures such as signatures, permissions and
     * missing accounts, while those starting e2 cover specific ones about mobiles, passwords,
     * messages, photos, albums and chat groups.
     */
    public interface ServerResponseCode{
        public  final static String RESPONSE_CODE_OK="e0000";							// Okay
        public  final static String RESPONSE_CODE_INVALID_KS_SIGNATURE="e1000";			// App key signature error.
        public  final static String RESPONSE_CODE_GENERIC_ERROR="e1001";				// Generic general error.
        public  final static String RESPONSE_CODE_SERVER_ERROR="e1002";					// Generic Server error.
        public  final static String RESPONSE_CODE_ACCOUNT_DISABLED="e1003";				// Account disabled.
        public  final static String RESPONSE_CODE_KID_NOT_FOUND="e1004";				// Kid not found.
        public  final static String RESPONSE_CODE_NOT_RELATED_TO_KID="e1005";			// Authorized account/mobile not related to the kid.
        public  final static String RESPONSE_CODE_PERMISSION_DENIED="e1006";			// Permission denied.
        public  final static String RESPONSE_CODE_NOT_FOUND="e1007";					// Server can't found the resource.
        public  final static String RESPONSE_CODE_INVALID_RESPONSE="e1008";				// Invalid server response.
        public  final static String RESPONSE_CODE_ACCOUNT_NOT_FOUND="e1009";			// Account not found.
        public  final static String RESPONSE_CODE_MOBILE_NOT_FOUND="e2000";  			// Mobile not found.
        public  final static String RESPONSE_CODE_MOBILE_ACTIVITED="e2001";  			// Mobile activited.
        public  final static String RESPONSE_CODE_INVALID_ACTIVATION_CODE="e2002";  	// Invalid activation code.
        public  final static String RESPONSE_CODE_MOBILE_NOT_AVAILABLE="e2003";			// Mobile not available.
        public  final static String RESPONSE_CODE_INVALID_PASSWORD="e2004";  			// Invalid password.
        public  final static String RESPONSE_CODE_NO_MORE_MESSAGE="e2006";   			// No more message.
        public  final static String RESPONSE_CODE_MESSAGE_NOT_AVAILABLE="e2007";  		// Message not available.
        public  final static String RESPONSE_CODE_NO_MORE_STATUSES="e2008";   			// No more statuses.
        public  final static String RESPONSE_CODE_NO_SPACE="e2009";   					// No space.
        public  final static String RESPONSE_CODE_PHOTO_FORMAT_NOT_RECOGNIZED="e2010";  // Photo format not recognized.
        public  final static String RESPONSE_CODE_PHOTO_NOT_AVAILABLE="e2011";   		// Photo not available.
        public  final static String RESPONSE_CODE_ALBUM_NOT_FOUND="e2012";   			// Album not found.
        public  final static String RESPONSE_CODE_NOT_CHAT_GROUPS="e2013";   			// Not chat groups.
        public  final static String RESPONSE_CODE_CHAT_GROUP_NOT_FOUND="e2014";  		// Chat group not found.
        public  final static String RESPONSE_CODE_NOT_JOINED_CHAT_GROUP="e2015";		// Chat group not joined


    }

    /**
     * States numbered 1 to 5, all distinct, so one int holds exactly one state; 0 belongs to none
     * of them.
     */
    public interface AppTipsState{
        public  final static int STATE_IN_LOADING=0x01;
        public  final static int STATE_NETWORK_ERROR=0x02;
        public  final static int STATE_NO_DATA=0x03;
        public  final static int STATE_DISMISS=0x04;
        public  final static int STATE_SERVIER_ERROR=0x05;
    }

    /**
     * Keys for Intent extras; each string is distinct within this interface, so extras keyed from
     * here cannot collide with one another, though values like notice and video also appear in
     * NOTIFY and MediaType with other roles.
     */
    public interface IntentKey{
        public  final static String ACCOUNT="login_regist_account";
        public  final static String NOTICE="notice";
        public  final static String LOGINOUT="login_out";
        public  final static String ALBUM="album";
        public final static  String ALLPICS  = "allpics";
        public final static String VIDEOPATH = "video_path";
        public final static String ALBUM_DESCRIBE = "album_describe";
        public final static String  GROUP_ID = "group_id";
        public final static String  GROUP_NAME = "group_name";
        public final static String  CLASSES_LIST = "classes_list";
        public final static String  CLASSES_CURRENT_ACCOUT = "classes_current_accout";
        public final static String  NOTICE_URL = "notice_url";
        public final static String  ALBUM_TITLE = "album_title";
        /**
         * The string is available_count, without the camera prefix the name carries, so a text
         * search must use that form.
         */
        public final static String  CAMERA_AVAILABLE_COUNT = "available_count";
        public final static String  CAMERA_TAG = "camera_tag";
        public final static String  MEDIAS = "medias";
        public final static String  ALBUM_COMMENT_MEDIA = "album_comment_media";
        public final static String  ALBUM_COMMENT_TYPE = "album_comment_type";
        public final static String  ALBUM_SEND_FLAG = "album_send_flag";
        public final static String  SETTING_RESET = "setting_reset";
        public final static String  NOTICE_ID = "notice_id";
        public final static String  SENDNOTICE_INSERT_PICS = "sendnotice_insert_pics";
        public final static String  VIDEO = "video";
        public final static String  ALBUM_POSITION = "album_position";



    }
    /**
     * Holds the photo and video type strings plus DEFAULT_PAGE_SIMPLE, whose value default_simple
     * differs from both, so a check against the two media types will not match it.
     */
    public interface  MediaType{
        public final  static String  MEDIA_TYPE_PHOTO= "photo";
        public final  static String  MEDIA_TYPE_VIDEO= "video";
        public final  static String  DEFAULT_PAGE_SIMPLE= "default_simple";

    }
    /**
     * Action names; each value is distinct within this interface. ALBUMWALL_REFRSSH holds
     * albumwall_refresh_success, so a text search must use the value rather than the constant's
     * name.
     */
    public interface NOTIFY {
        public  final static String PROFILE="profile";
        public  final static String PASSWORD_SETTING="password_setting";
        public  final static String NOTICE="notice";
        public  final static String ALBUM_SAVE="album_save";
        public  final static String ACTIVE_SUCCESS="active_success";
        public  final static String AUTH_LOGIN="auth_login";
        public  final static String AUTH_REQUESTAUTHCODE="auth_request_authcode";
        public  final static String AUTH_CHECK_AUTHCODE="auth_check_authcode";
        public final static String CLASS_KIDS = "class_kids";
        public final static String ALBUM_DISCUSS = "album_discuss";
        public final static String NOTIFY_DISCUSS_POST = "notify_discuss_post";
        public final static String NOTIFY_DISCUSS= "notify_discuss";
        public final static String CHAT_GROUPS= "chat_groups";
        public final static String ADDLOCAL_ALBUM = "addlocal_album";
        public final static String MESSAGES = "messages";
        /**
         * The value publish_messages reverses the word order of the constant's name.
         */
        public final static String MESSAGES_PUBLISH = "publish_messages";
        public final static String ALBUM_DISCUSS_COUNT = "album_discuss_count";
        public final static String MESSAGE_REFRESH = "message_refresh";
        public final static String ALBUMWALL_REFRSSH = "albumwall_refresh_success";
        public final static String ALBUMWALL_REFRSSH_COMMENTCOUNT = "albumwall_refresh_commentcount";
        public final static String GROUPCHAT_MESSAGE = "groupchat_message";
        public final static String POLLMESSAGE_REFRESH = "pollmessage_refresh";
        public final static String MESSAGES_UPLOAD_ATT= "messages_upload_att";
        public final static String GET_PARENTLIST= "get_parentlist";
        public final static String CACHE_CLEAR= "cache_clear";
        public final static String SWITCH_CLASSES= "switch_classes";

    }
    /**
     * Ids overlap across families: 0x100006 is NOTIFY_NEW, ALBUM_NEW and ALBUM_DISCUSS_GET at
     * once, and 0x100007 is NOTIFY_OLD, ALBUM_OLD and ALBUM_DISCUSS_POST, so a receiver cannot
     * tell them apart by value and must know from its own context which family it handles.
     * NOTIFY_UPLOAD and GET_MESSAGE share 0x100008; only POST_MESSAGE, 0x100009, is unique. A
     * switch cannot list two of these with equal values as case labels.
     */
    public interface RequestAction{
        public final static int NOTIFY_NEW = 0x100006;
        public final static int NOTIFY_OLD = 0x100007;
        public final static int NOTIFY_UPLOAD = 0x100008;
        public final static int ALBUM_NEW = 0x100006;
        public final static int ALBUM_OLD = 0x100007;
        public final static int ALBUM_DISCUSS_GET = 0x100006;
        public final static int ALBUM_DISCUSS_POST = 0x100007;
        public final static int GET_MESSAGE = 0x100008;
        public final static int POST_MESSAGE = 0x100009;

    }
    /**
     * Server paths, none beginning with a slash. Some pairs share one string: API_NOTIFY and
     * API_MESSAGES are both messages, and API_CHAT_GROUPS_MSG and API_CHAT_GROUPS_POST_MSG are
     * both chat_groups/chats.
     */
    public interface API {
        public final static String API_AUTH_TOKEN = "auth/token";
        public final static String API_REQUEST = "auth/request";
        public final static String API_LOGIN = "auth/login";
        public final static String API_APK_UPDATA = "current_version";
        public final static String API_NOTIFY = "messages";
        /**
         * API_KIDS and API_My_KID differ only by the public/ prefix: public/statuses against
         * statuses.
         */
        public final static String API_KIDS = "public/statuses";
        public final static String API_My_KID = "statuses";
        public final static String API_PROFILE = "profile";
        public final static String API_PROFILE_AVATAR = "profile/avatar";
        public final static String API_SET_PASSWORD = "profile/set_password";
        public final static String API_ALBUMS = "albums";
        public final static String API_CHAT_GROUPS = "chat_groups";
        public final static String API_CLASS_KISDS = "class/kids";
        public final static String API_ALBUM_PUBLISH = "album/publish";
        public final static String API_MEDIA_UPLOAD = "album/upload";
        public final static String API_NOTIFY_MESSAGE = "notification/message";
        public final static String API_NOTIFY_DISCUSS = "messages/discussions";
        public final static String API_ALBUM_DISCUSS = "album/discussions";
        public final static String API_SET_KID = "photos/set_kid";
        public final static String API_CHAT_GROUPS_MSG = "chat_groups/chats";
        public final static String API_CHAT_GROUPS_POST_MSG = "chat_groups/chats";
        public final static String API_MESSAGES = "messages";
        public final static String API_MESSAGES_PUBLISH = "messages/publish";
        public final static String API_MESSAGES_UPLOAD = "messages/upload_att";
        public final static String API_MESSAGES_REFRESH = "messages/refresh";
        public final static String API_GETPARENTLIST = "messages/access_list";


    }
    /**
     * Each suffix carries its own underscore and .jpg extension; only the number between them
     * differs among the three.
     */
    public final static String IMAGESIZE_100 = "_100.jpg";
    public final static String IMAGESIZE_200 = "_200.jpg";
    public final static String IMAGESIZE_300 = "_300.jpg";
}
