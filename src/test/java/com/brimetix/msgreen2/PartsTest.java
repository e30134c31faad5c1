/*
 * Exercises the parts under the screens while the stub server runs: DownloadTask fetching, sizing,
 * caching and encoding images, the key-value and manga tables, Preference storage, and
 * ActivitySupport's sharing and color helpers. Image tests count the server's request lines to
 * tell a download from a cache hit. AppTest clears ImageCache and starts a new server before each
 * test, so the counts start at zero. Intents from the sharing helpers are read from the
 * application's queue one at a time, each right after the call that queued it.
 */
package com.brimetix.msgreen2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brimetix.json.JsonManga;
import com.brimetix.lib.DownloadTask;
import com.brimetix.lib.ImageCache;
import com.brimetix.lib.Preference;
import com.brimetix.sqlite.DatabaseMangaOpenHelper;
import com.brimetix.sqlite.DatabaseOpenHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Images, stored data and the sharing helpers. */
public class PartsTest extends AppTest {
	private static final String IMAGE = "http://comicapp.example/client/image/content1.png";

	/**
	 * Runs the task on the image url and steps the host until it finishes, so its result has been
	 * posted to the view; returns the bitmap shown, or null when nothing was set.
	 */
	private Bitmap load(DownloadTask task, ImageView view) {
		task.execute(IMAGE);
		host.until(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void anImageIsDownloadedOnceCachedShownAndClearedOnDemand() {
		ImageView first = new ImageView(app);
		first.setTag(IMAGE);
		Bitmap shown = load(new DownloadTask(first), first);
		// The stub image is 120 pixels wide when no sizing applies.
		assertEquals(120, shown.getWidth());
		assertNotNull(ImageCache.getImage(IMAGE));
		// A view with no tag still gets the image, and it comes from the cache, since the request
		// count stays at one.
		ImageView second = new ImageView(app);
		assertNotNull(load(new DownloadTask(second), second));
		assertEquals(1, requests("GET comicapp.example/client/image/content1.png"));

		ImageView recycled = new ImageView(app);
		recycled.setTag(IMAGE);
		// The task is built while the tag names the image; once the tag changes before the result
		// arrives, the view is left empty, so a view reused for another item shows no stale image.
		DownloadTask late = new DownloadTask(recycled);
		recycled.setTag("another item");
		assertNull(load(late, recycled));

		// Clearing through DownloadTask empties the shared ImageCache, so the next load fetches
		// again and the count becomes two.
		DownloadTask.clearCache();
		assertNull(ImageCache.getImage(IMAGE));
		ImageView third = new ImageView(app);
		assertNotNull(load(new DownloadTask(third), third));
		assertEquals(2, requests("GET comicapp.example/client/image/content1.png"));
	}

	@Test
	public void anImageIsSizedByDipOrByWidthAgainstTheBase() {
		ImageView v = new ImageView(app);
		DownloadTask byDip = new DownloadTask(v);
		// dip 2 doubles the width: 120 becomes 240.
		byDip.dip = 2;
		assertEquals(240, load(byDip, v).getWidth());
		// The width argument scales the image against 480: 120 * 720 / 480 = 180, while 480 leaves
		// 120.
		assertEquals(180, load(new DownloadTask(v, 720), v).getWidth());
		assertEquals(120, load(new DownloadTask(v, 480), v).getWidth());
		ImageView wide = new ImageView(app);
		wide.layout(0, 0, 240, 90);
		// The fit-to-view form takes the view's laid-out width, 240 here; a view that was never
		// laid out keeps the natural 120.
		assertEquals(240, load(new DownloadTask(app, wide, true), wide).getWidth());
		ImageView unlaid = new ImageView(app);
		assertEquals(120, load(new DownloadTask(app, unlaid, true), unlaid).getWidth());
	}

	@Test
	public void aBitmapIsEncodedByItsUrl() {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The format follows the url's extension: png gives PNG data and jpg gives JPEG data, told
		// apart by their first bytes.
		byte[] png = DownloadTask.byteToBitmap(b, "a.png");
		assertEquals((byte) 0x89, png[0]);
		assertEquals('P', png[1]);
		byte[] jpg = DownloadTask.byteToBitmap(b, "a.jpg");
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
		// A url with no extension gets JPEG, and an unhandled one such as gif gives an empty
		// array.
		assertEquals((byte) 0xFF, DownloadTask.byteToBitmap(b, "")[0]);
		assertEquals(0, DownloadTask.byteToBitmap(b, "a.gif").length);
	}

	@Test
	public void keyValueSettingsAreStoredUpdatedAndMissingOnesAreEmpty() {
		// A missing key reads as an empty string, not null.
		assertEquals("", DatabaseOpenHelper.findByKey(app, "nickname"));
		DatabaseOpenHelper.insert(app, "nickname", "Hana");
		DatabaseOpenHelper.insert(app, "lang", "ja_JP");
		// For a repeated key, findByKey returns the later value.
		DatabaseOpenHelper.insert(app, "nickname", "Taro");
		assertEquals("Taro", DatabaseOpenHelper.findByKey(app, "nickname"));
		assertEquals("ja_JP", DatabaseOpenHelper.findByKey(app, "lang"));
	}

	private static JsonManga manga(String id, String title, String... tags) {
		JsonManga m = new JsonManga();
		m._id = id;
		m._title = title;
		m._numpages = "3";
		m._url = "http://comic-site.example/client/page/9";
		m._tag.addAll(List.of(tags));
		return m;
	}

	@Test
	public void aMangaRecordIsFoundAgainWithItsTagsAndUpdatedById() {
		// One tag is itself JSON text, which checks that tags come back whole and in order.
		DatabaseMangaOpenHelper.insert(app, manga("101", "Tokyo Walk", "{\"id\":\"1\"}", "b"));
		DatabaseMangaOpenHelper.insert(app, manga("102", "Kyoto Trip"));
		JsonManga m = DatabaseMangaOpenHelper.findByID(app, "101");
		assertEquals("Tokyo Walk", m._title);
		assertEquals("3", m._numpages);
		assertEquals("http://comic-site.example/client/page/9", m._url);
		assertEquals(List.of("{\"id\":\"1\"}", "b"), m._tag);
		// A manga saved with no tags reads back an empty list.
		assertTrue(DatabaseMangaOpenHelper.findByID(app, "102")._tag.isEmpty());

		// Saving the same id again replaces the title and the tags: the old tags are not kept.
		DatabaseMangaOpenHelper.insert(app, manga("101", "Tokyo Walk 2", "c"));
		m = DatabaseMangaOpenHelper.findByID(app, "101");
		assertEquals("Tokyo Walk 2", m._title);
		assertEquals(List.of("c"), m._tag);
		// An unknown id gives a record with an empty id rather than null.
		assertEquals("", DatabaseMangaOpenHelper.findByID(app, "999")._id);
	}

	@Test
	public void preferencesKeepSingleValuesAndArrays() {
		// Missing values read as an empty string, -1 and false.
		assertEquals("", Preference.getString(app, "push_token"));
		assertEquals(-1, Preference.getInt(app, "count"));
		assertFalse(Preference.getBoolean(app, "seen"));
		Preference.setString(app, "push_token", "gcm-1");
		Preference.setInt(app, "count", 3);
		Preference.setLong(app, "time", 5L);
		Preference.setBoolean(app, "seen", true);
		assertEquals("gcm-1", Preference.getString(app, "push_token"));
		assertEquals(3, Preference.getInt(app, "count"));
		assertEquals(5L, Preference.getLong(app, "time"));
		assertTrue(Preference.getBoolean(app, "seen"));

		// Arrays are stored entry by entry, so a shorter array overwrites only its leading
		// entries: x replaces a, while b and c stay. Reading more entries than were stored pads
		// with the defaults, an empty string or -1.
		Preference.setString(app, "page", new String[] { "a", "b", "c" });
		Preference.setString(app, "page", new String[] { "x" });
		assertArrayEquals(new String[] { "x", "b", "c", "" }, Preference.getString(app, "page", 4));
		Preference.setInt(app, "n", new int[] { 4, 5 });
		assertArrayEquals(new int[] { 4, 5, -1 }, Preference.getInt(app, "n", 3));
	}

	@Test
	public void sharingHelpersOpenTheRightPlaces() {
		ActivitySupport a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The status link carries the title percent-encoded and the url as given.
		ActivitySupport.startTwitter(a, "Tokyo Walk", "http://x.example/m");
		Application application = (Application) app;
		assertEquals("http://twitter.com/home?status=Tokyo%20Walk http://x.example/m",
				shadowOf(application).getNextStartedActivity().getDataString());
		// This link encodes the url and the title as the u and t parameters.
		ActivitySupport.startFacebook(a, "T", "http://x.example/m");
		assertEquals("http://facebook.com/sharer.php?u=http%3A%2F%2Fx.example%2Fm&t=T", shadowOf(application).getNextStartedActivity().getDataString());
		// The share helper wraps a text send in a chooser, with the title and url joined by a
		// space.
		ActivitySupport.startAndroidShare(a, "T", "http://x.example/m");
		Intent chooser = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("T http://x.example/m", send.getStringExtra(Intent.EXTRA_TEXT));
		// runAppDetail opens the store page for this app's package id.
		a.runAppDetail();
		assertEquals("market://details?id=com.brimetix.msgreen2", shadowOf(application).getNextStartedActivity().getDataString());
		a.startBrowser("http://www.travelsite.example/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(application).getNextStartedActivity().getAction());

		// getColor reads six-digit hex, and three-digit hex with each digit doubled, so 0f0 is
		// 00ff00; text it cannot read gives black.
		assertEquals(Color.rgb(255, 0, 16), ActivitySupport.getColor("ff0010"));
		assertEquals(Color.rgb(0, 255, 0), ActivitySupport.getColor("0f0"));
		assertEquals(Color.rgb(0, 0, 0), ActivitySupport.getColor("zz"));
		assertEquals("100", ActivitySupport.getVersion(a));
	}
}
