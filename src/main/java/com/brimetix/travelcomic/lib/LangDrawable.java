/*
 * Resolves language-specific drawable IDs by appending a language suffix to a base image name. The
 * language comes from the stored "lang" value or from the caller.
 */
package com.brimetix.travelcomic.lib;

import android.content.Context;

import com.brimetix.msgreen2.ActivitySupport;
import com.brimetix.sqlite.DatabaseOpenHelper;

public class LangDrawable {


    //タブ画像用
    public static String TAB_CONTENTS_OPEN = "tab_comic1";
    public static String TAB_CONTENTS_CLOSE = "tab_comic2";

    public static String TAB_UPDATE_OPEN = "tab_news1";
    public static String TAB_UPDATE_CLOSE = "tab_news2";

    public static String TAB_SETTINGS_OPEN = "tab_settings1";
    public static String TAB_SETTINGS_CLOSE = "tab_settings2";

    public static String TAB_JAPANiCAN_OPEN = "tab_japanican1";
    public static String TAB_JAPANiCAN_CLOSE = "tab_japanican2";

    public static String HEADER_BACK = "bt_back";
    public static String HEADER_LANGUAGE = "btn_language";

    public static String MAP_ON = "mapbutton";




    public static int getID(Context context,String name)
    {
        String lang = DatabaseOpenHelper.findByKey(context, "lang");
        // For example, "tab_comic1" with a stored lang of "zh_TW" is looked up as drawable
        // "tab_comic1_zh_tw".
        int id = ActivitySupport.getID(context,"drawable",name + "_" + gokan(lang));

        return id;
    }

    public static int getLangID(Context context,String name,String lang)
    {
        int id = ActivitySupport.getID(context,"drawable",name + "_" + gokan(lang));

        return id;
    }

    //言語コードを画像名の接尾辞に変換(未対応の言語は英語)
    public static String gokan(String lang)
    {
        // Four codes are accepted, each in two casings. Anything else, such as "fr_FR" or "ja_Jp",
        // falls back to "en_us". A null lang throws NullPointerException.
        String com = "";
        if(lang.equals("en_US") || lang.equals("en_us"))
        {
            com = "en_us";
        }
        else if(lang.equals("ja_JP") || lang.equals("ja_jp"))
        {
            com = "ja_jp";
        }
        else if(lang.equals("zh_CN") || lang.equals("zh_cn"))
        {
            com = "zh_cn";
        }
        else if(lang.equals("zh_TW") || lang.equals("zh_tw"))
        {
            com = "zh_tw";
        }
        else{
            com = "en_us";
        }

        return com;
    }

}
