/*
 * Holds the app's fixed settings as static constants: server base addresses, path prefixes, and
 * nested interfaces of string and int keys that other classes share for intents, bundles,
 * notifications, preferences, server codes and endpoints. Only the address fields do work at run
 * time: each calls host, which reads a JVM system property once while Config is initialized and
 * otherwise uses a built-in host. Every other field is a compile-time constant, so its value is
 * copied into the classes that use it, and those must be recompiled when it changes. Some values
 * repeat across groups, so a key is only meaningful within its own group.
 */
package com.lannerio.android;

public class Config {

    /**
     * The address is fixed when Config is first loaded, because host runs in the static
     * initializer; setting the property after that has no effect on this field. A method call is
     * not a constant expression, so this field, unlike the plain literals, is read from Config at
     * run time rather than copied into callers. The result has no trailing slash.
     */
    public static final String API_PORT = host("lannerio.host", "http://", "hi.app-vendor.example");
    public static final String API_PUSH = host("lannerio.host", "http://", "cpns.app-vendor.example") + "/api/1114/cpns/fetch";
    /**
     * Begins and ends with a slash, while none of the paths in API has a leading slash, so
     * API_PORT, this prefix and one API entry join with single slashes throughout.
     */
    public static final String API_VERSION = "/api/1403t/";
    public static final String API_KEY = ""; // api key
    public static final String API_TOKEN = ""; // token
    public static final String USERTYPE = "teacher";

    // wechat
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    // qq
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    // appclient id
    public static final String APPCLIENT_ID = "com.lannerio.teacher-androidphone";

    /**
     * websocket url
     */
    public static final String WS_PUSH = "/push";
    /**
     * Reads its own property, lannerio.ws, so the websocket host can be redirected apart from the
     * HTTP hosts; the default includes a port, and an override replaces host and port together.
     */
    public static final String WS_PORT = host("lannerio.ws", "ws://", "lws.app-vendor.example:2014");

    /**
     * the school's camera box (jboxipnc)
     */
    public static final String JBOX_PORT = host("lannerio.host", "http://", "server.example:50060");

    /**
     * The one place the hosts are read: the JVM system property (host:port, e.g. "127.0.0.1:4567"),
     * when set, replaces the default host of the API, push and box ("lannerio.host") or of the
     * websocket ("lannerio.ws").
     */
    private static String host(String property, String scheme, String defaultHost) {
        // Each address field above calls host exactly once during class initialization, so the
        // property is read once per field and never again.
        String value = System.getProperty(property);
        return scheme + (value == null || value.length() == 0 ? defaultHost : value);
    }


    // the default app name
    public static final String APP_NAME = "CaiHongHomeTeacher";
    /**
     * A boolean compile-time constant, like the two flags below, so branches on it in other
     * classes are fixed when those classes are compiled; flipping it needs them rebuilt, not just
     * Config.
     */
    public static final boolean isTeacher = true;

    public static final boolean IS_SHOW_JZ = true;

    public static final boolean IS_CP = false;

    /**
     * Each suffix carries both the leading underscore and the .jpg extension, and the three differ
     * only in the number.
     */
    public static final String IMAGESIZE_100 = "_100.jpg";
    public static final String IMAGESIZE_200 = "_200.jpg";
    public static final String IMAGESIZE_300 = "_300.jpg";

    /**
     * A value here must differ from those in SharedPreferenceFileName, since two names with the
     * same text open the same preferences file.
     */
    public interface SPFILENAME {
        String COMMON = "sp_common";//通用SharePreference文件名
    }


    /**
     * Keys for extras passed in Intents; each value must be unique within this interface, because
     * two keys with one string would overwrite each other in the same Intent. Some values equal
     * keys in other groups, such as LOGINOUT and NOTIFY.LOGIN_OUT, which only matters if both go
     * into one container.
     */
    public interface IntentKey {
        String CAMERAINFO = "camerainfo";
        String KID_CONFIRM_TAG = "kids_confirm_tag";
        String KID = "kids_info";
        String IMAGE = "image";
        String VIDEO = "video";
        String VIDEOPATH = "video_path";
        String Class_ID = "class_id";
        String KID_ID = "kid_id";
        String KID_NAME = "kid_name";
        String ALBUM = "album";
        String LOGINOUT = "login_out";
        String CURRENT_POSSITION = "current_possition";
        String ALLPICS = "allpics";
        String GROUP_ID = "group_id";
        String GROUP_CLASS_ID = "group_class_id";
        String GROUPS = "groups";
        String GROUP_NAME = "group_name";
        String GROUP_P2P = "group_p2p";
        /**
         * The value is spelled differently from the name, so sender and receiver must both use
         * this constant; an extra is found only by its exact text.
         */
        String SELECTED_CONTACTS = "seleted_contacts";
        String MEDIAS = "medias";
        String HOMEWORK = "homework";
        String ALBUM_STATUS = "album_status";
        String KID_AVATAR_URL = "kid_avatar_url";
        String ALBUM_MEDIA_VIDEO = "album_media_video";
        String ALBUM_VIDEO_CAPTURE = "album_media_video_capture";
        String ALBUM_VIDEO_PATH = "album_media_video_path";
        String ALBUM_SEND_FLAG = "album_send_flag";
        String ALBUM_POSITION = "album_position";
        String NOTICE_ID = "notice_id";
        String QA_ID = "qa_id";
        String IS_ACTIVE_ACCOUNT = "is_active_account";
        String ALBUM_COMMENT_MEDIA = "album_comment_media";//赞的图片
        String ALBUM_COMMENT_TYPE = "album_comment_type";//评论的类型
        String IERM_ACCESS_TOKEN = "ierm_access_token";
        String GROUPSCHAT = "groupschat";
        String NOTICE_URL = "notice_url";
        String MEDIA_ALBUM = "media_album";
        String ISCANOPERATE = "is_can_operate";
        String ALBUM_TITLE = "album_title";
        String ALBUM_DESCRIBE = "album_describe";
        String CAMERA_AVAILABLE_COUNT = "available_count";
        String CAMERA_PHOTO_COUNT = "camera_photo_count";
        String NOTICE = "notice";
        String INFORMATION_DETAIL_URL = "information_detail_url";
        String CAMERA_ALREADY_HAS_PHOTO = "camera_already_has_photo";
        String CAMERA_TAG = "camera_tag";

        //班级
        String CLASSES_LIST = "classes_list";
        String CLASSES_CURRENT_ACCOUT = "classes_current_accout";
        String CLASSES_OPERATION_TYPE = "classes_operation_type";

        String ARTICLE_CONTENT_URL = "article_content_url";
        String ISLOCALALBUM = "islocalalbum";
        String ACCOUNT = "login_regist_account";
        String SENDNOTICE_INSERT_PICS = "sendnotice_insert_pics";
        String PROFESSIONAL_MEDIAALBUM = "professional_mediaalbum";
        String SETTING_RESET = "setting_reset";
    }

    /**
     * The values are Chinese words rather than ASCII codes, so any comparison against them depends
     * on exact text, and the source must be compiled with the right character encoding for the
     * literals to come out intact.
     */
    public interface HomeworkCategory {
        String HABIT = "习惯";
        String LIFE = "爱生活";
        String OUTDOOR = "大自然";
    }

    /**
     * Server status codes kept as strings and compared as text; the e1 values cover general
     * request failures such as signature errors, and the e2 values cover errors of particular
     * features.
     */
    public interface ServerResponseCode {
        String RESPONSE_CODE_OK = "e0000"; //响应成功，但是不代表具体接口的业务是成功的
        String RESPONSE_CODE_GENERIC_ERROR = "e1001";//未知的服务端错误
        String RESPONSE_CODE_INVALID_KS_SIGNATURE = "e1000";//错误的签名
        String RESPONSE_CODE_ACCOUNT_NOT_FOUND = "e1009";
        String RESPONSE_CODE_INVALID_RESPONSE = "e1008";
        String RESPONSE_CODE_NOT_FOUND = "e1007";
        String RESPONSE_CODE_PERMISSION_DENIED = "e1006";
        String RESPONSE_CODE_NOT_RELATED_TO_KID = "e1005";
        String RESPONSE_CODE_KID_NOT_FOUND = "e1004";
        String RESPONSE_CODE_ACCOUNT_DISABLED = "e1003";
        String RESPONSE_CODE_SERVER_ERROR = "e1002";

        String RESPONSE_CODE_MOBILE_NOT_FOUND = "e2000"; //找不到该手机号
        String RESPONSE_CODE_MOBILE_ACTIVITED = "e2001"; //该手机号已激活
        String RESPONSE_CODE_INVALID_ACTIVATION_CODE = "e2002"; //无效的激活码
        String RESPONSE_CODE_MOBILE_NOT_AVAILABLE = "e2003"; //该手机不可使用
        String RESPONSE_CODE_INVALID_PASSWORD = "e2004"; //无效的密码
        String RESPONSE_CODE_NO_MORE_MESSAGE = "e2006"; //没有更多消息
        String RESPONSE_CODE_MESSAGE_NOT_AVAILABLE = "e2007"; //消息不可用
        String RESPONSE_CODE_NO_MORE_STATUSES = "e2008"; //没有更多成长记录
        String RESPONSE_CODE_NO_SPACE = "e2009"; //用户存储空间已满
        String RESPONSE_CODE_PHOTO_FORMAT_NOT_RECOGNIZED = "e2010"; //无法识别的照片格式
        String RESPONSE_CODE_PHOTO_NOT_AVAILABLE = "e2011"; //无效的照片
        String RESPONSE_CODE_ALBUM_NOT_FOUND = "e2012"; //照片专辑不存在
        String RESPONSE_CODE_NOT_CHAT_GROUPS = "e2013"; //不是聊天群组
        String RESPONSE_CODE_CHAT_GROUP_NOT_FOUND = "e2014"; //该群组不存在
        String RESPONSE_CODE_NOT_JOINED_CHAT_GROUP = "e2015"; //我不在该群组内
        String RESPONSE_CODE_PHOTO_DUPLICATED = "e2016"; //此照片已上传
        String RESPONSE_CODE_CAMERA_NOT_AVAILABLE = "e2017";// 智能相框不可用

        String RESPONSE_CODE_PCS_SERVICE_NOT_AVAILABLE = "e2018"; //PCS服务不可用

        String RESPONSE_CODE_ALREADY_IN_CLASS = "e2019"; //已经是该班级的老师

        String RESPONSE_CODE_TEACHER_HAS_NO_CLASS = "e2020"; //教师当前没有班级，请先创建您的班级

        String RESPONSE_CODE_NEED_MASTER_TEACHER = "e2022"; //该邀请码只有班主任才能使用

        String RESPONSE_CODE_ACCOUNT_HAS_NO_CLASS = "e2024"; //您的帐号当前没有班级，请联系班主任加入

        String RESPONSE_CODE_FILTER_WORD_EXISTS = "e2026"; //过滤词已经存在

    }

    /**
     * Tip states numbered 1 to 5 with no zero, so an int field left at its default of 0 matches
     * none of them.
     */
    public interface AppTipsState {
        int STATE_IN_LOADING = 1;
        int STATE_NETWORK_ERROR = 2;
        int STATE_NO_DATA = 3;
        int STATE_DISMISS = 4;
        int STATE_SERVIER_ERROR = 5;
    }

    /**
     * MEDIAALBUM has the same text as IntentKey.MEDIA_ALBUM and BundleKey.MEDIA_ALBUM, so only the
     * group a value is read from tells which use it has.
     */
    public interface CPTYPE {
        String ISSUE = "issue";
        String MEDIAALBUM = "media_album";
        String ESR_HOMEWORK = "esr_homework";
    }

    /**
     * TYPE_GROUPS has the same text as IntentKey.GROUPS and BundleKey.GROUPS.
     */
    public interface MagicItemType {
        String TYPE_GROUPS = "groups";//群聊
        String TYPE_SETTINGS = "settings";//设置
    }

    public interface CameraTag {
        String NOTICETAG = "SendNoticeActivity";//从发通知页面过来的

    }

    /**
     * Names of events sent between components; each value must stay distinct within this group, or
     * one listener would react to another event. Several values read differently from their names,
     * e.g. SEND_MESSAGE is "send_message_success" and ALBUMWALL_REFRSSH is
     * "albumwall_refresh_success", so match on the constant rather than on a typed string.
     */
    public interface NOTIFY {
        String CLASS_KIDS = "class_kids";
        String CAMERA_EMPTY = "camera_empty";

        //删除指定的孩子
        String REMOVE_KID = "remove_kid";
        String CLASS_KID = "class_kid";

        String MAGIC_BOX = "magic_box";
        String ACTIVITY_INFO = "activity_info";

        String NOTICE = "notice";

        String PUSH_GROUPSCHAT = "push_groupschat";
        String UPDATE_GROUPS_SESSION = "update_groups_session";

        String DISPLAY_AUDIOPANEL = "display_audiopanel";

        //更新音频面板的修改
        String DISPLAY_AUDIOPANEL_FRAGMENT = "display_audiopanel_fragment";

        //专辑
        String REFREH_MEDIA = "refresh_media";
        String UPDATE_VIDEOALBUM_UPLOADPERCENT = "update_videoalbum_uploadpercent";
        String UPDATE_FILECHAT_UPLOADPERCENT = "update_filechat_uploadpercent";

        String SWITCH_CLASSES = "switch_classes";

        String SIGNATURE_ERROR = "signature_error";

        String WHITCH_ACTIVITY = "whitch_activity";

        String SHARED_WEIXIN_FALSE = "shared_weixin_false";


        String SHARED_ALBUM = "shared_album";


        String MEDIA_UPLOAD_SUCCESS = "media_upload_success";

        String PASSWORD_SETTING = "password_setting";
        String RESET_PASSWORD_SETTING = "reset_password_setting";
        String NOTIFY_DISCUSS_POST = "notify_discuss_post";
        String PERMISSION_DENIED = "permission_denied";
        String CACHE_CLEAR = "cache_clear";
        String ALBUM_UPLOAD_SUCCESS = "album_upload_success";
        String REFRESH_HOMEWORK = "refresh_homework";
        String REFRESH_KIDRECROD = "refresh_kidrecrod";
        String REMOVE_GROUP = "remove_group";
        String QA_DETAIL = "qa_detail";
        String QA_SEARCH = "qa_search";
        //更新专辑墙
        String ALBUMWALL_UPDATE = "albumwall_update";

        //刷新专辑墙评论数
        String ALBUMWALL_REFRSSH = "albumwall_refresh_success";
        String ALBUMWALL_REFRSSH_COMMENTCOUNT = "albumwall_refresh_commentcount";
        String SEND_ALBUM_DELETE_ALL_PHOTO = "send_album_delete_all_photo";
        String ALBUMWALL_VIDEO_DELETE = "albumwall_video_delete";
        String CROSS_PROCESS_SWITCHCLASS = "cross_process_switchclass";
        //推送的已读
        String POLLMESSAGE_REFRESH = "pollmessage_refresh";
        String MESSAGES = "messages";

        String GROUPCHAT_REFRESH = "groupchat_refresh";
        String CHATSESSION_CLEAR_UNREADER = "chatsession_clear_unreader";

        String GROUPCHAT_MESSAGE = "groupchat_message";

        String NOTIFY_DISCUSS = "notify_discuss";

        //更新照片是否收藏过
        String COLLECT_ALBUM = "collect_album";
        String COLLECT_VIDEO_ID = "collection_video_id";
        String COLLECT_VIDEO = "collection_video";
        String INVATE_SUCCESS = "invate_success";
        String ACTIVE_SUCCESS = "active_success";
        String ACCOUNT_HAS_NO_CLASS = "account_has_no_class";

        String MESSAGE_REFRESH = "message_refresh";
        String PROFILE = "profile";
        String MESSAGE_REFRESH_DISCUSS = "message_refresh_discuss";
        String ALBUM_DISCUSS = "album_discuss";
        String AUTH_REQUESTAUTHCODE = "auth_request_authcode";
        String AUTH_CHECK_AUTHCODE = "auth_check_authcode";
        String AUTH_LOGIN = "auth_login";
        String LOGIN_OUT = "login_out";
        String SEND_MESSAGE = "send_message_success";
        String ALBUM_DISCUSS_COUNT = "album_discuss_count";
        String ALBUM_SAVE = "album_save";
        String GET_PARENTLIST = "get_parentlist";
        String CHECK_UPDATE = "check_update";
        String SEND_ALLBUM = "send_allbum";
        String SET_CLASS_REMOVE = "set_class_remove";
        String ADDLOCAL_ALBUM = "addlocal_album";
        String ADD_DEVICE_SELCLASS = "add_device_selclass";
        String MESSAGES_UPLOAD_ATT = "messages_upload_att";
        String MESSAGES_PUBLISH = "publish_messages";
        String GET_CHAT_GROUPS_INFO = "get_chat_groups_info";
        String SHARED_ALBUMWALL = "shared_album_wall";
        String CHAT_GROUPS = "chat_groups";
        String MAINTAB_CLEAR_GROUPSCHAT_UNREAD_TAG = "maintab_clear_groupschat_unread_tag";
        String CHATGROUPS_FILTER_TIPS = "chatgroups_filter_tips";
        String MAINTAB_UPDATE_PUSH_SETTING = "maintab_update_push_setting";
    }

    /**
     * Action codes as plain ints. Values restart at 0x100006 in each feature's group, so one
     * number stands for NOTIFY_NEW, QA_SEARCH, REMOVE_KID, POST_REPLES and others; a code
     * identifies an action only together with the group it was taken from. Fields of an interface
     * are implicitly public static final, so the modifiers written here change nothing.
     */
    public interface RequestAction {
        public static final int NOTIFY_NEW = 0x100006;
        public static final int NOTIFY_OLD = 0x100007;
        public static final int NOTIFY_UPLOAD = 0x100008;

        public static final int QA_SEARCH = 0x100006;
        public static final int QA_SEARCH_NEXTPAGE = 0x100007;

        public static final int REMOVE_KID = 0x100006;

        public static final int POST_REPLES = 0x100006;
        public static final int GET_REPLES = 0x100007;

        public static final int SETTING_POST_USERNAME = 0x100006;

        /**
         * The four share codes run from 0x100006 to 0x100009 and overlap every other group,
         * including GET_MESSAGE (0x100008) and POST_MESSAGE (0x100009) below, so code that handles
         * both sharing and messaging must separate them by context, not by number.
         */
        public static final int SHARE_ALBUM_QQ = 0x100006;
        public static final int SHARE_ALBUM_QZONE = 0x100007;
        public static final int SHARE_ALBUM_WEIXIN = 0x100008;
        public static final int SHARE_ALBUM_FRENDS = 0x100009;

        //获取消息
        public static final int GET_MESSAGE = 0x100008;
        //发送消息
        public static final int POST_MESSAGE = 0x100009;


        /**
         * Album codes reuse 0x100006 and 0x100007, the same pair as NOTIFY_NEW and NOTIFY_OLD and
         * as the discussion codes below.
         */
        public static final int ALBUM_NEW = 0x100006;
        public static final int ALBUM_OLD = 0x100007;

        public static final int ALBUM_DISCUSS_GET = 0x100006;
        public static final int ALBUM_DISCUSS_POST = 0x100007;
    }

    /**
     * Keys for values stored in Bundles; as with IntentKey, two keys with the same text would
     * overwrite one another in one Bundle, so each must stay unique within the group. Several
     * values equal NOTIFY names, e.g. PROFILE and MESSAGE_REFRESH.
     */
    public interface BundleKey {
        String AUTHREULSTKEY = "authresult";
        String NOTIFYKEY = "notify";
        String ALBUMSKEY = "albums";
        String GROUPSCHAT = "groupschat";
        String NOTIFYKEY_DISCUSS = "notify_discuss";
        String ALBUM_DISCUSS_KEY = "album_discuss";

        String RESULTCODE = "result_code";
        String GROUPS = "groups";
        String PROFILE = "profile";
        String MESSAGE_REFRESH = "message_refresh";
        String MESSAGE_REFRESH_DISCUSS = "message_refresh_discuss";
        String UPDATEINFO = "updateinfo";
        String CHAT_GROUPS_ID = "chat_groups_id";
        String CLASS_KIDS_KEY = "class_kids_key";
        String UPDATE_NOTICE_KEY = "update_notice_key";
        String GROUP_MESSAGE = "group_message";
        String PARENT_LIST = "parent_list";
        String SHARED_INFO = "shared_info";
        String PUSH_SETTING = "push_setting";
        String ADD_DEVICE_SELCLASS = "add_device_selclass";
        String GROUPSCHAT_PUSH_DATAS = "groupschat_push_datas";
        String CHAT_GROUPS_KEY = "chat_groups_key";
        String CHAT_GROUPS_INFO = "chat_groups_info";
        String FILTERALERT = "filteralert";
        String REFRESH_FILECHAT_LIST = "refresh_filechat_list";
        String REFRESH_VIDEOALBUM_LIST = "refresh_videoalbum_list";
        String IS_COMPLETED = "is_completed";
        String QA_REPLIES = "qa_replies";
        String QA_SEARCH = "qa_search";
        String ALBUMBROWER_DELETE_MEDIA = "album_delete_media";
        String ALBUM_ID = "album_id";
        String ALBUM_MEDIA = "album_media";
        String PV_HOMEWORK = "pv_homework";
        String GROUPS_ID = "groups_id";
        String COLLECT_ALBUM = "collect_album";
        String COLLECT_VIDEO = "collect_video";
        String ALBUM_DISCUSS_COUNT = "album_discuss_count";
        String PASSWORD_SET = "password_set";
        String MEDIA_ALBUM = "media_album"; //专辑
        String CLASS_ID = "class_id";
        /**
         * Holds "refreh_media", while NOTIFY.REFREH_MEDIA of the same name holds "refresh_media",
         * so the two constants are not interchangeable.
         */
        String REFREH_MEDIA = "refreh_media";
        String UPLAOD_SUCCESS_MEDIA = "uplaod_success_media";//传递上传成功的媒体对象
        String UPLAOD_SUCCESS_ALBUMID = "upload_success_albumid";//传递上传成功的专辑id
        String UPLAOD_SUCCESS_GLOBAL_ALBUMID = "upload_success_global_albumid";//传递上传成功的GLOBAL专辑id
        String MEDIA_TRACK = "mediatrack";
        String GROUPCHAT_UNREADS = "groupchat_unreads";
        String WEBSOCKETSERVICE_HELPER = "websocketservice_helper";
        String IS_AUDIO_SAME = "is_audio_same";
        String IS_DISPLAY_AUDIOPANEL = "is_display_audiopanel";
        String IS_FORCE_ANIMATION = "is_force_animation";//是否强制动画
    }

    /**
     * DEFAULT_PAGE_SIMPLE sits in the same group, though its value is not a media kind like the
     * other two.
     */
    public interface MediaType {
        String MEDIA_TYPE_PHOTO = "photo";
        String MEDIA_TYPE_VIDEO = "video";
        String DEFAULT_PAGE_SIMPLE = "default_simple";
    }

    //来自哪里的跳转
    public interface FromWhichKey {
        String KEY_SETTING = "key_setting";
        String KEY_REGIST = "key_regist";
    }

    public interface SharedPreferenceFileName {
        String CAIHONG = "caihong";//彩虹按照功能所要储存的数据文件名
        String HOMEWORKARTICLE = "homeworkarticle";
        String I_ER_MU = "SharedPrefs"; //爱耳目按照功能所要储存的数据文件名
    }

    /**
     * Stored preference keys, several marking whether a screen or tip has already been opened
     * once; renaming a value leaves anything saved under the old text unreachable by the new key.
     */
    public interface SharedPreferenceKey {
        String IS_FIRST_START = "is_first";
        String HAS_WEIGHT_DEVICES = "has_weight_devices";
        String MAGICBOX_GROUPS_SHOW_FLAG = "magicbox_groups_show";//群聊是否展示过的标志位
        String SENDNOTIFY_WITHPHOTO_IS_FIRST_OPEN = "sd_camera_first_open";

        String SELECTCONTACTS_IS_FIRST_OPEN = "select_is_first_open";//选择联系人是不是第一次打开
        String CALENDAR_IS_FIRST_OPEN = "calendar_first_open";//成长日历是不是第一次打开
        String CH_FILTER_ALERT = "ch_filter_alert";//家长群内容过滤策略的自动拦截通知
    }

    public interface Measurable {
        String TEMPERATURE = "temperature";
        String WEIGHT = "weight";
    }

    public interface TagFromWitch {
        String TAG_FROM_KIDRECORD = "from_title";
        String TAG_FROM_KIDRECORD_ADAPTER = "from_content";
    }

    /**
     * Chinese unit labels for day, hour, minute and second; like HomeworkCategory they are
     * non-ASCII literals that depend on the source encoding used at compile time.
     */
    public interface TimeUnit {
        String DAY = "天";
        String HOUR = "小时";
        String MINUTES = "分";
        String SECOND = "秒";
    }

    public interface DeliveryKey {
        String DELIVERY_NOTICE = "delivery_notice";
        String DELIVERY_CHATMSG = "delivery_chatmsg";
    }

    public interface KidFlag {
        String KIDFLAG_NAME = "name";
        String KIDFLAG_RELATION = "relation";
        String KIDFLAG_ETHNIC = "ethnic";
        String KIDFLAG_BIRTH = "birth";
        String KIDFLAG_HEALTH = "health";
        String KIDFLAG_NICK = "nick";
    }

    /**
     * The two types must keep different values; nothing in Config gives meaning to these numbers
     * beyond that.
     */
    public interface SearchType {
        int TYPE_BY_CLASSID = 17;
        int TYPE_BY_SCHOOL = 18;
    }
    /**
     * Endpoint paths, none with a leading slash. Several names share one path, e.g.
     * API_CHAT_GROUPS_MSG and API_CHAT_GROUPS_POST_MSG, API_QUERYLEAVE and API_CREATELEAVE,
     * API_MAGIC_ESR and API_ALBUM_DISCUSS, so the path alone does not say which action a request
     * performs.
     */
    public interface API{
        public static final String API_APK_UPDATA = "current_version";
        public static final String API_AUTH_TOKEN = "auth/token";
        public static final String API_AUTH_LOGOUT="auth/logout";

        public static final String API_REQUEST = "auth/register";
        public static final String API_LOGIN = "auth/login";
        public static final String API_PROFILE = "profile";
        public static final String API_PUBLISH_SCOPE="profile/publish_scope";
        public static final String API_NOTIFY = "messages";
        public static final String API_NOTIFY_MESSAGE = "notification/message";
        public static final String API_NOTIFY_DISCUSS = "messages/discussions";
        public static final String API_ALBUMS = "albums";
        public static final String API_ALBUM_DISCUSS = "album/discussions";
        public static final String API_APP_STATS = "app_stats";
        public static final String API_LOG = "app_log";
        public static final String API_QA = "qa";
        public static final String API_QA_SEARCH = "qa/search";
        public static final String API_QA_REPORT = "qa/report";
        public static final String API_QA_RELIES = "qa/replies";
        public static final String API_SHARED_ALBUM = "share/album";
        public static final String API_ALBUM_PUBLISH = "album/publish";
        public static final String API_MAGIC_ESR = "album/discussions";
        public static final String API_CP = "cp";
        public static final String API_CP_ADD_PV = "cp/add_pv";
        public static final String API_ALBUM_PUBLISH_NEW = "album/publish_new";
        public static final String API_UPLOAD_IGTID = "profile/getui_id";
        public static final String API_ALBUM_MEDIA_DELETE = "album/media/delete";
        /**
         * Unlike its neighbours this name has no API_ prefix, though it is a path of the same
         * kind.
         */
        public static final String FILTER_CHAT_ALERT = "chat_groups/filter_chat_alert";
        public static final String API_MEDIA_UPLOAD = "album/upload";
        public static final String API_MESSAGES_UPLOAD = "messages/upload_att";
        public static final String API_MESSAGES_PUBLISH = "messages/publish";
        public static final String API_CAMERA_LIST = "cameras";
        public static final String API_CAMERA_UNRESITER = "cameras/unregister";
        public static final String API_CAMERA_DEVICE = "cameras/device";
        public static final String API_CAMERA_STREAM = "cameras/stream";
        public static final String API_CAMERA_PCS = "cameras/pcs";
        public static final String API_GETPARENTLIST = "messages/access_list";
        public static final String API_My_KID = "statuses";
        public static final String API_KIDS = "public/statuses";
        public static final String API_CLASS_KID = "class/kid";
        public static final String API_CLASS_KIDS = "class/kids";
        public static final String API_SET_CLASS = "class/set_class";
        public static final String API_INVITE_KIDS = "class/invite_kids";
        public static final String API_CLASS_SET_KID_AVATAR = "class/set_kid_avatar";

        public static final String API_PROFILE_SETTING = "profile/settings";
        public static final String API_PROFILE_AVATAR = "profile/avatar";
        public static final String API_CHAT_GROUPS = "chat_groups";
        public static final String API_CHAT_GROUPS_INFO = "chat_groups/info";
        public static final String API_CHAT_GROUPS_MSG = "chat_groups/chats";
        public static final String API_CHAT_GROUPS_POST_MSG = "chat_groups/chats";
        public static final String API_CHAT_GROUPS_APPROVE = "chat_groups/approve";
        public static final String API_SET_KID = "photos/set_kid";
        public static final String API_MESSAGES_REFRESH = "messages/refresh";
        //请假
        public static final String API_QUERYLEAVE= "kids/leave";
        public static final String API_CREATELEAVE= "kids/leave";
        public static final String API_DELETELEAVE= "kids/delete_leave";

        //过滤词
        public static final String API_CHAT_GROUPS_FILTER_WORD="chat_groups/filter_word";
        public static final String API_CHAT_GROUPS_FILTER_WORDS="chat_groups/filter_words";
        public static final String API_CHAT_GROUPS_DEL_FILTERWORD="chat_groups/del_filterword";

        /**
         * Same text as API_NOTIFY, so either name resolves to one path.
         */
        public static final String API_MESSAGES="messages";

        //修改密码
        public static final String API_SET_PASSWORD="profile/set_password";
        //提交测量数据
        public static final String API_MEASURABLE="kids/measurable";
        public static final String API_WEIGHT="kids/weight";

        //测量数据

        public static final String API_GET_MEASURABLE="kids/measurable";

        public static final String API_GET_WEIGHT="kids/weight";





    }
}
