/*
 * Base activity for screens that read a language table from the local database and route link URLs
 * to other screens. The JSON stored under "use_lang" is parsed into a map of entries.
 * getSettingsMap keeps the entries whose "extra" is "false". The String-array getLangList and
 * getLangIndex both walk that map in its iteration order, so a position picked from the array maps
 * back to the entry at the same position. The public lang field is set by subclasses, and when it
 * is non-empty click passes it on to the screens it opens.
 */
package com.brimetix.msgreen2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brimetix.json.JsonContent;
import com.brimetix.json3.JsonParseLib;
import com.brimetix.sqlite.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsGreenEx extends ActivitySupport{
	/**
	 * Empty means no explicit choice; subclasses then fall back to the database "lang" value
	 * normalised by gokan.
	 */
	public String lang = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    /**
     * 言語設定情報からHashMapを取得
     * @return HashMap<String, Object> language data map
     */
	public HashMap<String, Object> getLangList(){
		// Reads the raw JSON text stored under "use_lang"; each value of the parsed map is later
		// cast to a map.
		String m = DatabaseOpenHelper.findByKey(this, "use_lang");
		return JsonParseLib.getJsonMap(m);
	}

	public HashMap<String, Object> getSettingsMap(){
		return this.getSettingsMap(this.getLangList());
	}
	
	/**
	 * Each value is cast to a map and kept only when its "extra" string equals "false". If a value
	 * is not a map or lacks "extra", the exception is printed and only the entries kept before it
	 * are returned.
	 */
	public HashMap<String, Object> getSettingsMap(HashMap<String, Object> data){
		HashMap<String, Object> ret = new HashMap<String, Object>();
		
		try {
			for (Map.Entry<String, Object> e : data.entrySet()) {
				HashMap<String, Object> d = (HashMap<String, Object>) e.getValue();
				if (((String)d.get("extra")).equals("false")) {
					ret.put(e.getKey(), d);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * 設定で使う言語一覧を取得
	 */
	public String[] getLangList(HashMap<String, Object> data){
		// Collects each entry's "text" in map iteration order, so index i here matches
		// getLangIndex(data, i) as long as the map is unchanged between the calls.
		ArrayList<String> r = new ArrayList<String>();
		for (Map.Entry<String, Object> e : data.entrySet()){
			HashMap<String, Object> item = (HashMap<String, Object>)e.getValue();
			r.add((String)item.get("text"));
		}
		String[] ret = new String[r.size()];
		for (int i =0; i < r.size();i ++){
			ret[i] = r.get(i);
		}
		return ret;
	}
	
	/**
	 * Returns the value at the given position of the map's iteration order, or null when index is
	 * negative or not below the map size. For a map of three entries, index 2 returns the third
	 * value once count reaches 2.
	 */
	public HashMap<String, Object> getLangIndex(HashMap<String, Object> data, int index){
		int count = 0;
		HashMap<String, Object> ret = null;
		for (Map.Entry<String, Object> e : data.entrySet()){
			if(count==index){
				ret = (HashMap<String, Object>)e.getValue();
				break;
			}
			count ++;
		}
		return ret;
	}
	
    /*
     * 相互変換
     */
	public static String gokan(String lang){
		// Accepts either case form of four locale codes and returns the lower-case form; any other
		// string, e.g. "fr_FR", gives "en_us".
		if(lang.equals("en_US") || lang.equals("en_us")) return "en_us";
		else if(lang.equals("ja_JP") || lang.equals("ja_jp")) return "ja_jp";
		else if(lang.equals("zh_CN") || lang.equals("zh_cn")) return "zh_cn";
		else if(lang.equals("zh_TW") || lang.equals("zh_tw")) return "zh_tw";
		return "en_us";
	}
	
	/**
	 * The order of the checks decides the target: a "msgreen" scheme or "#manga" opens the manga
	 * viewer with the "manga_id" parameter; then "#browser" goes to the system viewer, "mailto:"
	 * to a send-to intent, and "#search" to the search screen. Anything else is wrapped in
	 * JsonContent and shown in the web view. A URL holding both "#manga" and "#browser" opens the
	 * manga viewer. Exceptions are printed and swallowed.
	 */
	public void click(String url){
		try{
			if ("msgreen".equals(this.getScheme(url)) || url.indexOf("#manga") != -1){
				
				Intent intent = new Intent(this, MangaViewActivity.class);
				intent.putExtra("manga_id", this.getParam(url, "manga_id"));
				// lang is forwarded only when set, so the opened screen otherwise applies its own
				// default.
				if (!lang.equals("")){
					intent.putExtra("lang", lang);
				}
				
				this.startActivity(intent);
				
			}else 
				if(url.indexOf("#browser") != -1){
					
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				this.startActivity(i);
					
			}else 
				if(url.indexOf("mailto:") != -1){
					Intent intent = new Intent();
			        intent.setAction(Intent.ACTION_SENDTO);
			        intent.setData(Uri.parse(url));
			        this.startActivity(intent);
			        
			}else
				if(url.indexOf("#search") != -1) {
					Intent intent = new Intent(this, SearchJapanActivity.class);
					this.startActivity(intent);
			}else {
				JsonContent c = new JsonContent();
				c._url = url;
				
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("content", c.getContent());
				if (!lang.equals("")){
					intent.putExtra("lang", lang);
				}
				this.startActivity(intent);
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


}
