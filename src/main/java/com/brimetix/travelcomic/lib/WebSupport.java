/*
 * Maps a page id to a JsonContent holding a fixed page id, its URL and a localised title. Any
 * other id returns an empty JsonContent.
 */
package com.brimetix.travelcomic.lib;

import android.content.Context;

import com.brimetix.json.JsonContent;

public class WebSupport {

	/**
	 * Link Web Support
	 */
	public static int WEB_RIYOU = 0;
	public static int WEB_PRIVACY = 1;
	
	public static JsonContent getWebContents(Context c,int id){
		JsonContent ret = new JsonContent();
		if(id == WEB_RIYOU){
			ret._id = "7";
			ret._url = "http://travelapp.example/client/page/7";
			ret._title = LangString.getString(c, LangString.SETTINGS_RIYOU);
		}else if(id == WEB_PRIVACY){
			ret._id = "8";
			ret._url = "http://travelapp.example/client/page/8";
			ret._title = LangString.getString(c, LangString.SETTINGS_PRIVACY);
		}
		return ret;
	}
	
}
