package drivercard;

import valrotix.api.CardFileAccess;
import card.CardFileParser;
import ixtanex.ActivityFile;
import ixtanex.CardRecordsFile;
import ixtanex.IxtaNexBase;
import ixtanex.MonthlyRecordFile;
import ixtanex.PlaceRecordFile;
import ixtanex.TimelineFile;
import ixtanex.VehicleRecordFile;
import app.error.DataException;
import parsers.EfApplicationIdentification;
import parsers.EfCalibration;
import parsers.IxtaNexHeader;
import parse.errors.TachoParseException;

/**
 * Driver card file.
 */
public class DriverCardFile extends CardFileParser implements CardFileAccess {

  /**
   * Creates an instance with an empty file name and a download date of 0, for callers that load
   * data later through setFileData.
   */
  public DriverCardFile() {
    super("",0);
  }

  /**
   * erstellt eine neue Instance.
   */
  public DriverCardFile(String fileName, long utcDownloadDate) {
    // The file name and UTC download date go unchanged to CardFileParser; no data is loaded here.
    super(fileName, utcDownloadDate);
  }

  /**
   * setzt file Daten in die Kartendatei für zusaetzliche Verarbeitung.
   *
   * @param data Byte Array
   * @throws DataException wenn etwas schief geht
   */
  @Override
  public void setFileData(byte[] data) throws DataException {
    // Clearing the flag after new data is stored makes the next accessor parse again, instead of
    // returning results built from the previous byte array.
    super.setFileData(data);
    parsed = false;
  }

  /**
   * Liest und parst Anwendungs-Identifikation
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parseApplicationIdentification()
      throws TachoParseException {
    // A missing application identification block is not an error: the field keeps its earlier
    // value, which may be null for a fresh instance.
    if (ef1281Data != null) {
      // A new object replaces the old one on every parse with data, so nothing from an earlier
      // byte array is kept inside it.
      applicationIdentification = EfApplicationIdentification.create();
      applicationIdentification.parse(ef1281Data, 0);
    }
    return;
  }

  /**
   * Liest und parst dem IxtaNex Header
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parseCardDownload()
      throws TachoParseException {
    // Without header bytes the header field keeps its earlier value and nothing is thrown.
    if (ef1289Data != null) {
      // As with the application identification, a fresh header object is created for each parse
      // that has header bytes.
      ixtaNexHeader = IxtaNexHeader.create();
      ixtaNexHeader.parse(ef1289Data, 0);
    }
    return;
  }

  /**
   * liest und Parst die Eichung EF
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parseCalibrationRecord()
      throws TachoParseException {
    // Calibration is optional here; parse errors inside EfCalibration are not thrown but only stop
    // its state loop.
    if (ef1312Data != null) {
      calibration = EfCalibration.create();
      calibration.parse(ef1312Data, 0);
    }
    return;
  }

  /**
   * liest und parst vehicle Aufzeichnungsdatei.
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parseVehicleRecords()
      throws TachoParseException {
    // The vehicle, card, timeline, monthly and place record files all take a value from
    // applicationIdentification, so parseApplicationIdentification must run before them. If it is
    // null, these files are skipped silently, even when their data is present.
    if (ef1282Data != null && applicationIdentification != null) {
      // Vehicle records take the events-per-type count, while card records below take the
      // faults-per-type count; the two counts are not interchangeable.
      vehicleRecordFile = VehicleRecordFile.create(applicationIdentification.getNoOfEventsPerType());
      // Every EF buffer is parsed from offset 0, so each one must start with the first byte of its
      // own file.
      vehicleRecordFile.parse(ef1282Data, 0);
    }
  }

  /**
   * liest und parst Karteneinträge aufgezeichnet.
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parseCardRecords()
      throws TachoParseException {
    if (ef1283Data != null && applicationIdentification != null) {
      cardRecordsFile = CardRecordsFile.create(applicationIdentification.getNoOfFaultsPerType());
      cardRecordsFile.parse(ef1283Data, 0);
    }
  }

  /**
   * liest und parsed Zeitleiste Aufzeichnungsdatei.
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parseTimeline()
      throws TachoParseException {
    if (ef1284Data != null && applicationIdentification != null) {
      // The timeline is built from the application start date and the current downloadDate, so a
      // change to downloadDate only takes effect on the next parse.
      timelineFile = TimelineFile.create(applicationIdentification.getActivityStructureLength(), downloadDate);
      timelineFile.parse(ef1284Data, 0);
    }
  }

  /**
   * liest und parst die monatliche Aufzeichnung Datei.
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parseMonthlyRecords()
      throws TachoParseException {
    if (ef1285Data != null && applicationIdentification != null) {
      monthlyRecordFile = MonthlyRecordFile.create(applicationIdentification.getNoOfCardVehicleRecords());
      monthlyRecordFile.parse(ef1285Data, 0);
    }
  }

  /**
   * liest und parst place Aufzeichnungsdatei.
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parsePlaceRecords()
      throws TachoParseException {
    if (ef1286Data != null && applicationIdentification != null) {
      // Place records take the card place record count, and the monthly records above take the
      // card vehicle record count.
      placeRecordFile = PlaceRecordFile.create(applicationIdentification.getNoOfCardPlaceRecords());
      placeRecordFile.parse(ef1286Data, 0);
    }
  }

  /**
   * ruft die Anwendungs-Identifikation ab, wenn Daten geladen sind
   *
   * @return Anwendungs-Identifikation oder null
   */
  @Override
  public IxtaNexBase getApplicationIdentification()
      throws TachoParseException {
    // Stays null when no application is loaded, and in that case no parsing happens.
    IxtaNexBase retVal = null;

    // Returns null while nothing is loaded. Otherwise parseAll runs first, so the returned
    // object reflects the current data; it may still be null if that data had no identification
    // block.
    if (isApplicationLoaded()) {
      // Any TachoParseException from parseAll reaches the caller of this getter, because nothing
      // here catches it.
      parseAll();
      retVal = applicationIdentification;
    }
    return retVal;
  }

  /**
   * leer: für diese Kartendatei gibt es hier nichts zu parsen
   */
  @Override
  protected void parseCalibrationRecords()
      throws TachoParseException {
  }

  /**
   * Unlike the record files, activities do not depend on applicationIdentification. They are
   * parsed whenever ef1314Data is present, with a fixed argument of 56.
   */
  @Override
  protected void parseActivityRecords()
      throws TachoParseException {
    if (ef1314Data != null) {
      activityFile = ActivityFile.create(56);
      activityFile.parse(ef1314Data, 0);
    }
    return;
  }

  /**
   * leer: für diese Kartendatei gibt es hier nichts zu parsen
   *
   * @throws TachoParseException wenn etwas schief geht
   */
  @Override
  protected void parseEnd()
      throws TachoParseException {
  }

}
