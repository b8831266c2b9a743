/*
 * Null-safe emptiness checks. isBlank trims first, so " " counts as blank but not as empty.
 */
package com.taobao.wswitch.api.util;

/**
 * 字符串判空工具，两个模块共用
 */
public class StringUtils {

    /**
     * null 或长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、长度为0或只含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
