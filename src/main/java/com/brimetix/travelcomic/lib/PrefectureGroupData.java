/*
 * Serialisable view of one prefecture as a list group, built from the prefecture map, the global
 * category list and a language code. initialize must run in its order: customize is read first,
 * then getBanner may clear it when no banner exists for the language, and then the categories are
 * filtered to items in that language. The child and count methods then prefer customisation over
 * categories, and neither gives null.
 */
package com.brimetix.travelcomic.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PrefectureGroupData implements Serializable{
	public ArrayList<HashMap<String, Object>> category;
	public HashMap<String, Object> prefecture;
	public String lang = "";
	public String groupTitle = "";
	/**
	 * Also becomes null from getBanner when the banners lack the current language.
	 */
	public HashMap<String, Object> customize = null;
	public HashMap<String, Object> banner = null;
	public ArrayList<HashMap<String, Object>> categories = null;
	public ArrayList<HashMap<String, Object>> items = null;

	public PrefectureGroupData(){
		
	}
	public PrefectureGroupData(ArrayList<HashMap<String,Object>> category,HashMap<String, Object> prefecture,String lang){
		this.category = category;
		this.prefecture = prefecture;
		this.lang = lang;
		initialize();
	}
	
	/**
	 * The order matters, because getBanner reads customize and can reset it.
	 */
	public void initialize(){
		customize = getCustomize();
		banner = getBanner();
		categories = getCategories();
	}
	
	/**
	 * 対象グループのオブジェクトを取得します 
	 * 
	 * 子情報が無い場合はカスタマイズ設定を行う
	 * 子情報が無くカスタマイズ設定も無い場合はオブジェクトを無効にする
	 * getItem = @{"customize";@"取得"}
	 * 　or
	 *  getItem = @{"item";@"取得"}
	 * 　or
	 * null
	 */
	public HashMap<String, Object> getChild(int position){
		HashMap<String, Object> ret = new HashMap<String, Object>();
		// When customisation is present, position is ignored and the customisation is returned for
		// every child.
		if(customize != null){
			//カスタマイズが有る場合は
			ret.put("customize", customize);
		}else if(categories != null){
			ret.put("item", categories.get(position));
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * 子情報の数を取得します
	 * 子情報が無い場合はカスタマイズで制御できる為となる為１を返す
	 */
	public int getChildLength(){
		// Returns 1 when there are no categories, so a group with only customisation still has one
		// row.
		return categories != null ? categories.size() : 1;
	}
	
	/**
	 * このグループ（都道府県）にお役立ち情報、特設ページ等の
	 * 子情報を設定した場合に着せ替えとグループから表示
	 */
	public boolean checkGroupItem(){
		return customize != null || categories != null;
	}
	
	public String getPrefectureName(){
		// Returns "" when the prefecture has no name in the current language.
		HashMap<String,Object> languages = (HashMap)prefecture.get("languages");
		return languages.containsKey(lang) ? (String) languages.get(lang) : "";
	}
	
	/**
	 * カスタマイズで着せ替え等に対応している場合にカスタマイズを取得します
	 */
	public HashMap<String, Object> getCustomize(){
		// customize(HashMap)で取得
		Object o = prefecture.get("customize");
		// customizeが未設定の場合は"null"となる
		if(o.toString().equals("null")){
			o = null;
		}
		return (HashMap)o;
	}
	
	/**
	 * カスタマイズにて設定された表示言語の画像があるかを判定して、
	 * 			カスタマイズ内のバナー情報を取得します
	 * return バナー情報
	 * 言語が無い場合はnull
	 */
	public HashMap<String, Object> getBanner(){
		HashMap<String, Object> h = null;
		
		if(customize != null){
			// For example, with lang "zh_TW" and banners holding only "ja_JP", both banner and
			// customize end up null, so the group falls back to categories.
			h = (HashMap<String, Object>) customize.get("banners");
			if(!h.containsKey(lang)){
				h = null;
				customize = null;
			}
		}
		
		return h;
	}
	
	/**
	 * 対象都道府県に設定されたカテゴリ内容を取得します また、選択言語の記事を持たないカテゴリーは除外されます
	 * @return 取得したカテゴリー
	 */
	public ArrayList<HashMap<String, Object>> getCategories(){
		// categories(ArrayList)で取得
		Object buf = prefecture.get("categories");
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();

		// categoriesが未設定の場合は"null"となる
		if(!buf.toString().equals("null")){
			ArrayList<HashMap<String, Object>> buf2 = (ArrayList<HashMap<String, Object>>) buf;
			
			// 取得したカテゴリの数分リストを生成する
			for(int i=0; i < buf2.size(); i++){
				// Each kept entry is a new map holding only the category id and its filtered
				// items.
				ArrayList<HashMap<String, Object>> set = getCategoryItems(buf2.get(i));
				// 選択言語のコンテンツを持つカテゴリーのみを格納する
				if(set.size() > 0){
					HashMap<String, Object> j = new HashMap<String, Object>();
					j.put("id", buf2.get(i).get("id"));
					j.put("items", set);
					ret.add(j);
				} 
	
			}
			
			// An empty result is turned into null, so callers test for null and not for size.
			if(ret.size() > 0) return ret;
			else return null;
		}else{
			return null;
		}
	}
	
	/**
	 * 指定したcategoryからnameを取得します
	 */
	public String getCategoryName(HashMap<String,Object> item){
		// Returns "" when no category in the global list shares this id. A matching category with
		// no name in the language returns null.
		String ret = "";
		String id = (String) item.get("id");
		
		for(int i=0; i < category.size(); i++){
			HashMap<String, Object> ca = category.get(i);
			String id2 = (String) ca.get("id");
			if(id.equals(id2)){
				ret = (String)((HashMap)ca.get("languages")).get(lang);
				break;
			}
		}
		return ret;
	}

	/**
	 * 選択された地域のカテゴリーに属しているコンテンツを選択された言語のもののみでまとめる
	 * @param item
	 * @return アクティブとなったコンテンツ
	 */
	public ArrayList<HashMap<String, Object>> getCategoryItems(HashMap<String, Object> item){
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> items = (ArrayList)item.get("items");
		
		for(int i=0; i < items.size(); i++){
			HashMap<String, Object> languages = (HashMap) items.get(i).get("languages"); 
			// Keeps only items whose languages map has the current code, for example 3 items with
			// one in "en_US" gives a list of 1 for lang "en_US".
			if(languages.containsKey(lang)){
				ret.add(items.get(i));
			}
		}
		
		return ret;
	}

}
