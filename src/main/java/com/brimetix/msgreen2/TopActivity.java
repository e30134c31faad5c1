/*
 * Home tab: onCreate starts a background push-registration task and a contents request, and that
 * request's listener builds the paged top screen. The listener parses "content" into JsonContent
 * items, splits them into pages of six for TopPageAdapter, adds one dot indicator per page and
 * recolours the dots as the pager moves. It then loads the banner, reports a screen view, posts
 * the language and saved push token to the server, and hands the "manga" object to MangaData. The
 * token reaches that request only through the preference written by registerInBackground.
 */
package com.brimetix.msgreen2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brimetix.json.JsonContent;
import com.brimetix.lib.Preference;
import com.brimetix.msgreen2.models.Background;
import com.brimetix.msgreen2.models.MangaData;
import com.brimetix.travelcomic.lib.Connection;
import com.brimetix.travelcomic.lib.ConnectionData;
import com.brimetix.travelcomic.lib.ConnectionListener;
import com.brimetix.travelcomic.top.TopPageAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopActivity extends TabActivity implements Runnable
{
	// 送信側のID
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Request code passed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Created in onCreate and fetched again inside the background task if it is still null.
	 */
	private GoogleCloudMessaging gcm;
	private Context context;
	private String   regid = "";

	private String contents = "";
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{

		}
	};

	// ホーム情報受信
	ConnectionListener _listener = new ConnectionListener()
	{
		// Any parse failure, such as a missing "content" or "manga" key, is caught at the bottom
		// and only printed, and every later step in this method is skipped.
		public void finish(EventObject evt, ConnectionData cdata)
		{
			try {
				// The whole response body must be a JSON object holding a "content" array and a
				// "manga" object.
				JSONObject object = new JSONObject(cdata.getStringData());

				JSONArray content = object.getJSONArray("content");

				// page
				ArrayList<JsonContent> jc = new ArrayList<JsonContent>();
				for (int i = 0; i < content.length(); i++) {
					jc.add(new JsonContent(content.getJSONObject(i)));
				}

				// 各page情報を6件ずつに分ける
				ArrayList<ArrayList<JsonContent>> list = new ArrayList<ArrayList<JsonContent>>();
				// A page joins list when its first item is added, and a new page replaces it once
				// it holds 6. For example, 14 items give pages of 6, 6 and 2; exactly 12 items
				// leave no empty trailing page, and zero items give an empty list.
				ArrayList<JsonContent> page = new ArrayList<JsonContent>();
				for (int i = 0; i < jc.size(); i++) {
					if (page.size() == 0) {
						list.add(page);
					}
					page.add(jc.get(i));
					if (page.size() == 6) {
						page = new ArrayList<JsonContent>();
					}
				}
				LinearLayout layout = (LinearLayout)findViewById(R.id.pageLayout);

				// One dot is made per page: the first starts green with no left padding, and the
				// rest start white with 10 pixels of left spacing; the tag holds the page index as
				// text.
				for (int i = 0; i < list.size(); i++) {
					ImageView iv = new ImageView(TopActivity.this);
					// 初期化
					if (i == 0) {
						iv.setPadding(0,0,0,0);
						iv.setImageResource(R.drawable.page_green);
					} else {
						iv.setPadding(10,0,0,0);
						iv.setImageResource(R.drawable.page_white);
					}
					iv.setTag(String.valueOf(i));
					layout.addView(iv);
					// The page listener walks page_image by index, so its order must match the
					// page order.
					page_image.add(iv);
				}

				// 画像初期化
				final ViewPager viewpager = (ViewPager)findViewById(R.id.view_pager);
				viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// ページ移動の後の処理
						for (int i = 0; i < page_image.size(); i++) {
							ImageView iv = page_image.get(i);
							// The dot whose index equals the selected page turns green, and every
							// other dot turns white.
							if (arg0 == i) {
								iv.setImageResource(R.drawable.page_green);
							} else {
								iv.setImageResource(R.drawable.page_white);

							}
						}

					}

					@Override
					public void onPageScrolled(int arg0, float arg1,
							int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

				// viewpageradapter
				adapter = new TopPageAdapter(TopActivity.this, list);
				viewpager.setAdapter(adapter);

				// バナーの読み込み
				TopActivity.this.setAdBanner("http://comicapp.example/client/banner?adparam=top");

				// 端末登録
				String slang = getSQLLang();
				// "lang" comes from getSQLLang and "push_token" from preferences, which holds
				// whatever registerInBackground has saved by the time the contents response
				// arrives.
				final HashMap<String, Object> send = new HashMap<String, Object>();
				String token = Preference.getString(context, "push_token");
				send.put("lang", slang);
				send.put("push_token", token);
				new Connection(TopActivity.this, new ConnectionListener() {
					public void finish(EventObject event, ConnectionData cdata) {
					}
					public void end(EventObject event, ConnectionData cdata) {
					}
				}, Connection.KIND_PROFILE, send);

				// Get a Tracker
				Tracker v3Tracker = GoogleAnalytics.getInstance(TopActivity.this).getTracker(getString(R.string.ga_trackingId));
				// Set screen name.
				v3Tracker.set(Fields.SCREEN_NAME, "TopScreen");

				// Send a screen view.
				v3Tracker.send(MapBuilder.createAppView().build());

				// Top情報をMangaDataにセット
				MangaData.setMangaData(TopActivity.this, object.getJSONObject("manga"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void end(EventObject evt, ConnectionData cdata) {

		}
	};

	// ページアダプタ
	private TopPageAdapter adapter;

	// ページ用アイコン
	private ArrayList<ImageView> page_image = new ArrayList<ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before super.onCreate with CONTENTS so that the tab bar views can
		// be found.
		setContentView(R.layout.top);
		super.onCreate(savedInstanceState, CONTENTS);

		setViewSize(R.id.title, 457, -1);

		// 背景
		findViewById(R.id.root).setBackgroundResource(Background.getBackground());

		// Kept for the background task and the listener, which use it to read and write
		// preferences.
		context = this;
		gcm = GoogleCloudMessaging.getInstance(this);

		// 登録
		registerInBackground();

		// 通信開始
		new Connection(TopActivity.this, Connection.KIND_CONTENTS, _listener);
	}

	@Override
	public void run()
	{
		handler.sendEmptyMessage(0);
	}

	@Override
	public void finish()
	{
		super.finish();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// GCM利用可能かというチェック
	private boolean checkPlayServices()
	{
		// Returns true only on SUCCESS. A recoverable error shows the Play services error dialog,
		// any other error finishes the activity, and both cases return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	// 登録
	private void registerInBackground()
	{
		// Registration runs off the main thread because gcm.register blocks on the network. On
		// IOException nothing is stored in "push_token", and the error text goes to an empty
		// onPostExecute.
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = regid;

					// トークンを保存
					Preference.setString(context, "push_token", regid);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg)
			{
			}
		}.execute(null, null, null);
	}

}
