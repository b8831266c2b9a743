/*
 * Runs in the background to pull each group's config content from the CDN. It parses the content
 * into key/value units and decides per group whether it is newer than the copy ConfigContainer
 * holds. It sends a receipt for failures and for applied updates. All accepted configs are then
 * set into the container and saved to disk in one batch. Finally, the running-request record of
 * every entity is removed from ConfigStatusUtil, whatever its outcome.
 */
package com.taobao.wswitch.net.request;

import android.os.AsyncTask;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.util.CdnResourceUtil;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XcmdSyncRequest extends AsyncTask<Object,Object,Object> {
	
	private final List<XcmdGroupEntity> xcmdResEntities;
	
	public XcmdSyncRequest(List<XcmdGroupEntity> xcmdResEntities){
		this.xcmdResEntities = xcmdResEntities;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if(null==this.xcmdResEntities || this.xcmdResEntities.isEmpty())
			return null;
		
		//INFO 丢更新队列
		Map<String,ValidConfig> newUpdatedMap = new ConcurrentHashMap<String,ValidConfig>();
		for(XcmdGroupEntity xcmdEntity : this.xcmdResEntities){
			int status = xcmdEntity.getS();
			// A null result means the download failed and gets a failure receipt. An empty string,
			// which the CDN helper returns for an empty body or oversized content, is skipped
			// without any receipt.
			String content = CdnResourceUtil.syncCdnResource(xcmdEntity.getR(), "SyncXcommandFromCdn");
			if(content==null){
				ConfigReceiptRequest.doReceipt(xcmdEntity, "CDN_FILE_DOWNLOAD_FAILED");
				continue;
			}
			else if(StringUtils.isEmpty(content))
				continue;
			
			// The content is used exactly as downloaded; this branch only writes a log line.
			if (EntityHelper.isDefaultDecryptionNeeded(status)) {
				LogUtil.Logd("ConfigContainer",
						"invoke security to decryption");
			}
			
			Map<String,ValidConfigUnit> cdDetailMap = EntityHelper.getConfigKeyValueDetailByJson(content);
			if(null==cdDetailMap){
				LogUtil.Loge("ConfigContainer",
							"content map is empty!groupName:"+xcmdEntity.getG()+
							",version:"+xcmdEntity.getV()+",uri:"+xcmdEntity.getR());
				ConfigReceiptRequest.doReceipt(xcmdEntity, "CDN_FILE_PARSE_FAILED");
				continue;
			}
			
			// With no held config, a new one is built for the group and always applied. An
			// existing one is applied only if the version check below passes.
			ValidConfig config = ConfigContainer.getInstance().getValidConfigByGroupName(xcmdEntity.getG());
			if(null==config){
				//cold start
				config = new ValidConfig();
				config.setConfigName(xcmdEntity.getG());
			}
			else{
				// The version is compared only when the entity id is 0 or equals the held id; a
				// different id replaces the config whatever its version. Example: held version 5
				// with id 7 and entity i=7, v="5" is skipped, but entity i=9, v="3" is applied.
				if(xcmdEntity.getI()==0L || xcmdEntity.getI()==config.getId().longValue()){
					//not cold start
					if(config.getVersion()>=Long.valueOf(xcmdEntity.getV()))
						continue;
				}
			}
			
			// A null status marks the receipt as successful. It is sent before the key check
			// below, so a config that is then dropped has still been acknowledged.
			ConfigReceiptRequest.doReceipt(xcmdEntity,null);//返回客户端获取到配置
			config.setKcfgWithTimerMap(cdDetailMap);
			config.setLastUpdateTime(System.currentTimeMillis());
			config.setVersion(Long.valueOf(xcmdEntity.getV()));
			config.setStatus(xcmdEntity.getS());
			config.setId(xcmdEntity.getI());
			
		    // The key is built with a null appKey. Configs whose key comes out empty are left out
		    // of the batch.
		    String configNameKey = EntityHelper.getConfigNameKey(null,config.getConfigName());
		    if(StringUtils.isEmpty(configNameKey))
		    	continue;
		    
		    newUpdatedMap.put(configNameKey, config);
		}
		
		if(!newUpdatedMap.isEmpty()){
			ConfigContainer.getInstance().setConfigs(newUpdatedMap);
			ConfigContainer.getInstance().saveConfigs2disk(newUpdatedMap);
		}
		
		// Records are cleared for every entity, including ones skipped or failed above, so the
		// same group and version can be requested again.
		removeRequestRecord();
		return null;
	}

	/**
	 * Entries are removed with a null appKey, matching the key shape of the records this sync
	 * handles.
	 */
	private void removeRequestRecord() {
		if(null!=this.xcmdResEntities && this.xcmdResEntities.size()>0){
			for(XcmdGroupEntity xcmdResponse : xcmdResEntities)
				ConfigStatusUtil.dequeue(null, xcmdResponse.getG(), xcmdResponse.getV());
		}
	}

}
