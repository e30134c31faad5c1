/*
 * Server endpoint constants, all built by appending paths to one base domain string, so changing
 * that base string moves every endpoint. The banner URLs differ only by their adparam and kind
 * query values, which choose the placement.
 */
package com.brimetix.travelcomic.lib;

public class URL {
	public static final String URL_DOMAIN = "http://travelapp.example/";
	public static final String URL_GET_UUID = URL_DOMAIN + "client/api/uuid";
	public static final String URL_GET_PROFILE = URL_DOMAIN + "client/api/profile";
	public static final String URL_GET_AREA = URL_DOMAIN + "client/api/area";
	public static final String URL_GET_PREFECTURE = URL_DOMAIN + "client/api/prefecture";
	public static final String URL_GET_CONTENTS = URL_DOMAIN + "client/api/content";
	public static final String URL_GET_MANGA_IMAGE = URL_DOMAIN + "client/api/manga";
	public static final String URL_GET_LOGIN = URL_DOMAIN + "client/api/login";
	public static final String URL_AD_BANNER = URL_DOMAIN + "client/banner";
	public static final String URL_AD_BANNER_SEARCHUP = URL_DOMAIN + "client/banner?adparam=web&kind=search_up";
	public static final String URL_AD_BANNER_SEARCHDOWN = URL_DOMAIN + "client/banner?adparam=web&kind=search";
	public static final String URL_AD_BANNER_WEB = URL_DOMAIN + "client/banner?adparam=web";
	public static final String URL_AD_BANNER_TOP = URL_DOMAIN + "client/banner?adparam=top";
	public static final String URL_AD_BANNER_MANGA = URL_DOMAIN + "client/banner?adparam=manga";
	public static final String URL_AD_BANNER_SETTINGS = URL_DOMAIN + "client/banner?adparam=settings";
	public static final String URL_AD_BANNER_PROFILE = URL_DOMAIN + "client/banner?adparam=profile";
	public static final String URL_AD_BANNER_UPDATE = URL_DOMAIN + "client/banner?adparam=update";
}
