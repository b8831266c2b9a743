/*
 * Shared constants for the config container: the log tag, token storage keys, short keys used in
 * mtop payloads, user-tracking page, event ids and arguments, CDN URL templates, path separators
 * and folder prefixes, cache times, mtop error codes, status bit flags and receipt error codes.
 * The status flags are distinct powers of two, so they can be combined with | and tested with &;
 * for example 0x0003 carries both the callback bit and the encrypted bit.
 */
package com.taobao.wswitch.constant;

/**
 * 常量
 * 
 *
 */
public class ConfigConstant {
    public static final String TAG="ConfigContainer";
    public static final String CONFIG_TOKEN_FILE = "configcontainer_token";
    public static final String CONFIG_TOKEN_KEY = "token";

    // 默认token在mtop协议里的key
    public static final String MTOP_CONFIG_TOKEN_KEY = "t";
    public static final String MTOP_CONFIG_TOKEN_CACHE_KEY = "l";
    public static final int MAX_RETRY_TIME = 1;
    public static final String GROUP_KEY = "g";
    public static final String URI_KEY = "u";
    public static final String VERSION_KEY = "v";
    public static final String COMMA_SEPARATOR = ",";

    /**
     * The request listener logs an API failure under TBS_EVENTID_FAIL and each parsed group under
     * TBS_EVENTID_SUCCESS, both with TBS_PAGE and TBS_ARG1.
     */
    public static final int TBS_EVENTID_FAIL = 30001;
    public static final int TBS_EVENTID_SUCCESS = 29005;
    public static final String TBS_PAGE = "Page_ConfigCenter";
    public static final String TBS_ARG1 = "SyncConfigsFromApi";
    public static final String GROUP_KEY_CUSTOMIZED = "group_key";

    /**
     * Contains a %d placeholder, so it needs String.format with an integer before use; unlike
     * CDN_URL it has no trailing slash.
     */
    public static final String CDN_URL_DAILY = "http://img%d.daily.taobaocdn.net/tfscom";
    public static final String CDN_URL = "http://gw.alicdn.com/tfscom/";

    public static final String VERTICAL_LINE = "|";
    public static final String SLASH_SEPARATOR = "/";
    public static final String UNDER_LINE_SEPARATOR = "_";
    public static final String HYPHENS_SEPARATOR = "-";
    public static final String DEFAULT_FOLDER_PREFIX = "wswitch";
    public static final String DEFAULT_FOLDER_PREFIX_V3 = "wswitch3";
    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * 配置的waketime
     */
    public static final Long LOCAL_CONFIG_CACHE_TIME = 600000L;
    public static final Long LOCAL_TOKEN_CACHE_TIME = 604800000L;
    public static final String TBS_AGG1_REFER = "SyncReferFromCdn";
    public static final String TBS_ARG1_XCMD = "SyncXcommandFromCdn";
    public static final String MTOP_RESULT_KEY = "result";
    /**
     * Empty JSON object; the listener starts a group's content with it and then replaces it with
     * inline data or CDN content.
     */
    public static final String DEFAULT_CONFIG_VALUE = "{}";
    /**
     * mtop 协议的返回码
     */
    public static final int MTOP_RES_CODE_200 = 200;
    public static final int MTOP_RES_CODE_400 = 400;
    public static final int MTOP_RES_CODE_401 = 401;
    public static final int MTOP_RES_CODE_100 = 100;
    /**
     * These codes are compared case-insensitively with the mtop retCode. Only MC_BIZ_UNREGISTER
     * leads to a retry, bounded by MAX_LOOP_RETRY_TIME: loopTime 0 becomes 1 and one token request
     * is made; on the next failure it becomes 2 and retrying stops.
     */
    public static final String MTOP_RERR_UNREGISTER = "MC_BIZ_UNREGISTER";
    public static final String MTOP_RERR_NORESULTS = "MC_BIZ_NORESULTS";
    public static final String MTOP_RERR_SEXCEPTION = "MC_BIZ_EXCEPTION";

    /**
     * 请求的最大次数
     */
    public static final int MAX_LOOP_RETRY_TIME = 2;

    /**
     * 系统信息状态、回调标致位
     */
    public static final int SYS_STATUS_CALLBACK = 0x0001;
    // 加密使能位定义
    public static final int SYS_STATUS_DEF_ENCRYPTED = 0x0002;
    //强制更新位定义
    public static final int SYS_STATUS_FORCE_UPDATE = 0X0004;
    //配置内容默认最大值
    public static final int MAX_CONTENT_LENGTH = 20 * 1024;
    //网络请求正常返回状态码
    public static final int HTTP_200_STATUS = 200;

    //广播消息命令字
    public static final String BROADCAST_MSG_NOTIFY = "com.taobao.taobao.config.update.notify";
    public static final String CONFIG_EXT_ATTR = "extCfgAttrs";
    public static final String XCMD_ACTION_FIELD = "f";
    public static final String XCMD_ACTION_UPDATE = "u";
    public static final String CONFIG_DATA_FIELD = "data";
    public static final String CONFIG_KV_VALID_FIELD = "kcfgWithTimerMap";
    /**
     * ISO-8859-1 maps every byte value 0–255 to one char and back, so compressed bytes can pass
     * through a String unchanged.
     */
    public static final String GZIP_DEFAULT_CHARSET = "ISO-8859-1";
    /**
     * Error codes the listener sends by receipt when a group's CDN content comes back null on
     * download or fails to parse.
     */
    public static final String RECEIPT_CDN_FILE_DOWNLOAD_FAILED = "CDN_FILE_DOWNLOAD_FAILED";
    public static final String RECEIPT_CDN_FILE_PARSE_FAILED = "CDN_FILE_PARSE_FAILED";
}
