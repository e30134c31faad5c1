/*
 * Wraps one manga record parsed from JSON: shared fields plus a list of per-language entries. A
 * caller picks a language code with setLang. getTitle, getTags and getNowLanguage then look up the
 * entry whose name equals that code, while getLanguageTitle takes any code directly. The source
 * object is kept so toString can return its JSON text.
 */
package com.brimetix.msgreen2.models.manga;

import com.brimetix.travelcomic.lib.LangString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 漫画データ
 */
public class MangaItem {
	/** JSONデータ */
	private JSONObject data;

	/** マンガID */
	private int id;
	/** タイトル */
	private String title;
	/** ページ数 */
	private int numpages;
	/** URL */
	private String url;
	/** 言語データ */
	private List<MangaLanguages> languages;

	/** 選択言語 */
	private String nowLang = "";

	/**
	 * MangaItemコンストラクタ
	 *
	 * @param data
	 *            JSONデータ
	 */
	public MangaItem(JSONObject data) {
		this.data = data;
		// Fields are read in order. If a key is missing or has the wrong type, the fields read
		// before it keep their values, the rest stay at their defaults (0 or null), and the
		// exception is only printed.
		try {
			this.id = data.getInt("id");
			this.title = data.getString("title");
			this.numpages = data.getInt("numpages");
			this.url = data.getString("url");

			JSONArray array = data.getJSONArray("languages");
			this.languages = new ArrayList<MangaLanguages>();

			// Entries keep the JSON array order, which getLanguageTitleList also follows.
			for (int i = 0; i < array.length(); i++) {
				this.languages.add(new MangaLanguages(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** マンガIDを取得 */
	public int getId() {
		return this.id;
	}

	/** 現在選択中の言語のマンガタイトルを取得 */
	public String getTitle() {
		// Delegates to getLanguageTitle, so a language with no matching entry gives an empty
		// string rather than null.
		return getLanguageTitle(this.nowLang);
	}

	/** ページ数を取得 */
	public int getNumPages() {
		return this.numpages;
	}

	/** （共通）URL取得 */
	public String getUrl() {
		return this.url;
	}

	/** 言語数を取得 */
	public int getLanguagesSize() {
		return this.languages.size();
	}

	/** 現在選択中の言語を取得 */
	public String getLang() {
		return this.nowLang;
	}

	/** 現在選択中の言語をセット */
	public void setLang(String lang) {
		// lang is already the short code (en_us, ja_jp, ...) that the languages' names use.
		this.nowLang = lang;
	}

	@Override
	public String toString() {
		return data.toString();
	}

	/** ---------------------------------------------------------------------- */
	/**
	 * 【以下、このコンテンツで選択中の言語のLanguagesデータの値】
	 * ---------------------------------------------------------------------
	 */
	/** タグ群をリストで取得 */
	public List<String> getTags() {
		return getNowLanguage().getTags(); // nowLangの選択中の言語に属するデータの値を取得
	}

	/** nowLangの選択中の言語に属するデータを取得 */
	public MangaLanguages getNowLanguage() {
		MangaLanguages ret = null;
		// Scans every entry without stopping, so with duplicate names the last match wins; null is
		// returned when none matches.
		for (int i = 0; i < this.languages.size(); i++) {
			MangaLanguages item = this.languages.get(i);
			if (item.hasName(this.nowLang)) ret = item;
		}
		return ret;
	}

	/** ---------------------------------------------------------------------- */
	/**
	 * 【以下、言語依存で定義されるLanguagesデータの値】
	 * ---------------------------------------------------------------------
	 */
	/** 言語の表示名を「配列」で取得 */
	public String[] getLanguageTitleList() {
		String[] ret = new String[this.languages.size()];
		for (int i = 0; i < this.languages.size(); i++) {
			// The result has one slot per entry in list order, so index i here corresponds to
			// languages.get(i).
			ret[i] = LangString.getSelectLang(this.languages.get(i).getName());
		}
		return ret;
	}

	/** 指定言語のタイトルを取得 */
	public String getLanguageTitle(String lang) {
		String ret = "";
		// Same last-match scan as getNowLanguage, but falls back to an empty string instead of
		// null.
		for (int i = 0; i < this.languages.size(); i++) {
			MangaLanguages item = this.languages.get(i);
			if (item.hasName(lang)) ret = item.getTitle();
		}
		return ret;
	}
}
