package com.brimetix.lib;

import java.util.ArrayList;

public class LibNet {

	/**
	 * Separator sets for split: 0 lines, 1 tab-joined fields, 2 spaces, 3 comma lists.
	 */
	public static final String[][] pattern = {
		{ "\r\n", "\n" },
		{ "\t" },
		{ " " },
		{ "," },
	};

	/**
	 * Splits text at any of the separators. Empty fields between separators keep their place, but
	 * a trailing separator adds no empty field: "a,b," gives a and b, and "" gives none.
	 */
	public static String[] split(String[] separators, String text) {
		ArrayList<String> ret = new ArrayList<String>();
		int start = 0;
		int i = 0;
		while (i < text.length()) {
			String hit = null;
			for (String s : separators) {
				if (text.startsWith(s, i) && (hit == null || s.length() > hit.length())) {
					hit = s;
				}
			}
			if (hit == null) {
				i++;
			} else {
				ret.add(text.substring(start, i));
				i += hit.length();
				start = i;
			}
		}
		if (start < text.length()) {
			ret.add(text.substring(start));
		}
		return ret.toArray(new String[ret.size()]);
	}
}
