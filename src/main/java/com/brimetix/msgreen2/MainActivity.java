/*
 * Splash screen that seeds the stored language, shows the splash image and, after 2000 ms, opens
 * TopActivity and closes itself.
 */
package com.brimetix.msgreen2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.analytics.tracking.android.EasyTracker;
import com.brimetix.sqlite.DatabaseOpenHelper;

public class MainActivity extends ActivitySupport {

	Handler hdl;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try
		{
			// On first launch the stored "lang" is empty, so the device locale from getLang (e.g.
			// "ja_JP") is saved; failures are only logged.
			if ( DatabaseOpenHelper.findByKey(this,"lang").equals("") )
			{
				DatabaseOpenHelper.insert(this, "lang", getLang());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The splash fills the whole 640x960 design grid, scaled by width.
		setViewSize(R.id.splash, 640, 960);
		
		hdl = new Handler();
		hdl.postDelayed(new splashHandler(), 2000 );

	}

	@Override
	public void onStop(){
	 super.onStop();
		hdl.removeMessages(0);
	 EasyTracker.getInstance(this).activityStop(this);
	 // Finishing on stop removes the splash from the back stack, so returning never lands on it
	 // again.
	 finish();

	}

	@Override
	protected void onResume(){
	 super.onResume();
	    EasyTracker.getInstance(this).activityStart(this);
	}


    class splashHandler implements Runnable
    {
    	public void run()
    	{
    		// Started from the application context, and this screen then finishes so Back does not
    		// return to it.
    		Intent i = new Intent( getApplication(), TopActivity.class); 
    		startActivity(i);
    		finish();
    	}
    }

}
