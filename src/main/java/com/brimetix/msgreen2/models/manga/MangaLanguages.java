/*
 * Holds one language variant of a manga: its language name, title, URL and tag array, read from
 * the mname, mtitle, murl and mtags keys.
 */
package com.brimetix.msgreen2.models.manga;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MangaLanguages {

	public JSONObject data;

	/** 言語 */
	private String name;
	/** 言語ごとのタイトル */
	private String title;
	/** 言語ごとのURL */
	private String url;
	/** タグ群 */
	private String[] tags;

	public MangaLanguages(JSONObject data) {
		this.data = data;

		try {
			this.name   = data.getString("mname");
			this.title  = data.getString("mtitle");
			this.url    = data.getString("murl");

			JSONArray array = data.getJSONArray("mtags");
			// An empty tag array gives a zero-length array; if parsing fails before this point,
			// tags stays null and getTags returns null.
			if (array == null || array.length() == 0) {
				this.tags = new String[0];
			} else {
				this.tags = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					this.tags[i] = array.getString(i);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 言語を判断 */
	public boolean hasName(String key) {
		// Exact, case-sensitive comparison; MangaItem uses it to match the selected language code.
		return this.name.equals(key);
	}

	/** タイトルを判断 */
	public boolean hasTitle(String key) {
		return this.title.equals(key);
	}

	/** 言語を取得 */
	public String getName() {
		return this.name;
	}

	/** タイトル取得 */
	public String getTitle() {
		return this.title;
	}

	/** 言語ごとのURL取得 */
	public String getUrl() {
		return this.url;
	}

	/** 言語ごとにタグ群をリストで取得 */
	public List<String> getTags() {
		List<String> ret = null;
		// Builds a new list on each call, so changes to it do not alter the stored tags.
		if (tags != null) {
			ret = new ArrayList<String>();
			for (int i = 0; i < tags.length; i++) {
				ret.add(tags[i]);
			}
		}
		return ret;
	}
}
