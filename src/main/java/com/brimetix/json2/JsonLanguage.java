/*
 * Name and text of one manga language; JsonContentManga sets only these two.
 */
package com.brimetix.json2;

public class JsonLanguage  {
	public String name = "";
	public String text = "";
	public String extra = "";
}
