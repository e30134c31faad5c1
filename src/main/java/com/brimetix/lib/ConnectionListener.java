/*
 * Callback interface with four event hooks; in the code here, only end is called, by DownloadTask.
 */
package com.brimetix.lib;

import java.util.EventListener;
import java.util.EventObject;

public interface ConnectionListener extends EventListener {
	public void start(EventObject e);
	public void end(EventObject e);
	public void miss(EventObject e);
	public void parse(EventObject e);
	
}
