/*
 * Base activity with shared helpers. It scales layout sizes from a 640x960 design grid to the real
 * display. It also launches browser, store, sharing and social posting intents, parses colours,
 * URLs and version strings, and loads a JavaScript-enabled ad banner into the adView WebView.
 * onCreate fills the public width, height, density and scale fields, so subclasses must call
 * super.onCreate before reading them. The static helpers recompute the scale from the default
 * display on every call and need only a Context, so code outside activities can use them too.
 * Stored settings such as the language and token are read from DatabaseOpenHelper by key.
 */
package com.brimetix.msgreen2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brimetix.lib.LibNet;
import com.brimetix.sqlite.DatabaseOpenHelper;

import java.util.Locale;

public class ActivitySupport extends Activity {

	//ベースとなるサイズ
	private static final int SUPPORTSIZEX = 640;
	/**
	 * Design grid size: getDisplayX, getDisplayY and getFDisplayX divide by the 640 width, and
	 * only getFDisplayY divides by the 960 height.
	 */
	private static final int SUPPORTSIZEY = 960;
	
	public float width;		//サイズ
	public float height;
	public float density;	//解像度
	/**
	 * Ratio of display width to 640; a 1080 px wide display gives 1.6875, and the display height
	 * plays no part in it.
	 */
	public float scale;		//倍率
	
	/** 
	 * Called when the activity is first created. 
	 **/
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		width = disp.getWidth();
		height = disp.getHeight();
		density =getResources().getDisplayMetrics().density ; //解像度

		scale = (float)disp.getWidth()/(float)SUPPORTSIZEX;
	}
	/**
	 * Scales a design-grid value by display width / 640 and truncates toward zero; x=100 on a 720
	 * px wide display gives 100*1.125 = 112.
	 */
	public static int getDisplayX(Context context,int x)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();	
		float scale = (float)disp.getWidth()/(float)SUPPORTSIZEX;
		int ret = (int)((float)x*scale);
		return ret;
	}
	/**
	 * Uses the width ratio, not the height ratio, so vertical sizes grow in the same proportion as
	 * horizontal ones; y=585 on a 1080 px wide display gives 987.
	 */
	public static int getDisplayY(Context context,int y)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();	
		float scale = (float)disp.getWidth()/(float)SUPPORTSIZEX;
		int ret = (int)((float)y*scale);
		return ret;
	}
	public static float getFDisplayX(Context context,float x)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();	
		float scale = (float)disp.getWidth()/(float)SUPPORTSIZEX;
		return x*scale;
	}
	/**
	 * Unlike the other three scalers, this one divides by display height and 960; y=100 on a 1920
	 * px tall display gives 200.0.
	 */
	public static float getFDisplayY(Context context,float y)
	{
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();	
		float scale = (float)disp.getHeight()/(float)SUPPORTSIZEY;
		return y*scale;
	}
	public static int getWidth(Context context)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();	
		return disp.getWidth();
	}

	/**
	 * Looks the view up in the current content view, so setContentView must have run first.
	 */
	public void setViewSize(int resId,int width,int height)
	{
		setViewSize(findViewById(resId), width, height);
	}
	/**
	 * A size of -1 leaves that dimension of the existing layout params unchanged, and any other
	 * value is taken as design-grid units and scaled by width. The view must already have layout
	 * params, which it gets from being inflated into a layout.
	 */
	public void setViewSize(View v,int width, int height)
	{
		ViewGroup.LayoutParams lpv = v.getLayoutParams();
		if ( width != -1 )
		{
			lpv.width = getDisplayX(this,width);
		}
		if ( height != -1)
		{
			lpv.height = getDisplayY(this,height);
		}
		v.setLayoutParams(lpv);
	}

	/**
	 * ブラウザでURLを開く
	 */
	public void startBrowser(String url)
	{
		Uri uri = Uri.parse(url);
		
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
		
	}
	
	/**
	 * アプリの詳細画面表示
	 */
	public void runAppDetail()
	{
		Uri uri = Uri.parse(getAppDetailUrl());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * アプリの詳細画面のURLを取得する
	 */
	public String getAppDetailUrl()
	{
		return "market://details?id=" + getPackageName();
	}
	/**
	 *  Twitterを起動する
	 *
	 *  @param	context		context
	 *  @param	text		投稿するテキスト
	 *	@param	url			URL
	 */
	public static void startTwitter(Context context,String text,String url)
	{
		Uri targeturi;

		// Only the text is percent-encoded; the URL is appended raw after a space, so characters
		// such as '&' in it are not escaped.
		targeturi = Uri.parse("http://twitter.com/home?status=" + Uri.encode(text)+" " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW,targeturi);
			
		context.startActivity(intent);

	}
	
	/**
	 *  Facebookを起動する
	 *
	 *  @param	context		context
	 *  @param	text		投稿するテキスト
	 *	@param	url			URL
	 */
	public static void startFacebook(Context context,String text,String url)
	{
		Uri targeturi;

		// Both the URL and the text are encoded here, because each goes into its own query
		// parameter.
		targeturi = Uri.parse("http://facebook.com/sharer.php?u="+Uri.encode(url)+"&t="+Uri.encode(text));
		Intent intent = new Intent(Intent.ACTION_VIEW,targeturi);
			
		context.startActivity(intent);

	}
	/**
	 *  Androidの共有ダイアログ呼び出し
	 *
	 *  @param	context		context
	 *  @param	text		投稿するテキスト
	 *	@param	url			URL
	 */
	public static void startAndroidShare(Context context,String text,String url)
	{


			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");


            // The text and the URL are joined with one space into the single plain-text extra, and
            // the chooser lets the user pick which app receives it.
            intent.putExtra(android.content.Intent.EXTRA_TEXT,text+" "+url);

			context.startActivity(Intent.createChooser(intent,"共有するアプリを選択"));

	}
	/**
	 * get ResourcesId from folder
	 * @param folder
	 * @param name
	 * @return
	 */
	public int getResourcesId(String folder,String name)
	{
		// getIdentifier returns 0 when no resource of that name exists in the given type folder,
		// for example ("drawable", "icon").
		int ret = getResources().getIdentifier(name, folder, getPackageName());
		return ret;
	}



	public String getNumString(int keta,int num)
	{
		// Zero-pads num to keta digits: keta=3 and num=7 give "007". Longer numbers are not cut,
		// so 1234 stays "1234".
		String ret=String.format("%0"+keta+"d",num);
		return ret;
	}

	/**
	 * Six hex digits map pairwise, so "ff8800" gives r=255, g=136, b=0. Three digits are each
	 * multiplied by 17, so "f80" gives the same colour. Any other length, including a leading '#'
	 * as in "#ff8800", yields black.
	 */
	public static int getColor(String s)
	{
		int r=0,g=0,b=0;
		if ( s.length() == 6 ) { // #000000
			r = hex2int(s.substring(0,2));
			g = hex2int(s.substring(2,4));
			b = hex2int(s.substring(4,6));
		}else if ( s.length() == 3 ) { // #000
			r = hex2int(s.substring(0,1))*17;
			g = hex2int(s.substring(1,2))*17;
			b = hex2int(s.substring(2,3))*17;
		}
		return Color.rgb(r, g, b);
	}

	/**
	 * Any digit pair that does not parse as hex becomes 0 for that channel instead of throwing.
	 */
	private static int hex2int(String s)
	{
		int ret = 0;
		try
		{
			ret = Integer.parseInt(s, 16);
		}catch(Exception e){}
		return ret;
	}
	/**
	 * folder=nameのIDを返す
	 * @param context
	 * @param folder
	 * @param name
	 */
	public static int getID(Context context,String folder,String name)
	{
		// Static form of getResourcesId for callers that hold only a Context; it also returns 0
		// when no match is found.
		return context.getResources().getIdentifier(name, folder, context.getPackageName());
	}

	/**
	   * http://～～ のスキーマ部分のみを取得します。
	   *
	   * @param url
	   *
	   * @return url のスキーマを返します。
	   */

	  public static String getScheme(String url) {
	    Uri u = Uri.parse(url);
	    return u.getScheme();
	  }

	  /**
	   * Returns the host part of the URL; CustomPagerAdapter compares it against the comic
	   * server's host. A URL with no host, such as a mailto: link, gives null.
	   */
	  public static String getDomain(String url){
		  Uri u = Uri.parse(url);
		  return u.getHost();
	  }
	  /**
	   * パラメーターを取得する
	   *
	   * @param url
	   * @return
	   */
	  public static String getParam(String url,String paramname) {
	    Uri u = Uri.parse(url);
	    // Returns null when the parameter is absent from the query string.
	    return u.getQueryParameter(paramname);
	  }

	  /**
	   * 使用言語を取得
	   * @return
	   */
	  public static String getLang()
	  {
		  // Joins the language and country codes, e.g. "ja_JP"; a locale with no country gives a
		  // trailing underscore, such as "en_".
		  return Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
	  }
	  public String getSQLLang()
	  {
		  // Returns the language stored under "lang", which MainActivity seeds from getLang on
		  // first launch.
		  return DatabaseOpenHelper.findByKey(this, "lang");
	  }
	  /**
	   * 広告表示
	   * @param url
	   */
	  public void setAdBanner(String url)
	  {
		  // The stored token is appended with '&', so url must already carry a query string.
		  String token = DatabaseOpenHelper.findByKey(this, "token");
		  WebView wv = (WebView)findViewById(R.id.adView);
		  wv.loadUrl(url+"&token="+token);
		  wv.getSettings().setJavaScriptEnabled(true);
		  // The banner is sized at 640x100 design units, which setViewSize scales by display
		  // width.
		  setViewSize(R.id.adView, 640, 100);
	  }

	  public static String getVersion(Context context)
	  {
		  String version = "";

		  try
		  {
			  PackageManager packageManager = context.getPackageManager();
			  PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			  // The pieces that LibNet.split returns for the "." delimiter are concatenated, so
			  // pieces 1, 2 and 3 give "123".
			  String[] vers = LibNet.split(new String[]{"."},packageInfo.versionName);
			  String ver = "";
			  for ( int i = 0; i < vers.length;i++)
			  {
				  ver += vers[i];
			  }
			  version =  ver;
		  } catch (Exception e) {
		  }
		  // Stays "" when package lookup or splitting throws.
		  return version;
	  }

}
