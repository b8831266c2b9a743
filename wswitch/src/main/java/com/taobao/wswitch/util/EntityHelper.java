/*
 * Converts between JSON text and the configuration model objects (Config, ValidConfig, ConfigFile
 * lists, per-key ValidConfigUnit maps), builds and splits the comma-joined lookup keys, and tests
 * bits of a status integer. Parsing methods log failures under the "ConfigContainer" tag and
 * return null instead of throwing. string2Map is the shared first step: string2ValidConfig,
 * getMtopResultDetail and getConfigKeyValueDetailByJson all parse into a flat string map before
 * deciding what to do. cfg2vcfg and vcfg2cfg copy the same six metadata fields in opposite
 * directions, so a field added to one must be added to the other.
 */
package com.taobao.wswitch.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.api.model.Config;
import com.taobao.wswitch.model.ConfigFile;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;
import com.taobao.wswitch.model.XcmdGroupEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;

public class EntityHelper {

	// some transfer procedure helper functions
	public static Map<String,String> string2Map(String content){
		// if content is blank , but return an empty map 
		if(StringUtils.isBlank(content)){
			return new HashMap<String,String>();
		}
		
		// action to transfer
		try {
			// The anonymous TypeReference subclass keeps the generic type at runtime, so fastjson
			// builds a Map<String,String> rather than an untyped JSONObject.
			return JSON.parseObject(content, new TypeReference<Map<String,String>>(){});
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", "string value to map action fail! content:"+content+",detail:"+e.getMessage());
		}
		// A parse failure yields null, while blank input yields an empty map; callers such as
		// getConfigKeyValueDetailByJson rely on this to tell bad JSON from no content.
		return null;
	}
	
	public static Config string2Config(String content){
		if(StringUtils.isEmpty(content)){
			return null;
		}

		try {
			return JSON.parseObject(content , Config.class);
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", "content to Config error,content:"+content+",error:"+e.getMessage());
		}
		return null;
	}
	
	public static ValidConfig string2ValidConfig(String content){
		if(StringUtils.isEmpty(content)){
			return null;
		}
		
		Map<String,String> kvPair = string2Map(content);
		if(null == kvPair || kvPair.isEmpty()){
			return null;
		}
		// Accepts two stored shapes: without a kcfgWithTimerMap entry the text is read as a plain
		// Config and converted, otherwise it is deserialized straight into a ValidConfig.
		if(null == kvPair.get("kcfgWithTimerMap")){
			Config config = string2Config(content);
			return cfg2vcfg(config);
		}else{
			try {
				return JSON.parseObject(content, ValidConfig.class);
			} catch (Exception e) {
				LogUtil.Loge("ConfigContainer", "content to ValidConfig error,content:"+content+",error:"+e.getMessage());
			}
			return null;
		}
	}
	
	public static String config2string(Config config){
		if(null == config){
			return null;
		}
		return JSON.toJSONString(config);
	}
	
	public static String vconfig2string(ValidConfig vconfig){
		if(null == vconfig){
			return null;
		}
		return JSON.toJSONString(vconfig);
	}
	
	public static String getMtopResultDetail(BaseOutDo res){
		if(null == res){
			LogUtil.Loge("ConfigContainer", "mtop result is null!");
			return null;
		}
		// The response data is expected to be JSON text whose "result" entry holds the payload; a
		// non-String data object would make this cast throw.
		String data = (String) res.getData();
		if(StringUtils.isEmpty(data)){
			LogUtil.Loge("ConfigContainer", "mtop data result is null,api is:"+res.getApi());
			return null;
		}
		Map<String,String> resultMap = string2Map(data);
		if(null == resultMap || resultMap.isEmpty()){
			LogUtil.Loge("ConfigContainer", "mtop data result map is null,api is:");
			return null;
		}
		// Returns null when the map has no "result" key.
		return resultMap.get("result");
	}
	
	public static List<ConfigFile> result2CfgFileList(String content){
		if(StringUtils.isEmpty(content)){
			return null;
		}
		
		try {
			return JSON.parseArray(content, ConfigFile.class);
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", "mtop result to ConfigFile list error,result:"+content+",detail:"+e.getMessage());
		}
		
		return null;
	}
	
	// get key for getting configName
	public static String getConfigNameKey(String appKey,String groupName){
		if(StringUtils.isEmpty(groupName)){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		if(StringUtils.isEmpty(appKey)){
			// An empty appKey falls back to the container singleton's key, so ("", "grp") becomes
			// "<container key>,grp".
			sb.append(ConfigContainer.getInstance().getmAppKey());
		}else{
			sb.append(appKey);
		}
		sb.append(","+groupName);
		return sb.toString();
	}
	
	// get configName by ConfigKey
	public static String getConfigNameByKey(String configNameKey){
		if(StringUtils.isEmpty(configNameKey)){
			return null;
		}
		
		String[] details = configNameKey.split(",");
		if(details.length<2){
			return null;
		}
		// Takes the second comma-separated part, so "app,grp" and "app,grp,ver" both give "grp";
		// text with no comma gives null.
		return details[1];
	}
	
	// get configKey
	public static String getConfigKey (String appKey,String groupName,String version){
		if(StringUtils.isEmpty(groupName)){
			return null;
		}
		
		StringBuffer sb  = null;
		if(StringUtils.isEmpty(appKey)){
			sb = new StringBuffer(ConfigContainer.getInstance().getmAppKey());
		}else{
			sb = new StringBuffer(appKey);
		}
		sb.append(","+groupName);
		// The version part is optional: ("app","grp","") gives "app,grp", ("app","grp","3") gives
		// "app,grp,3".
		if(!StringUtils.isEmpty(version)){
			sb.append(","+version);
		}
		return sb.toString();
	}
	
	// get service control infos
	// whether a receipt is needed (bit 1)
	public static boolean isReceiptedNeeded(int status){
		if(status<=0){
			return false;
		}
		// The check passes only when every bit of the mask is set in status; zero and negative
		// statuses are rejected before masking.
		int result = status & ConfigConstant.SYS_STATUS_CALLBACK;
		if(result == ConfigConstant.SYS_STATUS_CALLBACK){
			return true;
		}
		return false;
	}
	
	// whether default decryption is needed (bit 2)
	public static boolean isDefaultDecryptionNeeded(int status){
		if(status<=0){
			return false;
		}
		int result = status & ConfigConstant.SYS_STATUS_DEF_ENCRYPTED;
		if(result == ConfigConstant.SYS_STATUS_DEF_ENCRYPTED){
			return true;
		}
		return false;
	}
	
	// whether a forced update is needed (bit 4)
	public static boolean isForceUpdateNeeded(int status){
		if(status<=0){
			return false;
		}
		int result = status & ConfigConstant.SYS_STATUS_FORCE_UPDATE; 
		if(result == ConfigConstant.SYS_STATUS_FORCE_UPDATE){
			return true;
		}else{
			return false;
		}
	}
	
	// transfer ValidConfig to Config
	public static Config vcfg2cfg(ValidConfig vc){
		if(null == vc){
			return null;
		}
		
		Config cfg = new Config();
		cfg.setConfigName(vc.getConfigName());
		// The flat key-to-value map comes from ValidConfig.selectAllValues, so the per-key timing
		// details of the units are not carried into the Config.
		Map<String,String> data = vc.selectAllValues();
		cfg.setData(data);
		cfg.setId(vc.getId());
		cfg.setLastUpdateTime(vc.getLastUpdateTime());
		cfg.setRefer(vc.getRefer());
		cfg.setStatus(vc.getStatus());
		cfg.setVersion(vc.getVersion());

		return cfg;
	}
	
	// transfer Config to ValidConfig, skipping entries with blank keys
	public static ValidConfig cfg2vcfg(Config config){
		if(null == config){
			return null;
		}
		
		Map<String,String> data = config.getData();
		if(null == data || data.isEmpty()){
			return null;
		}
		
		Map<String,ValidConfigUnit> kcfgWithTimerMap = new HashMap<String,ValidConfigUnit>();
		for(Map.Entry<String,String> entry : data.entrySet()){
			String key = entry.getKey();
			// Entries with blank keys are dropped, e.g. data {" ":"x","a":"1"} yields a single
			// unit for "a"; if every key is blank the result is null rather than an empty
			// ValidConfig.
			if(StringUtils.isBlank(key)){
				continue;
			}
			String value = entry.getValue();
			ValidConfigUnit vcu = new ValidConfigUnit(key,value);
			kcfgWithTimerMap.put(key, vcu);
		}
		if(kcfgWithTimerMap.isEmpty()){
			return null;
		}
		
		ValidConfig vconfig = new ValidConfig();
		vconfig.setId(config.getId());
		vconfig.setConfigName(config.getConfigName());
		vconfig.setRefer(config.getRefer());
		vconfig.setVersion(config.getVersion());
		vconfig.setStatus(config.getStatus());
		vconfig.setLastUpdateTime(config.getLastUpdateTime());
		vconfig.setKcfgWithTimerMap(kcfgWithTimerMap);
		return vconfig;
	}
	
	// string to long
	private static Long string2Long(String value){
		if(StringUtils.isBlank(value)){
			return null;
		}
		
		try {
			// Non-numeric or out-of-range text is logged and becomes null rather than throwing.
			return Long.valueOf(value);
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", "string to Long value fail! value:"+value+",detail:"+e.getMessage());
		}
		
		return null;
	}
	
	// get the key- value pairs and their details in config contents
	public static Map<String,ValidConfigUnit> getConfigKeyValueDetailByJson(String contents){
		Map<String,ValidConfigUnit> contentDetailMap = new HashMap<String,ValidConfigUnit>();
		// Blank input gives an empty map, but text that string2Map cannot parse gives null.
		if(StringUtils.isBlank(contents)){
			return contentDetailMap;
		}
		Map<String,String> kvPairs = string2Map(contents);
		if(null == kvPairs){
			return null;
		}
		if(kvPairs.isEmpty()){
			return contentDetailMap;
		}
		
		// The "extCfgAttrs" entry maps each config key to a list [restore value, start time, stop
		// time]; if it fails to parse, the empty map stays in place and every key gets a plain
		// unit.
		String cfgExtContent = kvPairs.get("extCfgAttrs");
		Map<String,List<String>> extCfgDetails = new HashMap<String,List<String>>();
		if(!StringUtils.isBlank(cfgExtContent)){
			try {
				extCfgDetails = JSON.parseObject(cfgExtContent, new TypeReference<Map<String,List<String>>>(){});
			} catch (Exception e) {
				LogUtil.Loge("ConfigContainer", "config ext content to Map action fail!extContent:"+extCfgDetails+",detail:"+e.getMessage());
			}
		}
		
		// Removed before the loop so the attribute block itself is not turned into a config entry.
		kvPairs.remove("extCfgAttrs");
		String key = null;
		String value = null;
		for(Map.Entry<String,String> entry : kvPairs.entrySet()){
			key = entry.getKey();
			value = entry.getValue();
			
			// Keys with blank values are skipped as well as blank keys, so they never appear in
			// the result.
			if(StringUtils.isBlank(key) || StringUtils.isBlank(value)){
				continue;
			}
			
			ValidConfigUnit vcu = new ValidConfigUnit(key,value);
			List<String> extDetail = extCfgDetails.get(key);
			// Detail lists with fewer than three items are ignored and the key keeps only its
			// value.
			if(null == extDetail || extDetail.isEmpty() || extDetail.size()<3){
				contentDetailMap.put(key, vcu);
				continue;
			}

			// ext detail: restore value, start time, stop time
			vcu.setRestoreValue(extDetail.get(0));
			// Times are parsed with string2Long, so a non-numeric start or stop text leaves that
			// time null.
			vcu.setStartTime(string2Long(extDetail.get(1)));
			vcu.setStopTime(string2Long(extDetail.get(2)));
			contentDetailMap.put(key, vcu);
		}
		
		return contentDetailMap;
	}
	
	// to validate XcmdGroupEntity
	public static boolean isXcmdGroupEntityLegal(XcmdGroupEntity xcmdGroupEntity){
		if(null == xcmdGroupEntity){
			return false;
		}
		// The entity is accepted only when all three of G, R and V are non-blank.
		if(StringUtils.isBlank(xcmdGroupEntity.getG()) ){
			return false;
		}
		if(StringUtils.isBlank(xcmdGroupEntity.getR())){
			return false;
		}
		if(StringUtils.isBlank(xcmdGroupEntity.getV())){
			return false;
		}
		return true;
	}
	
	// to get action name by groupName
	public static String getIActionNameByGroupName(String appKey,String gName){
		// No blank check here, unlike getIActionNameByAppKey, so a null appKey or gName is
		// appended as the text "null".
		return "com.taobao.taobao.config.update.notify_"+appKey+"_"+gName;
	}
	
	public static String getIActionNameByAppKey(String appKey){
		if(StringUtils.isBlank(appKey)){
			// A blank appKey gives the bare prefix with no trailing underscore.
			return "com.taobao.taobao.config.update.notify" ;
		}
		return "com.taobao.taobao.config.update.notify_" + appKey;
	}
	
	// to get Long Value
	public static Long toLong(Object value , Long defaultValue) {
	    if (value == null) {
	      return defaultValue;
	    }
	    // Long is returned as is and the smaller integer wrappers are widened; anything else goes
	    // through its string form, so "42" gives 42 while a Double 3.5 becomes "3.5", fails to
	    // parse and returns defaultValue.
	    if (value instanceof Long) {
	      return (Long) value;
	    }
	    if (value instanceof Integer) {
	      return ((Integer) value).longValue();
	    }
	    if (value instanceof Short) {
	      return ((Short) value).longValue();
	    }
	    if (value instanceof Byte) {
	      return ((Byte) value).longValue();
	    }
	    try {
	      return Long.parseLong(String.valueOf(value));
	    } catch (Exception ignored) {
	      return defaultValue;
	    }
	  }
}
