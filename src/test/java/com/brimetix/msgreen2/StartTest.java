/*
 * Covers the launch sequence against the ApiServer: the splash timer, the first-run chain of uuid,
 * login, profile and content requests, the paged top screen, push registration, renewal of a token
 * the server does not know, and the connection-error alert. Results are read back from three
 * places: the app's key/value store (DatabaseOpenHelper), Preference, and the server's recorded
 * requests, uuids, tokens and profiles. launchWithTheServerDown seeds a stored uuid and token,
 * stops the server and opens the top screen. The two alert tests continue from that state.
 */
package com.brimetix.msgreen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimetix.json3.JsonParseLib;
import com.brimetix.lib.Preference;
import com.brimetix.msgreen2.models.MangaData;
import com.brimetix.sqlite.DatabaseOpenHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import stubserver.ApiServer;

/** The splash, the first run, the top screen, push registration, server answers. */
public class StartTest extends AppTest {

	@Test
	@Config(qualifiers = "ja-rJP")
	public void splashStoresTheDeviceLanguageAndOpensTheTopScreenAfterTwoSeconds() {
		// With a ja-rJP device locale, the splash stores "ja_JP" under "lang", keeping the region
		// in upper case.
		host.launch();
		assertEquals("ja_JP", DatabaseOpenHelper.findByKey(app, "lang"));
		// At 1900 ms no activity has started yet; the next 100 ms reaches two seconds and the top
		// screen opens, so the delay falls in that last step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf((android.app.Application) app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TopActivity top = host.waitFor(TopActivity.class);
		// The tab images end in 1 for the open tab (content) and 2 for the others, followed by the
		// lower-case language suffix.
		assertEquals(drawable("tab_comic1_ja_jp"), shown((ImageView) top.findViewById(R.id.content)));
		assertEquals(drawable("tab_news2_ja_jp"), shown((ImageView) top.findViewById(R.id.update)));
		assertEquals(drawable("tab_settings2_ja_jp"), shown((ImageView) top.findViewById(R.id.settings)));
		assertEquals(drawable("tab_japanican2_ja_jp"), shown((ImageView) top.findViewById(R.id.japanican)));
	}

	@Test
	public void firstRunGetsAUuidOpensTheLandingPageLogsInSendsTheProfileThenLoadsContent() {
		launchTop();
		String uuid = DatabaseOpenHelper.findByKey(app, "uuid");
		// A first run asks the server for exactly one uuid, and the app stores that same value.
		assertEquals(1, server.uuids.size());
		assertEquals(server.uuids.get(0), uuid);
		// The first external intent is the landing page, opened with the new uuid as its d
		// parameter.
		Intent landing = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertEquals("http://api.travel-app.example/lp/ms.php?d=" + uuid, landing.getDataString());
		// The stored token maps back to the uuid on the server, which shows that login used it.
		assertEquals(uuid, server.tokens.get(DatabaseOpenHelper.findByKey(app, "token")));

		// "use_lang" holds a JSON map keyed by language code; each entry stores "extra" as the
		// string "true" or "false" and its display text.
		HashMap<String, Object> langs = JsonParseLib.getJsonMap(DatabaseOpenHelper.findByKey(app, "use_lang"));
		assertEquals("false", ((HashMap<?, ?>) langs.get("ja_jp")).get("extra"));
		assertEquals("日本語", ((HashMap<?, ?>) langs.get("ja_jp")).get("text"));
		assertEquals("true", ((HashMap<?, ?>) langs.get("ko_kr")).get("extra"));

		String first = null;
		// The indexes start at -1 so that a missing request breaks the ordering check. The uuid
		// index keeps its last match and the others keep their first. For example, if no profile
		// is posted, profileAt stays -1 and loginAt < profileAt fails.
		int uuidAt = -1, loginAt = -1, profileAt = -1, contentAt = -1;
		for (int i = 0; i < server.requests.size(); i++) {
			String r = server.requests.get(i);
			if (r.startsWith("GET api.travel-app.example/client/api/uuid")) uuidAt = i;
			if (r.startsWith("POST api.travel-app.example/client/api/login") && loginAt < 0) loginAt = i;
			if (r.startsWith("POST api.travel-app.example/client/api/profile") && profileAt < 0) { profileAt = i; first = r; }
			if (r.startsWith("GET api.travel-app.example/client/api/content") && contentAt < 0) contentAt = i;
		}
		assertTrue(uuidAt < loginAt && loginAt < profileAt && profileAt < contentAt);
		assertTrue(server.requests.get(loginAt).contains("uuid=" + uuid));
		// The first profile post carries the default en_US language and the stored push token; the
		// request text is the failure message.
		assertTrue(first, first.contains("language=en_US"));
		assertTrue(first, first.contains("push_token=" + Preference.getString(app, "push_token")));
	}

	@Test
	public void topScreenShowsContentInPagesOfSixWithDotsThatFollowPaging() {
		TopActivity top = launchTop();
		LinearLayout dots = (LinearLayout) top.findViewById(R.id.pageLayout);
		ViewPager pager = (ViewPager) top.findViewById(R.id.view_pager);
		// Seven items at six per page make two pages: page 0 holds six titles and page 1 holds
		// one, so there are two dots.
		assertEquals(2, dots.getChildCount());
		assertEquals("Tokyo Walk, Kyoto Trip, Book a Tour, Contact Us, Search Japan, Travel Tips", AppStart.titles(AppStart.pageAt(pager)));
		// The green dot marks the current page and white marks the other; after paging to page 1
		// the two swap.
		assertEquals(drawable("page_green"), shown((ImageView) dots.getChildAt(0)));
		assertEquals(drawable("page_white"), shown((ImageView) dots.getChildAt(1)));

		// setCurrentItem without animation, then a step so the page listener repaints the dots.
		pager.setCurrentItem(1, false);
		host.step();
		assertEquals("Onsen Guide", AppStart.titles(AppStart.pageAt(pager)));
		assertEquals(drawable("page_white"), shown((ImageView) dots.getChildAt(0)));
		assertEquals(drawable("page_green"), shown((ImageView) dots.getChildAt(1)));

		ImageView thumbnail = (ImageView) AppStart.pageAt(pager).findViewById(R.id.thumbnail);
		// The thumbnail is filled later, so the test waits for a drawable before checking the
		// saved manga data.
		assertTrue(host.until(() -> thumbnail.getDrawable() != null));
		// Loading content also saves manga data: item 101 with three pages, and the "manga_data"
		// preference mentions 102.
		assertEquals(3, MangaData.getMangaData(top, "101").getNumPages());
		assertTrue(Preference.getString(top, "manga_data").contains("\"102\""));
		// device registered: a profile post after the content
		assertTrue(host.until(() -> requests("POST api.travel-app.example/client/api/profile") == 2));
		String token = DatabaseOpenHelper.findByKey(app, "token");
		assertEquals("http://comicapp.example/client/banner?adparam=top&token=" + token,
				shadowOf((WebView) top.findViewById(R.id.adView)).getLastLoadedUrl());
		// The analytics log tag records the screen-name field "&cd" set to TopScreen.
		assertTrue(ShadowLog.getLogsForTag("GAv3").stream().anyMatch(l -> l.msg.contains("&cd=TopScreen")));
	}

	@Test
	public void pushRegistrationIdIsStoredAndSentWithTheProfile() {
		launchTop();
		// push_token starts empty and is filled once registration completes; the id begins with
		// the prefix followed by TopActivity.SENDER_ID.
		assertTrue(host.until(() -> !Preference.getString(app, "push_token").isEmpty()));
		String id = Preference.getString(app, "push_token");
		assertTrue(id, id.startsWith("gcm-" + TopActivity.SENDER_ID));
		assertTrue(host.until(() -> requests("POST api.travel-app.example/client/api/profile") == 2));
		// The server's profile for this uuid holds the same push token, which is sent by the
		// second profile post.
		assertEquals(id, server.profiles.get(DatabaseOpenHelper.findByKey(app, "uuid")).get("push_token"));
	}

	@Test
	public void aTokenTheServerDoesNotKnowIsRenewedWithTheStoredUuid() {
		// With a stored uuid and an unknown token, the launch skips the uuid request, logs in with
		// the stored uuid and stores a new token that maps back to it.
		DatabaseOpenHelper.insert(app, "uuid", "stored-uuid");
		DatabaseOpenHelper.insert(app, "token", "stale");
		launchTop();
		assertEquals(0, requests("GET api.travel-app.example/client/api/uuid"));
		assertTrue(server.requests.contains("POST api.travel-app.example/client/api/login?{uuid=stored-uuid}"));
		String token = DatabaseOpenHelper.findByKey(app, "token");
		assertNotEquals("stale", token);
		assertEquals("stored-uuid", server.tokens.get(token));
	}

	/** a later launch while the server can't be reached, up to the connection-error alert */
	private TopActivity launchWithTheServerDown() {
		// Seeds the same values as the renewal test, so the launch takes the returning-user path
		// before it meets the stopped server.
		DatabaseOpenHelper.insert(app, "uuid", "stored-uuid");
		DatabaseOpenHelper.insert(app, "token", "stale");
		server.stop();
		TopActivity top = openTop();
		assertTrue(host.until(() -> dialog().isShowing()));
		return top;
	}

	@Test
	public void anUnreachableServerShowsTheConnectionAlertAndRetryTriesAgain() throws Exception {
		TopActivity top = launchWithTheServerDown();
		assertEquals(app.getString(R.string.connection_error_title), shadowOf(dialog()).getTitle().toString());
		assertEquals("Retry", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// A new server is started from the same data before Retry is pressed; two page dots then
		// show that the retry loaded content.
		server = ApiServer.start(new File("stubs/data.json"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LinearLayout dots = (LinearLayout) top.findViewById(R.id.pageLayout);
		assertTrue(host.until(() -> dots.getChildCount() == 2));
	}

	@Test
	public void closeOnTheConnectionAlertEndsTheAttempt() {
		TopActivity top = launchWithTheServerDown();
		android.app.AlertDialog alert = dialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Twenty steps give a retry time to happen if one would; the same alert stays the latest
		// dialog and no dots appear, so Close does not try again.
		for (int i = 0; i < 20; i++) host.step();
		assertFalse(alert.isShowing());
		assertTrue(dialog() == alert);
		assertEquals(0, ((LinearLayout) top.findViewById(R.id.pageLayout)).getChildCount());
	}
}
