package app.offline;

import app.settings.ComponentId;

import com.jidesoft.dialog.JideOptionPane;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import valnovia.ValnoViaManager;

/**
 * Imports KIPAS inspection records from a CSV file into the KIPAS queue, which OnlineReport sends
 * to the report server one by one. The file is read in full first (readCsv), then queued
 * (writeToDatabase). Layout, fields separated by ';':
 * line 1 "KIPAS;2" (format tag and version), line 2 the column names as paths of the
 * save-inspection request ("cardid", "vehicle.vin", "owner.name", "inspection.date", ...), then one
 * line per inspection.
 */
public class KipasDataImporter {

	public enum ImportResult {
		PARSING_OK,
		ERROR_WRONG_FILE_FORMAT,
		ERROR_WRONG_FILE_VERSION,
		ERROR_READING_FILE,
	}

	private static final String FORMAT_TAG = "KIPAS";
	private static final String FILE_VERSION = "2";
	private static final String SEPARATOR = ";";

	private final Component owner;
	private final List<String> records = new ArrayList<String>();
	private volatile boolean cancelled = false;
	private volatile boolean failed = false;

	public KipasDataImporter(Component owner) {
		this.owner = owner;
	}

	/**
	 * Turns every data line into one save-inspection request. Date and reason are numbers in that
	 * request; all other values stay text.
	 */
	public ImportResult readCsv(File csv) {
		records.clear();
		List<String> lines;
		try {
			lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return ImportResult.ERROR_READING_FILE;
		}
		if (lines.size() < 2) {
			return ImportResult.ERROR_WRONG_FILE_FORMAT;
		}
		String[] tag = lines.get(0).split(SEPARATOR);
		if (!tag[0].trim().equals(FORMAT_TAG)) {
			return ImportResult.ERROR_WRONG_FILE_FORMAT;
		}
		if (tag.length < 2 || !tag[1].trim().equals(FILE_VERSION)) {
			return ImportResult.ERROR_WRONG_FILE_VERSION;
		}
		String[] columns = lines.get(1).split(SEPARATOR, -1);
		String workshopId = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "");
		try {
			for (String line : lines.subList(2, lines.size())) {
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] values = line.split(SEPARATOR, -1);
				if (values.length != columns.length) {
					records.clear();
					return ImportResult.ERROR_WRONG_FILE_FORMAT;
				}
				JSONObject request = new JSONObject();
				request.put("version", 3.0);
				request.put("workshopid", workshopId);
				request.put("function", "saveinspection");
				for (int i = 0; i < columns.length; i++) {
					put(request, columns[i].trim(), values[i].trim());
				}
				records.add(request.toString());
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			records.clear();
			return ImportResult.ERROR_WRONG_FILE_FORMAT;
		}
		return ImportResult.PARSING_OK;
	}

	private static void put(JSONObject request, String path, String value) throws JSONException {
		String[] parts = path.split("\\.");
		JSONObject target = request;
		for (int i = 0; i < parts.length - 1; i++) {
			if (target.optJSONObject(parts[i]) == null) {
				target.put(parts[i], new JSONObject());
			}
			target = target.getJSONObject(parts[i]);
		}
		if (path.equals("inspection.date") || path.equals("inspection.reason")) {
			target.put(parts[parts.length - 1], Long.parseLong(value));
		} else {
			target.put(parts[parts.length - 1], value);
		}
	}

	/**
	 * Queues the records read by readCsv behind a modal progress dialog; cancel stops after the
	 * record being written. Returns false when a record could not be queued.
	 */
	public boolean writeToDatabase() {
		final ProgressDialog progress = new ProgressDialog(owner);
		progress.setMaximum(records.size());
		Thread writer = new Thread(new Runnable() {
			public void run() {
				OfflineReportStore store = new OfflineReportStore();
				for (int i = 0; i < records.size() && !cancelled; i++) {
					if (!store.enqueue(records.get(i))) {
						failed = true;
					}
					final int done = i + 1;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progress.setProgress(done);
						}
					});
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progress.hideDialog();
					}
				});
			}
		}, "KipasDataImporter");
		writer.start();
		progress.showDialog();
		if (progress.getResult() == JideOptionPane.CANCEL_OPTION) {
			cancelled = true;
		}
		return !failed;
	}
}
