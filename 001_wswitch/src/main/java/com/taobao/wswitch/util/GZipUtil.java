package com.taobao.wswitch.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {
	public static String compress(String content,String charsetName){
		if(StringUtils.isBlank(content)){
			return null;
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(content.getBytes());
			gzip.close();
			return out.toString(charsetName);
		} catch (IOException e) {
			LogUtil.Loge("ConfigContainer", "gzip compress action fail ! content:"+content+",msg:"+e.getMessage());
		}

		// On failure the uncompressed input is returned unchanged, so the result alone doesn't
		// show whether compression happened.
		return content;
	}
	
	public static String uncompress(String content,String charsetName){
		if(StringUtils.isBlank(content)){
			return null;
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(charsetName));
			// Reads in 256-byte chunks until read returns -1. Any failure, including input that is
			// not gzip, returns null.
			GZIPInputStream gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
	        int n;
	        while ((n = gunzip.read(buffer)) >= 0) {
	            out.write(buffer, 0, n);
	        }
	 
	        return out.toString();
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", "gzip uncompress action fail! content:"+content+",msg:"+e.getMessage());
			return null;
		}
	} 
}
