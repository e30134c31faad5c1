/*
 * Keeps manga JSON in a static field that is loaded lazily from preferences, replaced by
 * setMangaData, and read by key as MangaItem objects. Callers share this one cache.
 */
package com.brimetix.msgreen2.models;

import android.content.Context;

import com.brimetix.lib.Preference;
import com.brimetix.msgreen2.models.manga.MangaItem;
import com.brimetix.msgreen2.models.values.PreferenceKey;

import org.json.JSONObject;

public class MangaData {
	private static JSONObject mangaData = null;

	public static JSONObject getMangaData(Context context){
		try {
			// A parse failure leaves the field null, and null is returned; the next call tries
			// again.
			if(mangaData == null){
				String data = Preference.getString(context, PreferenceKey.MANGA.toValue());
				mangaData = new JSONObject(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mangaData;
	}

	public static void setMangaData(Context context, JSONObject data){
		try {
			// Null or empty data is ignored, so the stored data and cache stay as they were.
			if(data == null || data.length() == 0){
				return;
			}
			// Preferences are written before the cache is replaced, so a write error leaves the
			// old cache in place.
			Preference.setString(context, PreferenceKey.MANGA.toValue(), data.toString());
			mangaData = null;
			mangaData = data;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static MangaItem getMangaData(Context context, String key){
		MangaItem ret = null;
		try {
			// Returns null when the key is absent or when no data could be loaded, since the
			// resulting exception is caught.
			if(mangaData == null){
				mangaData = getMangaData(context);
			}
			if(mangaData.has(key)){
				JSONObject item = mangaData.getJSONObject(key);
				ret =  new MangaItem(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
