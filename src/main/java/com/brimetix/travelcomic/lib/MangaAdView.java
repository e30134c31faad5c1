/*
 * Layout that shows at most one advert per comic page. setMangaInfo parses a list of JSON strings
 * into MangaAd objects, and each pageChange call then shows the first unshown advert set for that
 * page. Shown adverts are marked through their flag field, which is shared across calls. A tap on
 * the advert sends its URL to a matching activity, chosen by scheme and marker substrings.
 */
package com.brimetix.travelcomic.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetix.json3.JsonParseLib;
import com.brimetix.lib.DownloadTask;
import com.brimetix.msgreen2.ActivitySupport;
import com.brimetix.msgreen2.MangaViewActivity;
import com.brimetix.msgreen2.R;
import com.brimetix.msgreen2.SearchJapanActivity;
import com.brimetix.msgreen2.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MangaAdView extends LinearLayout{
	/**
	 * Stays null until setMangaInfo runs, so pageChange must not be called before it.
	 */
	public ArrayList<MangaAd> list = null;
	public Context context;
	
	public MangaAdView(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
    }
	
	public MangaAdView(Context context){
        super(context);
        this.context = context;
    }
	
	public void setMangaInfo(List<String> l){
		// Replacing the list also resets every shown flag, since new MangaAd objects start
		// unflagged.
		list = new ArrayList<MangaAd>();
		for(int i=0;i<l.size();i++){
			HashMap<String, Object> m = JsonParseLib.getJsonMap(l.get(i));
			MangaAd a = new MangaAd(m);
			list.add(a);
		}
	}
	
	/**
	 * Each non-matching advert hides the view, and a match makes it visible and ends the loop. So
	 * the view ends up visible only when some advert matched. With an empty list, the visibility
	 * does not change.
	 */
	public void pageChange(int page){
    	for(int i=0;i<list.size();i++){
    		MangaAd ad = list.get(i);
    		// Advert pages count from 1 and the argument counts from 0, so an advert with page 3
    		// shows on pageChange(2).
    		if(ad.page-1 == page && !ad.flag){
    			//正常表示
    			if(ad.viewcount != -2){
    				//viewcount=-2の広告は表示済みにせず毎回表示する
    				ad.flag = true;
    			}
    			setVisibility(View.VISIBLE);
    			
    			//表示
    			ImageView imageview = (ImageView)this.findViewById(R.id.mangaad_image);
    			ImageView subimageview = (ImageView)this.findViewById(R.id.mangaad_subimage);
    			TextView textview = (TextView)this.findViewById(R.id.mangaad_text);
    			
    			LinearLayout touchLayout = (LinearLayout)findViewById(R.id.touchLayout);
    			// The listener reads the advert back from the tag rather than from the loop
    			// variable.
    			touchLayout.setTag(ad);
    			touchLayout.setOnClickListener(new OnClickListener(){
    				public void onClick(View v) {
    					MangaAd c = (MangaAd)v.getTag();
    					String url = c.url;
    					
    					// The branches are checked in order and the first match wins, so a URL
    					// holding both "#manga" and "#browser" opens the comic view.
    					if("msgreen".equals(MangaAdView.getScheme(url)) || url.indexOf("#manga") != -1){
    				    	Intent intent = new Intent(context, MangaViewActivity.class);
    					    // The comic id comes from the manga_id query parameter and is null if
    					    // that parameter is absent.
    					    intent.putExtra("manga_id", MangaAdView.getParam(url,"manga_id") );
    					    context.startActivity(intent);
    					}else if(url.indexOf("#browser") != -1){
    						Uri uri = Uri.parse(url);
    						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    				    	context.startActivity(intent);
    					}else if(url.indexOf("mailto:") != -1){
    				    	Intent sendIntent = new Intent();
    				    	sendIntent.setAction(android.content.Intent.ACTION_SENDTO);
    				    	sendIntent.setData(Uri.parse(url));
    						context.startActivity(sendIntent);
    					}else if(url.indexOf("#search") != -1){
    				    	Intent intent = new Intent(context, SearchJapanActivity.class);
    				    	context.startActivity(intent);
    					}else{
    						Intent intent = new Intent(context, WebViewActivity.class);
    						// The URL goes after five tab characters, making it the sixth
    						// tab-separated field of the string.
    						String content = "\t\t\t\t\t" + c.url + "\t";
    						intent.putExtra("content", content);
    						context.startActivity(intent);
    					}
    				}
    	        });
    			
    			if(ad.ad_type.equals("banner")){
    				imageview.setVisibility(View.VISIBLE);
    				subimageview.setVisibility(View.GONE);
    				textview.setVisibility(View.GONE);
    				// The old image is cleared first, so a previous advert's picture is not left
    				// showing while the new one downloads.
    				imageview.setImageDrawable(null);
    				imageview.setTag(ad.imageurl);
    	        	DownloadTask dt = new DownloadTask(imageview);
    	        	dt.execute(ad.imageurl);
    			}else if(ad.ad_type.equals("text")){
    				imageview.setVisibility(View.GONE);
    				subimageview.setVisibility(View.GONE);
    				textview.setVisibility(View.VISIBLE);
    				setText(textview,ad.text);
    			}else if(ad.ad_type.equals("imagetext")){
    				imageview.setVisibility(View.GONE);
    				subimageview.setVisibility(View.VISIBLE);
    				textview.setVisibility(View.VISIBLE);
    				setText(textview,ad.text);
    				subimageview.setImageDrawable(null);
    				subimageview.setTag(ad.imageurl);
    	        	DownloadTask dt = new DownloadTask(subimageview);
    	        	dt.execute(ad.imageurl);
    			}
    			// Only short text adverts, those under 10 characters, are centred. Every other
    			// case, including imagetext, is set to left-aligned.
    			if(ad.ad_type.equals("text") && ad.text.length() < 10){
    				textview.setGravity(Gravity.CENTER);
    			}else{
    				textview.setGravity(Gravity.LEFT);
    			}
    			startAnimation();
    			// Stops after the first match, so a second advert for the same page waits for a
    			// later call.
    			break;
    		}else{
    			//非表示
    			setVisibility(View.GONE);
    		}
    	}
	}
	
    private void startAnimation(){
		LinearLayout adlayout = (LinearLayout)this.findViewById(R.id.adLayout);
		// Slides the advert layout vertically from an offset derived from 300 by getDisplayX back
		// to its own position, over 650 ms.
		TranslateAnimation animation = new TranslateAnimation( 0 , 0 , ActivitySupport.getDisplayX(context, 300) , 0 );
		animation.setDuration(650);
		adlayout.startAnimation(animation);
    }
    private void setText(TextView text,String str){
    	text.setText(str);
    	text.setTextColor(Color.WHITE);
    }
    
    /**
     * Uri.getScheme returns null for a URL with no scheme, and the equals check above then simply
     * fails.
     */
    public static String getScheme(String url){
    	Uri u = Uri.parse(url);
    	return u.getScheme();
    }
    public static String getParam(String url,String paramname){
    	Uri u = Uri.parse(url);
    	return u.getQueryParameter(paramname);
    }
}
