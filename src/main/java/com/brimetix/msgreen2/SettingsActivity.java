/*
 * Builds the settings tab screen: it labels its buttons with localized strings, opens the profile,
 * terms and privacy pages, and lets the user pick a display language. The language list comes from
 * a JSON map stored in the local database under "use_lang", filtered to entries whose "extra" is
 * "false". getSettingsLang supplies the visible names, and getSettingsString maps the chosen index
 * back by repeating the same filter over the same map. Choosing a language sends it to the server.
 * When that call finishes, the choice is stored in the database, the image cache is cleared and
 * this activity is restarted so every label is read again.
 */
package com.brimetix.msgreen2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.brimetix.json3.JsonParseLib;
import com.brimetix.lib.ImageCache;
import com.brimetix.msgreen2.models.Background;
import com.brimetix.sqlite.DatabaseOpenHelper;
import com.brimetix.travelcomic.lib.Connection;
import com.brimetix.travelcomic.lib.ConnectionData;
import com.brimetix.travelcomic.lib.ConnectionListener;
import com.brimetix.travelcomic.lib.LangString;
import com.brimetix.travelcomic.lib.WebSupport;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends TabActivity
{
	/**
	 * Language value chosen in the dialog; it is set in the item click handler before the
	 * Connection is created, and read later in that connection's finish callback.
	 */
	private String slang = "";
	/**
	 * Parsed "use_lang" JSON; each value is itself a map read for its "extra", "text" and "name"
	 * keys by both list builders.
	 */
	private HashMap<String,Object> language_map;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before super.onCreate with SETTINGS, because the parent looks up
		// the tab bar views by id and they only exist once this layout is in place.
		setContentView(R.layout.settings);
		super.onCreate(savedInstanceState, SETTINGS);

		// 背景
		findViewById(R.id.root).setBackgroundResource(Background.getBackground());

		// This must run before getSettingsLang, which iterates language_map and would fail on a
		// null map.
		String l = DatabaseOpenHelper.findByKey(this, "use_lang");
		language_map = JsonParseLib.getJsonMap(l);

		//初期化
		getSettingsLang();
		

		TextView title = (TextView)findViewById(R.id.web_title);
		title.setText(LangString.getString(this, "title_settings"));

		// プロフィール
		Button profile = (Button)findViewById(R.id.profile);
		profile.setText(LangString.getString(this, "settings_profile"));
		profile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(SettingsActivity.this, ProfileActivity.class);
				startActivity(intent);
			}
		});

		// 言語選択
		Button lang = (Button)findViewById(R.id.language);
		lang.setText(LangString.getString(this, "settings_language"));

		lang.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The names are rebuilt from language_map on each click; the array is final so the
				// item listener can pass it with the picked index to getSettingsString.
				final String[] ITEM = getSettingsLang();

				new AlertDialog.Builder(SettingsActivity.this)
				.setTitle(LangString.getString(SettingsActivity.this, "settings_language"))
				.setItems(ITEM, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// サーバーに送信しにいく
						// 成功なら
						slang = getSettingsString(ITEM, which);
						// The request body carries only the chosen value under "lang" and is sent
						// as a profile request.
						final HashMap<String,Object> send = new HashMap<String,Object>();
						send.put("lang", slang);
						// スレッド立ち上げ
						new Connection(SettingsActivity.this, new ConnectionListener() {
							public void finish(EventObject event, ConnectionData cdata) {
								// The choice is persisted under "lang" before the cache is cleared
								// and a fresh SettingsActivity replaces this one, so the new
								// screen reads its strings in the chosen language; end does
								// nothing here.
								DatabaseOpenHelper.insert(SettingsActivity.this, "lang", slang);
								// 画像キャッシュをクリア
								ImageCache.clearCache();
								// アクティビティを立ち上げなおす
								Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
								startActivity(intent);
								SettingsActivity.this.finish();
							}
							public void end(EventObject event, ConnectionData cdata) {
							}
						}, Connection.KIND_PROFILE, send);

					}
				}).create().show();

			}
		});
	
		// テスト
		Button test = (Button)findViewById(R.id.test);
		test.setText("\u3000");
		
		// 規約
		Button riyou = (Button)findViewById(R.id.riyou);
		riyou.setText(LangString.getString(this, "settings_riyou"));
		riyou.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
				// WebSupport fetches the terms content, which is handed to WebViewActivity as the
				// "content" extra rather than as a URL; the privacy button below does the same
				// with WEB_PRIVACY.
				intent.putExtra("content", WebSupport.getWebContents(SettingsActivity.this, WebSupport.WEB_RIYOU).getContent());
				startActivity(intent);
			}
		});
		
		// プライバシーポリシー
		Button privacy = (Button)findViewById(R.id.privacypolicy);
		privacy.setText(LangString.getString(this, "settings_privacy"));
		privacy.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
				intent.putExtra("content", WebSupport.getWebContents(SettingsActivity.this, WebSupport.WEB_PRIVACY).getContent());
				startActivity(intent);
			}
		});

		// バナーの読み込み
		setAdBanner("http://comicapp.example/client/banner?adparam=settings");

		// Get a Tracker
		Tracker v3Tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		// Set screen name.
		v3Tracker.set(Fields.SCREEN_NAME, "SettingsScreen");

		// Send a screen view.
		v3Tracker.send(MapBuilder.createAppView().build());

	}
	@Override
	public void onResume()
	{
		super.onResume();
		// The EasyTracker start here pairs with the stop in onStop, bracketing the period the
		// screen is active for analytics.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// 表示用の言語名一覧を作成
	public String[] getSettingsLang()
	{
		// watch language
		ArrayList<String> l = new ArrayList<String>();
		// Only entries whose "extra" equals "false" are kept; for example, three languages where
		// one has extra "true" yield a two-element array. getSettingsString repeats this exact
		// filter so that an index here refers to the same entry there.
		for (Map.Entry<String,Object> e : language_map.entrySet()) {
			HashMap<String,Object> map = (HashMap<String,Object>)e.getValue();
			if (map.get("extra").equals("false")) {
				l.add((String)map.get("text"));
			}
		}
		// The list is copied into an array because AlertDialog.Builder.setItems takes an array.
		String[] ret = new String[l.size()];
		for (int i = 0; i < l.size(); i++) {
			ret[i] = l.get(i);
		}
		return ret;
	}

	// 言語名を選択して、typeにして返す
	public String getSettingsString(String[] item, int index)
	{
		// watch language
		ArrayList<String> l = new ArrayList<String>();
		// This is the same filter as getSettingsLang, collecting "name" instead of "text", so the
		// dialog index selects from this parallel list.
		for (Map.Entry<String,Object> e : language_map.entrySet()) {
			HashMap<String,Object> map = (HashMap<String,Object>)e.getValue();
			if (map.get("extra").equals("false")) {
				l.add((String)map.get("name"));
			}
		}
		String[] ret = new String[l.size()];
		for (int i = 0; i < l.size(); i++) {
			ret[i] = l.get(i);
		}

		// The entry's "name" at the chosen index goes through LangString.getLangshow, and that
		// result is what gets sent and stored.
		return LangString.getLangshow(ret[index]);
	}
}
