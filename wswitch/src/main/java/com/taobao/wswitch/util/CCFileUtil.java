/*
 * Saves and loads each group's config text as a UTF-8 file. The files live in a private app
 * directory per appKey, named "wswitch3_" plus the appKey. Directory paths are cached in a static
 * map that foldInit fills, either from init or lazily on first use, so read and write also work
 * when init was never called. write, init and foldInit are synchronized; read is not.
 */
package com.taobao.wswitch.util;

import android.content.Context;

import com.taobao.wswitch.constant.ConfigConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.EncodingUtils;

public class CCFileUtil {

	/**
	 * Maps each appKey to the absolute path of its directory; entries are added but never removed.
	 */
	private static Map<String,String> appKeyPathValMap = new ConcurrentHashMap<String,String>();
	
	private static String getFilePath(Context context,String appKey,String groupName){
		String path = appKeyPathValMap.get(appKey);
		// With a null context or an empty appKey, foldInit stores nothing, so the second lookup
		// below returns null.
		if(StringUtils.isEmpty(path)){
			foldInit(context, appKey);
		}
		
		path = appKeyPathValMap.get(appKey);
		if(StringUtils.isEmpty(path))
			return null;
		
		// Example: appKey "k" and groupName "g" give the cached directory path plus "/g".
		return path+"/"+groupName;
	}

	private static synchronized void foldInit(Context context, String appKey) {
		if(null==context || StringUtils.isEmpty(appKey))
			return;
		
		String dirName = "wswitch3_"+appKey;
		// Android's getDir creates the directory when it is absent.
		File file = context.getDir(dirName, Context.MODE_PRIVATE);

        if (!file.exists()) {
        	file.mkdirs();
        }
        
        appKeyPathValMap.put(appKey, file.getAbsolutePath());
	}

	public static synchronized void init(Context context, String appKey) {
		if(null==context || StringUtils.isEmpty(appKey))
			return;
		
		foldInit(context, appKey);
	}
	
	private static boolean isDirExist(Context context,String appKey){
		// invalid arguments are treated as an existing directory
		if(null==context || StringUtils.isEmpty(appKey))
			return true;
		
		// Only the cached path is checked, not whether the directory still exists on disk.
		String path = appKeyPathValMap.get(appKey);
		if(!StringUtils.isEmpty(path))
			return true;
		
		foldInit(context,appKey);
		
		path = appKeyPathValMap.get(appKey);
		if(!StringUtils.isEmpty(path))
			return true;
		
		
		return false;
	}

	public static String read(Context context,String appKey,String groupName) {
		FileInputStream fis = null;
		try{
			String path = getFilePath(context,appKey,groupName);
			if(StringUtils.isEmpty(path)){
				LogUtil.Loge("ConfigContainer", 
						"there is no available path for:"+path+";read");
				return null;
			}
			
			try{
	            fis = new FileInputStream(path);
	        }
	        catch (Exception e) {
	            LogUtil.Logw("ConfigContainer", "file not exist,fileName:"+path);
	            return null;
	        }
			// available() is taken as the file size, and a single read call fills the buffer.
			int length = fis.available();
	        byte[] buffer = new byte[length];
	        fis.read(buffer);
	        // Decoded as UTF-8, the same encoding that write uses.
	        return EncodingUtils.getString(buffer, "UTF-8");
		}
		catch(Exception e){
			LogUtil.Loge("ConfigContainer", e.getMessage());
			return null;
		}
		finally{
			if(fis != null){
				try{
					fis.close();
		        }catch(IOException e){
		        	
		        }
			}
		}
	}

	/**
	 * Returns without writing on a null context, an empty appKey, group name or content, or
	 * content longer than ConfigConstant.MAX_CONTENT_LENGTH.
	 */
	public static synchronized void write(Context context,String appKey,String groupName, String content) {
		if(null==context)
			return;
		
		if(StringUtils.isEmpty(appKey) || StringUtils.isEmpty(groupName) 
				|| StringUtils.isEmpty(content))
			return;
		
		if(content.length()>ConfigConstant.MAX_CONTENT_LENGTH)
        	return;
		
		if(!isDirExist(context,appKey))
			return;
		
		FileOutputStream out = null;
		try{
			String itemPath = getFilePath(context,appKey,groupName);
			if(StringUtils.isEmpty(itemPath)){
				LogUtil.Logw("ConfigContainer", 
						"there is no available path for :"+itemPath+";write");
				return;
			}
			
			// Opening without append truncates the file, so each write replaces the group's
			// previous content.
			out = new FileOutputStream(itemPath);
        	byte[] bytes = content.getBytes("UTF-8");
            out.write(bytes);
            out.flush();
        }catch(Exception e){  
            LogUtil.Loge("ConfigContainer", e.getMessage());
        }finally{
        	if(out != null){
        		try{
					out.close();
		        }catch(IOException e){
		        	  
		        }
        	}  
        }
	}
	
}
