/*
 * Fetches text from the CDN with a blocking HTTP call on the calling thread. A path starting with
 * "/" is joined to a host chosen by ConfigContainer's mIsPrd flag. It returns the content on HTTP
 * 200, "" for an empty body or oversized content, and null on a blank URL, a failure or a non-200
 * status.
 */
package com.taobao.wswitch.util;

import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.entity.RequestImpl;
import anetwork.channel.http.HttpNetwork;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;

import java.net.URI;
import java.util.Random;

public class CdnResourceUtil {
	
	public static String syncCdnResource(String urlPath, String type) {
		LogUtil.Logd("ConfigContainer",
				"[CdnResourceUtil] syncCdnResource start ");
		if (StringUtils.isBlank(urlPath))
			return null;
		
		LogUtil.Loge("ConfigContainer",
				"[CdnResourceUtil] syncCdnResource url:" + urlPath);

		String url = urlPath;
		if (url.startsWith("/")) {
			if(ConfigContainer.getInstance().mIsPrd)
				url = "https://cdn.example/tfscom/" + urlPath;
			else{
				// test hosts are numbered 1 to 4
				url = "https://img%d.daily.cdn.example/tfscom"+ urlPath;
				Random r = new Random();
				// Example: nextInt() = -7 gives abs 7, then 7 % 4 = 3, then host 4.
				// Integer.MIN_VALUE stays negative under abs, but its remainder is 0, so the host
				// still falls in the range.
				int locationNum = Math.abs(r.nextInt())%4 + 1;
				url = String.format(url, locationNum);
			}
		}
		
		return syncCDN(url,type);
	}
	
	private static String syncCDN(String url,String tbsArg1) {
		LogUtil.Logd("ConfigContainer",
				"[CdnResourceUtil] syncCDN start ");
		if (StringUtils.isBlank(url))
			return null;
		
		LogUtil.Loge("ConfigContainer",
				"[CdnResourceUtil] syncCDN url:" + url);

		try {
			// The network client is built from the container's global context, which must already
			// be set.
			Network network = new HttpNetwork(ConfigContainer.getInstance().mGlobalContext);
			Request request = new RequestImpl();
			URI uri = URI.create(url);
			request.setUri(uri);
			
			// The call blocks until the reply arrives. XcmdSyncRequest calls this from
			// doInBackground.
			Response response = network.syncSend(request, null);
			if(null==response){
				LogUtil.Loge("ConfigContainer","get content by http error,result is null!url:"+url);
				UserTrackUtil.log("Page_ConfigCenter",ConfigConstant.TBS_EVENTID_FAIL,tbsArg1,null,null,"url="+url);
				return null;
			}
			
			if(response.getStatusCode() == ConfigConstant.HTTP_200_STATUS) {  
	           
	        	String content = "";
	        	if(response.getBytedata()!=null){
	        		// The body is decoded as GBK; a null body leaves the content as "".
	        		content = new String(response.getBytedata(),"GBK");
	        	}
	            
	            // Oversized content returns "" rather than null, so callers treat it as empty, not
	            // as a failed download, and no success event is tracked.
	            if(content.length()>ConfigConstant.MAX_CONTENT_LENGTH)
	            	return "";
	            
	            UserTrackUtil.log("Page_ConfigCenter",ConfigConstant.TBS_EVENTID_SUCCESS,tbsArg1,null,null,"url="+url);
	            
	            return content;
			} else {
				String errorDetail = ""+response.getStatusCode()+"::"+response.getDesc();
				LogUtil.Loge("ConfigContainer",
						"get content from cdn failed! url:" + url+",detail:"+errorDetail);
				// A non-200 reply is logged and returns null, but no failure event is tracked,
				// unlike the null-response case.
				return null;
			}
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer",
					"get content from cdn exception,url:"+url+",detail:"+e.getMessage());
			return null;
		}
	}
	
}
