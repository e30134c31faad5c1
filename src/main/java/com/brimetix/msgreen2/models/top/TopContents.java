/*
 * Parses entries for the top screen from JSON, each with an ID, open and close numbers, title, URL
 * and image.
 */
package com.brimetix.msgreen2.models.top;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopContents {
	public JSONObject data;

	/** コンテンツID */
	private int id;
	/** number of open */
	private int open;
	/** number of close */
	private int close;

	/** タイトル */
	private String title;
	/** URL */
	private String url;
	/** 表示画像 */
	private String image;

	public TopContents(JSONObject data) {
		// A missing or mistyped key only prints the exception; the fields after it keep their
		// defaults.
		try {
			this.data = data;

			this.id			= data.getInt("id");
			this.open		= data.getInt("open");
			this.close		= data.getInt("close");
			this.title		= data.getString("title");
			this.url		= data.getString("url");
			this.image		= data.getString("image");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final List<TopContents> getTopContents(JSONArray array) {
		List<TopContents> ret = new ArrayList<TopContents>();
		try{
			// Items keep array order. If an element is not an object, the loop stops and the items
			// built so far are returned.
			for (int i = 0; i < array.length(); i++) {
				ret.add(new TopContents(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
