/*
 * Android bound service that exposes the config store to clients through an IConfigCenterService
 * binder. Every binder method calls the ConfigContainer singleton, so all bound clients read and
 * change one shared store. The lifecycle overrides only call the superclass.
 */
package com.taobao.wswitch.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.api.service.IConfigCenterService;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.api.model.Config;
import com.taobao.wswitch.util.StringUtils;

public class ConfigCenterService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same stub instance.
		return this.mccsBinder;
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
    }

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Calls from other processes run on the binder thread pool, so these methods may run on
	 * several threads at once against the singleton.
	 */
	private final IConfigCenterService.Stub mccsBinder = new IConfigCenterService.Stub() {

		@Override
		public void init(String appKey, String deviceId, String appVersion,
				boolean isPrd, String[] groupNames) throws RemoteException {
			// The service's application context is passed to the container, not any context from
			// the caller.
			ConfigContainer.getInstance().init(appKey,deviceId,appVersion,
					ConfigCenterService.this.getApplicationContext(),isPrd,groupNames);
		}

		@Override
		public void addExtraGroup(String appKey,String groupName,boolean isAllowedDelay) throws RemoteException {
			ConfigContainer.getInstance().addExtraGroup(appKey,groupName,isAllowedDelay);
		}

		@Override
		public String getConfigRecommend(String appKey, String groupName, String key, String defaultVal)
				throws RemoteException {
			// Lookup is scoped by appKey. The deprecated getConfig below performs the same lookup
			// without an appKey.
			return ConfigContainer.getInstance().getConfig(appKey,groupName, key, defaultVal);
		}
		
		@Override
		@Deprecated
		public String getConfig(String groupName, String key, String defaultVal)
				throws RemoteException {
			return ConfigContainer.getInstance().getConfig(groupName, key, defaultVal);
		}
		
		@Override
		public String getConfigContent(String groupName) throws RemoteException {
			// A blank group name returns null before the container is asked.
			if(StringUtils.isBlank(groupName))
				return null;
			
			Config config = ConfigContainer.getInstance().getConfigByGroupName(groupName);
			if(null==config)
				return null;
			
			// The config is serialized to a JSON string with fastjson so that it can cross the
			// binder as a plain String.
			return JSON.toJSONString(config);
		}

		@Override
		public void addIntentActionGroupNames(String[] groupNames)
				throws RemoteException {
			ConfigContainer.getInstance().addIntentActionNameMapping(groupNames);
		}

		@Override
		public String getIntentActionNameByGroupName(String groupName)
				throws RemoteException {
			return ConfigContainer.getInstance().getIntentActionName(groupName);
		}

		@Override
		public void reportLocalConfig() throws RemoteException {
			ConfigContainer.getInstance().reportLocalConfig();
		}

		@Override
		public String getConfigContentRecommand(String appKey, String groupName)
				throws RemoteException {
			// Only the group name is checked for blank; the appKey is passed to the container
			// unchecked.
			if(StringUtils.isBlank(groupName))
				return null;
			
			Config config = ConfigContainer.getInstance().getConfigByGroupName(appKey,groupName);
			if(null==config)
				return null;
			
			return JSON.toJSONString(config);
		}

	};

}
