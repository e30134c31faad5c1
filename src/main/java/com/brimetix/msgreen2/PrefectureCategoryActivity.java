/*
 * Screen for one prefecture's categories, opened from the area screen with the tapped group and
 * child position. It reuses the prefecture layout and shows the group as the only group of an
 * expanded list through PrefectureCategoryAdapter. A tapped item's URL is opened via click. The
 * category index is held in category, and both the adapter and the child click listener look up
 * that category, so child positions are item positions within it. Leaving through the header back
 * button or the system back key returns the current lang to the caller as the result.
 */
package com.brimetix.msgreen2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetix.json3.JsonParseLib;
import com.brimetix.sqlite.DatabaseOpenHelper;
import com.brimetix.travelcomic.lib.LangDrawable;
import com.brimetix.travelcomic.lib.PrefectureGroupData;

import java.util.ArrayList;
import java.util.HashMap;

public class PrefectureCategoryActivity extends MsGreenEx {
	
	/**
	 * Group passed in the "item" extra; it receives the explicit lang, if any, and is initialised
	 * before being listed.
	 */
	private PrefectureGroupData item;
	private JsonParseLib parse;
	/**
	 * Index of the category tapped on the previous screen; 0 when the extra is absent.
	 */
	private int category=0;
	ArrayList<PrefectureGroupData> group;
	final Handler view_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			view_list();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefecture);

		if (getIntent().hasExtra("lang")){
			lang = getIntent().getExtras().getString("lang");
		}
		if (getIntent().hasExtra("item")) {
			item = (PrefectureGroupData)getIntent().getSerializableExtra("item");
			// category is read only with an item, since it indexes that group's categories.
			category = getIntent().getIntExtra("category", 0);
		}
    	
    	//ヘッダー部分
		int id_contents = LangDrawable.getID(this, LangDrawable.HEADER_BACK);
        if(!lang.equals("")) id_contents = LangDrawable.getLangID(this, LangDrawable.HEADER_BACK, lang);
        ImageView back = (ImageView)findViewById(R.id.backButton);
        back.setImageResource(id_contents);
        setViewSize(R.id.backButton, 93, 51);
        back.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				// backData sets the result before finish, so the caller receives lang.
				PrefectureCategoryActivity.this.backData();
				PrefectureCategoryActivity.this.finish();
			}
		});
		back.setImageResource(id_contents);
        //ヘッダー部分タイトル
		setTitle();

		group = new ArrayList<PrefectureGroupData>();
		// Only an explicit lang is copied onto the group, and it is copied before initialize is
		// called.
		if(!lang.equals("")) item.lang = lang;
		item.initialize();
		group.add(item);
			
  		// Active language: the explicit lang, otherwise gokan of the stored "lang", e.g. "zh_TW"
  		// gives "zh_tw".
  		String l = lang;
  		if(l.equals("")) l = gokan(DatabaseOpenHelper.findByKey(this, "lang"));
  		PrefectureCategoryAdapter adapter = new PrefectureCategoryAdapter(this, group, l, category);
		ExpandableListView listView = (ExpandableListView)findViewById(R.id.listView);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				// Returning false keeps the default group click behaviour.
				return false;
			}
			
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The stored category index, not the group position, selects the category, and
				// childPosition then selects the item. For example, category 2 and child 0 open
				// the first item of the third category.
				HashMap<String, Object> catrgory = group.get(groupPosition).getCategories().get(category);
				ArrayList<HashMap<String, Object>> items = group.get(groupPosition).getCategoryItems(catrgory);
		  		String l = lang;
		  		if(l.equals("")) l = gokan(DatabaseOpenHelper.findByKey(PrefectureCategoryActivity.this, "lang"));

				HashMap<String, Object> languages = (HashMap<String, Object>)items.get(childPosition).get("languages");
				// The URL comes from the item's languages map under the active language; a missing
				// entry for that language makes this throw.
				String url = (String)((HashMap<String, Object>)languages.get(l)).get("url");
				
				click(url);
				return false;
			}
			
		});
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		//expand
		for (int i=0;i < group.size();i++) {
			// Every group is expanded, and here the list holds the single group.
			listView.expandGroup(i);
		}
		
	}

	private void view_list(){
		ArrayList<HashMap<String, Object>> category = (ArrayList<HashMap<String, Object>>)parse.data.get("category");
		ArrayList<HashMap<String, Object>> prefecture = (ArrayList<HashMap<String, Object>>)parse.data.get("prefecture");
		ArrayList<PrefectureGroupData> group = new ArrayList<PrefectureGroupData>();

  		String l = lang;
  		if(l.equals("")) l = gokan(DatabaseOpenHelper.findByKey(this, "lang"));

  		for (int i=0;i < prefecture.size();i++){
			PrefectureGroupData gitem = new PrefectureGroupData();
			HashMap<String, Object> map = prefecture.get(i);
			gitem.category = category;
			ArrayList<HashMap<String, Object>> categories = null;
			try{
				 categories = (ArrayList<HashMap<String, Object>>)map.get("categories");
			}catch(Exception e){}
			
			if (categories != null && categories.size() != 0) {
				for (int j=0;j < categories.size();j ++) {
					HashMap<String, Object> item = categories.get(j);
					HashMap<String, Object> addcate = new HashMap<String, Object>();
					addcate.put("id", item.get("id"));
					ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>)item.get("items");
					ArrayList<HashMap<String, Object>> additems = new ArrayList<HashMap<String, Object>>();
					for (int k=0;k < items.size();k ++) {
						HashMap<String, Object> it = items.get(k);

						HashMap<String, Object> ait = new HashMap<String, Object>();
						ait.put("id", it.get("id"));
						ait.put("languages", ((HashMap<String, Object>)it.get("languages")).get(l));
						additems.add(ait);
					}
					addcate.put("items", additems);
				}
			}
			group.add(gitem);
		}
		PrefectureAdapter adapter = new PrefectureAdapter(this, group, l);
	}
	
	/**
	 * タイトル設定
	 */
	private void setTitle(){
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(getTitleName());
	}
	
	/**
	 * 対象言語に応じてタイトルを返す
	 * 
	 * String型 
	 */
	private String getTitleName(){
		// Empty when no item was passed.
		String ret = "";
		
		if (item != null){
			ret = item.getPrefectureName();
		}
		
		return ret;
	}
	
	/**
	 * Puts lang in the result bundle only when it is set, so an empty bundle means no explicit
	 * choice. RESULT_OK is returned either way.
	 */
	public void backData() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		if(!lang.equals("")) bundle.putString("lang", lang);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
	}
	@Override
	public void onBackPressed() {
		// Sets the result before the superclass finishes the activity, matching the header back
		// button.
		backData();
		super.onBackPressed();
	}

}
