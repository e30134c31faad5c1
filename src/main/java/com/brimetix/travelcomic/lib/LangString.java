/*
 * Localised UI text for four languages, held as private constants and read by reflection, plus
 * index-aligned tables that convert between display names, upper-case codes and lower-case codes.
 * getString joins a public key with the language code stored under "lang" to name the private
 * field to read. The other static helpers map between the three parallel arrays, so an index in
 * one array means the same language in the others.
 */
package com.brimetix.travelcomic.lib;

import android.content.Context;

import com.brimetix.sqlite.DatabaseOpenHelper;

import java.lang.reflect.Field;

public class LangString {

	/**
	 * Each public key is the prefix of a group of private fields below, so getString can append
	 * "_" plus a language code to reach one translation.
	 */
	public static final String TITLE_UPDATE = "title_update";
	public static final String TITLE_SETTINGS = "title_settings";
	
	public static final String CONNECTION_MESSAGE = "connection_message";
	public static final String CONNECTION_END = "connection_end";
	public static final String CLOSE = "close";
	
	public static final String PROFILE_WOMEN = "profile_sex_women";
	public static final String PROFILE_MEN = "profile_sex_men";	
	public static final String PROFILE_TEXT_SEX = "profile_sex";	
	public static final String PROFILE_TEXT_NICKNAME = "profile_nickname";	
	public static final String PROFILE_TEXT_LANGUAGE = "profile_language";
	public static final String PROFILE_TEXT_MAIL = "profile_mail";
	public static final String PROFILE_TEXT_PASSWORD = "profile_password";
	public static final String PROFILE_TEXT_DATE_OF_BIRTH = "profile_dateofbirth";
	public static final String PROFILE_SEND = "profile_send";
	
	public static final String SETTINGS_LANGUAGE = "settings_language";
	public static final String SETTINGS_PROFILE = "settings_profile";
	public static final String SETTINGS_RIYOU = "settings_riyou";
	public static final String SETTINGS_PRIVACY = "settings_privacy";
	
	/**
	 * Field names must stay exactly key_langcode, with the suffix in the LANG_CODE form, because
	 * getString finds them by name at run time and a typo is not caught at compile time.
	 */
	private static final String title_update_ja_JP = "ニュース";
	private static final String title_update_en_US = "Update";
	private static final String title_update_zh_CN = "更新";
	private static final String title_update_zh_TW = "更新";
	
	private static final String title_settings_ja_JP = "設定";
	private static final String title_settings_en_US = "Settings";
	private static final String title_settings_zh_CN = "设定";
	private static final String title_settings_zh_TW = "設定";
	
	private static final String connection_message_ja_JP = "通信中";
	private static final String connection_message_en_US = "Connecting";
	private static final String connection_message_zh_CN = "连接中";
	private static final String connection_message_zh_TW = "連接中";
	
	private static final String connection_end_ja_JP = "通信が完了しました";
	private static final String connection_end_en_US = "Connection Completed";
	private static final String connection_end_zh_CN = "连接完成";
	private static final String connection_end_zh_TW = "連接完成";
	
	private static final String close_ja_JP = "閉じる";
	private static final String close_en_US = "Close";
	private static final String close_zh_CN = "关闭";
	private static final String close_zh_TW = "關閉";
	
	private static final String settings_profile_ja_JP = "プロフィール";
	private static final String settings_profile_en_US = "Profile";
	private static final String settings_profile_zh_CN = "人物简介";
	private static final String settings_profile_zh_TW = "人物簡介";
	
	private static final String settings_language_ja_JP = "言語の選択";
	private static final String settings_language_en_US = "language";
	private static final String settings_language_zh_CN = "语言";
	private static final String settings_language_zh_TW = "語言";
	
	private static final String settings_riyou_ja_JP = "利用規約";
	private static final String settings_riyou_en_US = "Terms of use";
	private static final String settings_riyou_zh_CN = "使用条款";
	private static final String settings_riyou_zh_TW = "使用條款";
	
	private static final String settings_privacy_ja_JP = "プライバシーポリシー";
	private static final String settings_privacy_en_US = "Privacy Policy";
	private static final String settings_privacy_zh_CN = "隐私政策";
	private static final String settings_privacy_zh_TW = "私隱政策";
	
	private static final String profile_sex_ja_JP = "性別";
	private static final String profile_sex_en_US = "Sex";
	private static final String profile_sex_zh_CN = "性别";
	private static final String profile_sex_zh_TW = "性別";
	
	private static final String profile_sex_women_ja_JP = "女性";
	private static final String profile_sex_women_en_US = "Women";
	private static final String profile_sex_women_zh_CN = "女";
	private static final String profile_sex_women_zh_TW = "女";
	
	private static final String profile_sex_men_ja_JP = "男性";
	private static final String profile_sex_men_en_US = "Men";
	private static final String profile_sex_men_zh_CN = "男";
	private static final String profile_sex_men_zh_TW = "男";
	
	private static final String profile_nickname_ja_JP = "ニックネーム";
	private static final String profile_nickname_en_US = "NickName";
	private static final String profile_nickname_zh_CN = "昵称";
	private static final String profile_nickname_zh_TW = "別名";
	
	private static final String profile_language_ja_JP = "言語設定";
	private static final String profile_language_en_US = "Language Settings";
	private static final String profile_language_zh_CN = "语言";
	private static final String profile_language_zh_TW = "語言";
	
	private static final String profile_mail_ja_JP = "メールアドレス";
	private static final String profile_mail_en_US = "E-mail address";
	private static final String profile_mail_zh_CN = "电子邮箱";
	private static final String profile_mail_zh_TW = "電郵地址";
	
	private static final String profile_password_ja_JP = "パスワード";
	private static final String profile_password_en_US = "Password";
	private static final String profile_password_zh_CN = "密码";
	private static final String profile_password_zh_TW = "密碼";
	
	private static final String profile_dateofbirth_ja_JP = "生年月日";
	private static final String profile_dateofbirth_en_US = "Date of birth";
	private static final String profile_dateofbirth_zh_CN = "出生日期";
	private static final String profile_dateofbirth_zh_TW = "出生日期";
	
	/**
	 * The label is padded on both sides with two U+3000 ideographic spaces, which widens the text
	 * it is shown in.
	 */
	private static final String profile_send_ja_JP = "\u3000\u3000送信\u3000\u3000";
	private static final String profile_send_en_US = "\u3000\u3000Send\u3000\u3000";
	private static final String profile_send_zh_CN = "\u3000\u3000发送\u3000\u3000";
	private static final String profile_send_zh_TW = "\u3000\u3000發送\u3000\u3000";
	
	/**
	 * No public key constant in this class points at this group, so it is reached only by passing
	 * "title" as the label.
	 */
	private static final String title_ja_JP = "Ms.Green";
	private static final String title_en_US = "Ms.Green";
	private static final String title_zh_CN = "Ms.Green";
	private static final String title_zh_TW = "Ms.Green";
	
	
	
	/**
	 * Builds the field name from the key and the stored language, for example "close" with "zh_TW"
	 * gives close_zh_TW. Any failure, such as an unknown key or an unsupported stored code, ends
	 * in the empty catch, and the result is "".
	 */
	public static String getString(Context c, String lab){
		String ret = "";
		String lang = DatabaseOpenHelper.findByKey(c,"lang");
		try{
			// An instance is passed to Field.get here, although the fields are static and would be
			// read without one.
			LangString l = new LangString();
			Field ff = l.getClass().getDeclaredField(lab + "_" + lang);
			DBUG.LOG(lab + "_" + lang);
			// Needed because the translation fields are private, so reflection cannot read them
			// until access is opened.
			ff.setAccessible(true);
			Object obj = ff.get(l);
			ret = obj.toString();
		}catch (Exception e){
		}
		return ret;
	}
	
	/**
	 * Languageの番号を取得します
	 */
	public static int getLangNumber(Context c){
		// Falls back to 0, the English entry, when the stored code matches no LANG_CODE entry.
		int ret = 0;
		String lang = DatabaseOpenHelper.findByKey(c,"lang");
		for(int i=0;i<LANG_CODE.length;i++){
			// For example, a stored "zh_CN" stops the loop at index 2.
			if(lang.equals(LANG_CODE[i])){
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Display names, index-aligned with LANG_CODE and LANG_CODE_SHOU, so reordering one array
	 * means reordering all three.
	 */
	public static final String[] LANG = 
	{
		"English",
		"日本語",
		"簡体字",
		"繁体字",
	};
	
	/**
	 * Upper-case codes in the same form as the suffixes of the private translation fields.
	 */
	public static final String[] LANG_CODE = 
	{
		"en_US",
		"ja_JP",
		"zh_CN",
		"zh_TW",
	};
	/**
	 * Lower-case form of LANG_CODE, at the same indexes.
	 */
	public static final String[] LANG_CODE_SHOU = 
	{
		"en_us",
		"ja_jp",
		"zh_cn",
		"zh_tw",
	};
	
	/**
	 * 選択を言語コードに変換します
	 */
	public static String getSelectShow(String select)
	{
		// Returns "" for an unknown name. The loop has no break, so the last match would win, but
		// the entries are distinct. For example, "日本語" gives "ja_jp".
		String ret = "";
		for(int i=0;i<LANG.length;i++){
			if(select.equals(LANG[i])){
				ret = LANG_CODE_SHOU[i];
			}
		}
		return ret;
	}
	
	/**
	 * 言語コードを選択に変換します
	 */
	public static String getSelectLang(String select)
	{
		// The reverse of getSelectShow: "zh_tw" gives "繁体字", and an unknown code gives "".
		String ret = "";
		for(int i=0;i<LANG_CODE_SHOU.length;i++){
			if(select.equals(LANG_CODE_SHOU[i])){
				ret = LANG[i];
			}
		}
		return ret;
	}
	
	/**
	 * 言語コード(小)から言語コード(大)(LANG_CODE[No])を取得します
	 */
	public static String getLangshow(String show)
	{
		// Unlike the two lookups above, this defaults to "en_US" rather than "" when nothing
		// matches, for example "ja_jp" gives "ja_JP".
		String ret = LANG_CODE[0];
		for(int i=0;i<LANG_CODE_SHOU.length;i++){
			if(LANG_CODE_SHOU[i].equals(show)){
				ret = LANG_CODE[i];
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 言語コード(大)から言語コード(小)を取得します
	 *  return LANG_CODE_SHOU[No]
	 */
	public static String getLang(String code)
	{
		// Defaults to "en_us" when nothing matches, for example "zh_CN" gives "zh_cn".
		String ret = LANG_CODE_SHOU[0];
		for(int i=0;i<LANG_CODE.length;i++){
			if(LANG_CODE[i].equals(code)){
				ret = LANG_CODE_SHOU[i];
				break;
			}
		}
		return ret;
	}
	
}
