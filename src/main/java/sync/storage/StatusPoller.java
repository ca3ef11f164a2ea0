/*
 * Timer task that, on each run, reads the EquipmentManager status for one database type and shows
 * it on a status-bar label. It does this by toggling the label's enabled state or by swapping
 * between two icons. blinkOn persists between runs, so blinking advances one phase per timer tick.
 * When a status differs from the previous run's, the listeners are notified and the change is
 * printed. The listeners are held statically and shared by every poller. Exceptions are caught and
 * printed, because an uncaught exception in a TimerTask would end the Timer's thread.
 */
package sync.storage;

import app.database.DbType;
import app.prideria.ColorScheme;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBarItem;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.SwingConstants;

public class StatusPoller extends TimerTask {

	private boolean blinkOn = false;
	private boolean animated = false;
	private LabelStatusBarItem statusItem = null;
	private DbType dbType;
	private Icon icon;
	private Icon altIcon;
	/**
	 * Static, so one list serves all poller instances.
	 */
	private static Vector listeners;
	/**
	 * Starting at OFFLINE means a first run that also reads OFFLINE notifies nobody.
	 */
	private ConnectionStatus lastStatus = ConnectionStatus.OFFLINE;
	
	/**
	 * Single-icon mode: altIcon equals icon and the status is shown only through the enabled flag.
	 */
	public StatusPoller(Icon icon, DbType dbTypeId) {
		this.dbType = dbTypeId;
		this.icon = icon;
		this.altIcon = icon;
		statusItem = new LabelStatusBarItem();
		statusItem.setPreferredSize(new Dimension(100, 30));
		statusItem.setAlignment(SwingConstants.LEFT);
		statusItem.setBackground(ColorScheme.STATUS_BACKGROUND);
		statusItem.setIcon(icon);
		statusItem.setBorder(BorderFactory.createEmptyBorder());
		this.animated=false;
		statusItem.setEnabled(false);
	}

	/**
	 * Animated mode alternates icon1 and icon2 while the manager is connected.
	 */
	public StatusPoller(Icon icon1, Icon icon2, DbType dbTypeId) {
		this.dbType = dbTypeId;
		this.icon = icon1;
		this.altIcon = icon2;
		statusItem = new LabelStatusBarItem();
		statusItem.setPreferredSize(new Dimension(100, 30));
		statusItem.setAlignment(SwingConstants.LEFT);
		statusItem.setBackground(ColorScheme.STATUS_BACKGROUND);
		statusItem.setIcon(icon1);
		statusItem.setBorder(BorderFactory.createEmptyBorder());
		this.animated=true;
		statusItem.setEnabled(false);
	}
	
	/**
	 * Calls listeners in registration order on the thread that runs the task.
	 */
	protected synchronized void notifyListeners(DbType dbType, ConnectionStatus status) {
		if (listeners != null && !listeners.isEmpty()) {
			for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
				StatusListener listener = (StatusListener) e.nextElement();
				listener.onStatusChanged(dbType, status);
			}
		}
	}

	public static void addListener(StatusListener listener) {
		// Created on the first registration; before that, notifyListeners does nothing.
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.addElement(listener);
	}

	@Override
	public void run() {
		try {
			ConnectionStatus tempStatus = ConnectionStatus.OFFLINE;
			if (animated) {
				if (EquipmentManager.isConnected()) {
					statusItem.setEnabled(true);
					tempStatus = EquipmentManager.getStatus(dbType);
					// OUT_OF_SYNC has no case, so the icon and blinkOn keep their values from the
					// previous tick.
					switch (tempStatus) {
					case OFFLINE:
						statusItem.setIcon(altIcon);
						blinkOn = false;
						break;
					case SCANNING:
						// SCANNING and ONLINE both alternate icons each tick: a false blinkOn
						// turns true and shows altIcon, and the next tick shows icon.
						blinkOn = !blinkOn;
						if (blinkOn) {
							statusItem.setIcon(altIcon);
						}
						else {
							statusItem.setIcon(icon);
						}
						break;
					case ONLINE:
						blinkOn = !blinkOn;
						if (blinkOn) {
							statusItem.setIcon(altIcon);
						}
						else {
							statusItem.setIcon(icon);
						}
						break;
					}
				}
				else {
					// When not connected, the primary icon stays fixed and the enabled state
					// carries the status: OFFLINE disabled, ONLINE enabled, SCANNING flashing.
					statusItem.setIcon(icon);
					tempStatus = EquipmentManager.getStatus(dbType);
					switch (tempStatus) {
					case OFFLINE:
						blinkOn = false;
						break;
					case SCANNING:
						blinkOn = !blinkOn;
						break;
					case ONLINE:
						blinkOn = true;
						break;
					}
					statusItem.setEnabled(blinkOn);
				}
			}
			else {
				// Same mapping as the disconnected branch, applied to the single-icon label.
				tempStatus = EquipmentManager.getStatus(dbType);
				switch (tempStatus) {
				case OFFLINE:
					blinkOn = false;
					break;
				case SCANNING:
					blinkOn = !blinkOn;
					break;
				case ONLINE:
					blinkOn = true;
					break;
				}
				statusItem.setEnabled(blinkOn);
			}

			// Only a change from the previous run triggers a notification and a log line.
			if (tempStatus != lastStatus) {
				lastStatus = tempStatus;
				notifyListeners(dbType, lastStatus);
				System.out.println("Storage status changed: " + dbType.name() + ": " + lastStatus.name());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public StatusBarItem getStatusItem() {
		return statusItem;
	}
	
}
