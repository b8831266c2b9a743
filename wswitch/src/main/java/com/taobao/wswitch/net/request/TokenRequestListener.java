/*
 * Handles the reply to a config-token request. When the API call succeeds, it converts the
 * response and parses the data string into a ConfigToken. It then stores the token in the shared
 * ConfigContainer for this listener's group names and starts a detail request for those groups
 * with the new token. When the API call fails, it stores a null token for the same groups. The
 * group names, loop time and app version are only carried through to those later calls.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ConfigMtopResponse;
import com.taobao.wswitch.model.ConfigToken;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.StringUtils;

import java.util.Map;

import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

class TokenRequestListener extends DefaultMtopCallback {
	
	private final String[] gNames;
	private final int loopTime;
	private String appVersion = "";
	
	public TokenRequestListener(String[] gNames,int loopTime,String mAppVersion) {
		this.gNames = gNames;
		this.loopTime = loopTime;
		this.appVersion = mAppVersion;
	}

	@Override
	public void onFinished(MtopFinishEvent event, Object context) {
		// The base callback runs first, even for the null event or null response that is rejected
		// just below.
		super.onFinished(event, context);
		if (event == null || event.getMtopResponse() == null) {
			LogUtil.Loge("ConfigContainer",
					"invalid MtopFinishEvent or MtopResponse ");
			return;
		}
		MtopResponse response = event.getMtopResponse();
		LogUtil.Logd("ConfigContainer", "ConfigTokenRequest onDataArrive");
		if (response.isApiSuccess()){
			try{
				// A null conversion result or an unparsable token ends the callback here, with
				// nothing stored and no detail request started.
				BaseOutDo outputDo = MtopConvert.mtopResponseToOutputDO(response, ConfigMtopResponse.class);
				
				if(outputDo == null)
					return;
				
				String retContent = (String) outputDo.getData();
				ConfigToken configToken = parseConfigToken(retContent);
				if(null==configToken)
					return;
				
				// The token is stored even when gNames is null or empty; only the follow-up detail
				// request depends on there being groups.
				ConfigContainer.getInstance().setmCfgToken(configToken, this.gNames);
				if(null!=this.gNames && this.gNames.length>0){
					// The fresh token string, loop time and app version are handed on, so the
					// detail request runs with the token that was just stored.
					ConfigDetaiInitRequest cdir = new ConfigDetaiInitRequest(this.gNames,configToken.getToken(),this.loopTime,this.appVersion);
					cdir.syncByDefault();
				}
	    	}
	    	catch(Exception e){
	    		// Any exception from conversion, the String cast, storing or the detail request is
	    		// only logged, so a token stored before the failure stays in place.
	    		LogUtil.Loge("ConfigContainer", e.getMessage());
	    	}
		}
		else{
			LogUtil.Logd("ConfigContainer", "config token register fail!");
			// On an API failure the token for these groups is cleared to null rather than left at
			// its old value.
			ConfigContainer.getInstance().setmCfgToken(null, this.gNames);
		}
	}

	/**
	 * Turns the response string into a map and reads the token from key "t" and the cache time
	 * from key "l". It returns null when the string is empty, when the map is null or empty, or
	 * when the token is missing.
	 */
	private ConfigToken parseConfigToken(String responseResult) {
		if(StringUtils.isEmpty(responseResult))
			return null;
		
		Map<String,String> tokenSymbolMap = EntityHelper.string2Map(responseResult);
		if(null==tokenSymbolMap || tokenSymbolMap.isEmpty())
			return null;
		
		String token = tokenSymbolMap.get("t");
		if(StringUtils.isEmpty(token))
			return null;
		
		// The cache time falls back to the default. For example, "l"="3600" gives 3600, while
		// "l"="abc" logs an error and keeps the default.
		long cacheTime = ConfigConstant.LOCAL_TOKEN_CACHE_TIME;
		String ctv = tokenSymbolMap.get("l");
		if(!StringUtils.isEmpty(ctv)){
			try{
				cacheTime = Long.valueOf(ctv);
			}
			catch(Exception e){
				LogUtil.Loge("ConfigContainer",
							 "cacheTimeValue to long error,detail:"+ctv+","+e.getMessage());
			}
		}
		
		return new ConfigToken(token, cacheTime);
	}
		
}
