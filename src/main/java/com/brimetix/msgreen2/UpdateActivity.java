/*
 * Update tab showing a server page in a WebView with JavaScript enabled; the page is keyed by the
 * token stored in the local database. Its WebViewClient routes links: "msgreen" scheme links open
 * MangaViewActivity with their manga_id parameter, links containing "#browser" go to an external
 * browser, and links to the app's own server host are also fetched on a background thread through
 * run(), with checkUrl as the hand-off field. Toolbar buttons step back, step forward, reload, or
 * rewind to the earliest history entry.
 */
package com.brimetix.msgreen2;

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
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.brimetix.msgreen2.models.Background;
import com.brimetix.sqlite.DatabaseOpenHelper;
import com.brimetix.travelcomic.lib.LangString;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateActivity extends TabActivity implements Runnable
{
	/**
	 * Read from the database key "token" and appended to the start page query.
	 */
	private String _token;

    final Handler handler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    	
    	}
    };
	
    /**
     * Written on the UI thread just before a new thread is started that reads it in run().
     */
    private String checkUrl;
    

    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before super.onCreate with UPDATE so that the tab bar views
		// exist.
		setContentView(R.layout.update);
		super.onCreate(savedInstanceState, UPDATE);
	
		// 背景
		findViewById(R.id.root).setBackgroundResource(Background.getBackground());
		
		TextView title = (TextView)findViewById(R.id.web_title);
		title.setText(LangString.getString(this, "title_update"));

		// バナーの読み込み
		setAdBanner("http://comicapp.example/client/banner?adparam=update");

		// tokenロード
		_token = DatabaseOpenHelper.findByKey(UpdateActivity.this, "token");
		
		// webview初期化
		final WebView webview = (WebView)findViewById(R.id.webview);
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {   
	        	// The three checks are independent, not else-if, so a single URL can trigger more
	        	// than one. Returning true stops the WebView from loading the URL itself; a link
	        	// to the own host alone leaves ret false, so the WebView loads it while the thread
	        	// also fetches it.
	        	boolean ret = false;
	        	
	        	// アプリ用スキームなら漫画を開く
	        	if (getScheme(url).equals("msgreen")) {
	        		Intent intent = new Intent(UpdateActivity.this, MangaViewActivity.class);
	        		intent.putExtra("manga_id", getParam(url, "manga_id"));
	        		startActivity(intent);
	        		ret = true;
	        	}
	        	
	        	if (url.indexOf("#browser") != -1) {
	        		Uri uri = Uri.parse(url);
	        		Intent i = new Intent(Intent.ACTION_VIEW, uri);
	        		startActivity(i);
	        		ret = true;
	        	}

	        	if ("comicapp.example".equals(getDomain(url))) {
		        	// ダウンロード
		        	checkUrl = url;
		        	new Thread(UpdateActivity.this).start();

	        	}
	        	
				return ret;
	        }
	    });
	    // Start page, with the stored token as a query parameter.
	    webview.loadUrl("http://comicapp.example/client/page/6?token="+_token);
	    
	    // ボタンの初期化
	    ImageView home = (ImageView)findViewById(R.id.home);
	    home.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		WebView webview = (WebView)findViewById(R.id.webview);
	    		// Counts down from -1 while the history allows that step. For example, with two
	    		// entries behind the current one, -1 and -2 succeed, -3 fails, and
	    		// goBackOrForward(-2) reaches the first entry; with none behind, count+1 is 0 and
	    		// the view stays put.
	    		int count = -1;
	    		while (true) {
	    			if (!webview.canGoBackOrForward(count)) {
	    				break;
	    			}
	    			count--;
	    		}
	    		webview.goBackOrForward(count+1);
	    	}
	    });
	    ImageView left = (ImageView)findViewById(R.id.left);
	    left.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		WebView webview = (WebView)findViewById(R.id.webview);
	    		webview.goBack();
	    	}
	    });
	    ImageView right = (ImageView)findViewById(R.id.right);
	    right.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		WebView webview = (WebView)findViewById(R.id.webview);
	    		webview.goForward();
	    	}
	    });
	    ImageView refresh = (ImageView)findViewById(R.id.refresh);
	    refresh.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		WebView webview = (WebView)findViewById(R.id.webview);
	    		webview.reload();
	    	}
	    });

		// バナーの読み込み
		setAdBanner("http://comicapp.example/client/banner?adparam=update");

		// Get a Tracker
		Tracker v3Tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		// Set screen name.
		v3Tracker.set(Fields.SCREEN_NAME, "UpdateScreen");

		// Send a screen view.
		v3Tracker.send(MapBuilder.createAppView().build());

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
	
	@Override
	public void run()
	{
		// Blocking GET of checkUrl, so it must run off the main thread. The finally block aborts
		// the request and shuts down this client's connection manager whether or not the call
		// succeeded.
		try {
			HttpGet req = new HttpGet(checkUrl);
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse res = client.execute(req);
				int status_code = res.getStatusLine().getStatusCode();
				// Any status other than 200 skips reading the entity entirely.
				if (HttpStatus.SC_OK == status_code) {
					HttpEntity entity = res.getEntity();
					Header mimeHeader = entity.getContentType();
					Header[] allHeader = res.getAllHeaders();
					String mimeType = "";
					// The content type and encoding headers may be absent, so each defaults to an
					// empty string.
					if (mimeHeader != null) {
						mimeType = mimeHeader.getValue();
					}

					String encodingType = "";
					Header encodingHeader = entity.getContentEncoding();
					if (encodingHeader != null) {
						encodingType = encodingHeader.getValue();
					}
					// 読み込んだ内容をbyte[]で得る
					byte[] data = EntityUtils.toByteArray(entity);
					
				}
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			} finally {
				req.abort();
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
