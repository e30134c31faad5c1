/*
 * Shows one category of each prefecture group as an expandable list: every group row is that
 * group's category chosen by the fixed index `category`, and its children are the items in that
 * category. Each group comes from the `group` list, and `getChildrenCount`, `getChild` and
 * `getGroup` all resolve the same group, category and items path. Child rows show the item's name
 * for the chosen language and start a banner image download into the row's image view.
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

public class PrefectureCategoryAdapter extends BaseExpandableListAdapter {
	public ArrayList<PrefectureGroupData> group;
	public Context context;
	private LayoutInflater inflater;
	private String lang = "";
	/**
	 * Index into every group's `getCategories()` list. The same index is used for all groups, so
	 * each group must have at least `category + 1` categories.
	 */
	private int category = 0;
	
	public PrefectureCategoryAdapter(Context context, ArrayList<PrefectureGroupData> group, String lang, int category){
		super();
		this.context = context;
		this.group = group;
		this.lang = lang;
		this.category = category;
	    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves group, then its category at the fixed index, then that category's item list.
		// `getChildrenCount` uses the same path, so positions below its count are valid here.
		HashMap<String, Object> catrgory = group.get(groupPosition).getCategories().get(category);
		ArrayList<HashMap<String, Object>> items = group.get(groupPosition).getCategoryItems(catrgory);
		return items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions. Together with `hasStableIds` returning true, an id names a slot, not
		// a specific item.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
		boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row keeps its earlier contents, so every field below is reset or overwritten.
		if (convertView == null) {
	        convertView = inflater.inflate(R.layout.item_prefecture_item, null);
	    }
		HashMap<String, Object> item = (HashMap<String, Object>)getChild(groupPosition, childPosition);
		ImageView banner = (ImageView)convertView.findViewById(R.id.bannerView);
		LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.nonBannerView);
		ImageView image = (ImageView)convertView.findViewById(R.id.imageView);
		// Clears the previous row's picture so a recycled view shows nothing until the new
		// download fills it.
		image.setImageDrawable(null);
		TextView title = (TextView)convertView.findViewById(R.id.textView);
		// The banner view is always hidden; only the image and title parts of the layout are used.
		banner.setVisibility(View.GONE);
		HashMap<String, Object> languages = (HashMap<String, Object>)item.get("languages");
		// The item's `languages` map is keyed by language code, and each item must hold an entry
		// for `this.lang`.
		HashMap<String, Object> it = (HashMap<String, Object>)languages.get(this.lang);
		title.setText((String)it.get("name"));
		String imageurl = (String)it.get("banner");
		image.setTag(imageurl);
		// A new download starts on every bind, including rebinds of a row already shown.
		DownloadTask dt = new DownloadTask(image);
		dt.execute(new String[]{imageurl});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		HashMap<String, Object> catrgory = group.get(groupPosition).getCategories().get(category);
		ArrayList<HashMap<String, Object>> items = group.get(groupPosition).getCategoryItems(catrgory);
		return items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is the category map, not the `PrefectureGroupData` itself.
		HashMap<String, Object> catrgory = group.get(groupPosition).getCategories().get(category);
		return catrgory;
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
		HashMap<String, Object> catrgory = group.get(groupPosition).getCategories().get(category);
		TextView tv = (TextView)convertView.findViewById(R.id.prefectureView);
		tv.setText(group.get(groupPosition).getCategoryName(catrgory));
		convertView.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
		// Padding is in pixels, here 10 on every side.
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
