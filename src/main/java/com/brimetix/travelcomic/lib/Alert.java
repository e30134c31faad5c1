/*
 * Builds connection-error dialog builders that share one title and base message, returned without
 * buttons and not yet shown.
 */
package com.brimetix.travelcomic.lib;

import android.app.AlertDialog;
import android.content.Context;

import com.brimetix.msgreen2.R;

public class Alert {

	public static AlertDialog.Builder missGetUUIDAlert(Context context) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(context.getString(R.string.connection_error_title));
		ab.setMessage(context.getString(R.string.connection_error_detail));
		return ab;
	}

	public static AlertDialog.Builder missConnectionError(Context context, String mess) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(context.getString(R.string.connection_error_title));
		// The extra text goes on its own line after the standard detail message.
		ab.setMessage(context.getString(R.string.connection_error_detail) + "\n" + mess);
		return ab;
	}
}
