/*
 * Area screen that loads the prefectures of one area and shows them as an expandable list of
 * prefectures and their categories. onCreate reads the area map from the "item" extra, requests
 * prefecture data for its "id", and triggers lang_change, which sets up the header images, the
 * language dialog and the title. The network callback stores the parsed response in parse and
 * posts to view_handler, which rebuilds the list. lang_change also posts there once parse exists,
 * so after a language switch the list is redrawn whichever of the two finishes first. Child taps
 * open a custom URL or the category screen.
 */
package com.brimetix.msgreen2;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.brimetix.travelcomic.lib.Connection;
import com.brimetix.travelcomic.lib.ConnectionData;
import com.brimetix.travelcomic.lib.ConnectionListener;
import com.brimetix.travelcomic.lib.LangDrawable;
import com.brimetix.travelcomic.lib.LangString;
import com.brimetix.travelcomic.lib.PrefectureGroupData;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

/**
 * 都道府県画面
 */
public class PrefectureActivity extends MsGreenEx {

	
	/**
	 * Area map from the launching intent; its "id" is sent with the request and its "languages"
	 * map supplies the title.
	 */
	private HashMap<String, Object> item = null;
	private PrefectureAdapter adapter;
	/**
	 * Null until the response arrives; view_list reads "category" and "prefecture" from it, so the
	 * list is only built once it is set.
	 */
	private JsonParseLib parse;
	/**
	 * Refreshed on each lang_change so the dialog's list and the tapped index are resolved against
	 * the same map.
	 */
	private HashMap<String, Object> settings;
	/**
	 * Runs view_list on the thread that created this handler, whichever thread posts to it.
	 */
	final Handler view_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			view_list();
		}
	};
	
	/**
	 * Redraws every language-dependent part of the header. It runs once from onCreate and again
	 * after each dialog choice, replacing the click listeners each time.
	 */
	final Handler lang_change = new Handler() {
        public void handleMessage(Message type) {
            // コンテンツ
        	int id_contents = LangDrawable.getID(PrefectureActivity.this, LangDrawable.HEADER_BACK);
            // An explicit lang selects that language's image; otherwise LangDrawable's default id
            // is kept.
            if(!lang.equals("")) id_contents = LangDrawable.getLangID(PrefectureActivity.this, LangDrawable.HEADER_BACK, lang);
            ImageView back = (ImageView)PrefectureActivity.this.findViewById(R.id.backButton);
            back.setImageResource(id_contents);
            setViewSize(R.id.backButton, 93, 51);
            back.setOnClickListener(new View.OnClickListener() {
   			@Override
   				public void onClick(View v) {
   					PrefectureActivity.this.finish();
   				}
   			});
            
    		back.setImageResource(id_contents);
            setViewSize(R.id.language, 110, 51);
            int id_l = LangDrawable.getID(PrefectureActivity.this, LangDrawable.HEADER_LANGUAGE);
            if(!lang.equals("")) id_l = LangDrawable.getLangID(PrefectureActivity.this, LangDrawable.HEADER_LANGUAGE, lang);
            ImageView language = (ImageView)findViewById(R.id.language);
            language.setImageResource(id_l);

            settings = getSettingsMap();
            findViewById(R.id.language).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				String[] ITEM = PrefectureActivity.this.getLangList(settings);
    				new AlertDialog.Builder(PrefectureActivity.this)
	    						.setTitle(LangString.getString(PrefectureActivity.this, "settings_language"))
			            	   .setItems(ITEM,new DialogInterface.OnClickListener(){
					            	   public void onClick(DialogInterface dialog, int which) {
					            		   // which is the position in the array built by
					            		   // getLangList(settings), and getLangIndex walks the
					            		   // same map order. Position 1 yields the second entry,
					            		   // and its "name" becomes lang.
					            		   HashMap<String, Object> lang = getLangIndex(settings, which);
					            		   PrefectureActivity.this.lang = (String)lang.get("name");
					            		   // Re-posting redraws the header, the title and, if data
					            		   // is loaded, the list in the new language.
					            		   lang_change.sendEmptyMessage(0);
								   }
				            }).create().show();
    				
    			};
    		});
       		setTitle();
       		// Before the response arrives parse is null, so the list waits for the network
       		// callback instead.
       		if (parse != null) {
       			view_handler.sendEmptyMessage(0);
       		}
        }
    };
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefecture);

		if (getIntent().hasExtra("lang")){
			lang = getIntent().getExtras().getString("lang");
		}
		if (getIntent().hasExtra("item")) {
			item = (HashMap<String, Object>)getIntent().getSerializableExtra("item");
		}
		HashMap<String, Object> send = new HashMap<String, Object>();
		// item is read without a null check, so this screen requires the "item" extra.
		send.put("area_id", (String)item.get("id"));
		
		// finish only parses the response and hands the rebuild to view_handler.
		new Connection(this, new ConnectionListener(){
			@Override
			public void finish(EventObject evt, ConnectionData data) {

				parse = new JsonParseLib(data.getStringData());
				
				view_handler.sendEmptyMessage(0);
				
			}
			
			@Override
			public void end(EventObject evt, ConnectionData data) {}
		},Connection.KIND_PREFECTURE, send);
		lang_change.sendEmptyMessage(0);
	}
	
	/**
	 * Builds one PrefectureGroupData per prefecture entry, each sharing the full category list.
	 * The language is lang when set, otherwise the database "lang" value passed through gokan,
	 * e.g. "ja_JP" becomes "ja_jp".
	 */
	private void view_list(){
  		String l = lang;
  		if(l.equals("")) l = gokan(DatabaseOpenHelper.findByKey(this, "lang"));
		
		ArrayList<PrefectureGroupData> group = new ArrayList<PrefectureGroupData>();
		ArrayList<HashMap<String, Object>> category = (ArrayList<HashMap<String, Object>>)parse.data.get("category");
		ArrayList<HashMap<String, Object>> prefecture = (ArrayList<HashMap<String, Object>>)parse.data.get("prefecture");
		for (int i=0;i < prefecture.size();i++){
			PrefectureGroupData gitem = new PrefectureGroupData(category, prefecture.get(i), l);
			group.add(gitem);
		}
		
		adapter = new PrefectureAdapter(this, group, l);
		ExpandableListView listView = (ExpandableListView)findViewById(R.id.listView);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A group with customize opens its "url" through click. A group with categories
				// opens the category screen with the tapped child index. A group with neither does
				// nothing.
				PrefectureGroupData gitem = adapter.group.get(groupPosition);
				
				if (gitem.customize != null){
					String url = (String)gitem.customize.get("url");
					click(url);
				}else if(gitem.categories != null){
					Intent intent = new Intent(PrefectureActivity.this, PrefectureCategoryActivity.class);
					intent.putExtra("item", gitem);
					intent.putExtra("category", childPosition);

					if (!lang.equals("")){
						intent.putExtra("lang", lang);
					}

					startActivity(intent);
				}
				
				// Returning false leaves the list's default child click handling in place.
				return false;
			}
			
		});
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		//expand
		for (int i=0;i < group.size();i++){
			// Only groups whose checkGroupItem returns true start expanded.
			if (group.get(i).checkGroupItem())listView.expandGroup(i);
		}
		
	}
	
	private void setTitle(){
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(getTitleName());
	}
	
	/**
	 * Picks the title from item's "languages" map using the same language rule as view_list. With
	 * no item the title is empty.
	 */
	private String getTitleName(){
		String ret = "";
		
		if (item != null){
			HashMap<String, Object> langtitle = (HashMap<String, Object>)item.get("languages");
			String l = "";
			if(lang.equals("")){
  				l = gokan(DatabaseOpenHelper.findByKey(this, "lang"));
			}else{
				l = lang;
			}
			ret = (String)langtitle.get(l);
		}
		
		return ret;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
