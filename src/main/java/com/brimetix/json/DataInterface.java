/*
 * Contract for objects that fill themselves from a JSON text.
 */
package com.brimetix.json;

public interface DataInterface {
	void parse(String data);
}
