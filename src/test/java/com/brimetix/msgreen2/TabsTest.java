/*
 * Walks the tabbed screens reached from the top screen. tab() clicks a view and waits for the
 * activity class it opens, and assertTabs checks all four tab images for one language and one open
 * tab. The tests cover the update page's web view buttons and link handling, the language choice
 * in settings, sending the profile form, the generic web view with its history and per-page
 * languages, and the seasonal background. The token and profile fields are read from the app's
 * key/value store and compared with what the server recorded. A bitmap planted in ImageCache shows
 * that a language change or a profile send empties the cache.
 */
package com.brimetix.msgreen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.brimetix.lib.ImageCache;
import com.brimetix.msgreen2.models.Background;
import com.brimetix.sqlite.DatabaseOpenHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

/** The update, settings, profile and web view screens and the tab bar. */
public class TabsTest extends AppTest {

	/**
	 * Clicks id in from, steps so the start request runs, and returns the new screen typed as cls.
	 */
	private <T extends TabActivity> T tab(TabActivity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		host.step();
		return host.waitFor(cls);
	}

	private void assertTabs(TabActivity a, String lang, String open) {
		// Each pair is the tab's view id name and the stem of its image name.
		String[][] tabs = { { "content", "tab_comic" }, { "update", "tab_news" }, { "settings", "tab_settings" }, { "japanican", "tab_japanican" } };
		for (String[] t : tabs) {
			ImageView v = (ImageView) a.findViewById(ActivitySupport.getID(app, "id", t[0]));
			// The expected image is the stem plus "1_" for the open tab or "2_" for the others,
			// then the language: with update open in en_us, that gives tab_news1_en_us and
			// tab_comic2_en_us. The id name serves as the failure message.
			assertEquals(t[0], drawable(t[1] + (t[0].equals(open) ? "1_" : "2_") + lang), shown(v));
		}
	}

	private String token() {
		return DatabaseOpenHelper.findByKey(app, "token");
	}

	@Test
	public void theTabBarSwitchesScreensAndOpensTheTravelSiteInTheBrowser() {
		TopActivity top = launchTop();
		assertTabs(top, "en_us", "content");
		UpdateActivity update = tab(top, R.id.update, UpdateActivity.class);
		// Switching tabs finishes the screen it came from.
		assertTrue(top.isFinishing());
		assertTabs(update, "en_us", "update");
		SettingsActivity settings = tab(update, R.id.settings, SettingsActivity.class);
		assertTabs(settings, "en_us", "settings");
		// The japanican tab opens the site in the browser and starts no tab screen, so settings
		// stays on top.
		settings.findViewById(R.id.japanican).performClick();
		host.step();
		Intent browser = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.travelsite.example/", browser.getDataString());
		assertTrue(host.top(SettingsActivity.class) == settings);
		assertTabs(tab(settings, R.id.content, TopActivity.class), "en_us", "content");
	}

	@Test
	public void theUpdatePageLoadsWithTheTokenAndItsButtonsMoveThroughItsHistory() {
		UpdateActivity update = tab(launchTop(), R.id.update, UpdateActivity.class);
		assertEquals("Update", text(update, R.id.web_title));
		WebView web = (WebView) update.findViewById(R.id.webview);
		// The update page and its banner both carry the stored token.
		assertEquals("http://comicapp.example/client/page/6?token=" + token(), shadowOf(web).getLastLoadedUrl());
		assertEquals("http://comicapp.example/client/banner?adparam=update&token=" + token(),
				shadowOf((WebView) update.findViewById(R.id.adView)).getLastLoadedUrl());
		// The two pushed entries give the history a back and a forward step; left, right and
		// refresh map to goBack, goForward and reload, each called once.
		shadowOf(web).pushEntryToHistory("http://comicapp.example/client/page/6?token=" + token());
		shadowOf(web).pushEntryToHistory("http://comicapp.example/client/page/61");
		update.findViewById(R.id.left).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		update.findViewById(R.id.right).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		update.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// Unlike the map's client, this one lets mailto load (false), but it consumes the app's
		// own scheme and opens MangaViewActivity with manga_id taken from the query.
		assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@travelapp.example"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "msgreen://manga?manga_id=101"));
		host.step();
		assertEquals("101", host.waitFor(MangaViewActivity.class).getIntent().getStringExtra("manga_id"));
	}

	@Test
	public void aLanguageChosenInSettingsIsSentStoredAndReopensSettingsInIt() {
		SettingsActivity settings = tab(launchTop(), R.id.settings, SettingsActivity.class);
		assertEquals("Settings", text(settings, R.id.web_title));
		assertEquals("Terms of use", text(settings, R.id.riyou));
		// A cached bitmap is planted so the test can see the language change clear the cache.
		ImageCache.setImage("http://comicapp.example/client/image/x.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		settings.findViewById(R.id.language).performClick();
		assertEquals(4, dialog().getListView().getAdapter().getCount());
		pick("日本語");
		SettingsActivity ja = host.waitFor(SettingsActivity.class);
		// The language change reopens settings as a new instance, so the test waits until a
		// different SettingsActivity is on top.
		assertTrue(host.until(() -> host.top(SettingsActivity.class) != settings));
		ja = host.top(SettingsActivity.class);
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST api.travel-app.example/client/api/profile") && r.contains("language=ja_JP")));
		// The store keeps "ja_JP" with the region in upper case, while image names use lower-case
		// ja_jp.
		assertEquals("ja_JP", DatabaseOpenHelper.findByKey(app, "lang"));
		assertNull(ImageCache.getImage("http://comicapp.example/client/image/x.png"));
		assertEquals("設定", text(ja, R.id.web_title));
		assertEquals("プライバシーポリシー", text(ja, R.id.privacypolicy));
		assertTabs(ja, "ja_jp", "settings");

		// The privacy policy link opens WebViewActivity with its title in the chosen language and
		// a page address that carries the token.
		ja.findViewById(R.id.privacypolicy).performClick();
		host.step();
		WebViewActivity web = host.waitFor(WebViewActivity.class);
		assertEquals("プライバシーポリシー", text(web, R.id.web_title));
		assertEquals("http://travelapp.example/client/page/8?token=" + token(),
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private ProfileActivity openProfile() {
		SettingsActivity settings = tab(launchTop(), R.id.settings, SettingsActivity.class);
		settings.findViewById(R.id.profile).performClick();
		host.step();
		return host.waitFor(ProfileActivity.class);
	}

	private Map<String, String> sendProfile(ProfileActivity p, String nickname, String date, int sex) {
		((EditText) p.findViewById(R.id.input_nickname)).setText(nickname);
		((EditText) p.findViewById(R.id.input_dateofbirth)).setText(date);
		RadioGroup rg = (RadioGroup) p.findViewById(R.id.radiogroup);
		// sex 0 clears the radio group; any other value is the id of the radio button to check.
		if (sex == 0) rg.clearCheck(); else rg.check(sex);
		// Clearing the recorded dialogs means the next latest dialog can only be the completion
		// message shown after sending.
		ShadowDialog.reset();
		p.findViewById(R.id.buttonSend).performClick();
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null));
		assertEquals("Connection Completed", shadowOf(dialog()).getMessage().toString());
		// Returns the profile the server stored under the app's uuid.
		return server.profiles.get(DatabaseOpenHelper.findByKey(app, "uuid"));
	}

	@Test
	public void aProfileSentIsStoredOnTheServerAndInTheAppAndShowsAgain() {
		ProfileActivity p = openProfile();
		assertEquals("NickName", text(p, R.id.profile_text_nickname));
		ImageCache.setImage("http://comicapp.example/client/image/x.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		Map<String, String> stored = sendProfile(p, "Hanako", "1990-01-02", R.id.radiobutton_women);
		assertEquals("Hanako", stored.get("nickname"));
		assertEquals("1990-01-02", stored.get("birthday"));
		// The women button is sent and stored as "2", both on the server and in the app's store.
		assertEquals("2", stored.get("sex"));
		assertNull(ImageCache.getImage("http://comicapp.example/client/image/x.png"));
		assertEquals("Hanako", DatabaseOpenHelper.findByKey(app, "nickname"));
		assertEquals("2", DatabaseOpenHelper.findByKey(app, "sex"));

		// The reopened profile screen is a new activity that fills its fields from the saved
		// values.
		p.finish();
		host.step();
		host.top(SettingsActivity.class).findViewById(R.id.profile).performClick();
		host.step();
		ProfileActivity again = host.waitFor(ProfileActivity.class);
		assertTrue(again != p);
		assertEquals("Hanako", text(again, R.id.input_nickname));
		assertEquals("1990-01-02", text(again, R.id.input_dateofbirth));
		assertEquals(R.id.radiobutton_women, ((RadioGroup) again.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
	}

	@Test
	public void aProfileWithNoSexChosenStillGoesThrough() {
		Map<String, String> stored = sendProfile(openProfile(), "Taro", "", 0);
		assertEquals("Taro", stored.get("nickname"));
		// With no button checked, sex is stored as an empty string, both on the server and in the
		// app's store.
		assertEquals("", stored.get("sex"));
		assertEquals("Taro", DatabaseOpenHelper.findByKey(app, "nickname"));
		assertEquals("", DatabaseOpenHelper.findByKey(app, "sex"));
	}

	/** the host's WebView has finished loading its last page */
	private static void finished(WebView web) {
		// The test calls onPageFinished by hand with the last loaded address, so the screen reacts
		// as if that page had loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theWebViewWalksItsHistoryAndOffersAPagesExtraLanguages() throws InterruptedException {
		SettingsActivity settings = tab(launchTop(), R.id.settings, SettingsActivity.class);
		settings.findViewById(R.id.riyou).performClick();
		host.step();
		WebViewActivity w = host.waitFor(WebViewActivity.class);
		assertEquals("Terms of use", text(w, R.id.web_title));
		WebView web = (WebView) w.findViewById(R.id.webview);
		String terms = "http://travelapp.example/client/page/7?token=" + token();
		assertEquals(terms, shadowOf(web).getLastLoadedUrl());
		finished(web);
		View language = w.findViewById(R.id.language);
		// The terms page offers no extra languages, so the language button stays hidden.
		assertEquals(View.INVISIBLE, language.getVisibility());
		// Passing a banner link to the client triggers a banner GET; the sleep gives that answer
		// time to arrive before step runs, and the button is still hidden afterwards.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app-service.example/client/banner?adparam=web");
		assertTrue(host.until(() -> requests("GET app-service.example/client/banner") == 1));
		Thread.sleep(200);
		host.step();
		assertEquals(View.INVISIBLE, language.getVisibility());

		String link = "http://app-service.example/client/page/4";
		// This page link is not overridden, so the test loads it itself; once it finishes, the
		// button becomes visible.
		assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		web.loadUrl(link);
		finished(web);
		assertTrue(host.until(() -> language.getVisibility() == View.VISIBLE));
		language.performClick();
		// This page lists five languages, one more than the four in settings.
		assertEquals(5, dialog().getListView().getAdapter().getCount());
		pick("日本語");
		// Picking a language reloads the page the screen opened with, not the current link, and
		// sends the choice in the X-Msgreen-Accept-Language header.
		assertEquals(terms, shadowOf(web).getLastLoadedUrl());
		assertEquals("ja_jp", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Msgreen-Accept-Language"));
		assertEquals(drawable("bt_back_ja_jp"), shown((ImageView) w.findViewById(R.id.backButton)));
		finished(web);

		// The back button and back presses walk the screen's own record of pages: link, then
		// terms, and only the next back press finishes the activity.
		w.findViewById(R.id.backButton).performClick();
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		finished(web);
		w.onBackPressed();
		assertEquals(terms, shadowOf(web).getLastLoadedUrl());
		finished(web);
		assertTrue(!w.isFinishing());
		w.onBackPressed();
		assertTrue(w.isFinishing());
	}

	@Test
	public void theBackgroundFollowsThisMonthsSeason() {
		// Calendar.MONTH counts from 0, hence the +1. The table maps March to May to 1, June to
		// August to 2, September to November to 3, and December to February to 4; for July,
		// season[6] is 2, giving background2.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int[] season = { 4, 4, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4 };
		int expected = drawable("background" + season[month - 1]);
		assertEquals(expected, Background.getBackground());
		TopActivity top = launchTop();
		// The root view's background must come from the same resource id that Background returns.
		assertEquals(expected, shadowOf(top.findViewById(R.id.root).getBackground()).getCreatedFromResId());
	}
}
