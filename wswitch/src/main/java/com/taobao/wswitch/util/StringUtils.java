package com.taobao.wswitch.util;

/**
 * The one StringUtils of both modules, under this package's name.
 */
public class StringUtils extends com.taobao.wswitch.api.util.StringUtils {
}
