/*
 * Picks one of four seasonal background drawables from the current month.
 */
package com.brimetix.msgreen2.models;

import com.brimetix.msgreen2.R;

import java.util.Calendar;

public class Background {
	public static int getBackground(){
		int ret = R.drawable.background1;
		int l = getTimeMonth();
		// Spring months give background1, summer background2, autumn background3, and winter,
		// spanning December to February, background4.
		if(l == 3 || l == 4 || l == 5){
			ret = R.drawable.background1;
		}else if(l == 6 || l == 7 || l == 8){
			ret = R.drawable.background2;
		}else if(l == 9 || l == 10 || l == 11){
			ret = R.drawable.background3;
		}else if(l == 12 || l == 1 || l == 2){
			ret = R.drawable.background4;
		}
		return ret;
	}
	@SuppressWarnings("deprecation")
	private static int getTimeMonth(){
		//今月を返す
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January 0 becomes 1 and falls in the background4
		// branch.
		return calendar.get(Calendar.MONTH)+1;
	}
}
