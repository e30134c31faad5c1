/*
 * Builds the pages of a ViewPager from a list of pages, each holding up to six icon entries taken
 * from JsonContent items. instantiateItem inflates one page, sizes six icon slots from the screen
 * width, fills them with image, title and tag, and adds the page to the pager. Tapping an icon
 * reads the entry's URL and picks an activity, browser or mail intent from it.
 */
package com.brimetix.travelcomic.top;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetix.json.JsonContent;
import com.brimetix.lib.DownloadTask;
import com.brimetix.msgreen2.ActivitySupport;
import com.brimetix.msgreen2.MangaViewActivity;
import com.brimetix.msgreen2.R;
import com.brimetix.msgreen2.SearchJapanActivity;
import com.brimetix.msgreen2.WebViewActivity;

import java.util.ArrayList;

public class TopPageAdapter extends PagerAdapter {
	private Context _context;
	private LayoutInflater mInflater;
	/**
	 * Outer list is one entry per page, and its size is the page count. Each inner list holds the
	 * entries shown on that page.
	 */
	private ArrayList<ArrayList<JsonContent>> icon;
	public TopPageAdapter(Context context,ArrayList<ArrayList<JsonContent>> _icon) {
		_context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		icon = _icon;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the LinearLayout itself, so an identity
		// comparison is enough.
		return view == (LinearLayout) object;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);
	}
	@Override
	public void finishUpdate(View container) {
	}
	@Override
	public Object instantiateItem(View container, int position) {
		LinearLayout view = null;
		try{
			// 表示する項目をリストから取得
		ArrayList<JsonContent> item = icon.get(position);

		// XMLからレイアウトを読出し、画面を生成
		view = (LinearLayout) mInflater.inflate(
				R.layout.topiconpage, null);
		view.setPadding(ActivitySupport.getDisplayX(_context, 30), 0, ActivitySupport.getDisplayX(_context, 30), 0);

		LinearLayout[] layout = {
			(LinearLayout) view.findViewById(R.id.layout1),
			(LinearLayout) view.findViewById(R.id.layout2)
		};
		
		// pl gives each thumbnail an explicit square size. pi makes each slot share its row
		// equally through weight 1.
		LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams pi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		pi.weight = 1.0f;
		int margin = ActivitySupport.getDisplayX(_context, 10);
		pi.setMargins(margin,margin,margin,margin);
		
		int w = ActivitySupport.getWidth( _context);
		// The subtraction and division are integer before the float conversion. With a width of
		// 720 and an offset of 120, the thumbnail side is 600 / 3 = 200.
		float width = (w - ActivitySupport.getDisplayX(_context, 120))/3;
		float height = width;
		pl.width = (int)width;
		pl.height = (int)height;

		// Slots icon1 to icon6 are looked up by resource name. Entries past the sixth in a page
		// are never shown.
		for(int k=0;k<6;k++){
			int icon = ActivitySupport.getID(_context, "id","icon" + (k+1));
			LinearLayout ly = (LinearLayout) view.findViewById(icon);
			ly.setLayoutParams(pi);
			// Every slot starts invisible and is made visible only when the page has an entry for
			// it. Short pages therefore keep their grid spacing.
			ly.setVisibility(View.INVISIBLE);
			ImageView img = (ImageView) ly.findViewById(R.id.thumbnail);
			img.setLayoutParams(pl);
			if(item.size() > k){
				final JsonContent reco = item.get(k);
				ly.setVisibility(View.VISIBLE);
				ly.setTag(reco);
				ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JsonContent c = (JsonContent)v.getTag();
						String url = c._url;
						// Order matters: a msgreen scheme or "#manga" wins over the later checks.
						// A URL with both "#manga" and "#browser" opens the manga view. If the
						// parameter is absent, getQueryParameter yields null as manga_id.
						if("msgreen".equals(getScheme(url)) || url.indexOf("#manga") != -1){
							Intent intent = new Intent(_context, MangaViewActivity.class);
							intent.putExtra("manga_id", getParam(url,"manga_id"));
							_context.startActivity(intent);
						}
						else if(url.indexOf("#browser") != -1){
							Uri uri = Uri.parse(url);
							Intent i = new Intent(android.content.Intent.ACTION_VIEW,uri);
							_context.startActivity(i);
						}
						else if(url.indexOf("mailto:") != -1){
							Intent intent = new Intent();
					        intent.setAction(Intent.ACTION_SENDTO);
					        intent.setData(Uri.parse(url));
					        _context.startActivity(intent);
						}
						else if(url.indexOf("#search") != -1){
							Intent i = new Intent(_context, SearchJapanActivity.class);
							_context.startActivity(i);
						}
						else{
							Intent intent = new Intent(_context, WebViewActivity.class);
							intent.putExtra("content", c.getContent());
							_context.startActivity(intent);
						}
					}
				});
				img.setImageDrawable(null);
				// The image URL is stored as the view's tag before the download task is given the
				// view.
				img.setTag(reco._image);
				DownloadTask dt = new DownloadTask(img);
				dt.execute(new String[]{reco._image});
				TextView text = (TextView)ly.findViewById(R.id.title);
				text.setText(reco._title);
			}
		}
		ViewPager vp = (ViewPager) container;
		// The page is added to the container here because the adapter uses the View-based
		// instantiateItem.
		vp.addView(view, 0);
		}catch(Exception e){
			view = null;
		}
		return view;
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	@Override
	public Parcelable saveState() {
		return null;
	}
	@Override
	public void startUpdate(View container) {
	}
	@Override
	public int getCount() {
		return icon.size();
	}
	/**
	 * Returns null for a URL without a scheme, so the caller compares with "msgreen".equals to
	 * avoid a null dereference.
	 */
	public static String getScheme(String url){
		Uri u = Uri.parse(url);
		return u.getScheme();
	}
	public static String getParam(String url,String param){
		Uri u = Uri.parse(url);
		return u.getQueryParameter(param);
	}
}
