package app.ctc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.device.api.ProductInfo;
import event.EventBus;
import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

/**
 * The serial link to the CTC calibration tool (a COM port, or the virtual COM port of its
 * Bluetooth link). On "READ" the tool answers one "KEY=value" line per value (keys as read by
 * ProductInfo) and a closing "END" line; the reading goes to the EventBus listeners.
 */
public class CtcConnection {

	static final String READ_REQUEST = "READ\r\n";
	static final String END_OF_DATA = "END";
	private static final int BAUD_RATE = 9600;
	private static final int TIMEOUT_MS = 5000;
	/** The Bluetooth link needs longer to wake up and answer. */
	private static final int BLUETOOTH_TIMEOUT_MS = 15000;

	private static CtcConnection instance = null;

	private SerialPort port = null;
	private int timeout = TIMEOUT_MS;

	public static synchronized CtcConnection getInstance() {
		if (instance == null) {
			instance = new CtcConnection();
		}
		return instance;
	}

	/** Opens the named port, closing the one open before. */
	public synchronized void openPort(String portName, boolean bluetooth) {
		// The previous port is released first so the same port name can be opened again.
		closePort();
		timeout = bluetooth ? BLUETOOTH_TIMEOUT_MS : TIMEOUT_MS;
		try {
			// Waits up to 2000 ms for the port, with this class's name as its owner.
			CommPort commPort = CommPortIdentifier.getPortIdentifier(portName).open(getClass().getName(), 2000);
			port = (SerialPort) commPort;
			port.setSerialPortParams(BAUD_RATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// Each read returns after at most 100 ms, so the read loop checks the deadline
			// regularly even while the tool stays silent.
			port.enableReceiveTimeout(100);
		} catch (Exception e) {
			e.printStackTrace();
			closePort();
			if (EventBus.getInstance() != null) {
				EventBus.getInstance().showError("WORKSHOP.CALIBRATION.CTC_PORT_NOT_AVAILABLE");
			}
		}
	}

	public synchronized void closePort() {
		if (port != null) {
			port.close();
			port = null;
		}
	}

	/**
	 * Asks the tool for its data and waits for the complete answer, which is handed to the
	 * EventBus listeners. Returns true when no port is open or the answer did not come in time.
	 */
	public synchronized boolean readDataTimedOut() throws IOException {
		if (port == null) {
			return true;
		}
		InputStream in = port.getInputStream();
		OutputStream out = port.getOutputStream();
		// Left-overs of an earlier, timed-out exchange are dropped.
		byte[] buffer = new byte[256];
		while (in.available() > 0 && in.read(buffer) > 0) {
		}
		out.write(READ_REQUEST.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();

		Map<String, String> values = new HashMap<String, String>();
		StringBuilder line = new StringBuilder();
		long deadline = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < deadline) {
			// A read that times out brings no bytes, and the loop simply checks the deadline
			// again.
			int count = in.read(buffer);
			for (int i = 0; i < count; i++) {
				// Each byte is taken as one ISO-8859-1 character. A "\r" before the "\n" is
				// removed by trim.
				char c = (char) (buffer[i] & 0xFF);
				if (c != '\n') {
					line.append(c);
					continue;
				}
				String text = line.toString().trim();
				line.setLength(0);
				// Values are only passed on once END arrives. On timeout nothing is fired and a
				// partial reading is dropped.
				if (text.equals(END_OF_DATA)) {
					if (EventBus.getInstance() != null) {
						EventBus.getInstance().fireCtcData(new ProductInfo(values));
					}
					return false;
				}
				int separator = text.indexOf('=');
				// Lines without '=' or with an empty key are skipped. A repeated key keeps its
				// last value.
				if (separator > 0) {
					values.put(text.substring(0, separator).trim(), text.substring(separator + 1).trim());
				}
			}
		}
		return true;
	}
}
