package app.device.api;

import exception.DataException;

/**
 * This interface is used to send messages over the connected device. 
 * 
 */

public interface Channel {
	/**
	 * This method is used to send data to the keytool.
	 * 
	 * @param Input
	 *            The raw bytes as a byte array
	 * 
	 * @throws DataException
	 */
	public void send(byte[] Input) throws DataException;

	/**
	 * Reports whether the device link is currently up; send may still throw DataException when it
	 * is not.
	 */
	boolean isConnected();
}
