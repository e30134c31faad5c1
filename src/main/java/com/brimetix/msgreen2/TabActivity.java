/*
 * Base activity for the bottom-tab screens: a subclass sets its layout, then calls
 * onCreate(Bundle, int) with its own tab constant. That method gives each of the four tab icons
 * its open or closed localized drawable and attaches a click listener only to the closed ones, so
 * tapping the current tab does nothing. onClick starts the chosen tab's activity and finishes the
 * current one, except for the japanican tab, which opens a browser and keeps the current screen.
 */
package com.brimetix.msgreen2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimetix.travelcomic.lib.LangDrawable;

public class TabActivity extends ActivitySupport implements View.OnClickListener
{
	/**
	 * These tab identifiers are compared against the open argument. PROFILE has no icon of its own
	 * in the bar, so passing it leaves all four tabs closed and clickable.
	 */
	public static final int CONTENTS  = 0;
	public static final int UPDATE    = 1;
	public static final int PROFILE   = 2;
	public static final int SETTINGS  = 3;
	public static final int JAPANICAN = 4;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Requires that setContentView has already set a layout holding bottomLayout and the four icon
	 * ids; otherwise tablayout is null and the lookups below throw.
	 */
	public void onCreate(Bundle savedInstanceState, int open)
	{
		super.onCreate(savedInstanceState);

		LinearLayout tablayout = (LinearLayout)findViewById(R.id.bottomLayout);

		ImageView contents    = (ImageView)tablayout.findViewById(R.id.content);
		ImageView update      = (ImageView)tablayout.findViewById(R.id.update);
		ImageView settings    = (ImageView)tablayout.findViewById(R.id.settings);
		ImageView japanican   = (ImageView)tablayout.findViewById(R.id.japanican);
		// 画像設定
		int id_contents;
		if (open == CONTENTS) {
			id_contents = LangDrawable.getID(this, LangDrawable.TAB_CONTENTS_OPEN);
		} else {
			id_contents = LangDrawable.getID(this, LangDrawable.TAB_CONTENTS_CLOSE);
			contents.setOnClickListener(this);
		}
		int id_update;
		if (open == UPDATE) {
			id_update = LangDrawable.getID(this, LangDrawable.TAB_UPDATE_OPEN);
		} else {
			id_update = LangDrawable.getID(this, LangDrawable.TAB_UPDATE_CLOSE);
			update.setOnClickListener(this);
		}
		int id_settings;
		if (open == SETTINGS) {
			id_settings = LangDrawable.getID(this, LangDrawable.TAB_SETTINGS_OPEN);
		} else {
			id_settings = LangDrawable.getID(this, LangDrawable.TAB_SETTINGS_CLOSE);
			settings.setOnClickListener(this);
		}
		int id_japanican;
		if (open == JAPANICAN) {
			id_japanican = LangDrawable.getID(this, LangDrawable.TAB_JAPANiCAN_OPEN);
		} else {
			id_japanican = LangDrawable.getID(this, LangDrawable.TAB_JAPANiCAN_CLOSE);
			japanican.setOnClickListener(this);
		}

		// Each icon is sized to 108 by 109 through the parent's setViewSize, after its drawable
		// has been chosen.
		setImage(tablayout, R.id.content, id_contents, 108, 109);
		setImage(tablayout, R.id.update, id_update, 108, 109);
		setImage(tablayout, R.id.settings, id_settings, 108, 109);
		setImage(tablayout, R.id.japanican, id_japanican, 108, 109);
	}

	public void setImage(LinearLayout layout, int id, int resid, int width, int height)
	{
		ImageView view = (ImageView)layout.findViewById(id);
		view.setImageResource(resid);
		setViewSize(view, width, height);
	}

	/**
	 * Only closed tabs reach this handler, because the open tab never gets a listener.
	 */
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.content:
				intent = new Intent(this, TopActivity.class);
				startActivity(intent);
				// Finishing after starting the next tab keeps a single tab screen on the back
				// stack instead of piling them up.
				finish();
				break;
			case R.id.update:
				intent = new Intent(this, UpdateActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.settings:
				intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.japanican:
				// The browser is opened without calling finish(), so going back returns to the
				// current tab.
				startBrowser("http://www.travelsite.example/");
				break;

			default:
				break;
		}
	}

}
