/*
 * Profile form for nickname, date of birth and sex. It is prefilled from the local key-value
 * database and sent to the server with the send button. On the click, `getProfileSend` builds the
 * request map from the current form. When the connection finishes, the form is read again and
 * those values are written to the database, the image cache is cleared, and a completion dialog is
 * shown. The sex radio buttons carry the tags `1` and `2`, which are both the sent value and the
 * stored value. On load, the stored value is mapped back to a checked button.
 */
package com.brimetix.msgreen2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.brimetix.lib.ImageCache;
import com.brimetix.msgreen2.models.Background;
import com.brimetix.sqlite.DatabaseOpenHelper;
import com.brimetix.travelcomic.lib.Connection;
import com.brimetix.travelcomic.lib.ConnectionData;
import com.brimetix.travelcomic.lib.ConnectionListener;
import com.brimetix.travelcomic.lib.LangString;

import java.util.EventObject;
import java.util.HashMap;

public class ProfileActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen opens, even though it has text fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.profile);
		// The layout is already set here, so the base class and the `findViewById` calls below
		// work on the profile views.
		super.onCreate(savedInstanceState, PROFILE);
		findViewById(R.id.root).setBackgroundResource(Background.getBackground());

		TextView nickname = (TextView) findViewById(R.id.profile_text_nickname);
		nickname.setText(LangString.getString(ProfileActivity.this, "profile_nickname"));

		TextView dateobbirth = (TextView) findViewById(R.id.profile_text_dateobbirth);
		dateobbirth.setText(LangString.getString(ProfileActivity.this, "profile_dateofbirth"));

		TextView sex = (TextView) findViewById(R.id.profile_text_sex);
		sex.setText(LangString.getString(ProfileActivity.this, "profile_sex"));
		
		//データベースからにっくねーむの読み出し
		EditText inputnickname = (EditText)findViewById(R.id.input_nickname);
		// Restores the last saved values; these are the ones written after a finished send.
		String n = DatabaseOpenHelper.findByKey(this, "nickname");
		inputnickname.setText(n);

		//データベースからの生年月日の読み出し
		EditText inputdate = (EditText)findViewById(R.id.input_dateofbirth);
		String d = DatabaseOpenHelper.findByKey(this, "dateofbirth");
		inputdate.setText(d);
		
		Button send = (Button)findViewById(R.id.buttonSend);
		send.setText(LangString.getString(ProfileActivity.this, "profile_send"));
		
		send.setOnClickListener(new View.OnClickListener(){    		
    		@Override
    		public void onClick(View v){
    			// The map is taken from the form at click time and is what gets sent.
    			HashMap<String, Object> send = getProfileSend();
    			new Connection(ProfileActivity.this, new ConnectionListener(){
						@Override
						public void finish(EventObject evt, ConnectionData data) {
							// The form is read again on finish, so any edit made while the request
							// ran is what gets stored, not necessarily what was sent.
							HashMap<String, Object> send = getProfileSend();
		    				DatabaseOpenHelper.insert(ProfileActivity.this, "nickname", (String)send.get("nickname"));
		    				// The request key `date` is stored under the database key
		    				// `dateofbirth`.
		    				DatabaseOpenHelper.insert(ProfileActivity.this, "dateofbirth", (String)send.get("date"));
		    				//性別データの書き込み
		    				try {
		    					// The `sex` entry is absent when no radio button was checked (see
		    					// `getProfileSend`), so null is passed here; the `try` keeps any
		    					// failure from stopping the cache clear and the dialog.
		    					DatabaseOpenHelper.insert(ProfileActivity.this, "sex", (String)send.get("sex"));	    					
							} catch (Exception e) {
								e.printStackTrace();
							}

							//キャッシュを削除して
							ImageCache.clearCache();

							//完了報告のアラートを出す
							AlertDialog.Builder ab=new AlertDialog.Builder(ProfileActivity.this);
							ab.setMessage(LangString.getString(ProfileActivity.this, "connection_end"));
							ab.setPositiveButton(LangString.getString(ProfileActivity.this, "close"), null);
							ab.show();
						}
						@Override
						public void end(EventObject evt, ConnectionData data) {
						}
    			}, Connection.KIND_PROFILE, send);
			}
    	});
		
		//ラジオボタン男性にタグをつける
		RadioButton men = (RadioButton)findViewById(R.id.radiobutton_men);
		men.setText(LangString.getString(ProfileActivity.this, "profile_sex_men"));
		// The tag is the value sent and stored for this choice; the check below matches the same
		// strings.
		men.setTag("1");

		//ラジオボタン女性にタグをつける
		RadioButton women = (RadioButton)findViewById(R.id.radiobutton_women);
		women.setText(LangString.getString(ProfileActivity.this, "profile_sex_women"));
		women.setTag("2");

		//DBに保存されている性別をチェックする
		RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
		String sexdata = DatabaseOpenHelper.findByKey(this, "sex");

		// A missing value, or any value other than `1` or `2`, leaves both buttons unchecked.
		if(sexdata==null || sexdata==""){
			//未保存の場合は何もしない
		}else if(sexdata.equals("1")){
			rg.check(R.id.radiobutton_men);
		}else if(sexdata.equals("2")){
			rg.check(R.id.radiobutton_women);
		}

		String url = "http://app-service.example/client/banner?adparam=profile";
		// Profile-specific ad banner, chosen by the `adparam=profile` query.
		setAdBanner(url);

		//googleanalyitcsの設定
		Tracker v3Tracker = GoogleAnalytics.getInstance(ProfileActivity.this).getTracker(getString(R.string.ga_trackingId));
    	// `&cd` sets the screen name for the following hit, so this app view is recorded as
    	// ProfileScreen.
    	v3Tracker.set("&cd", "ProfileScreen");
    	v3Tracker.send(MapBuilder.createAppView().build());
    	
	}
	
	public HashMap<String, Object> getProfileSend(){
		HashMap<String, Object> ret = new HashMap<String, Object>();
		EditText nickname = (EditText)findViewById(R.id.input_nickname);
		String ni = nickname.getText().toString();
		ret.put("nickname", ni);
		EditText date = (EditText)findViewById(R.id.input_dateofbirth);
		String d = date.getText().toString();
		ret.put("date", d);

		//性別を取得
		RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
		// Returns -1 when nothing is checked; `findViewById(-1)` then gives null and `getTag`
		// throws. The `catch` below absorbs this, so the map then has no `sex` key.
		int id = rg.getCheckedRadioButtonId();
		
		RadioButton radioButton = (RadioButton)findViewById(id);
		//null pointer exception 回避コード
		try {
			String rtag = (String)radioButton.getTag();
			ret.put("sex", rtag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	@Override
	  public void onResume() {
		super.onResume();	
		// Starts activity tracking on each resume; `onStop` below reports the matching stop.
		EasyTracker.getInstance(ProfileActivity.this).activityStart(this);

	 }
	@Override
	  public void onStop() {
		super.onStop();
		EasyTracker.getInstance(ProfileActivity.this).activityStop(this);
	 
	  }
}
