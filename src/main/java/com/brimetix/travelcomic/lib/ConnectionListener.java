/*
 * Callbacks Connection invokes: finish after a successful data request, end when the
 * connection-error alert is closed.
 */
package com.brimetix.travelcomic.lib;

import java.util.EventListener;
import java.util.EventObject;

public interface ConnectionListener extends EventListener {
    public void finish(EventObject e,ConnectionData cdata);
    public void end(EventObject e, ConnectionData cdata);
}
