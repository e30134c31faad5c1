/*
 * Wraps a map built by the JSON parser and pulls out its "content" list and "manga" object once,
 * at construction. The getters cast raw map values, so a missing key yields null and a value of
 * another type fails on the cast or on later use.
 */
package com.brimetix.json3;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonContent {

	public HashMap<String, Object> data = null;
	public ArrayList<HashMap<String, Object>> content;
	public HashMap<String, Object> manga;
	
	public JsonContent(HashMap<String, Object> d){
		data = d;
		content = getArray(d, "content");
		manga = getObject(d ,"manga");
	}
	
	public String getKey(HashMap<String, Object> data, String key){
		return (String) data.get(key);
	}
	
	public HashMap<String, Object> getObject(HashMap<String, Object> data, String key){
		return (HashMap<String, Object>)data.get(key);
	}

	public ArrayList<HashMap<String, Object>> getArray(HashMap<String, Object> data, String key){
		return (ArrayList<HashMap<String, Object>>) data.get(key);
	}
}
