/*
 * Map of Japan with six region buttons; tapping one opens `PrefectureActivity` with that region's
 * entry from the area data loaded at start. The `lang_change` handler applies the header and
 * button images for the current language. The language dialog it installs sets `lang` and posts
 * the handler again, which redraws everything. Two web banners load on each resume through
 * `client`. That client sends manga links to `MangaViewActivity`, `#browser` links to an external
 * browser and `mailto:` links to a mail app. For pages from the service domain, it sets the shared
 * `checkUrl` and starts `run()` on a new thread, which fetches that URL again.
 */
package com.brimetix.msgreen2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimetix.json3.JsonParseLib;
import com.brimetix.sqlite.DatabaseOpenHelper;
import com.brimetix.travelcomic.lib.Connection;
import com.brimetix.travelcomic.lib.ConnectionData;
import com.brimetix.travelcomic.lib.ConnectionListener;
import com.brimetix.travelcomic.lib.LangDrawable;
import com.brimetix.travelcomic.lib.LangString;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SearchJapanActivity extends MsGreenEx implements Runnable{
	/**
	 * Refilled with the six map buttons each time the language handler runs.
	 */
	private ImageView button [];
	private String lang = "";
	/**
	 * Null until the area request finishes; taps before then do nothing.
	 */
	private JsonParseLib parse = null;
	/**
	 * Written on the main thread just before each worker thread starts. `run()` reads it whenever
	 * that thread gets to run.
	 */
	private String checkUrl = "";
	/**
	 * Language settings map, reloaded on every language change and read by the language dialog.
	 */
	private HashMap<String, Object> settings; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchjapan);
		
		this.setViewSize(R.id.map_image, 600, 629);
		this.setViewSize(R.id.map_button_6, 167, 78);
		
		// The arguments are top then left, so button 1 gets top margin 113 and left margin 180,
		// each converted by `getDisplayY`/`getDisplayX`.
		this.setImagePosition(R.id.map_button_1, 113, 180);
		this.findViewById(R.id.map_button_1).setOnTouchListener(touch);
		
		this.setImagePosition(R.id.map_button_2, 358, 425);
		this.findViewById(R.id.map_button_2).setOnTouchListener(touch);
		
		this.setImagePosition(R.id.map_button_3, 452, 285);
		this.findViewById(R.id.map_button_3).setOnTouchListener(touch);
		
		this.setImagePosition(R.id.map_button_4, 236, 124);
		this.findViewById(R.id.map_button_4).setOnTouchListener(touch);
		
		this.setImagePosition(R.id.map_button_5, 320, 9);
		this.findViewById(R.id.map_button_5).setOnTouchListener(touch);
		
		this.setImagePosition(R.id.map_button_6, 541, 132);
		this.findViewById(R.id.map_button_6).setOnTouchListener(touch);
		
		this.setViewSize(R.id.up_web, 640, 100);
		this.setViewSize(R.id.down_web, 640, 100);
		
		// Empty `lang` means no explicit language; images then fall back to the defaults or the
		// stored `lang` key.
		if(getIntent().hasExtra("lang")){
			this.lang = getIntent().getExtras().getString("lang");
		}
		new Connection(SearchJapanActivity.this, Connection.KIND_AREA, new ConnectionListener(){
			public void finish(EventObject evt, ConnectionData data) {
				parse = new JsonParseLib(data.getStringData());
			}
			public void end(EventObject evt, ConnectionData data) {
			}
		});
		// Applies the initial images through the same handler the language dialog uses, so the
		// first draw and later changes share one path.
		this.lang_change.sendEmptyMessage(0);
	}
		
	public View.OnTouchListener touch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			ImageView image = (ImageView)v;
			// The button's tag is the key of its entry in the `area` map of the parsed data.
			String tag = (String)image.getTag();
			// Acts only on release; returning true for every event consumes the press, so the
			// release reaches this listener.
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(parse != null){
					HashMap<String, Object> area = (HashMap<String, Object>)parse.data.get("area");
					HashMap<String, Object> item = (HashMap<String, Object>)area.get(tag);
					Intent intent = new Intent(SearchJapanActivity.this, PrefectureActivity.class);
					// The language is passed on only when one was chosen, so the next screen keeps
					// its own default otherwise.
					if(!lang.equals("")){
						intent.putExtra("lang", lang);
					}
					intent.putExtra("item", item);
					startActivity(intent);
				}
			}
			return true;
		}
	};
	
	public void setImagePosition(int id, int top, int left){
		// Edits the view's existing layout params in place; the left value becomes `leftMargin`
		// and the top value becomes `topMargin`.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)((ImageView)this.findViewById(id)).getLayoutParams();
		lp.leftMargin = getDisplayX(this, left);
 		lp.topMargin = getDisplayY(this, top);
	}
	
	final Handler lang_change = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Default header image, replaced by the language-specific one when `lang` is set.
			int id_contents = LangDrawable.getID(SearchJapanActivity.this, LangDrawable.HEADER_BACK);
			if(!SearchJapanActivity.this.lang.equals("")){
				id_contents = LangDrawable.getLangID(SearchJapanActivity.this, LangDrawable.HEADER_BACK, lang);
			}		
			final ImageView back = (ImageView)findViewById(R.id.backButton);
			back.setImageResource(id_contents);
			setViewSize(R.id.backButton, 93, 51);
			
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchJapanActivity.this.finish();
				}
			});
			
			back.setImageResource(id_contents);
			setViewSize(R.id.language, 110, 51);
			
			int id_l = LangDrawable.getID(SearchJapanActivity.this, LangDrawable.HEADER_LANGUAGE);
			if(!lang.equals("")){
				id_l = LangDrawable.getLangID(SearchJapanActivity.this, LangDrawable.HEADER_LANGUAGE, lang);
			}		
			ImageView language = (ImageView)findViewById(R.id.language);
			language.setImageResource(id_l);
			// Loaded before the listener is attached, so the dialog lists the languages known at
			// the last change.
			settings = getSettingsMap();
			findViewById(R.id.language).setOnClickListener(new View.OnClickListener(){    		
				@Override
				public void onClick(View v){
					String [] ITEM = getLangList(settings); 
					new AlertDialog.Builder(SearchJapanActivity.this).
					setTitle(LangString.getString(SearchJapanActivity.this, "settings_language")).
					setItems(ITEM,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// `which` is the tapped row, mapped to its settings entry, whose
								// `name` becomes the new language. Posting the message redraws all
								// images and rebuilds these listeners.
								HashMap<String, Object> lang = getLangIndex(settings, which);
								SearchJapanActivity.this.lang = (String)lang.get("name");
								lang_change.sendEmptyMessage(0);
							}
						}
					).create().show();
				}
			});
			// One view per map button, 1 to 6, each reset to its off image for the current
			// language.
			button = new ImageView[6];
			button[0] = setImageButtonOFF(1, lang);
			button[1] = setImageButtonOFF(2, lang);
			button[2] = setImageButtonOFF(3, lang);
			button[3] = setImageButtonOFF(4, lang);
			button[4] = setImageButtonOFF(5, lang);
			button[5] = setImageButtonOFF(6, lang);
			
		}
	};
	public int getID(int index, String flag, String lang){
		// Builds the drawable name `mapbutton<index>_<flag>_<code>`, where the code is
		// `LangDrawable.gokan` of `lang`, or of the stored `lang` key when `lang` is empty. Index
		// 3 with flag `off` looks up `mapbutton3_off_` followed by that code.
		int id = ActivitySupport.getID(this, "drawable", "mapbutton"+index+"_"+flag+"_"+LangDrawable.gokan(lang.equals("")?DatabaseOpenHelper.findByKey(this, "lang"):lang));
		return id;
	}
	public ImageView setImageButtonOFF(int index, String lang){
		// Finds the view named `map_button_<index>`, for example `map_button_4` for index 4.
		ImageView button = (ImageView)this.findViewById(getID(this, "id", "map_button_"+index));
		button.setImageResource(getID(index, "off", lang));
		return button;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only the upper banner request carries this language header; the lower one is loaded
		// without extra headers.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("X-Msgreen-Accept-Language", "en_us");
		WebView up = (WebView) findViewById(R.id.up_web);
		up.getSettings().setJavaScriptEnabled(true);
		up.loadUrl("http://app-service.example/client/banner?adparam=web&kind=search_up", extraHeaders);
		up.setWebViewClient(client);
		
		WebView down = (WebView) findViewById(R.id.down_web);
		down.getSettings().setJavaScriptEnabled(true);
		down.loadUrl("http://app-service.example/client/banner?adparam=web&kind=search");
		down.setWebViewClient(client);
		
	}
	public WebViewClient client = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			// A `msgreen` scheme or a `#manga` marker opens the manga viewer with the URL's
			// `manga_id` parameter.
			if (ActivitySupport.getScheme(url).equals("msgreen") || (url.indexOf("#manga")!=-1)){
				Intent intent = new Intent(SearchJapanActivity.this, MangaViewActivity.class);
				intent.putExtra("manga_id", ActivitySupport.getParam(url, "manga_id"));
				startActivity(intent);
				ret = true;
			}
			// `#browser` opens the system browser, otherwise `mailto:` opens a mail app; the two
			// are exclusive, but either may also follow the manga case above.
			if(url.indexOf("#browser")!=-1){
				//#browserが含まれる場合はブラウザ起動時
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
				ret = true;
			}else if(url.indexOf("mailto:")!=-1){
				//mailtoが含まれる場合はメーラー起動時
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				ret = true;
			}
			
			// Service-domain URLs are also fetched in the background. This does not change `ret`,
			// so if no case above matched, the WebView still loads the page.
			if ("app-service.example".equals(ActivitySupport.getDomain(url))){
				checkUrl = url;
				new Thread(SearchJapanActivity.this).start();
			}
			// True tells the WebView that an intent handled the URL and it should not load it.
			return ret;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Every finished page load, from either banner, triggers one background fetch of that
			// URL.
			checkUrl = url;
			new Thread(SearchJapanActivity.this).start();
		}
	};
	//checkUrlにアクセスしてレスポンスを読み捨てる
	@Override
	public void run() {
		// The outer `catch` covers failures from building the request, such as a malformed
		// `checkUrl`. The inner one covers execution and reading.
		try {
			HttpGet req = new HttpGet(checkUrl);
			DefaultHttpClient client = new DefaultHttpClient();
		    try {
			    HttpResponse res = client.execute(req);
			    // The body is read fully only for a 200 response; the headers and bytes are not
			    // passed on.
			    if (HttpStatus.SC_OK == res.getStatusLine().getStatusCode()) {
			        HttpEntity entity = res.getEntity();
			        Header mimeHeader = entity.getContentType();
			        Header[] responseHeader = res.getAllHeaders();
			        String mimetype = (mimeHeader!=null)?mimeHeader.getValue():"";
			        Header encodingHeader = entity.getContentEncoding();
			        String encoding = (encodingHeader!=null)?encodingHeader.getValue():"";
			        byte[] data = EntityUtils.toByteArray(entity);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
			    // Runs on success and failure, releasing the request and the client's connections,
			    // so each thread leaves no open connection behind.
			    req.abort();
			    client.getConnectionManager().shutdown();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
