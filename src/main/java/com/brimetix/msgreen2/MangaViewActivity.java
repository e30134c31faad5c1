/*
 * Manga reader screen. It loads a manga's data by the manga_id extra and builds one image page per
 * manga page, plus an optional web page. The shared num field keeps the page counter, seek bar,
 * up/down buttons and pager in step. A "lang" extra, when present, sets the language and also
 * switches header images and the adapter's language; otherwise the stored database language is
 * used only for the manga data and the title. Choosing a language restarts this activity at the
 * current page, and tags, when present, feed a bottom ad view that follows page changes.
 */
package com.brimetix.msgreen2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.brimetix.json.JsonContent;
import com.brimetix.msgreen2.models.Background;
import com.brimetix.msgreen2.models.MangaData;
import com.brimetix.msgreen2.models.manga.MangaItem;
import com.brimetix.sqlite.DatabaseOpenHelper;
import com.brimetix.travelcomic.lib.LangDrawable;
import com.brimetix.travelcomic.lib.LangString;
import com.brimetix.travelcomic.lib.MangaAdView;

public class MangaViewActivity extends MsGreenEx implements View.OnClickListener {
	private String _manga_id = "";
	private String _token = "";
	private String lang = "";

	private MangaAdView mangaad;
	
	/**
	 * num is the zero-based current page, max is the page count including the optional web page,
	 * and page is the start page taken from the intent.
	 */
	private int num = 0;
	private int max = 0;
	private int page = 0;
	
	private MangaItem manga_item;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mangaview);
		
		DirectionalViewPager pager = (DirectionalViewPager)findViewById(R.id.pager);
		setViewSize(R.id.pager, 640, 585);	//マンガゾーン表示サイズ
		setViewSize(R.id.adMangaBottom,640,585);
		
		setViewSize(R.id.adLayout,640,-1);
		setViewSize(R.id.batsu,60,60);
		
		setViewSize(R.id.mangaad_subimage,100,100);
		setViewSize(R.id.mangaad_image,600,90);
		
		

		
		// The background resource comes from Background and is set on the root view.
		findViewById(R.id.root).setBackgroundResource(Background.getBackground());	//背景色設定

		
		// The close button only hides the bottom ad view; it stays in the layout.
		findViewById(R.id.batsu).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				findViewById(R.id.adMangaBottom).setVisibility(View.GONE);
				
			}
			
		});
		
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				
				num = position;
				pageTextUpdate();
				
				// The ad view follows pages only after setMangaInfo has given it a list.
				if ( mangaad.list != null ) mangaad.pageChange(position);
			}
		});

		// getExtras() must return a bundle, so the activity needs at least the manga_id extra.
		_manga_id = (String) getIntent().getExtras().get("manga_id");

		manga_item = MangaData.getMangaData(this, _manga_id);
		
		
		// getInt returns 0 when "page" is absent, so a plain launch opens the first page.
		page = getIntent().getExtras().getInt("page");
		
		//言語選択
		String _lang = "";
		if ( getIntent().hasExtra("lang") )
		{
			lang = getIntent().getExtras().getString("lang");
			_lang = ""+lang;
		}
		else
		{
			//DBの情報をつかう
			_lang = LangString.getLang(DatabaseOpenHelper.findByKey(this,"lang"));
		}
		// On the database path lang stays empty, so header images and the adapter keep their
		// defaults.
		manga_item.setLang(_lang);
		
		_token = DatabaseOpenHelper.findByKey(this,"token");
		
		max = manga_item.getNumPages();
		
		
		mangaad = (MangaAdView)findViewById(R.id.adMangaBottom);
		mangaad.setVisibility(View.GONE);
		// With no tags, setMangaInfo is never called and the ad view stays hidden.
		if ( manga_item.getTags() == null || manga_item.getTags().size() == 0 )
		{
			//タグがない場合は何もしない
		}
		else
			mangaad.setMangaInfo(manga_item.getTags());
		

		
		int id_contents;
		id_contents = LangDrawable.getID(this,LangDrawable.HEADER_BACK);
		if ( !lang.equals("") )
		{
			// A language picked through the intent swaps in that language's header image.
			id_contents = LangDrawable.getLangID( this, LangDrawable.HEADER_BACK, lang );
		}

		ImageView back = (ImageView)findViewById(R.id.backButton);
		back.setImageResource(id_contents);
		setViewSize(R.id.backButton,93,51);
		
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		back.setImageResource(id_contents);
		setViewSize(R.id.language,110,51);
		
		

		//言語ボタン
		id_contents = LangDrawable.getID(this, LangDrawable.HEADER_LANGUAGE);
		if ( !lang.equals("") )
		{
			id_contents = LangDrawable.getLangID( this, LangDrawable.HEADER_LANGUAGE, lang );
		}
	
		ImageView language = (ImageView)findViewById(R.id.language);
		language.setImageResource( id_contents );
		
		language.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Picking a language restarts this screen with the same manga, the current num as
				// "page" and the chosen language, then finishes so the old reader is not left
				// underneath.
				String[] ITEM = manga_item.getLanguageTitleList();
				AlertDialog.Builder listDlg = new AlertDialog.Builder( MangaViewActivity.this );
				listDlg.setTitle( LangString.getString(MangaViewActivity.this,"settings_language") );
				listDlg.setItems(ITEM , new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Log.v("test_end","aaa:"+LangString.getSelectShow(ITEM[which]));
						Intent intent = new Intent(MangaViewActivity.this,MangaViewActivity.class);
						intent.putExtra("manga_id",_manga_id);
						intent.putExtra("page",num);
						intent.putExtra("lang",LangString.getSelectShow(ITEM[which]));
						startActivity(intent);
						finish();
					}
				});
				listDlg.create().show();

			}
			
		});

		
		
		//ページ送りボタン
		setViewSize(R.id.upButton,60,60);
		setViewSize(R.id.downButton,60,60);
		findViewById(R.id.upButton).setOnClickListener(this);
		findViewById(R.id.downButton).setOnClickListener(this);

		CustomPagerAdapter adapter = new CustomPagerAdapter(this);
		if ( !lang.equals("") )
		{
			adapter.lang = lang;
		}
        for( int i=0; i<max; i++ ){
        	// Page numbers in the URLs are one-based: i=0 requests page=1, and the "&page=" part
        	// makes the adapter show each one as an image.
        	String url = "http://comic-site.example/client/api/manga?token="+_token+"&id="+_manga_id+"&page="+String.valueOf(i+1);
            adapter.add(url);
        }
        // A literal "null" or an empty URL means there is no extra page. Otherwise the page is
        // added last, so 12 pages plus a URL give max 13.
        if ( manga_item.getUrl().equals("null") || manga_item.getUrl().equals("") )
        {
        	//なにもない
        }
        else
        {
        	adapter.add(manga_item.getUrl()+"?token="+_token);
        	max++;
        }
        pager.setAdapter(adapter);
		
		setAdBanner("http://comic-site.example/client/banner?adparam=manga");
		
		TextView title = (TextView)findViewById(R.id.title);

		title.setText(manga_item.getLanguageTitle(_lang));
		
		// Analytics screen name is "MangaViewScreen " followed by the manga title.
		Tracker v3Tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		v3Tracker.set("&cd", "MangaViewScreen "+manga_item.getTitle());
		v3Tracker.send(MapBuilder.createAppView().build());

		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			//つまみがドラッグされると呼ばれる
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
			
			//つまみがタッチされた時呼ばれる
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			//つまみがリリースされた時に呼ばれる
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the released position moves the pager; dragging alone changes nothing.
				num = seekBar.getProgress();
				pageTextUpdate();
				
				DirectionalViewPager pager = (DirectionalViewPager)findViewById(R.id.pager);
				pager.setCurrentItem(num);
				
			}
		});
		// Progress runs from 0 to max-1 so that it matches pager positions.
		seekBar.setMax(max-1);
		
		
		// Jumps to the start page, and pageTextUpdate then sets the counter and seek bar from num.
		pager.setCurrentItem(page);
		pageTextUpdate();
	}

	/**
	 * Shows num one-based over max, so num 4 with max 13 gives "5/13", and moves the seek bar to
	 * num.
	 */
	public void pageTextUpdate()
	{
		TextView page = (TextView)findViewById(R.id.pageText);
		page.setText((num+1)+"/"+max);
		
		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
		seekBar.setProgress(num);
	}
	
	public void onClick(View v) {
		
		switch (v.getId())
		{
		case R.id.upButton:
			
			// Stops at the first page, so num never drops below 0.
			if ( num > 0 )
			{
				num--;
				DirectionalViewPager pager = (DirectionalViewPager)findViewById(R.id.pager);
				pager.setCurrentItem(num);
			}
			break;
		case R.id.downButton:
			// Stops at the last page: with max 13, num 12 stays put.
			if ( max-1 > num )
			{
				num++;
				DirectionalViewPager pager = (DirectionalViewPager)findViewById(R.id.pager);
				pager.setCurrentItem(num);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	//広告URLを開く
	public void startAdUrl(String url)
	{
		// Links marked "#browser" open outside the app; all others open in WebViewActivity.
		if ( url.indexOf("#browser") != -1 )
		{
			startBrowser(url);
		}
		else
		{
			//アプリ内ブラウザを起動する
			JsonContent c = new JsonContent();
			// The URL is wrapped in a JsonContent with an empty title and passed on as the
			// "content" extra.
			c._url = url;
			c._title = "";

			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("content",c.getContent());
			startActivity(intent);
		}
	}
	@Override
	public void onResume(){
	 super.onResume();
	    // Pairs with activityStop in onStop so analytics sees each visible span.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop(){
	 super.onStop();
	 EasyTracker.getInstance(this).activityStop(this);
	}

}
