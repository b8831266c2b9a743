/*
 * Gzips a string into a string whose characters carry the compressed bytes through the charset
 * named by ConfigConstant.GZIP_DEFAULT_CHARSET, and uncompress reverses this. Uncompress turns its
 * input back into bytes with that same charset before inflating, so it only accepts text produced
 * that way. Blank input gives null in both directions.
 */
package com.taobao.wswitch.util;

import com.taobao.wswitch.constant.ConfigConstant;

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
			// The text becomes bytes in the platform default charset, and uncompress decodes its
			// output with that same default.
			gzip.write(content.getBytes());
			// Closing writes the gzip trailer before out is read, so reading before this would
			// give an incomplete stream.
			gzip.close();
			// 压缩后的二进制只能以逐字节对应的ISO-8859-1承载，按UTF-8等多字节字符集转换会损坏数据
			return out.toString(ConfigConstant.GZIP_DEFAULT_CHARSET);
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
		GZIPInputStream gunzip = null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(ConfigConstant.GZIP_DEFAULT_CHARSET));
			// Reads in 256-byte chunks until read returns -1. Any failure, including input that is
			// not gzip, returns null.
			gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
	        int n;
	        while ((n = gunzip.read(buffer)) >= 0) {
	            out.write(buffer, 0, n);
	        }
	 
	        return out.toString();
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", "gzip uncompress action fail! content:"+content+",msg:"+e.getMessage());
			return null;
		} finally {
			if (gunzip != null) {
				try {
					gunzip.close();
				} catch (IOException e) {
				}
			}
		}
	} 
}
