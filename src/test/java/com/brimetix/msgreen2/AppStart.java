package com.brimetix.msgreen2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/**
 * The app's start: the API replacement with the shipped data file (or -Dmsgreen.data=FILE), then the
 * app from MainActivity, as the host runs it; prints what the top screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
public class AppStart {
	@Test
	public void run() throws Exception {
		ApiServer server = ApiServer.start(new File(System.getProperty("msgreen.data", "stubs/data.json")));
		try {
			Host host = new Host();
			host.launch();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			TopActivity top = host.waitFor(TopActivity.class);
			LinearLayout dots = (LinearLayout) top.findViewById(R.id.pageLayout);
			host.until(() -> dots.getChildCount() > 0);
			ViewPager pager = (ViewPager) top.findViewById(R.id.view_pager);
			System.out.println("Top screen: " + dots.getChildCount() + " page(s) of icons");
			for (int i = 0; i < dots.getChildCount(); i++) {
				pager.setCurrentItem(i, false);
				host.step();
				View page = pageAt(pager);
				host.until(() -> imagesShown(page));
				System.out.println("  page " + (i + 1) + ": " + titles(page));
			}
			for (Intent e : host.external) {
				System.out.println("Opened outside the app: " + e.getAction() + " " + e.getData());
			}
		} finally {
			server.stop();
		}
	}

	/** the page the pager shows now */
	static View pageAt(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v.getLeft() == pager.getScrollX()) return v;
		}
		return null;
	}

	/** the page's icons that show an item */
	static List<View> icons(View page) {
		ArrayList<View> ret = new ArrayList<View>();
		for (int k = 1; k <= 6; k++) {
			View icon = page.findViewById(ActivitySupport.getID(page.getContext(), "id", "icon" + k));
			if (icon.getVisibility() == View.VISIBLE) ret.add(icon);
		}
		return ret;
	}

	/** whether each icon shows its downloaded image */
	static boolean imagesShown(View page) {
		for (View icon : icons(page)) {
			if (((ImageView) icon.findViewById(R.id.thumbnail)).getDrawable() == null) return false;
		}
		return true;
	}

	/** the title of an icon */
	static String title(View icon) {
		return ((TextView) icon.findViewById(R.id.title)).getText().toString();
	}

	/** the titles of the page's icons */
	static String titles(View page) {
		ArrayList<String> ret = new ArrayList<String>();
		for (View icon : icons(page)) ret.add(title(icon));
		return String.join(", ", ret);
	}
}
