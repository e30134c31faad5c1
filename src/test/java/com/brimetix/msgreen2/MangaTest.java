/*
 * Drives the app from its top screen into the manga viewer against the stub API, checking where
 * each kind of link leads and how the viewer pages, shows ads and switches language. A link's
 * result is checked by reading the next started intent from the application shadow, so each tap
 * must be followed by exactly one read, or later reads see a stale intent. Opening a screen goes
 * through host.step instead, which drains the same queue and starts the in-app activity. Titles,
 * ids, page counts and ads come from the stub data file that AppTest loads before each test.
 */
package com.brimetix.msgreen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brimetix.json.JsonContent;
import com.brimetix.sqlite.DatabaseOpenHelper;
import com.brimetix.travelcomic.lib.MangaAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Where a link leads, and the manga viewer. */
public class MangaTest extends AppTest {

	/**
	 * Takes the oldest intent the app asked to start and removes it from the queue, so it returns
	 * null once every request has been read.
	 */
	private Intent next() {
		return shadowOf((android.app.Application) app).getNextStartedActivity();
	}

	@Test
	public void eachLinkKindOnTheTopScreenOpensWhatItShould() {
		TopActivity top = launchTop();
		host.external.clear();
		tapIcon(top, "Tokyo Walk");
		// A tap only queues its intent; reading it at once keeps the next tap's intent at the head
		// of the queue.
		Intent i = next();
		assertEquals(MangaViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("manga_id"));
		tapIcon(top, "Kyoto Trip");
		assertEquals("102", next().getStringExtra("manga_id"));
		// A #browser fragment sends the link to an outside viewer, with the fragment kept in the
		// data.
		tapIcon(top, "Book a Tour");
		i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.travelsite.example/tour#browser", i.getDataString());
		tapIcon(top, "Contact Us");
		i = next();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:info@travelapp.example", i.getDataString());
		tapIcon(top, "Search Japan");
		assertEquals(SearchJapanActivity.class.getName(), next().getComponent().getClassName());
		tapIcon(top, "Travel Tips");
		i = next();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		// The in-app page receives the item's tab-joined content string, read back here into
		// fields.
		JsonContent c = new JsonContent(i.getStringExtra("content"));
		assertEquals("6", c._id);
		assertEquals("Travel Tips", c._title);
		assertEquals("http://app-service.example/client/page/4", c._url);
		((JsonContent) icon(top, "Travel Tips").getTag())._url = "client/page/4";
		// After the icon's tag is changed to a relative path, the tap passes that path on
		// unchanged, so the intent is built from the tag at tap time.
		tapIcon(top, "Travel Tips");
		assertEquals("client/page/4", new JsonContent(next().getStringExtra("content"))._url);
	}

	@Test
	public void msGreenExClickRoutesTheSameWayAndHandsOnTheChosenLanguage() {
		// MsGreenEx is built on its own, outside Host, so its intents stay queued until next reads
		// them.
		MsGreenEx ex = Robolectric.buildActivity(MsGreenEx.class).setup().get();
		ex.click("msgreen://manga?manga_id=7");
		Intent i = next();
		assertEquals(MangaViewActivity.class.getName(), i.getComponent().getClassName());
		// While lang is unset, no lang extra is sent.
		assertFalse(i.hasExtra("lang"));
		ex.lang = "ja_jp";
		// Here the manga_id query decides, over the #manga and #browser fragments, and the chosen
		// lang is passed along with it.
		ex.click("http://x.example/a?manga_id=8#manga#browser");
		i = next();
		assertEquals("8", i.getStringExtra("manga_id"));
		assertEquals("ja_jp", i.getStringExtra("lang"));
		// #browser takes priority over #search, and so does a mailto scheme, as the next two reads
		// show.
		ex.click("http://x.example/#browser#search");
		assertEquals(Intent.ACTION_VIEW, next().getAction());
		ex.click("mailto:a@x.example#search");
		assertEquals(Intent.ACTION_SENDTO, next().getAction());
		ex.click("http://x.example/#search");
		assertEquals(SearchJapanActivity.class.getName(), next().getComponent().getClassName());
		// A link with no fragment opens the in-app page with the url as its content, and the
		// language is passed along.
		ex.click("http://x.example/page");
		i = next();
		assertEquals("http://x.example/page", new JsonContent(i.getStringExtra("content"))._url);
		assertEquals("ja_jp", i.getStringExtra("lang"));
		// A relative path is passed through unchanged.
		ex.click("client/page/2");
		assertEquals("client/page/2", new JsonContent(next().getStringExtra("content"))._url);
	}

	/** the closing page's and the in-app web view's clients route links by the same rules */
	@Test
	public void theWebViewClientsRouteLinks() {
		// Two web views are gathered: the viewer's last page, which is a web page, and the in-app
		// page opened from the top screen.
		MangaViewActivity m = openTokyoWalk();
		ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
		// Index 3 is the fourth and last page of Tokyo Walk, which is the closing web page.
		pager.setCurrentItem(3, false);
		host.step();
		WebView closing = (WebView) pageView(pager, 3, WebView.class).getChildAt(0);
		// Finishing the viewer and stepping lets Host destroy it and resume the top screen, which
		// the next tap needs.
		m.finish();
		host.step();
		tapIcon(host.top(TopActivity.class), "Travel Tips");
		host.step();
		WebView inApp = (WebView) host.waitFor(WebViewActivity.class).findViewById(R.id.webview);
		for (WebView web : new WebView[] { closing, inApp }) {
			// true means the client handled the link itself and queued an intent, which is read at
			// once so the next check sees its own.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "msgreen://manga?manga_id=102"));
			assertEquals("102", next().getStringExtra("manga_id"));
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.travelsite.example/#browser"));
			assertEquals(Intent.ACTION_VIEW, next().getAction());
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@travelapp.example"));
			assertEquals(Intent.ACTION_SENDTO, next().getAction());
			// A plain page link returns false, so the web view loads it and no activity is queued,
			// as the null read confirms.
			assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://travelapp.example/client/page/3"));
			host.step();
			assertEquals(null, next());
		}
	}

	/**
	 * Opens the top screen, taps the first manga, and steps so Host starts the viewer.
	 */
	private MangaViewActivity openTokyoWalk() {
		TopActivity top = launchTop();
		tapIcon(top, "Tokyo Walk");
		host.step();
		return host.waitFor(MangaViewActivity.class);
	}

	/**
	 * Finds the pager child that shows a position. A web page matches by type alone, while an
	 * image page matches by the page query of the url in its tag, which counts from 1, so position
	 * 0 matches page=1. Returns null when that page has not been laid out.
	 */
	private static ViewGroup pageView(ViewPager pager, int position, Class<? extends View> kind) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			View v = page.getChildAt(0);
			if (kind.isInstance(v) && (kind == WebView.class || android.net.Uri.parse((String) v.getTag()).getQueryParameter("page").equals(String.valueOf(position + 1)))) return page;
		}
		return null;
	}

	@Test
	public void theViewerShowsThePagesWithCountSeekBarButtonsAndTheClosingPage() {
		MangaViewActivity m = openTokyoWalk();
		// The stored login token is part of every image url and of the closing page url.
		String token = DatabaseOpenHelper.findByKey(app, "token");
		ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
		SeekBar seek = (SeekBar) m.findViewById(R.id.seekBar);
		assertEquals("Tokyo Walk", text(m, R.id.title));
		assertEquals("1/4", text(m, R.id.pageText));
		// Four pages give a seek bar maximum of 3, one step per page.
		assertEquals(3, seek.getMax());
		ImageView first = (ImageView) pageView(pager, 0, ImageView.class).getChildAt(0);
		assertEquals("http://comic-site.example/client/api/manga?token=" + token + "&id=101&page=1", first.getTag());
		assertTrue(host.until(() -> first.getDrawable() != null));

		// downButton moves one page forward, and the text, pager and seek bar stay in step.
		m.findViewById(R.id.downButton).performClick();
		host.step();
		assertEquals("2/4", text(m, R.id.pageText));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, seek.getProgress());
		// Two presses up from page 2 leave it on page 1, so going above the first page has no
		// effect.
		m.findViewById(R.id.upButton).performClick();
		m.findViewById(R.id.upButton).performClick();
		host.step();
		assertEquals("1/4", text(m, R.id.pageText));

		seek.setProgress(3);
		// The stop-tracking callback is called by hand, as a finished drag would call it, to move
		// to the page the bar shows.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		host.step();
		assertEquals("4/4", text(m, R.id.pageText));
		assertEquals(3, pager.getCurrentItem());
		// On the last page downButton changes nothing.
		m.findViewById(R.id.downButton).performClick();
		assertEquals(3, pager.getCurrentItem());
		WebView closing = (WebView) pageView(pager, 3, WebView.class).getChildAt(0);
		// The closing page loads the manga's url with the token added as a query.
		assertEquals("http://comic-site.example/client/page/9?token=" + token, shadowOf(closing).getLastLoadedUrl());
	}

	@Test
	public void adsShowOnTheirPagesCloseAndRouteTheirLinks() {
		MangaViewActivity m = openTokyoWalk();
		View ad = m.findViewById(R.id.adMangaBottom);
		m.findViewById(R.id.downButton).performClick();
		host.step();
		// Page 2's ad has text only, so its image view is hidden.
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ride the Yamanote line", text(m, R.id.mangaad_text));
		assertEquals(View.GONE, m.findViewById(R.id.mangaad_image).getVisibility());
		// The close button hides the ad bar at once, before any step.
		m.findViewById(R.id.batsu).performClick();
		assertEquals(View.GONE, ad.getVisibility());

		m.findViewById(R.id.downButton).performClick();
		host.step();
		// Page 3 shows its ad again, with a sub image that loads in the background.
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Sushi in Tsukiji", text(m, R.id.mangaad_text));
		ImageView sub = (ImageView) m.findViewById(R.id.mangaad_subimage);
		assertEquals(View.VISIBLE, sub.getVisibility());
		assertTrue(host.until(() -> sub.getDrawable() != null));

		m.findViewById(R.id.upButton).performClick();
		m.findViewById(R.id.upButton).performClick();
		host.step();
		// Back on page 1 an image ad shows, and its image url is kept in the tag.
		assertEquals(View.VISIBLE, m.findViewById(R.id.mangaad_image).getVisibility());
		assertEquals("http://comicapp.example/client/image/ad1.png", m.findViewById(R.id.mangaad_image).getTag());
		// Tapping an ad whose link has #browser sends it outside the app, where Host keeps it in
		// external.
		m.findViewById(R.id.touchLayout).performClick();
		host.step();
		assertEquals("http://www.travelsite.example/hotel#browser", host.external.get(host.external.size() - 1).getDataString());
		((MangaAd) m.findViewById(R.id.touchLayout).getTag()).url = "client/page/12";
		// With the ad's url changed to a relative path, the tap opens the in-app page with a
		// content string whose only filled slot is the url.
		m.findViewById(R.id.touchLayout).performClick();
		assertEquals("\t\t\t\t\tclient/page/12\t", next().getStringExtra("content"));
	}

	@Test
	public void theLanguageDialogReopensTheViewerInThatLanguageAtTheSamePage() {
		MangaViewActivity m = openTokyoWalk();
		m.findViewById(R.id.downButton).performClick();
		host.step();
		m.findViewById(R.id.language).performClick();
		// The language dialog lists three choices for this manga.
		assertEquals(3, dialog().getListView().getAdapter().getCount());
		// Picking Japanese starts a new viewer, which Host puts on top after a step.
		pick("日本語");
		host.step();
		MangaViewActivity ja = host.waitFor(MangaViewActivity.class);
		assertTrue(ja != m);
		assertEquals("東京さんぽ", text(ja, R.id.title));
		// The new viewer shows the Japanese title and stays on page 2 of 4.
		assertEquals("2/4", text(ja, R.id.pageText));
		// The screen view is logged under the GAv3 tag with the new title.
		assertTrue(ShadowLog.getLogsForTag("GAv3").stream().anyMatch(l -> l.msg.contains("MangaViewScreen 東京さんぽ")));
		ViewPager pager = (ViewPager) ja.findViewById(R.id.pager);
		ImageView second = (ImageView) pageView(pager, 1, ImageView.class).getChildAt(0);
		// Image urls now end with the language parameter.
		assertTrue(((String) second.getTag()).endsWith("&page=2&language=ja_jp"));
		m = ja;
		// Going up and back down enters page 2 again, so its ad shows once more, now in Japanese.
		m.findViewById(R.id.upButton).performClick();
		m.findViewById(R.id.downButton).performClick();
		host.step();
		assertEquals("山手線に乗ろう", text(ja, R.id.mangaad_text));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void aMangaWhoseOnlyLanguageIsJapaneseOpens() {
		TopActivity top = launchTop();
		tapIcon(top, "Kyoto Trip");
		host.step();
		MangaViewActivity m = host.waitFor(MangaViewActivity.class);
		assertNotNull(m);
		assertEquals("京都の旅", text(m, R.id.title));
		assertEquals("1/2", text(m, R.id.pageText));
	}
}
