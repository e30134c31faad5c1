package com.brimetix.msgreen2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.brimetix.lib.ImageCache;

import stubserver.ApiServer;

/** Tests that run the app from its start against the API replacement, as a user would. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected ApiServer server;
	protected final Host host = new Host();
	protected final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		ImageCache.clearCache();
		server = ApiServer.start(new File("stubs/data.json"));
	}

	@After
	public void stopServer() throws InterruptedException {
		// the AsyncTasks still queued (image downloads) run first, so none is left for the next test
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await(10, TimeUnit.SECONDS);
		server.stop();
	}

	/** MainActivity, its splash, then the top screen */
	protected TopActivity openTop() {
		host.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return host.waitFor(TopActivity.class);
	}

	/** the top screen with its content loaded */
	protected TopActivity launchTop() {
		TopActivity top = openTop();
		LinearLayout dots = (LinearLayout) top.findViewById(R.id.pageLayout);
		assertTrue(host.until(() -> dots.getChildCount() > 0));
		return top;
	}

	/** the top screen's icon with that title */
	protected View icon(TopActivity top, String title) {
		ViewPager pager = (ViewPager) top.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			for (View icon : AppStart.icons(pager.getChildAt(i))) {
				if (AppStart.title(icon).equals(title)) return icon;
			}
		}
		throw new AssertionError("no icon " + title);
	}

	/** taps the top screen's icon with that title; the next step starts what it asked for */
	protected void tapIcon(TopActivity top, String title) {
		icon(top, title).performClick();
	}

	protected int drawable(String name) {
		return ActivitySupport.getID(app, "drawable", name);
	}

	protected static int shown(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** the request lines the server saw that start with the prefix */
	protected long requests(String prefix) {
		synchronized (server.requests) {
			return server.requests.stream().filter(r -> r.startsWith(prefix)).count();
		}
	}

	protected static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	/** picks the item with that label in the latest list dialog */
	protected void pick(String label) {
		ListView list = dialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(label)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				host.step();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	protected static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
