/*
 * Static helpers that read and write values in the SharedPreferences file named "data", plus one
 * reader for the default preferences file. Each call looks up the file from the given Context and
 * puts it in the shared PREFERENCE field before using it. Writers commit synchronously. Readers
 * return fallbacks for absent keys: "" for strings, -1 for ints and longs, false for booleans.
 */
package com.brimetix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {

	private static SharedPreferences PREFERENCE;
	private final static String save = "data";

	/**
	 * Reads the app's default preferences, not the "data" file, so values written by setString do
	 * not show up here.
	 */
	public static String getSettingsString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static void setString(Context context,String key,String setdata) {
		// Mode 0 is MODE_PRIVATE.
		PREFERENCE = context.getSharedPreferences(save, 0);
		SharedPreferences.Editor editor = PREFERENCE.edit();
		editor.putString(key, setdata);
		// commit writes to disk on the calling thread and returns success, which is not checked
		// here.
		editor.commit();
	}
	
	public static String getString(Context context, String key) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		String back = PREFERENCE.getString(key,"");
		return back;
	}
	
	/**
	 * Stores each element under key plus its index; e.g. key "tab" with three items writes "tab0",
	 * "tab1" and "tab2". Higher indices left from a longer earlier array stay stored.
	 */
	public static void setString(Context context, String key, String[] setdata) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		SharedPreferences.Editor editor = PREFERENCE.edit();
		for (int i = 0; i < setdata.length; i++) {
			editor.putString(key + String.valueOf(i), setdata[i]);
		}
		editor.commit();
	}
	
	/**
	 * Reads len entries in the array setter's key scheme, and a missing index comes back as "". A
	 * negative len throws NegativeArraySizeException.
	 */
	public static String[] getString(Context context, String key, int len) {
		String[] getdata = new String[len];
		PREFERENCE = context.getSharedPreferences(save, 0);
		for (int i = 0; i < getdata.length; i++) {
			getdata[i] = PREFERENCE.getString(key + String.valueOf(i),"");
		}
		return getdata;
	}
	
	public static void setInt(Context context,String key,int setdata) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		SharedPreferences.Editor editor = PREFERENCE.edit();
		editor.putInt(key, setdata);
		editor.commit();
	}
	
	public static int getInt(Context context,String key) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		// A stored -1 cannot be told apart from an absent key.
		int back = PREFERENCE.getInt(key,-1);
		return back;
	}
	
	public static void setInt(Context context, String key, int[] setdata) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		SharedPreferences.Editor editor = PREFERENCE.edit();
		for (int i = 0; i < setdata.length; i++) {
			editor.putInt(key + String.valueOf(i), setdata[i]);
		}
		editor.commit();
	}
	
	/**
	 * Uses the same index scheme as the int array setter; absent entries come back as -1.
	 */
	public static int[] getInt(Context context, String key, int len) {
		int[] getdata = new int[len];
		PREFERENCE = context.getSharedPreferences(save, 0);
		for (int i = 0; i < getdata.length; i++) {
			getdata[i] = PREFERENCE.getInt(key + String.valueOf(i),-1);
		}
		return getdata;
	}
	
	public static void setLong(Context context, String key, long setdata) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		SharedPreferences.Editor editor = PREFERENCE.edit();
		editor.putLong(key, setdata);
		editor.commit();
	}
	
	public static long getLong(Context context,String key) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		long back = PREFERENCE.getLong(key,-1);
		return back;
	}
	
	public static void setBoolean(Context context, String key, boolean setdata) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		SharedPreferences.Editor editor = PREFERENCE.edit();
		editor.putBoolean(key, setdata);
		editor.commit();
	}
	
	public static boolean getBoolean(Context context, String key) {
		PREFERENCE = context.getSharedPreferences(save, 0);
		boolean back = PREFERENCE.getBoolean(key, false);
		return back;
	}

	/**
	 * Always returns true without consulting context.
	 */
	public static boolean getSDState(Context context) {
		return true;
	}
	
}
