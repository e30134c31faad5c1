/*
 * Holds one manga entry as strings, filled either field by field by TravelJsonLib or from a map of
 * decoded values. The map constructor also collects tags: it copies the mtags of each language
 * entry whose mname equals LangDrawable.gokan of the given language.
 */
package com.brimetix.json;

import com.brimetix.travelcomic.lib.LangDrawable;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonManga {
	public String _id = "";
	public String _title = "";
	public String _numpages = "";
	public String _url = "";
	public ArrayList<HashMap<String, Object>> _languages = new ArrayList<HashMap<String, Object>>();
	public ArrayList<String> _tag = new ArrayList<String>();
	public HashMap<String, Object> data;

	public JsonManga() {
		super();
	}

	public JsonManga(HashMap<String, Object> data, String lang) {
		this.data = data;
		this._id = (String) data.get("id");
		this._title = (String) data.get("title");
		this._numpages = (String) data.get("numpages");
		this._url = (String) data.get("url");
		this._languages = (ArrayList<HashMap<String, Object>>) data
				.get("languages");

		// Every matching entry appends its tags in order, so two matching entries give both tag
		// lists. Each entry needs an mname, and each matching one needs an mtags list.
		String s = LangDrawable.gokan(lang);
		for (int i = 0; i < _languages.size(); i++) {
			HashMap<String, Object> map = _languages.get(i);
			if (map.get("mname").equals(s)) {
				@SuppressWarnings("unchecked")
				ArrayList<String> mtag = (ArrayList<String>) map.get("mtags");
				for (int j = 0; j < mtag.size(); j++) {
					_tag.add(mtag.get(j));
				}
			}
		}
	}
}
