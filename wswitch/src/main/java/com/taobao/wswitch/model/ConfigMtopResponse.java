/*
 * Narrows getData to String and has no setter, so data is filled only by parsing.
 */
package com.taobao.wswitch.model;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * 配置中心mtop接口的返回，data为JSON文本
 */
public class ConfigMtopResponse extends BaseOutDo {

    private String data;

    @Override
    public String getData() {
        return data;
    }
}
