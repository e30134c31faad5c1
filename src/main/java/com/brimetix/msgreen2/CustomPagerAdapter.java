/*
 * Pager adapter that turns an ordered list of URL strings into pages, each wrapped in a new
 * LinearLayout that it also returns as the page key. URLs containing "&page=" become ImageViews
 * filled by a DownloadTask; all others become JavaScript-enabled WebViews whose link taps go to
 * the manga viewer, the external browser or a mail app. The public lang field must be set before
 * pages are created, because it adds a language parameter to image URLs and a request header to
 * web pages. Taps on links to the comic server's host also start a thread running run, which reads
 * the URL from the checkUrl field.
 */
package com.brimetix.msgreen2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimetix.lib.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CustomPagerAdapter extends PagerAdapter implements Runnable {
	// ページングするURLを格納する配列
    private ArrayList<String> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Written on the UI thread in shouldOverrideUrlLoading and read by run on a new thread; each
     * matching tap overwrites it before its thread starts.
     */
    private String checkUrl;
    
    /**
     * Empty means no language is sent with any page.
     */
    public String lang = "";
    
    public CustomPagerAdapter(Context context) {
        super();
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = new ArrayList<String>();
    }
    /**
     * Pages appear in the order they are added, and getCount reports the list size.
     */
    public void add(String item)
    {
    	mList.add(item);
    }
	@Override
	public int getCount() {
        return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
        // Compares by identity against the LinearLayout that instantiateItem both attaches and
        // returns.
        return view == (LinearLayout)object;
	}

	public void destroyItem(View collection, int position, Object object) {
        ((ViewPager) collection).removeView((LinearLayout) object);
	}

	public void finishUpdate(View container) {
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
		
        String item = mList.get(position);
        
        
        LinearLayout l = new LinearLayout(mContext);
        
        // Any URL containing "&page=" is shown as an image, as the numbered page URLs built by
        // MangaViewActivity are.
        if ( item.indexOf("&page=") != -1 )	//画像ページのみ
        {
        	ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
            iv.setImageDrawable(null);

            String url = item;
            // With lang "en", a URL ending "&page=3" becomes "...&page=3&language=en".
            if ( !lang.equals("") ) url += "&language="+lang;
            // The tag holds the same URL that is passed to the DownloadTask.
            iv.setTag(url);
            DownloadTask dt = new DownloadTask(iv);
            dt.execute(url);
            
            l.addView(iv);
        }
        else
        {
            WebView web = new WebView(mContext);
            web.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
            web.getSettings().setJavaScriptEnabled(true);
            
            if ( !lang.equals("") )
            {
            	String url = item;
            	Map<String, String> extraHeaders = new HashMap<String, String>();
            	// The header goes only with this first load, not with later navigation inside the
            	// page.
            	extraHeaders.put("X-Msgreen-Accept-Language", lang);
            	web.loadUrl(url,extraHeaders);
            }
            else web.loadUrl(item);

            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                	boolean ret=false;
        			// A "msgreen" scheme or a "#manga" marker opens MangaViewActivity with the
        			// link's manga_id query parameter.
        			if ( CustomPagerAdapter.getScheme(url).equals("msgreen") || url.indexOf("#manga") != -1 )
        			{
        				Intent intent = new Intent(mContext,com.brimetix.msgreen2.MangaViewActivity.class);
            			intent.putExtra("manga_id",CustomPagerAdapter.getParam(url, "manga_id"));
            			mContext.startActivity(intent);
            			ret = true;
        			}
        			// This is checked apart from the manga rule, so a link matching both starts
        			// two activities; "#browser" and "mailto:" exclude each other, and "#browser"
        			// wins.
        			if ( url.indexOf("#browser") != -1 )
        			{
        				Uri uri = Uri.parse(url);
        				
        				Intent i = new Intent(Intent.ACTION_VIEW, uri);
        				mContext.startActivity(i);
            			ret = true;
        			}else if ( url.indexOf("mailto:") != -1 )
        			{
        		        Intent intent = new Intent();
        		        intent.setAction(Intent.ACTION_SENDTO);
        		        intent.setData(Uri.parse(url));
        		        mContext.startActivity(intent);
        		        ret = true;
        			}
        			// A link to this host is still handed back to the WebView unless an earlier
        			// rule set ret; the thread only requests the same URL on the side.
        			if ( "comic-site.example".equals(ActivitySupport.getDomain(url)) )
    				{
        				//サーバーへアクセスする
        				checkUrl = url;
        				
        				Thread thread = new Thread(CustomPagerAdapter.this);
        				thread.start();
    				}

        			// Returning true tells the WebView the link was handled and must not be loaded
        			// in place.
        			return ret;
                }
            });
            
            l.addView( web );
            
            
        }
        
        ((ViewPager) collection).addView(l,0);

        return l;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * No page state is kept; pages are rebuilt from the URL list.
	 */
	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {
	}

	
	
	
	  public static String getScheme(String url) {
	    Uri u = Uri.parse(url);
	    return u.getScheme();
	  }

	  /**
	   * パラメーターを取得する
	   *
	   * @param url
	   * @return
	   */
	  public static String getParam(String url,String paramname) {
	    Uri u = Uri.parse(url);
	    return u.getQueryParameter(paramname);
	  }
	  
	  /**
	   * Makes a blocking GET for checkUrl with a new client. On status 200 it reads the content
	   * type, the encoding and the whole body. In every case the finally block aborts the request
	   * and shuts down the client's connection manager, and any errors are only printed.
	   */
	  public void run() {
			try {
				HttpGet request = new HttpGet(checkUrl);
				final DefaultHttpClient client = new DefaultHttpClient();

				try {
					HttpResponse response = client.execute(request);
					int code = response.getStatusLine().getStatusCode();
					if (HttpStatus.SC_OK == code) {
						HttpEntity entity = response.getEntity();
						Header mimeHeader = entity.getContentType();
						if (mimeHeader != null) {
							String mimeType = mimeHeader.getValue();
						}
						Header encodingHeader = entity.getContentEncoding();
						if (encodingHeader != null) {
							String encoding = encodingHeader.getValue();
						}

						byte[] contents = EntityUtils.toByteArray(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					request.abort();
					client.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  
}
