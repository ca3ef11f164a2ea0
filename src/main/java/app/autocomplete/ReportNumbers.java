package app.autocomplete;

import app.settings.ComponentId;
import app.settings.Configuration;
import valnovia.ValnoViaManager;

/**
 * Serial numbers of calibration reports: one running number for analog and one for digital
 * reports, kept in the workshop settings. An analog report gets "A000001", "A000002", ..., a
 * digital one "D000001", ...
 */
public final class ReportNumbers {

	public enum Kind {
		REPORT_ANALOG("A", "workshop.calibration.reportNumber.analog"),
		REPORT_DIGITAL("D", "workshop.calibration.reportNumber.digital");

		private final String prefix;
		private final String key;

		Kind(String prefix, String key) {
			this.prefix = prefix;
			this.key = key;
		}
	}

	private ReportNumbers() {
	}

	/**
	 * Returns the given number if there is one, else draws the next number of the kind.
	 */
	public static String nextSerialNumber(Kind kind, String current) {
		return nextSerialNumber(ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT), kind, current);
	}

	/**
	 * Synchronized so that two callers in this process never read the same counter value. The new
	 * counter is saved before the number is handed out.
	 */
	static synchronized String nextSerialNumber(Configuration settings, Kind kind, String current) {
		if (current != null && !current.isEmpty()) {
			return current;
		}
		int next = settings.getInteger(kind.key, 0) + 1;
		settings.setInteger(kind.key, next);
		settings.apply();
		// For example, a stored counter of 41 gives 42, so "A000042". Counters above 999999
		// produce more than six digits.
		return String.format("%s%06d", kind.prefix, next);
	}
}
