/*
 * Plain holder for a name and a text, both empty by default.
 */
package com.brimetix.msgreen2;

class Lang {
	public String name="";
	public String text="";
	
}
