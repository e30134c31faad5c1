/*
 * Drives the Search Japan flow from the top screen: openMap reaches the map, tapArea turns a map
 * button into an open PrefectureActivity, and the list helpers read or click rows of whatever
 * activity they are given. The tests chain map, area and category screens, sometimes picking a
 * language on the way. The chosen language travels forward in intent extras and comes back in the
 * category's result intent. Every test begins with openMap, which launches the top screen through
 * the base test's host, app and server fields.
 */
package com.brimetix.msgreen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetix.json.JsonContent;

import org.junit.Test;

/** The Search Japan map, an area's prefectures, a prefecture's category. */
public class SearchTest extends AppTest {

	private SearchJapanActivity openMap() {
		TopActivity top = launchTop();
		tapIcon(top, "Search Japan");
		// The step runs the work queued by the icon tap, so the started map activity exists when
		// waitFor looks for it.
		host.step();
		return host.waitFor(SearchJapanActivity.class);
	}

	/** taps the area button until the areas have come and its prefectures open */
	private PrefectureActivity tapArea(SearchJapanActivity map, int n) {
		// The id is resolved by its name "map_button_" plus n, so one helper serves all six areas,
		// numbered 1 to 6.
		View button = map.findViewById(ActivitySupport.getID(app, "id", "map_button_" + n));
		assertTrue(host.until(() -> {
			// Only an ACTION_UP is sent, with zero times and coordinates; each round obtains a new
			// event.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			host.step();
			// Succeeds once a PrefectureActivity is on top; until then the next round taps again.
			return host.top(PrefectureActivity.class) != null;
		}));
		PrefectureActivity p = host.top(PrefectureActivity.class);
		// Returns only once the list has an adapter, so callers can read groups and children right
		// away.
		assertTrue(host.until(() -> list(p).getExpandableListAdapter() != null));
		return p;
	}

	private static ExpandableListView list(android.app.Activity a) {
		// PrefectureActivity and PrefectureCategoryActivity both keep their list under
		// R.id.listView, so these helpers accept any Activity.
		return (ExpandableListView) a.findViewById(R.id.listView);
	}

	private static String group(android.app.Activity a, int g) {
		ExpandableListView lv = list(a);
		// Builds a new group view through the adapter, with isExpanded true and no convertView, so
		// it does not depend on which rows are laid out on screen.
		return ((TextView) lv.getExpandableListAdapter().getGroupView(g, true, null, lv).findViewById(R.id.prefectureView)).getText().toString();
	}

	private static View child(android.app.Activity a, int g, int c) {
		ExpandableListView lv = list(a);
		// Builds a child view the same way, with isLastChild false and no convertView.
		return lv.getExpandableListAdapter().getChildView(g, c, false, null, lv);
	}

	private static String childText(android.app.Activity a, int g, int c) {
		return ((TextView) child(a, g, c).findViewById(R.id.textView)).getText().toString();
	}

	private void tapChild(android.app.Activity a, int g, int c) {
		ExpandableListView lv = list(a);
		// performItemClick wants the row's flat position in the list's combined group-and-child
		// order, so the packed child position is converted first; c is also passed as the row id.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		lv.performItemClick(child(a, g, c), flat, c);
	}

	@Test
	public void theMapShowsSixAreasInTheLanguageAndOpensAnAreasPrefectures() {
		SearchJapanActivity map = openMap();
		for (int n = 1; n <= 6; n++) {
			ImageView b = (ImageView) map.findViewById(ActivitySupport.getID(app, "id", "map_button_" + n));
			// Before any language is picked, all six buttons show their off image with the en_us
			// suffix.
			assertEquals(drawable("mapbutton" + n + "_off_en_us"), shown(b));
		}
		assertEquals(drawable("bt_back_en_us"), shown((ImageView) map.findViewById(R.id.backButton)));
		WebView up = (WebView) map.findViewById(R.id.up_web);
		assertEquals("http://app-service.example/client/banner?adparam=web&kind=search_up", shadowOf(up).getLastLoadedUrl());
		assertEquals("http://app-service.example/client/banner?adparam=web&kind=search",
				shadowOf((WebView) map.findViewById(R.id.down_web)).getLastLoadedUrl());

		// The map's client consumes a mailto link by returning true and starts an ACTION_SENDTO
		// intent instead of loading the link.
		assertTrue(map.client.shouldOverrideUrlLoading(up, "mailto:info@travelapp.example"));
		assertEquals(Intent.ACTION_SENDTO, shadowOf((android.app.Application) app).getNextStartedActivity().getAction());
		map.findViewById(R.id.language).performClick();
		// The language dialog offers four entries; picking 日本語 swaps the map's images in place,
		// without reopening the map.
		assertEquals(4, dialog().getListView().getAdapter().getCount());
		pick("日本語");
		assertEquals(drawable("mapbutton3_off_ja_jp"), shown((ImageView) map.findViewById(R.id.map_button_3)));
		assertEquals(drawable("btn_language_ja_jp"), shown((ImageView) map.findViewById(R.id.language)));

		PrefectureActivity p = tapArea(map, 3);
		// The area id arrives as "id" inside the serialized "item" map, "3" for button 3; the
		// language is a separate "lang" extra.
		assertEquals("3", ((java.util.HashMap<?, ?>) p.getIntent().getSerializableExtra("item")).get("id"));
		assertEquals("ja_jp", p.getIntent().getStringExtra("lang"));
		assertEquals("関東", text(p, R.id.title));
	}

	@Test
	public void anAreaListsItsOwnPrefecturesWithCategoriesOrABanner() {
		SearchJapanActivity map = openMap();
		PrefectureActivity kanto = tapArea(map, 3);
		assertEquals("Kanto", text(kanto, R.id.title));
		// Kanto has two groups: group 0 is a prefecture with category rows, and group 1 is already
		// expanded and holds a banner row.
		assertEquals(2, list(kanto).getExpandableListAdapter().getGroupCount());
		assertEquals("Tokyo", group(kanto, 0));
		assertEquals("Sightseeing", childText(kanto, 0, 0));
		assertTrue(list(kanto).isGroupExpanded(1));
		View banner = child(kanto, 1, 0).findViewById(R.id.bannerView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner view keeps its image address in its tag, and that address ends in the
		// language suffix.
		assertEquals("http://comicapp.example/client/image/chiba_en_us.png", banner.getTag());
		// Tapping the banner row sends its link outside the app, so it is checked in
		// host.external; tapping a category row instead opens PrefectureCategoryActivity.
		tapChild(kanto, 1, 0);
		host.step();
		assertEquals("http://www.travelsite.example/chiba#browser", host.external.get(host.external.size() - 1).getDataString());
		tapChild(kanto, 0, 0);
		host.step();
		PrefectureCategoryActivity category = host.waitFor(PrefectureCategoryActivity.class);
		assertEquals("Tokyo", text(category, R.id.title));

		// Backing out of the category and then out of the area returns to the map, where a second
		// area is tapped.
		category.findViewById(R.id.backButton).performClick();
		host.step();
		kanto.findViewById(R.id.backButton).performClick();
		host.step();
		PrefectureActivity hokkaido = tapArea(host.waitFor(SearchJapanActivity.class), 1);
		assertEquals("Hokkaido", text(hokkaido, R.id.title));
		assertEquals(1, list(hokkaido).getExpandableListAdapter().getGroupCount());
		assertEquals("Hokkaido", group(hokkaido, 0));
		assertEquals("Sightseeing", childText(hokkaido, 0, 0));
		assertEquals("Food", childText(hokkaido, 0, 1));
		// The request log shows the prefecture call made with a token and area_id=1.
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("/client/api/prefecture?{token=") && r.contains("area_id=1}")));

		// Changing the language on the prefecture screen reloads its title, group names and
		// category labels in that language, and each icon's tag switches to the ja_jp image.
		hokkaido.findViewById(R.id.language).performClick();
		pick("日本語");
		assertEquals("北海道", text(hokkaido, R.id.title));
		assertEquals("北海道", group(hokkaido, 0));
		assertEquals("グルメ", childText(hokkaido, 0, 1));
		ImageView icon = (ImageView) child(hokkaido, 0, 1).findViewById(R.id.imageView);
		assertEquals("http://comicapp.example/client/image/item12_ja_jp.png", icon.getTag());
	}

	@Test
	public void aCategoryListsItsItemsInTheLanguageOpensTheirLinksAndHandsTheLanguageBack() {
		PrefectureActivity kanto = tapArea(openMap(), 3);
		// The language is picked before the category is opened, so the category opens in 日本語.
		kanto.findViewById(R.id.language).performClick();
		pick("日本語");
		tapChild(kanto, 0, 0);
		host.step();
		PrefectureCategoryActivity category = host.waitFor(PrefectureCategoryActivity.class);
		ExpandableListAdapter adapter = list(category).getExpandableListAdapter();
		assertEquals("観光", ((TextView) adapter.getGroupView(0, true, null, list(category)).findViewById(R.id.prefectureView)).getText());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("浅草", childText(category, 0, 0));
		assertEquals("東京タワー", childText(category, 0, 1));
		assertEquals("http://comicapp.example/client/image/item32_ja_jp.png",
				child(category, 0, 1).findViewById(R.id.imageView).getTag());

		// The item tap starts an activity whose "content" extra is JSON; JsonContent parses it to
		// check the item page's address, and the language goes along as "lang".
		tapChild(category, 0, 1);
		Intent open = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals("http://travelapp.example/client/page/32", new JsonContent(open.getStringExtra("content"))._url);
		assertEquals("ja_jp", open.getStringExtra("lang"));

		// Back hands the language to the caller as the result's "lang" extra and finishes the
		// category.
		category.onBackPressed();
		assertEquals("ja_jp", shadowOf(category).getResultIntent().getStringExtra("lang"));
		assertTrue(category.isFinishing());
	}

	@Test
	public void aCategoryOpenedWithoutAChosenLanguageHandsNoneBack() {
		PrefectureActivity kanto = tapArea(openMap(), 3);
		tapChild(kanto, 0, 0);
		host.step();
		PrefectureCategoryActivity category = host.waitFor(PrefectureCategoryActivity.class);
		// With no language picked, names appear in English and the result carries no "lang" extra.
		assertEquals("Asakusa", childText(category, 0, 0));
		category.findViewById(R.id.backButton).performClick();
		assertNull(shadowOf(category).getResultIntent().getStringExtra("lang"));
	}
}
