/*
 * Runs as a background thread that scans a storage base folder and files tachograph downloads,
 * card downloads and PDF reports into subfolders. run waits on the DbTypeLatches for its database
 * type, loads the stored equipment records, then collects every file storage does not already
 * recognize. Each such file is parsed as a report, then a device download, then a card download; a
 * file that parses is moved to the folder buildTargetPath picks and recorded, and any other file
 * is quarantined. Afterwards run reconciles the archive table and syncs equipmentList, which
 * several methods share under its own lock. The empty protected hooks onEquipmentSynced,
 * onSyncFinished and isPersistEnabled let a subclass react to each step.
 */
package app.storage;

import valrotix.download.CompanyCardInfo;
import valrotix.download.ContentMask;
import valrotix.download.ContentType;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.DriverCardInfo;
import valrotix.download.FileType;
import valrotix.download.PdfInfo;
import valrotix.download.VehicleInfo;
import download.DownloadFactory;
import downloadapi.Download;
import downloadapi.DownloadException;
import sync.storage.ConnectionStatus;
import sync.storage.EquipmentManager;
import exception.DataException;
import valrotix.api.CardFileAccess;
import card.CardFactory;
import app.tacho.TachoFile;
import app.prideria.TachoDescriptions;
import app.database.DbType;
import app.equipment.DbTypeLatches;
import app.equipment.EquipmentTable;
import app.vu.VuOverviewBlock;
import parse.errors.TachoParseException;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The folder fields are only assigned in createDirectories, which run calls first, so importFile
 * and buildTargetPath depend on run having started.
 */
public class FileScanner extends Thread {
	protected StorageModule storage;
	private Path basePath;
	private Path downloadPath;
	private Path quickCheckPath;
	private Path cardDownloadPath;
	private Path reportsPath;
	private Path quarantinePath;
	protected DbType dbType;
	protected DbTypeLatches syncArchive;
	/**
	 * Raw list of DownloadSet objects: findUnknownFiles and importFile append to it and
	 * syncPendingEquipment walks it, each holding the list's own monitor.
	 */
	protected ArrayList equipmentList;
	/**
	 * Wall-clock marks: the final log line reports endTime minus startTime as the total,
	 * parseEndTime minus startTime as the file phase and the rest as the sync phase.
	 */
	private long startTime;
	private long parseEndTime;
	private long endTime;

	/**
	 * Only stores its arguments; no folder is touched until run, and onSyncFinished is called once
	 * here so that an overriding subclass sees the initial state.
	 */
	public FileScanner(Path path, StorageModule storage, DbType dbType, DbTypeLatches syncArchive) throws SQLException {
		basePath = path;
		this.dbType = dbType;
		this.syncArchive = syncArchive;
		equipmentList = new ArrayList();
		this.storage = storage;
		setName(getClass().getName());
		onSyncFinished();
	}

	public void run() {
		try {
			storage.storeData(dbType, ConnectionStatus.SCANNING);
			startTime = System.currentTimeMillis();
			createDirectories();
			ArrayList newFiles = new ArrayList();
			ArrayList dadFiles = new ArrayList();
			// The archive and download types each wait for their own latch before reading stored
			// equipment; any other type goes straight on.
			switch (dbType) {
			case DB_TYPE_ARCHIVE:
				syncArchive.awaitArchiveLoaded();
				break;
			case DB_TYPE_DOWNLOAD:
				syncArchive.awaitDownloadLoaded();
				break;
			default:
				break;
			}
			// Must come before the folder scan, so that storage already knows the stored records
			// and createEquipmentAt can match files against them.
			removeStoredEquipment();
			syncArchive.markIndexed(dbType);
			// The count is taken before any file is moved or quarantined, so it is the number of
			// files present when the scan began, across the four working folders.
			int count = 0;
			count += countFiles(downloadPath);
			count += countFiles(quickCheckPath);
			count += countFiles(cardDownloadPath);
			count += countFiles(reportsPath);
			newFiles.addAll(findUnknownFiles(downloadPath));
			newFiles.addAll(findUnknownFiles(quickCheckPath));
			newFiles.addAll(findUnknownFiles(cardDownloadPath));
			newFiles.addAll(findUnknownFiles(reportsPath));
			// Files that no parser accepts come back from filterUnparsed; every other file has
			// already been moved by importFile.
			dadFiles.addAll(filterUnparsed(newFiles));
			moveUnknownFiles(dadFiles);
			syncArchive.markSynced(dbType);
			storage.storeData(dbType, ConnectionStatus.ONLINE);
			// From here on only database state is touched: stored records are checked against the
			// files, then the pending equipment is synced.
			parseEndTime = System.currentTimeMillis();
			reconcileDatabase();
			onSyncFinished();
			// Blocks on the archive-synced latch before it walks equipmentList.
			syncPendingEquipment(); 
			onSyncFinished();
			storage.storeData(dbType, ConnectionStatus.ONLINE);
			endTime = System.currentTimeMillis();
			// Pads the type to 16 columns and the count to 3, followed by the three durations in
			// milliseconds.
			System.out.println(
					String.format("Files found on %1$16s %2$3d files in %3$8d ms %4$8d ms %5$8d ms", dbType, count, endTime - startTime, parseEndTime - startTime, endTime - parseEndTime));
		} catch (SQLException e) {
			storage.storeData(dbType, ConnectionStatus.OFFLINE);
			e.printStackTrace();
		}
	}

	/**
	 * Creates each missing folder with a single createDirectory call, so basePath itself has to
	 * exist. Each folder has its own try, so one failure does not stop the others; a folder that
	 * is still missing later gives countFiles a count of 0.
	 */
	private void createDirectories() {
		downloadPath = basePath.resolve("download");
		quickCheckPath = basePath.resolve("quickcheck");
		cardDownloadPath = basePath.resolve("CardDownload");
		reportsPath = basePath.resolve("Reports");
		quarantinePath = basePath.resolve("quarantine");
		try {
			if (!Files.exists(downloadPath))
				Files.createDirectory(downloadPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (!Files.exists(quickCheckPath))
				Files.createDirectory(quickCheckPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (!Files.exists(cardDownloadPath))
				Files.createDirectory(cardDownloadPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (!Files.exists(reportsPath))
				Files.createDirectory(reportsPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (!Files.exists(quarantinePath))
				Files.createDirectory(quarantinePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is deleted here: each record loaded from this type's archive table is registered
	 * with storage through createEquipmentInfo. If the type has no archive table, the method does
	 * nothing.
	 */
	protected void removeStoredEquipment() throws SQLException {
		if (storage.getArchive(dbType) != null) {
			ArrayList dbValues = storage.getArchive(dbType).loadEquipment(isPersistEnabled());
			Iterator it = dbValues.iterator();
			while (it.hasNext()) {
				DownloadInfo equipmentInfo = (DownloadInfo) it.next();
				storage.createEquipmentInfo(equipmentInfo);
			}
		}
	}

	/**
	 * Counts only the direct non-directory entries, without recursing; if the folder cannot be
	 * opened, the exception is printed and 0 is returned.
	 */
	private int countFiles(Path filePath) {
		int ret = 0;
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(filePath)) {
			for (Path entry : stream) {
				if (!Files.isDirectory(entry))
					ret++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A file for which storage.createEquipmentAt returns null is unknown and is returned for
	 * parsing; a recognized file's DownloadSet goes into equipmentList instead.
	 */
	private ArrayList findUnknownFiles(Path filePath) {
		ArrayList newFiles = new ArrayList();
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(filePath)) {
			for (Path entry : stream) {
				if (!Files.isDirectory(entry)) {
					DownloadSet equipment = storage.createEquipmentAt(dbType, entry);
					if (equipment == null) {
						newFiles.add(entry);
					} else {
						synchronized (equipmentList) {
							equipmentList.add(equipment);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newFiles;
	}

	/**
	 * The ternaries skip the remaining parsers once one has succeeded, so a file is tried as a
	 * report, a device download and a card download in that order. The report test looks at the
	 * name only and fails fast for other files.
	 */
	private ArrayList filterUnparsed(ArrayList newFiles) {
		ArrayList dadFiles = new ArrayList();
		for (Path filePath : (ArrayList<Path>) newFiles) {
			boolean added = false;
			added = added ? added : tryReportFile(filePath);
			added = added ? added : tryDeviceFile(filePath);
			added = added ? added : tryCardFileAuto(filePath);
			if (!added)
				dadFiles.add(filePath);
		}
		return dadFiles;
	}

	/**
	 * Quarantined names get a local-time "yyyyMMdd_HHmm" prefix so repeated names from different
	 * scans don't collide. If the move fails, the file is deleted instead, after clearing a
	 * read-only flag, so it is not scanned again.
	 */
	private void moveUnknownFiles(ArrayList dadFiles) {
		for (Path filePath : (ArrayList<Path>) dadFiles) {
			// The prefix is taken at move time in the default time zone, so files from one run
			// share it; a clash with an existing name is resolved by moveFile's numbered suffix.
			DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
			String fileName = filePath.getFileName().toString();
			Path destination = quarantinePath.resolve(df.format(new Date(System.currentTimeMillis())) + fileName);
			try {
				moveFile(filePath, destination);
			} catch (DataException e) {
				e.printStackTrace();
				try {
					if (Files.exists(filePath)) {
						if (!Files.isWritable(filePath))
							filePath.toFile().setWritable(true);
					}
					Files.deleteIfExists(filePath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Printed for every file in the list, whether it was moved or deleted.
			System.out.println("Unknown File Type : " + filePath.toString());
		}
	}

	/**
	 * Success depends only on parsing. importFile signals its own failure by returning false, and
	 * that result is not checked here, so such a file goes neither to the next parser nor to
	 * quarantine.
	 */
	private boolean tryDeviceFile(Path filePath) {
		boolean ret = true;
		try {
			DownloadInfo fileInfo = parseDeviceFile(filePath);
			importFile(fileInfo, filePath, false);
		} catch (Exception e) {
			System.err.println("File is no MassMemoryDownload:  " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * A timestamp of 0 makes parseCardFile read the timestamp from the file itself through
	 * DriverCardInfo.parseTimestamp.
	 */
	private boolean tryCardFileAuto(Path filePath) {
		return tryCardFile(filePath, 0);
	}

	/**
	 * Any exception, checked or unchecked, from parsing or import gives false.
	 */
	private boolean tryCardFile(Path filePath, long timestamp) {
		boolean ret = true;
		try {
			DownloadInfo fileInfo = parseCardFile(filePath, timestamp);
			importFile(fileInfo, filePath, false);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("File is no CardDownload: " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	private boolean tryReportFile(Path filePath) {
		boolean ret = true;
		try {
			DownloadInfo fileInfo = parseReportFile(filePath);
			importFile(fileInfo, filePath, false);
		} catch (Exception e) {
			System.err.println("File is nor Report " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * reset must come before run, which does the parsing; a download that is not parsed fails with
	 * the parser's last error. SVA types need both an extended block and the overview block.
	 * Without an extended block, the overview is classified as QUICKCKECK when buildContent's mask
	 * reports valid and as MASSMEMORY otherwise. Without an overview, the file is rejected.
	 */
	private
	static DownloadInfo parseDeviceFile(Path filePath) throws DataException {
		FileType eType = FileType.UNKNOWN;
		try {
			Download deviceMaster = DownloadFactory.fromFile(filePath.toFile().toString()); 
			deviceMaster.reset();
			deviceMaster.run();
			if (deviceMaster.isParsed() == false)
				throw new DataException("No DataParsed!", deviceMaster.getLastError());
			// isRussianTachograph marks the RU variant; each variant is accepted only when that region is
			// enabled.
			if (deviceMaster.isRussianTachograph()) {
				if (!EquipmentManager.isRussiaSupported())
					throw new DataException("RUS downloads not supported");
			} else {
				if (!EquipmentManager.isEuSupported())
					throw new DataException("EU downloads not supported");
			}
			if (deviceMaster.isAnyExtendedBlockLoaded()) {
				if (deviceMaster.isOverviewLoaded()) {
					TachoFile overviewBlock = deviceMaster.getOverview();
					// The vehicle's time, VRN, VIN and numeric nation code all come from the
					// overview block; the nation is turned into a code string by
					// TachoDescriptions.
					long timestamp = overviewBlock.getCurrentDateTime();
					String vrn = overviewBlock.getVrn();
					String vin = overviewBlock.getVin();
					String registrationNation = TachoDescriptions.getNationCode(overviewBlock.getNationCode());
					ContentMask content = buildContent(deviceMaster);
					eType = deviceMaster.isRussianTachograph() ? FileType.SVA_DOWNLOAD_RU : FileType.SVA_DOWNLOAD;
					VehicleInfo fileInfo = new VehicleInfo(eType, timestamp, registrationNation, vin, vrn, content);
					return fileInfo;
				} else {
					throw new DataException("No overview block found!");
				}
			} else if (deviceMaster.isOverviewLoaded()) {
				TachoFile overviewBlock = deviceMaster.getOverview();
				long timestamp = overviewBlock.getCurrentDateTime();
				String vrn = overviewBlock.getVrn();
				String vin = overviewBlock.getVin();
				String registrationNation = TachoDescriptions.getNationCode(overviewBlock.getNationCode());
				VehicleInfo fileInfo = null;
				ContentMask content = buildContent(deviceMaster);
				if (content.isValid()) {
					eType = deviceMaster.isRussianTachograph() ? FileType.QUICKCKECK_RU : FileType.QUICKCKECK;
					fileInfo = new VehicleInfo(eType, timestamp, registrationNation, vin, vrn, content);
				} else {
					eType = deviceMaster.isRussianTachograph() ? FileType.MASSMEMORY_RU : FileType.MASSMEMORY;
					fileInfo = new VehicleInfo(eType, timestamp, registrationNation, vin, vrn, content);
				}
				return fileInfo;
			} else {
				throw new DataException("No overview block found!");
			}
		} catch (IOException e) {
			// An I/O error while reading is wrapped, so callers see only DataException.
			throw new DataException("Parsing failed!", e);
		}
	}

	/**
	 * isPending has the same role here as isRussianTachograph in parseDeviceFile: it selects the
	 * _RU file type and decides which region check applies. Card type 1 gives a driver card, 2 a
	 * workshop card with company name and address, 3 a control card and 4 a company card; any
	 * other value is rejected.
	 */
	private
	static DownloadInfo parseCardFile(Path filePath, long timestamp) throws DataException {
		try {
			if (timestamp == 0) {
				timestamp = DriverCardInfo.parseTimestamp(filePath);
			}
			CardFileAccess cardDataInterface = CardFactory.detectCardData(filePath.toFile().toString(), timestamp);
			cardDataInterface.finish(); 
			String cardNumber = "";
			String firstName = "";
			String sureName = "";
			long expiry = 0L;
			long issue = 0L;
			// Control and company cards keep these defaults: empty first name, zero expiry and
			// issue, and the nation code derived from this value.
			int nationNumeric = 0xff;
			String registrationNation = TachoDescriptions.getNationCode(nationNumeric);
			FileType eType = FileType.UNKNOWN;
			if (cardDataInterface.isPending()) {
				if (!EquipmentManager.isRussiaSupported())
					throw new DataException("RUS downloads not supported");
			} else {
				if (!EquipmentManager.isEuSupported())
					throw new DataException("EU downloads not supported");
			}
			DriverCardInfo fileInfo;
			switch (cardDataInterface.getApplicationIdentification().getCardType()) {
			case 1:
				eType = cardDataInterface.isPending() ? FileType.DRIVER_CARD_RU : FileType.DRIVER_CARD;
				cardNumber = cardDataInterface.getDriverCardIdentification().getCardNumber();
				firstName = cardDataInterface.getDriverCardIdentification().getFirstName();
				sureName = cardDataInterface.getDriverCardIdentification().getSurname();
				nationNumeric = cardDataInterface.getDriverCardIdentification().getIssuingNation();
				registrationNation = TachoDescriptions.getNationCode(nationNumeric);
				// Divided by 1000, the same scaling parseReportFile applies to turn its
				// millisecond date into seconds.
				expiry = cardDataInterface.getDriverCardIdentification().getExpiryDate() / 1000;
				issue = cardDataInterface.getDriverCardIdentification().getIssueDate() / 1000;
				fileInfo = new DriverCardInfo(eType, timestamp, registrationNation, firstName, sureName, cardNumber, expiry, issue);
				break;
			case 2:
				eType = cardDataInterface.isPending() ? FileType.WORKSHOP_CARD_RU : FileType.WORKSHOP_CARD;
				cardNumber = cardDataInterface.getWorkshopCardIdentification().getCardNumber();
				firstName = cardDataInterface.getWorkshopCardIdentification().getFirstName();
				sureName = cardDataInterface.getWorkshopCardIdentification().getSurname();
				nationNumeric = cardDataInterface.getWorkshopCardIdentification().getIssuingNation();
				registrationNation = TachoDescriptions.getNationCode(nationNumeric);
				expiry = cardDataInterface.getWorkshopCardIdentification().getExpiryDate() / 1000;
				issue = cardDataInterface.getWorkshopCardIdentification().getIssueDate() / 1000;
				String companyName = cardDataInterface.getWorkshopCardIdentification().getCompanyName();
				String companyAddress = cardDataInterface.getWorkshopCardIdentification().getCompanyAddress();
				fileInfo = new CompanyCardInfo(eType, timestamp, registrationNation, firstName, sureName, cardNumber, expiry, issue, companyName, companyAddress);
				break;
			case 3:
				eType = cardDataInterface.isPending() ? FileType.CONTROL_CARD_RU : FileType.CONTROL_CARD;
				firstName = "";
				sureName = "Authority card";
				// These cards have no holder identification, so the number is the ICC serial in
				// hexadecimal; for example, serial 255 gives "ff".
				cardNumber = Long.toHexString(cardDataInterface.getEfIccFile().getSerialNumber());
				fileInfo = new DriverCardInfo(eType, timestamp, registrationNation, firstName, sureName, cardNumber, expiry, issue);
				break;
			case 4:
				eType = cardDataInterface.isPending() ? FileType.COMPANY_CARD_RU : FileType.COMPANY_CARD;
				firstName = "";
				sureName = "Company card";
				cardNumber = Long.toHexString(cardDataInterface.getEfIccFile().getSerialNumber());
				fileInfo = new DriverCardInfo(eType, timestamp, registrationNation, firstName, sureName, cardNumber, expiry, issue);
				break;
			default:
				throw new DataException("Unknown cardType");
			}
			return fileInfo;
		} catch (TachoParseException | app.error.DataException e) {
			throw new DataException("Parsing error", e);
		}
	}

	/**
	 * Example trace: "rpt_AB_CD_" followed by an 8-digit date, a 4-digit time and a 17-character
	 * VIN, then ".pdf". It is upper-cased and stripped to the tokens AB, CD, date, time, VIN. The
	 * search stops at datePos 2, so the VRN becomes "AB_CD". With 5 tokens, datePos plus 3, this
	 * is the EU REP_PDF; a sixth token "RUS" makes it REP_PDF_RU.
	 */
	private
	static DownloadInfo parseReportFile(Path filePath) throws DataException {
		String filename = filePath.getFileName().toString().toUpperCase();
		if (filename.endsWith(".PDF")) {
			filename = filename.substring(0, filename.length() - 4);
		} else {
			throw new DataException("Unknown filename format!");
		}
		FileType eType = FileType.UNKNOWN;
		// Each substring length equals the length of the prefix it removes (4, 8, 12, 4).
		if (filename.startsWith("RPT_")) {
			filename = filename.substring(4);
			eType = FileType.REP_PDF;
		} else if (filename.startsWith("DL_CERT_")) {
			filename = filename.substring(8);
			eType = FileType.DL_CERT_PDF;
		} else if (filename.startsWith("NON_DL_CERT_")) {
			filename = filename.substring(12);
			eType = FileType.DL_NON_CERT_PDF;
		} else if (filename.startsWith("INS_")) {
			filename = filename.substring(4);
			eType = FileType.INSP_PDF;
		} else
			throw new DataException("Unkonw file prefix!");
		StringTokenizer st = new StringTokenizer(filename, "_");
		int noTokens = st.countTokens();
		String[] tokens = new String[noTokens];
		int i = 0;
		while (st.hasMoreTokens())
			tokens[i++] = st.nextToken();
		// The search starts at 1 because token 0 always belongs to the VRN. Its bound keeps
		// datePos+2 inside the array, and when no match is found the check below rejects the name.
		int datePos = 1;
		// find the date (8 chars), time (4 chars) and VIN (17 chars) tokens following the VRN
		for (datePos = 1; (datePos < noTokens - 2) && !(tokens[datePos].length() == 8 && tokens[datePos + 1].length() == 4 && tokens[datePos + 2].length() == 17); datePos++)
			;
		if (tokens[datePos].length() != 8 || tokens[datePos + 1].length() != 4 || tokens[datePos + 2].length() != 17) {
			throw new DataException("Unknown filename format!");
		}
		String vin = tokens[datePos + 2];
		String vrn = tokens[0];
		// A VRN that itself contains underscores was split into several tokens; here it is joined
		// back together.
		for (int x = 1; x < datePos; x++)
			vrn = vrn + "_" + tokens[x];
		// The pattern includes the underscores of the rebuilt string and is read as UTC; the
		// result is stored in seconds, and a date that cannot be parsed rejects the file.
		DateFormat df = new SimpleDateFormat("_yyyyMMdd_HHmm_");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		long timestamp = 0L;
		final String date_time = "_" + tokens[datePos] + "_" + tokens[datePos + 1] + "_";
		try {
			timestamp = df.parse(date_time).getTime() / 1000L;
		} catch (ParseException e) {
			e.printStackTrace();
			throw new DataException("Unknown filename format!");
		}
		// Certified download reports carry one more token after the VIN, passed to PdfInfo, so the
		// plain and RUS forms end one token later than the other report types.
		if (eType == FileType.DL_CERT_PDF) {
			if ((datePos + 4) == noTokens) {
				if (!EquipmentManager.isEuSupported())
					throw new DataException("EU downloads not supported");
				PdfInfo fileInfo = new PdfInfo(eType, timestamp, vin, vrn, tokens[datePos + 3]);
				return fileInfo;
			} else if ((datePos + 5) == noTokens) {
				if (tokens[datePos + 4].equals("RUS")) {
					if (!EquipmentManager.isRussiaSupported())
						throw new DataException("RUS downloads not supported");
				} else
					throw new DataException("Unknown filename format!");
				switch (eType) {
				case DL_CERT_PDF:
					eType = FileType.DL_CERT_PDF_RU;
					break;
				default:
					throw new DataException("Unknown filename format!");
				}
				PdfInfo fileInfo = new PdfInfo(eType, timestamp, vin, vrn, tokens[datePos + 3]);
				return fileInfo;
			} else {
				throw new DataException("Unknown filename format!");
			}
		} else {
			if ((datePos + 3) == noTokens) {
				if (!EquipmentManager.isEuSupported())
					throw new DataException("EU downloads not supported");
				PdfInfo fileInfo = new PdfInfo(eType, timestamp, vin, vrn);
				return fileInfo;
			} else if ((datePos + 4) == noTokens) {
				if (tokens[datePos + 3].equals("RUS")) {
					if (!EquipmentManager.isRussiaSupported())
						throw new DataException("RUS downloads not supported");
					switch (eType) {
					case DL_NON_CERT_PDF:
						eType = FileType.DL_NON_CERT_PDF_RU;
						break;
					case REP_PDF:
						eType = FileType.REP_PDF_RU;
						break;
					case INSP_PDF:
						eType = FileType.INSP_PDF_RU;
						break;
					default:
						throw new DataException("Unknown filename format!");
					}
					PdfInfo fileInfo = new PdfInfo(eType, timestamp, vin, vrn);
					return fileInfo;
				} else {
					throw new DataException("Unknown filename format!");
				}
			} else {
				throw new DataException("Unknown filename format!");
			}
		}
	}

	/**
	 * Keeps an ERR_ prefix on the source name, compared without case, in the new name. addEntry is
	 * decided by comparing an equipment built from the parsed info with equipmentList; the set
	 * built at the new path is then what gets synced, listed and inserted. Returns false on a
	 * move, copy or database error.
	 */
	public boolean importFile(DownloadInfo fileInfo, Path filePath, boolean copy) {
		boolean ret = true;
		try {
			Path newFile = buildTargetPath(fileInfo, filePath.getFileName().toString().toUpperCase().startsWith("ERR_"));
			Path newPath = null;
			if (copy)
				newPath = copyFile(filePath, newFile);
			else
				newPath = moveFile(filePath, newFile);
			System.out.println("Add " + fileInfo.getFileType() + " Download: " + newPath.toString());
			DownloadSet equipment = storage.createEquipmentInfo(fileInfo);
			boolean addEntry = !equipmentList.contains(equipment);
			equipment = storage.createEquipmentAt(dbType, newPath);
			syncEquipment(equipment);
			if (addEntry) {
				synchronized (equipmentList) {
					equipmentList.add(equipment);
				}
				DownloadInfo equipmentInfo = equipment.getInfo();
				EquipmentTable equipmentSQL = storage.getArchive(dbType);
				if (equipmentSQL != null) {
					equipmentSQL.insertEquipment(equipmentInfo, isPersistEnabled());
					onSyncFinished();
				}
			}
			ret = true;
		} catch (DataException e) {
			e.printStackTrace();
			System.err.println("addFile 1 " + filePath.toString());
			ret = false;
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println("addFile 2 " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * Uses sync code 1, the same code syncEquipment uses by default.
	 */
	public void addEquipment(DownloadInfo fileInfo) {
		addEquipmentSync(fileInfo, 1);
	}

	public void addEquipmentSync(DownloadInfo fileInfo, int sync) {
		DownloadSet equipment = storage.createEquipmentInfo(fileInfo);
		syncEquipment(equipment, sync);
	}

	private void syncEquipment(DownloadSet equipment) {
		syncEquipment(equipment, 1);
	}

	/**
	 * Every sync calls onSyncFinished right after the per-equipment hook, so a subclass sees the
	 * two in pairs.
	 */
	private void syncEquipment(DownloadSet equipment, int sync) {
		onEquipmentSynced(equipment, sync);
		onSyncFinished();
	}

	/**
	 * Receives the sync code as given: 1 by default, and 4 from syncPendingEquipment for an empty
	 * set.
	 */
	protected void onEquipmentSynced(DownloadSet equipment, int sync) {
	}

	protected void onSyncFinished() {
	}

	/**
	 * Passed to loadEquipment and insertEquipment; here it is always false.
	 */
	protected boolean isPersistEnabled() {
		return false;
	}

	/**
	 * Adds one content flag for each block the download has loaded. For activities it also records
	 * the earliest and latest getTimeReal: times 100, 50 and 300 give start 50 and end 300.
	 */
	private
	static ContentMask buildContent(Download deviceMaster) {
		ContentMask ret = new ContentMask();
		if (deviceMaster.isOverviewLoaded()) {
			ret.addContent(ContentType.OVERVIEW);
		}
		if (deviceMaster.hasActivities()) {
			ret.addContent(ContentType.ACTIVITY);
			try {
				VuOverviewBlock[] activities = deviceMaster.getAllActivities();
				long min = Long.MAX_VALUE;
				long max = Long.MIN_VALUE;
				// With no activity array, or an empty one, start stays Long.MAX_VALUE and end
				// Long.MIN_VALUE.
				if (activities != null) {
					for (VuOverviewBlock activity : activities) {
						long l = activity.getTimeReal();
						min = min < l ? min : l;
						max = max > l ? max : l;
					}
				}
				ret.setStartTime(min);
				ret.setEndTime(max);
			} catch (DownloadException e) {
				e.printStackTrace();
			}
		}
		if (deviceMaster.isEventsAndFaultsLoaded()) {
			ret.addContent(ContentType.EVENTS_AND_FAULTS);
		}
		if (deviceMaster.isDetailedSpeedLoaded()) {
			ret.addContent(ContentType.DETAILED_SPEED);
		}
		if (deviceMaster.isTechnicalDataLoaded()) {
			ret.addContent(ContentType.TECHNICAL_DATA);
		}
		if (deviceMaster.isAnyExtendedBlockLoaded()) {
			ret.addContent(ContentType.SVA);
		}
		return ret;
	}

	/**
	 * A free target on the same root, compared without case, is moved atomically; on another root
	 * the file is copied with its attributes and the source is then deleted. A taken target gets
	 * numbered names, "A.DDD" then "A_1.DDD", "A_2.DDD", until one is free or is the source
	 * itself. The target name needs a dot, and any failure becomes a DataException.
	 */
	private static Path moveFile(Path source, Path destination) throws DataException {
		Path ret = source.toAbsolutePath();
		Path ziel = destination.toAbsolutePath();
		try {
			if (!Files.exists(ziel)) {
				String sourceDrive = source.toAbsolutePath().getRoot().toString();
				String destDrive = destination.toAbsolutePath().getRoot().toString();
				if (sourceDrive.equalsIgnoreCase(destDrive)) {
					ret = Files.move(source, ziel, StandardCopyOption.ATOMIC_MOVE);
				} else {
					ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
					Files.deleteIfExists(source);
				}
			} else if (!Files.isSameFile(source, ziel)) {
				Path parent = ziel.getParent();
				String fileName = ziel.getFileName().toString();
				int index = fileName.lastIndexOf('.');
				String prefix = fileName.substring(0, index);
				String suffix = fileName.substring(index);
				int i = 1;
				while (Files.exists(ziel) && !Files.isSameFile(source, ziel)) {
					ziel = parent.resolve(prefix + "_" + Integer.toString(i) + suffix);
					i++;
				}
				if (!Files.exists(ziel)) {
					String sourceDrive = source.toAbsolutePath().getRoot().toString();
					String destDrive = destination.toAbsolutePath().getRoot().toString();
					if (sourceDrive.equalsIgnoreCase(destDrive)) {
						ret = Files.move(source, ziel, StandardCopyOption.ATOMIC_MOVE);
					} else {
						ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
						Files.deleteIfExists(source);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(source);
			System.out.println(destination);
			e.printStackTrace();
			throw new DataException("file can't be moved: " + source.toString() + " " + destination.toString(), e);
		}
		// When the target already is the source, nothing is moved and the source's absolute path
		// is returned.
		return ret;
	}

	/**
	 * Same name resolution as moveFile, but the source is always kept, so no check of the root is
	 * needed.
	 */
	private static Path copyFile(Path source, Path destination) throws DataException {
		Path ret = source.toAbsolutePath();
		Path ziel = destination.toAbsolutePath();
		try {
			if (!Files.exists(ziel)) {
				ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
			} else if (!Files.isSameFile(source, ziel)) {
				Path parent = ziel.getParent();
				String fileName = ziel.getFileName().toString();
				int index = fileName.lastIndexOf('.');
				String prefix = fileName.substring(0, index);
				String suffix = fileName.substring(index);
				int i = 1;
				while (Files.exists(ziel) && !Files.isSameFile(source, ziel)) {
					ziel = parent.resolve(prefix + "_" + Integer.toString(i) + suffix);
					i++;
				}
				if (!Files.exists(ziel)) {
					ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		} catch (Exception e) {
			System.out.println(source);
			System.out.println(destination);
			e.printStackTrace();
			throw new DataException("file can't be copied: " + source.toString() + " " + destination.toString(), e);
		}
		return ret;
	}

	/**
	 * Starts from quarantine, so a type whose region is disabled or that neither switch lists,
	 * such as UNKNOWN, ends up there. The file name comes from the configured scheme, with ERR_
	 * placed in front for error files.
	 */
	private
	Path buildTargetPath(DownloadInfo equipmentInfo, boolean errorFile) {
		Path path = quarantinePath;
		if (EquipmentManager.isEuSupported()) {
			switch (equipmentInfo.getFileType()) {
			case COMPANY_CARD:
			case CONTROL_CARD:
			case WORKSHOP_CARD:
			case DRIVER_CARD:
				path = cardDownloadPath;
				break;
			case DL_CERT_PDF:
			case DL_NON_CERT_PDF:
			case INSP_PDF:
			case REP_PDF:
				path = reportsPath;
				break;
			case QUICKCKECK:
				path = quickCheckPath;
				break;
			case SVA_DOWNLOAD:
			case MASSMEMORY:
				path = downloadPath;
				break;
			}
		}
		if (EquipmentManager.isRussiaSupported()) {
			switch (equipmentInfo.getFileType()) {
			case COMPANY_CARD_RU:
			case CONTROL_CARD_RU:
			case WORKSHOP_CARD_RU:
			case DRIVER_CARD_RU:
				path = cardDownloadPath;
				break;
			case DL_CERT_PDF_RU:
			case DL_NON_CERT_PDF_RU:
			case REP_PDF_RU:
			case INSP_PDF_RU:
				path = reportsPath;
				break;
			case QUICKCKECK_RU:
				path = quickCheckPath;
				break;
			case SVA_DOWNLOAD_RU:
			case MASSMEMORY_RU:
				path = downloadPath;
				break;
			}
		}
		String fineName = (errorFile ? "ERR_" : "") + equipmentInfo.buildFileName(EquipmentManager.getFilenameScheme());
		return path.resolve(fineName);
	}

	/**
	 * Dispatches by requested type; a timestamp of 0 lets card parsing read it from the file.
	 * Device downloads are classified again by parseDeviceFile, so the returned type can differ
	 * from the one requested. A disabled region or an unlisted type fails.
	 */
	public
	static DownloadInfo parseFile(FileType type, Path path, long timestamp) throws DataException {
		if (EquipmentManager.isEuSupported()) {
			switch (type) {
			case COMPANY_CARD:
			case CONTROL_CARD:
			case WORKSHOP_CARD:
			case DRIVER_CARD:
				return FileScanner.parseCardFile(path, timestamp);
			case DL_CERT_PDF:
			case DL_NON_CERT_PDF:
			case INSP_PDF:
			case REP_PDF:
				return FileScanner.parseReportFile(path);
			case QUICKCKECK:
			case SVA_DOWNLOAD:
			case MASSMEMORY:
				return FileScanner.parseDeviceFile(path);
			}
		}
		if (EquipmentManager.isRussiaSupported()) {
			switch (type) {
			case COMPANY_CARD_RU:
			case CONTROL_CARD_RU:
			case WORKSHOP_CARD_RU:
			case DRIVER_CARD_RU:
				return FileScanner.parseCardFile(path, timestamp);
			case DL_CERT_PDF_RU:
			case DL_NON_CERT_PDF_RU:
			case REP_PDF_RU:
			case INSP_PDF_RU:
				return FileScanner.parseReportFile(path);
			case QUICKCKECK_RU:
			case SVA_DOWNLOAD_RU:
			case MASSMEMORY_RU:
				return FileScanner.parseDeviceFile(path);
			}
		}
		throw new DataException("Unknown Type");
	}

	/**
	 * Holds the equipmentList lock for the whole loop, so scans and imports on other threads wait
	 * until it ends. An entry missing from the archive is saved from its first path if it has
	 * paths, and is given sync code 4 if it has none.
	 */
	protected void syncPendingEquipment() {
		syncArchive.awaitArchiveSynced();
		synchronized (equipmentList) {
			if (!equipmentList.isEmpty()) {
				for (DownloadSet equipment : (ArrayList<DownloadSet>) equipmentList) {
					if (!equipment.contains(DbType.DB_TYPE_ARCHIVE)) {
						if (!equipment.isEmpty()) {
							storage.storeData(dbType, ConnectionStatus.SCANNING);
							storage.saveFile(equipment.getInfo(), equipment.getPaths()[0]);
							syncEquipment(equipment);
						} else {
							syncEquipment(equipment, 4);
						}
					} else {
						syncEquipment(equipment);
					}
				}
			}
		}
	}

	/**
	 * Marks every stored record whose equipment lacks this type with sync value 2, and every
	 * record whose matching equipment has a different record id with 3; records storage cannot
	 * load are skipped.
	 */
	protected void reconcileDatabase() throws SQLException {
		// Like removeStoredEquipment this does nothing when dbType has no archive table.
		EquipmentTable equipmentSQL = storage.getArchive(dbType);
		if (equipmentSQL == null)
			return;
		ArrayList dbValues = equipmentSQL.loadEquipment(isPersistEnabled());
		Iterator it = dbValues.iterator();
		while (it.hasNext()) {
			DownloadInfo equipmentInfo = (DownloadInfo) it.next();
			DownloadSet equipment = storage.loadEquipment(equipmentInfo);
			if (equipment != null) {
				if (!equipment.contains(dbType)) {
					storage.getArchive(dbType).updateSync(equipmentInfo.getRecordId(), 2);
				} else if (equipment.getInfo().getRecordId() != equipmentInfo.getRecordId()) {
					storage.getArchive(dbType).updateSync(equipmentInfo.getRecordId(), 3);
				}
			}
		}
	}
}
