package com.taobao.wswitch.api.service;

interface IConfigCenterService {
    void init(String appKey, String deviceId, String appVersion, boolean isPrd, in String[] groupNames);
    void addExtraGroup(String appKey, String groupName, boolean isAllowedDelay);
    String getConfigRecommend(String appKey, String groupName, String key, String defaultVal);
    String getConfig(String groupName, String key, String defaultVal);
    String getConfigContent(String groupName);
    void addIntentActionGroupNames(in String[] groupNames);
    String getIntentActionNameByGroupName(String groupName);
    void reportLocalConfig();
    String getConfigContentRecommand(String appKey, String groupName);
}
