/*
 * Expandable-list adapter over a list of PrefectureGroupData: each group row shows a prefecture
 * name and each child row shows a category or a banner. A child map with a "customize" key is
 * drawn as a banner image downloaded from the URL for the adapter's language. Any other child is a
 * category with a name and an icon. The icon is a bundled drawable named after the category id or,
 * when none exists, is downloaded from the first item's banner for that language. Rows are
 * recycled through convertView, so each branch sets the visibility of the banner and non-banner
 * views again.
 */
package com.brimetix.msgreen2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetix.lib.DownloadTask;
import com.brimetix.travelcomic.lib.PrefectureGroupData;

import java.util.ArrayList;
import java.util.HashMap;

public class PrefectureAdapter extends BaseExpandableListAdapter {

	public Context context;
	/**
	 * Read directly by the activities' child click listeners, so the positions they receive index
	 * this same list.
	 */
	public ArrayList<PrefectureGroupData> group;
	/**
	 * Language key used to pick URLs from the "banners" and "languages" maps, e.g. "ja_jp".
	 */
	private String lang = "";
	private LayoutInflater inflater;
	
	public PrefectureAdapter(Context context, ArrayList<PrefectureGroupData> group, String lang) {
		this.context = context;
		this.group = group;
		this.lang = lang;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return group.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are child positions, unique only within their group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prefecture_item, null);
        }

		HashMap<String, Object> item = (HashMap<String, Object>)this.getChild(groupPosition, childPosition);
		
		//データ
		//	バナー
		ImageView banner = (ImageView)convertView.findViewById(R.id.bannerView);
		//	イメージ
		LinearLayout nonBannerView = (LinearLayout)convertView.findViewById(R.id.nonBannerView);
		final ImageView image =  (ImageView)convertView.findViewById(R.id.imageView);
		
		// Clears any image left in a recycled row before the branches below decide what to show.
		image.setImageDrawable(null);
		
		//	タイトル
		TextView title = (TextView)convertView.findViewById(R.id.textView);

		// A null child is drawn as a "NO DATA" row with its image hidden but still taking space.
		if (item == null) {
			//エラー
			//	バナー非表示
			banner.setVisibility(View.GONE);
			nonBannerView.setVisibility(View.VISIBLE);
			title.setText("NO DATA");
			image.setVisibility(View.INVISIBLE);
		} else if(item.containsKey("customize")){
			HashMap<String, Object> customize = (HashMap<String, Object>) item.get("customize");
			//バナー
			banner.setVisibility(View.VISIBLE);
			nonBannerView.setVisibility(View.GONE);
			
			HashMap<String, Object> banners = (HashMap<String, Object>) customize.get("banners");
			// Looks up the banner URL under the adapter's language key in the customize map's
			// "banners".
			String bannerurl = (String)banners.get(lang);
			banner.setTag(bannerurl);
			DownloadTask dt = new DownloadTask(banner);
			dt.execute(bannerurl);
			
		} else {
			HashMap<String, Object> category = (HashMap<String, Object>) item.get("item");
			//非バナー
			//	バナー非表示
			banner.setVisibility(View.GONE);
			nonBannerView.setVisibility(View.VISIBLE);
			image.setVisibility(View.VISIBLE);
			// The name and items come from the group, which holds the category data for this row.
			String name = this.group.get(groupPosition).getCategoryName(category);
			title.setText(name);

			String id = (String) category.get("id");
			ArrayList<HashMap<String,Object>> items = this.group.get(groupPosition).getCategoryItems(category);
			// Only the first item's languages are read, so a category needs at least one item; an
			// empty list throws here.
			HashMap<String, Object> languages = (HashMap<String, Object>) items.get(0).get("languages");
			
			//オリジナルサムネイルからローカルデータを取得
			int iconid = ActivitySupport.getID(context, "drawable", "search_category_"+id);
			
			// A zero id from getID for "search_category_" plus the id (e.g. "search_category_5"
			// for id "5") falls back to downloading that language's banner.
			if (iconid == 0) {
				String bannerurl = (String)((HashMap<String, Object>)languages.get(lang)).get("banner");

				image.setTag(bannerurl);
				DownloadTask dt = new DownloadTask(image);
				dt.execute(new String[] { bannerurl });
			} else {
				// A bundled icon is set straight away, with no download.
				image.setImageResource(iconid);
				image.setTag("test");
			}
		}
		
		
        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return group.get(groupPosition).getChildLength();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prefecture_group, null);
        }
		TextView tv = (TextView)convertView.findViewById(R.id.prefectureView);
		
		tv.setText(group.get(groupPosition).getPrefectureName());
		// Visibility and padding are set on every call because the row may be a recycled view.
		convertView.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);

		tv.setPadding(10, 10, 10, 10);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
