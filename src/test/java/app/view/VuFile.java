package app.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import download.DownloadFactory;
import downloadapi.Download;

/**
 * Builds a VU download file (first generation TREP blocks, big endian) for the viewer, breach,
 * download and archive tests: overview with one company lock and one control, a day of activities,
 * events and faults with overspeedings and time adjustments, detailed speed and technical data.
 */
public class VuFile extends ByteArrayOutputStream {

	/**
	 * This is 19,000 whole days after the epoch in seconds (1,641,600,000), so it lands on
	 * midnight UTC and fits in four unsigned bytes.
	 */
	public static final long DAY = 19_000L * 86_400L;
	public static final String VIN = "WDB96340310123456";
	public static final String CARD = "D123456789012300";

	/** Reads the download file as the program does. */
	public static Download read(Path file) throws IOException {
		Download download = DownloadFactory.fromFile(file.toString());
		download.reset();
		// The download is returned only after run() returns, so the tests can query it at once.
		download.run();
		return download;
	}

	/**
	 * Writes the low len bytes of value, big endian, and drops any higher bytes. For example,
	 * n(0x7601, 2) writes 0x76 then 0x01.
	 */
	public VuFile n(long value, int len) {
		for (int i = len - 1; i >= 0; i--) {
			write((int) (value >> (8 * i)));
		}
		return this;
	}

	public VuFile fill(int value, int len) {
		for (int i = 0; i < len; i++) {
			write(value);
		}
		return this;
	}

	public VuFile text(String s, int len) {
		// The text is cut or padded with zero bytes to exactly len bytes. Characters outside
		// ISO-8859-1 turn into '?'.
		write(Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), len), 0, len);
		return this;
	}

	/** Card type, nation and number; an empty number gives the 0xFF filler of an empty slot. */
	public VuFile card(String number) {
		// Both branches write 18 bytes (1 + 1 + 16), so an empty slot keeps the layout.
		return number.isEmpty() ? fill(0xFF, 18) : n(1, 1).n(0x0D, 1).text(number, 16);
	}

	/** TREP 01: VIN, VRN, times, card slots, the last download, one company lock, one control. */
	public VuFile overview() {
		// The default download time is a week after DAY.
		return overview(DAY + 7 * 86_400);
	}

	/** TREP 01 downloaded at this time. */
	public VuFile overview(long currentTime) {
		return overview(currentTime, "Spedition");
	}

	/** TREP 01 downloaded at this time, with a company lock of each company; a company's locks share its card, the first's is CARD. */
	public VuFile overview(long currentTime, String... companies) {
		n(0x7601, 2).fill(1, 194).fill(1, 194).text(VIN, 17).n(0x0D, 1).n(1, 1).text("B-XY 123", 13);
		n(currentTime, 4).n(DAY - 86_400, 4).n(DAY + 86_400, 4).n(1, 1).n(DAY, 4);
		card(CARD).n(1, 1).text("Spedition", 35).n(companies.length, 1);
		for (int i = 0; i < companies.length; i++) {
			// A company's card letter is 'D' plus the index of its first occurrence. So
			// "Spedition", "Logistik", "Logistik" gives D, E, E, and the first company's card is
			// CARD.
			n(DAY - 86_400, 4).n(DAY + 86_400, 4).n(1, 1).text(companies[i], 35).n(1, 1).text("Hafen 1", 35).card((char) ('D' + Arrays.asList(companies).indexOf(companies[i])) + CARD.substring(1));
		}
		n(1, 1).n(1, 1).n(DAY + 3_600, 4).card(CARD).n(DAY - 86_400, 4).n(DAY, 4);
		return fill(0, 128);
	}

	/**
	 * TREP 03: one fault, one event with the driver card at its begin, two overspeedings and one
	 * time adjustment at each of the given times.
	 */
	public VuFile eventsAndFaults(long... timeAdjustments) {
		return eventsAndFaults(new int[0], timeAdjustments);
	}

	/** TREP 03 as above, with one more event of each of these types (security breaches 0x10-0x2F). */
	public VuFile eventsAndFaults(int[] eventTypes, long... timeAdjustments) {
		n(0x7603, 2);
		n(1, 1).n(0x31, 1).n(1, 1).n(DAY + 600, 4).n(DAY + 900, 4).card("").card("").card("").card("");
		// The count covers the fixed 0x08 event plus one event for each entry in eventTypes.
		n(1 + eventTypes.length, 1).n(0x08, 1).n(1, 1).n(DAY + 1_200, 4).n(DAY + 1_800, 4).card(CARD).card("").card(CARD).card("").n(2, 1);
		for (int i = 0; i < eventTypes.length; i++) {
			// The extra events start 600 s apart from DAY + 2,400 and each lasts 60 s. For
			// example, i = 1 runs from DAY + 3,000 to DAY + 3,060.
			n(eventTypes[i], 1).n(1, 1).n(DAY + 2_400 + 600 * i, 4).n(DAY + 2_460 + 600 * i, 4).card("").card("").card("").card("").n(1, 1);
		}
		n(DAY + 7_200, 4).n(DAY, 4).n(3, 1);
		// This count must match the two overspeeding records that follow.
		n(2, 1);
		n(0x07, 1).n(1, 1).n(DAY + 3_600, 4).n(DAY + 3_660, 4).n(95, 1).n(91, 1).card(CARD).n(0, 1);
		n(0x07, 1).n(1, 1).n(DAY + 4_000, 4).n(DAY + 4_100, 4).n(99, 1).n(92, 1).card(CARD).n(0, 1);
		n(timeAdjustments.length, 1);
		for (long time : timeAdjustments) {
			n(time, 4).n(time + 60, 4).n(1, 1).text("Werkstatt", 35).n(1, 1).text("Strasse 1", 35).card(CARD);
		}
		return fill(0, 128);
	}

	/** TREP 02: the day DAY with one activity change and no card insertions, places or conditions. */
	public VuFile activities() {
		return n(0x7602, 2).n(DAY, 4).n(120_000, 3).n(0, 2).n(1, 2).n(0, 2).n(0, 1).n(0, 2).fill(0, 128);
	}

	/** TREP 05: the VU's identification with this manufacturer code, its paired sensor, no calibrations. */
	public VuFile technicalData(int manufacturerCode) {
		n(0x7605, 2).n(1, 1).text("Tacho GmbH", 35).n(1, 1).text("Werkstrasse 1", 35).text("1381.1234567890", 16);
		n(123456, 4).n(0x0319, 2).n(1, 1).n(manufacturerCode, 1).text("0304", 4).n(DAY - 300 * 86_400, 4).n(DAY - 400 * 86_400, 4).text("e1-84", 8);
		n(987654, 4).n(0x1118, 2).n(2, 1).n(manufacturerCode, 1).text("e1-85", 8).n(DAY - 300 * 86_400, 4);
		return n(0, 1).fill(0, 128);
	}

	/** TREP 04: two minutes of one-second speeds, 40 then 50 km/h. */
	public VuFile detailedSpeed() {
		// The count 2 must match the minute records that follow. Each record is a 4-byte start
		// time and 60 one-second speeds.
		return n(0x7604, 2).n(2, 2).n(DAY, 4).fill(40, 60).n(DAY + 60, 4).fill(50, 60).fill(0, 128);
	}
}
