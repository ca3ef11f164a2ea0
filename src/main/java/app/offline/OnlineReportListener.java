/*
 * Callback for OnlineReport's online and offline status events.
 */
package app.offline;

import java.awt.event.ActionEvent;

public interface OnlineReportListener {
    public void onStatusChanged(ActionEvent event);
}
