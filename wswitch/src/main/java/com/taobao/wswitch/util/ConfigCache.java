/*
 * Keeps one token string in the private SharedPreferences file "configcontainer_token" under the
 * key "token". Saving ignores a null context or an empty token, so a stored token is never cleared
 * through this class. Reading returns null with no context or no stored token.
 */
package com.taobao.wswitch.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigCache {

	public static void saveConfigToken(Context context,String token) {
		if(null==context || StringUtils.isEmpty(token))
			return;
		
	    SharedPreferences storage = context.getSharedPreferences("configcontainer_token",
	    		Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = storage.edit();
	    editor.putString("token", token);
	    // commit writes synchronously to disk before returning.
	    editor.commit();
	}
	
	public static String getConfigToken(Context context) {
		if(null == context)
			return null;
		
		SharedPreferences storage = context.getSharedPreferences("configcontainer_token",
	    		Context.MODE_PRIVATE);
	    return storage.getString("token", null);
	}

}
