/*
 * Holds one advert built from a parsed JSON map, reading every numeric field from a string value,
 * so numbers must arrive as strings. A missing numeric key makes Integer.parseInt throw.
 */
package com.brimetix.travelcomic.lib;

import java.util.HashMap;

public class MangaAd {
	/**
	 * Set once the advert has been shown, so it is not shown again.
	 */
	public boolean flag = false;
	public int mangaad_id = 0;
	public int page = 0;
	public int viewcount = 0;
	public String ad_type = "";
	public String url = "";
	public String imageurl = "";
	public String text = "";
		
	public MangaAd(HashMap<String,Object> item){
		flag = false;
		mangaad_id = getInt(item,"id");
		imageurl = getString(item,"imageurl");
		url= getString(item,"link");
		page = getInt(item,"page");
		text = getString(item,"text");
		viewcount = getInt(item,"viewcount");
		ad_type = getString(item,"viewtype");
		
	}
	public String getString(HashMap<String,Object> o, String key){
		return (String)o.get(key);
	}
	public int getInt(HashMap<String,Object> o, String key){
		return Integer.parseInt((String)o.get(key));
	}
}
