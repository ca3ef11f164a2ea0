/*
 * Lazily created single instance that lists serial ports through the gnu.io CommPortIdentifier
 * API. It keeps the chosen port and a Bluetooth flag in the WORKSHOPREPORT Configuration store,
 * and each setter writes one key and calls apply right after it.
 */
package app.widgets;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;

import app.settings.ComponentId;
import app.settings.Configuration;
import valnovia.ValnoViaManager;

public class PortSettings
{
	private static PortSettings	instance	= null;

	private Configuration settings = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);


	public static PortSettings getInstance()
	{
		if (instance == null)
		{
			instance = new PortSettings();
		}
		return instance;
	}
	
	public ArrayList getComPorts()
	{
		ArrayList comPorts = new ArrayList();
		Enumeration enumComm = CommPortIdentifier.getPortIdentifiers();

		while (enumComm.hasMoreElements())
		{
			CommPortIdentifier serialPortId = (CommPortIdentifier) enumComm.nextElement();

			// Only serial identifiers are kept, so parallel and other port types never appear;
			// names come in enumeration order.
			if ( serialPortId.getPortType() != CommPortIdentifier.PORT_SERIAL)
				continue;

			comPorts.add(serialPortId.getName());
		}
		return comPorts;
	}

	public void setComPort(String comPort)
	{
		settings.setString("workshop.calibration.comPort", comPort);
		settings.apply();
	}

	public String getComPort()
	{
		return settings.getStringOrDefault("workshop.calibration.comPort", "");
	}

	public void setBluetoothActivated(boolean isActivated)
	{
		settings.setString("workshop.calibration.bluetooth.isActivated", new Boolean(isActivated).toString());
		settings.apply();
	}

	public String isBluetoothActivated()
	{
		// The flag is stored and returned as the text "true" or "false", defaulting to "false", so
		// callers parse it themselves.
		return settings.getStringOrDefault("workshop.calibration.bluetooth.isActivated", "false");
	}
}
