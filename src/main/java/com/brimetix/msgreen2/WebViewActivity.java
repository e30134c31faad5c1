/*
 * Shows a web page named by a JSON "content" intent extra in a WebView, loading its URL with the
 * stored token as a query parameter and, when a language is chosen, an X-Msgreen-Accept-Language
 * header. Each finished page URL is pushed onto pop_url, which the header back button and the
 * hardware back key use as a private history stack; back_on keeps a back navigation from being
 * pushed again. Link taps are intercepted: the msgreen scheme opens MangaViewActivity, "#browser"
 * and mailto links leave the app, and links on app-service.example start run() on a worker thread.
 * When run() finds an X-Msgreen-Extra-Languages header, it fills language_id and posts to
 * handler_lang, which shows a language picker. Picking a language sets lang and posts to
 * handler_load, which reloads the original content URL with that language.
 */
package com.brimetix.msgreen2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.brimetix.json.JsonContent;
import com.brimetix.json3.JsonParseLib;
import com.brimetix.lib.LibNet;
import com.brimetix.msgreen2.models.Background;
import com.brimetix.sqlite.DatabaseOpenHelper;
import com.brimetix.travelcomic.lib.LangDrawable;
import com.brimetix.travelcomic.lib.LangString;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @description		：WEB画面実装
 */
@SuppressWarnings("deprecation")
public class WebViewActivity extends TabActivity implements Runnable{
	/**
	 * Parsed content from the intent; its _title sets the header text and its _url is the page
	 * loaded by webload().
	 */
	private JsonContent _content;
	/**
	 * Stored login token, sent as the "token" query parameter on every content load.
	 */
	private String _token;
	/**
	 * Language IDs split from the response header in run(); written on the worker thread before
	 * handler_lang is posted, then read by the picker.
	 */
	private String[] language_id;
	private String[] language_title;
	/**
	 * Raw header value from the last in-host link check; reset to empty when a link leaves
	 * app-service.example.
	 */
	private String web_lang_list = "";
	/**
	 * Maps a language ID to a map whose "text" entry is the picker label and whose "name" entry is
	 * the value stored in lang.
	 */
	private HashMap<String, Object>	language_map;
	/**
	 * Set just before a back navigation so onPageFinished does not push the revisited URL; cleared
	 * after every finished page.
	 */
	private boolean back_on=false;
	/**
	 * Empty means no language was chosen, so default drawables are used and no language header is
	 * sent.
	 */
	private String lang ="";
	private String checkUrl;
	/**
	 * History stack whose last entry is the current page; e.g. [A,B,C] on back loads B and removes
	 * C, leaving [A,B].
	 */
	private ArrayList<String> pop_url = new ArrayList<String>();
	/**
	 * Receives empty messages but takes no action on them.
	 */
	final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Runs on the UI thread and rebuilds the language button from lang and language_id, so the
	 * worker thread never touches views.
	 */
	final Handler handler_lang = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			//リクエストによる言語系ヘッダ設定
			try{
				setViewSize(R.id.language, 110, 51);
				int id_contents =  LangDrawable.getID(WebViewActivity.this,LangDrawable.HEADER_LANGUAGE);
				// When a language is chosen, the language-specific variant of the header image is
				// used.
				if(!lang.equals("")){
					id_contents =  LangDrawable.getLangID(WebViewActivity.this,LangDrawable.HEADER_LANGUAGE,lang);
				}
				ImageView language = (ImageView)findViewById(R.id.language);
				language.setImageResource(id_contents);
				language.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final String[] ITEM = getSettingsLang(language_id);
						new AlertDialog.Builder(WebViewActivity.this)
						.setTitle(LangString.getString(WebViewActivity.this,"settings_language"))
						.setItems(ITEM,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index which matches both arrays because getSettingsLang and
								// getSettingId walk language_id in the same order.
								String[] id = getSettingId(language_id);
								 lang = id[which];
								handler_load.sendEmptyMessage(0);
							}
						}).create().show();
					}
				});
				language.setVisibility(View.VISIBLE);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	final Handler handler_load = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Reloads the content URL with the new header, then refreshes the back and language
			// images for the chosen language.
			webload();
			buttonSet();
			handler_lang.sendEmptyMessage(0);
		}
	};
	/**
	 * アクティビティがインテントにより呼ばれた時に呼び出される
	 * @param savedInstanceState アクティビティが再開するために直近のデータ
	 * @return なし
	 */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    
	public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.webview);
		super.onCreate(savedInstanceState,CONTENTS);
		findViewById(R.id.root).setBackgroundResource(Background.getBackground());
		// The intent must carry a "content" extra holding the JSON text.
		String data = (String)getIntent().getExtras().get( "content");
		_content = new JsonContent(data);
		_token = DatabaseOpenHelper.findByKey(this,"token");
		
		// Supported languages stored under "use_lang" as JSON, parsed into language_map.
		String l    = DatabaseOpenHelper.findByKey(WebViewActivity.this,"use_lang");
		language_map = JsonParseLib.getJsonMap(l);
		// An optional "lang" extra preselects a language, so the first load already sends the
		// language header.
		if(getIntent().hasExtra("lang")){
			lang = getIntent().getExtras().getString("lang");
		}
		//戻るボタン
		int id_contents =  LangDrawable.getID(this,LangDrawable.HEADER_BACK);
		ImageView back = (ImageView)findViewById(R.id.backButton);
		back.setImageResource(id_contents);
		setViewSize(R.id.backButton,93,51);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebView webview = (WebView)findViewById(R.id.webview);
				// With two or more entries, the previous page is loaded and the current one
				// dropped; with one or none, the activity closes.
				if(pop_url.size() > 1){
					back_on = true;
					webview.loadUrl(pop_url.get(pop_url.size()-2));
					pop_url.remove(pop_url.size()-1);						
				}else{
					finish();
				}
				
			}
		});
		
		//タイトル
		TextView title = (TextView)findViewById(R.id.web_title);
		title.setText(_content._title);

		// Analtycs Contents Tracking
		// google analtics Contents Tracking
		Tracker v3Tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		// Sets the screen name sent with the app-view hit on the next line.
		v3Tracker.set("&cd", "WebviewScreen " + _content._title);
		v3Tracker.send(MapBuilder.createAppView().build());
		
		// Replaces the back image set above with the language-specific one when lang came from the
		// intent.
		buttonSet();
		webload();
		
		//広告取得
		setAdBanner("http://app-service.example/client/banner?adparam=web");
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		WebView webview = (WebView)findViewById(R.id.webview);
		// Passing true clears the WebView's disk cache as well as its memory cache.
		webview.clearCache(true);
	}
	
	/* 分析情報送付 (起動)*/
	@Override
	public void onResume() {
		super.onResume();
		EasyTracker.getInstance(this).activityStart(this);
	}
	/* 分析情報送付 (強制終了) */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Fetches checkUrl and scans the response headers for the extra-languages list; it only runs
	 * when the status is 200.
	 */
	public void run() {
		try{
			HttpGet req = new HttpGet(checkUrl);
			 DefaultHttpClient client = new DefaultHttpClient();
			   try
			   {
			     HttpResponse res = client.execute(req);
			     if( HttpStatus.SC_OK ==  res.getStatusLine().getStatusCode() )
			     {
			    	 HttpEntity entity = res.getEntity();
			         entity.getContentType();
			         Header[] head = res.getAllHeaders();
			         // Each matching header overwrites web_lang_list and language_id and posts a
			         // new handler_lang message.
			         for(int i = 0;i<head.length;i++){
			        	 if(head[i].getName().equals("X-Msgreen-Extra-Languages")){
			        		 web_lang_list = head[i].getValue();
			     			 handler.sendEmptyMessage(0);
			        		 language_id = LibNet.split(LibNet.pattern[3],web_lang_list);
			        		 handler_lang.sendEmptyMessage(0);
			        	 }
			         }

			     }
			   }
			   catch( Exception e ) { e.printStackTrace(); }
			   finally
			   {
			     // 引数で中断していた時などに起動される
			     req.abort();
			     // the connection manager will shutdown all connection
			     client.getConnectionManager().shutdown();
			   }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void webload() {
		//URLの取得処理
		WebView webview = (WebView)findViewById(R.id.webview);
		//JSを使えるようにします
		webview.getSettings().setJavaScriptEnabled(true);
		
		WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pushes only forward navigations; a back load already has its URL on the stack.
                if(!back_on)pop_url.add(url);
                back_on=false;
            }


            /**
             * URLを取得し判定を行う。コンテンツ用かで処理を分岐
             * @param view 呼び出されたインスタンス
             * @param url ユーザが選択したコンテンツ情報
             * @return true 読込は行わない false 読込を行う。
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Stays false unless a branch handles the URL, letting the WebView load it.
                boolean ret = false;

                // msgreen://
                // コンテンツの対応テキストかチェックを行う
                if (ActivitySupport.getScheme(url).equals("msgreen")) {
                    Intent intent = new Intent(WebViewActivity.this,
                            MangaViewActivity.class);
                    intent.putExtra("manga_item", true);
                    intent.putExtra("manga_id", ActivitySupport.getParam(url,"manga_id"));
                    intent.putExtra("page", 0);
                    if(!lang.equals("")){
                        intent.putExtra("lang", lang);
                    }
                    startActivity(intent);
                    ret = true;
                }

                //外部ブラウザ対応
                if(url.indexOf("#browser") != -1){
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                    ret = true;
                }else if(url.indexOf("mailto:")!= -1){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    ret = true;
                }


                // Checked for every URL, handled or not; in-host links start one new thread each,
                // sharing the single checkUrl field.
                if(!"app-service.example".equals(ActivitySupport.getDomain(url))){
                    web_lang_list = "";
                    handler.sendEmptyMessage(0);
                }else{
                    checkUrl = url;
                    new Thread(WebViewActivity.this).start();
                }

                return ret;
            }
        };
		webview.setWebViewClient(webViewClient);
		if(lang != null && !lang.equals("")){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("X-Msgreen-Accept-Language", lang);
			//ページの読み込み開始
			webview.loadUrl(_content._url+"?token="+_token, map);
		}else{
			//ページの読み込み開始
			webview.loadUrl(_content._url+"?token="+_token);
		}
	}
	
	/**
	 * Sets the back image for the current lang and wires the same history logic as onCreate;
	 * called again after each language change.
	 */
	private void buttonSet(){
		//戻るボタン
		int id_contents =  LangDrawable.getID(this,LangDrawable.HEADER_BACK);
		if(!lang.equals("")){
			id_contents =  LangDrawable.getLangID(this,LangDrawable.HEADER_BACK,lang);
		}
		ImageView back = (ImageView)findViewById(R.id.backButton);
		back.setImageResource(id_contents);
		setViewSize(R.id.backButton,93,51);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebView webview = (WebView)findViewById(R.id.webview);
				if(pop_url.size() > 1){
					back_on = true;
					webview.loadUrl(pop_url.get(pop_url.size()-2));
					pop_url.remove(pop_url.size()-1);
				}else{
					finish();
				}
			}
		});
		
	}
	
	@Override
	public void onBackPressed(){
		WebView webview = (WebView)findViewById(R.id.webview);
		// Same history rule as the header back button, so both stay in step with pop_url.
		if(pop_url.size() > 1){
			back_on = true;
			webview.loadUrl(pop_url.get(pop_url.size()-2));
			pop_url.remove(pop_url.size()-1);						
		}else{
			finish();
		}
		
	}
	
	/**
	 * 設定項目表示リスト取得
	 * @param	use 言語IDリスト
	 * @return 	言語リスト
	 */
	public String[]  getSettingsLang(String[] use)
	{
		// Each ID in use must be a key of language_map; labels come out in the order of use.
		ArrayList<String> l = new ArrayList<String>(); 
		int i;
		for (i = 0; i < use.length; i++) {
			l.add((String)((HashMap)language_map.get(use[i])).get("text"));
		}
		String[] ret = new String[l.size()];
		for(i=0;i<l.size();i++){
			ret[i] = l.get(i);
		}
		return ret;
	}
	/**
	 * 設定項目設定値リスト取得項目
	 * @param	use 言語IDリスト
	 * @return	言語リスト
	 */
	public String[]  getSettingId(String[] use)
	{
		ArrayList<String> l = new ArrayList<String>(); 
		int i;
		for (i = 0; i < use.length; i++) {
			// Returns the "name" values in the same order as getSettingsLang, so a picker index
			// maps to a language value.
			l.add((String)((HashMap)language_map.get(use[i])).get("name"));
		}
		String[] ret = new String[l.size()];
		for(i=0;i<l.size();i++){
			ret[i] = l.get(i);
		}
		return ret;
	}
}
