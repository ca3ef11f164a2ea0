/*
 * Tests CalibrationWizard, which edits a CalibrationState page by page, by calling it inside
 * ShownDialogs.onEdt blocks. Most tests build a calibration with filledCalibration and open a
 * wizard on it. They then click Next or set a value on a page panel, and read back what the wizard
 * wrote with saveDataToCalibration or commitPages. The default locale decides both the translated
 * texts and which pages are listed, so each test sets it first and restoreLocale puts it back
 * afterwards. The AutoCompleteCache taken once in openStartFolder is shared by all tests, and the
 * owner test removes one of its company rows.
 */
package app.calibration;

import static app.dialog.ShownDialogs.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.autocomplete.AutoCompleteCache;
import app.autocomplete.ListSelector;
import app.calibration.owner.OwnerPanel;
import calibration2.CalibrationState;
import calibration2.Vehicle;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import workshop.calibration.VehicleCalibrationPanel;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;

/**
 * The calibration wizard as CalibrationDialog opens it: its pages are filled from a calibration
 * and written back into it, and the field configuration of the country decides which pages it
 * lists.
 */
class CalibrationWizardTest {

    /**
     * Prefix of every wizard key looked up in WorkshopReportBundle; the tests append a page or
     * label name to it.
     */
    private static final String WIZ = "WORKSHOP.CALIBRATION.WIZARD.";
    private static final Locale GERMANY = new Locale("de", "DE");
    /**
     * Midnight UTC of 1 March 2020 in milliseconds. Divided by 1000 it gives the seconds that the
     * calibration's UTS setters take, while new Date(...) takes it as it is.
     */
    private static final long DAY_2020_03_01 = 1583020800000L;

    /**
     * Filled once in openStartFolder and handed to every wizard, so company rows that one test
     * changes stay changed for later tests.
     */
    private static AutoCompleteCache cache;
    /**
     * JUnit creates the test instance once per test method by default, so this holds the locale
     * from before that test's own setDefault.
     */
    private final Locale before = Locale.getDefault();

    @BeforeAll
    static void openStartFolder() throws Exception {
        // Called first, so the cache is taken only after the start folder is open.
        StartFolder.open();
        cache = AutoCompleteCache.getInstance();
    }

    @AfterEach
    void restoreLocale() {
        // The default locale is global to the JVM; without this, one test's Germany or UK setting
        // would carry into the next test.
        Locale.setDefault(before);
    }

    @Test
    void thePagesWriteBackTheCalibrationTheyWereFilledWith() throws Exception {
        Locale.setDefault(GERMANY);
        CalibrationState calibration = filledCalibration();

        CalibrationWizard wizard = onEdt(() -> new CalibrationWizard(null, calibration, cache));
        onEdt(wizard::saveDataToCalibration);

        // Compared as loaded Properties rather than as strings, so the order of entries in
        // toPropertyString does not matter, while any field the wizard drops or alters makes the
        // two maps differ.
        assertEquals(properties(calibration), properties(wizard.getCalibrationData()));
    }

    @Test
    void aTyreRemarkOfTwoLinesIsReadBackWhole() {
        // The newline and the backslash are both special in the properties format, so the remark
        // comes back whole only if toPropertyString escapes them and loadFromProperties reads them
        // back.
        String remark = "new tyres\nold ones in C:\\new";
        CalibrationState saved = filledCalibration();
        saved.getLogState().setRemarks(remark);

        // A fresh state, so the remark can only come from the property string.
        CalibrationState reopened = new CalibrationState(false);
        reopened.loadFromProperties(saved.toPropertyString());

        assertEquals(remark, reopened.getLogState().getRemarks());
    }

    @Test
    void aPageTheCountryHidesIsLeftOut() throws Exception {
        // Only the 57d flag is set, so the listed pages depend on that flag and on the country.
        CalibrationState agbOnly = new CalibrationState(false);
        agbOnly.getCounterState().setCalibration57d(true);
        String agbPage = WorkshopReportBundle.withoutPrefix().translate(WIZ + "MOD_CAL_DLG_57D_BANNER_TITLE");

        Locale.setDefault(GERMANY);
        assertTrue(pageTitles(agbOnly).contains(agbPage));

        Locale.setDefault(Locale.UK);
        List<String> british = pageTitles(agbOnly);
        // Under the UK the same calibration lists no 57d page but still lists the vehicle page,
        // which shows the list is not simply empty.
        assertFalse(british.contains(agbPage));
        assertTrue(british.contains(WorkshopReportBundle.withoutPrefix().translate(WIZ + "MOD_CAL_DLG_VEHICLE_BANNER_TITLE")));
    }

    @Test
    void theDevicePageTakesTheOdometerCheckAndGoesOn() throws Exception {
        Locale.setDefault(GERMANY);
        ResourceTranslator t = WorkshopReportBundle.withoutPrefix();
        String devicePage = t.translate(WIZ + "MOD_CAL_DLG_DEV_CALIBRATION_BANNER_TITLE");
        // the calibration checks the odometer over 1000 m
        CalibrationState calibration = filledCalibration();
        CalibrationWizard wizard = onEdt(() -> new CalibrationWizard(null, calibration, cache));

        String after = onEdt(() -> {
            AbstractButton next = (AbstractButton) wizard.getButtonPanel().getButtonByName("NEXT");
            // Clicks Next at most ten times until the device page is current. The bound ends the
            // loop even if the page never comes, and the assertion after it then fails the test.
            for (int i = 0; i < 10 && !devicePage.equals(wizard.getCurrentPage().getTitle()); i++) {
                next.doClick();
            }
            assertEquals(devicePage, wizard.getCurrentPage().getTitle());
            // One more Next from the device page must pass its checks with the filled values and
            // land on the tyre page; if the page held back, the title would still be the device
            // page.
            next.doClick();
            String title = wizard.getCurrentPage().getTitle();
            // Disposed inside the same onEdt block, so only the title string is handed back to the
            // test thread.
            wizard.dispose();
            return title;
        });

        assertEquals(t.translate(WIZ + "MOD_CAL_DLG_TYRE_BANNER_TITLE"), after);
    }

    @Test
    void aKnownOwnerPickedOnTheOwnerPageFillsItsFieldsAndDeleteInTheOpenListDropsItsRow() throws Exception {
        Locale.setDefault(GERMANY);
        String ownerPage = WorkshopReportBundle.withoutPrefix().translate(WIZ + "MOD_CAL_DLG_CUSTOMER_BANNER_TITLE");
        // A first wizard commits its pages before the second one is built, so the company picked
        // later is one the shared cache has seen.
        CalibrationWizard first = onEdt(() -> new CalibrationWizard(null, filledCalibration(), cache));
        onEdt(() -> {
            first.commitPages();
            first.dispose();
        });

        // a second wizard of the same run, with that owner, shown on its owner page
        CalibrationWizard second = onEdt(() -> new CalibrationWizard(null, filledCalibration(), cache));
        // setVisible is posted with invokeLater rather than run in onEdt, so the test thread goes
        // on and ShownDialogs.await waits until the dialog is shown.
        SwingUtilities.invokeLater(() -> second.setVisible(true));
        ShownDialogs.await(second::equals);
        OwnerPanel owner = onEdt(() -> {
            AbstractButton next = (AbstractButton) second.getButtonPanel().getButtonByName("NEXT");
            for (int i = 0; i < 10 && !ownerPage.equals(second.getCurrentPage().getTitle()); i++) {
                next.doClick();
            }
            // The owner page's panel is found by class among the dialog's components; get(0) takes
            // the first one found.
            return ShownDialogs.all(second, OwnerPanel.class).get(0);
        });
        ListSelector company = ShownDialogs.all(owner, ListSelector.class).get(0);
        // the empty entry clears the fields, the company fills them again
        onEdt(() -> {
            company.setSelectedItem("");
            company.setSelectedItem("Spedition Kraus");
        });
        // Name and owner number must come back from the cache entry of the company, since picking
        // the empty entry first cleared them.
        assertEquals("Anna Kraus", owner.getOwnerName());
        assertEquals("K-77", owner.getNumber());

        onEdt(() -> {
            company.showPopup();
            JTextField editor = company.getTextField();
            // A KEY_PRESSED of VK_DELETE is sent straight to the editor while the popup is open,
            // as a typed Delete would reach it.
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            second.commitPages();
            second.dispose();
        });
        ArrayList[] rows = cache.getCompanyColumns();
        // The company must be gone from the first column, and every column must keep that column's
        // length, so rows stay aligned across the parallel lists instead of only one list
        // shrinking.
        assertFalse(rows[0].contains("Spedition Kraus"));
        for (ArrayList column : rows) {
            assertEquals(rows[0].size(), column.size());
        }
    }

    @Test
    void theSixYearIntervalPickedOnTheVehiclePageIsTheNextCalibrationDateWrittenBack() throws Exception {
        // The six-year text is looked up under the same UK locale the wizard is built in, so the
        // text passed to setMethode is in the wizard's language.
        Locale.setDefault(Locale.UK);
        String sixYears = WorkshopReportBundle.withoutPrefix().translate(WIZ + "MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR");
        CalibrationState calibration = filledCalibration();
        // The base date for the interval, in seconds: 1583020800.
        calibration.setOldTimeValue(DAY_2020_03_01 / 1000);
        CalibrationWizard wizard = onEdt(() -> new CalibrationWizard(null, calibration, cache));

        long next = onEdt(() -> {
            // filledCalibration preset the next date to 1646092800, two years on; the six-year
            // method must replace it.
            ShownDialogs.all(wizard, VehicleCalibrationPanel.class).get(0).setMethode(sixYears);
            wizard.saveDataToCalibration();
            wizard.dispose();
            // Read after saveDataToCalibration. The six years from 1583020800 are 2191 days
            // because 29 February 2024 falls between them, so the result is 1583020800 + 2191 ×
            // 86400 = 1772323200.
            return wizard.getCalibrationData().getNextCalibrationDateUTS();
        });

        // 1 March 2020 plus six years, 00:00 UTC
        assertEquals(1772323200L, next);
    }

    /**
     * Titles of the wizard's steps pane, in list order. The wizard is built under the current
     * default locale and disposed on each call.
     */
    private static List<String> pageTitles(CalibrationState calibration) throws Exception {
        return onEdt(() -> {
            CalibrationWizard wizard = new CalibrationWizard(null, calibration, cache);
            List<String> titles = new ArrayList<>();
            ListModel<String> steps = wizard.getStepsPane().getModel();
            for (int i = 0; i < steps.getSize(); i++) {
                titles.add(steps.getElementAt(i));
            }
            wizard.dispose();
            return titles;
        });
    }

    /** A digital calibration with a value in every field the wizard shows. */
    private static CalibrationState filledCalibration() {
        // The translated texts below depend on the default locale at the time of the call, so
        // callers set the locale before building the calibration.
        ResourceTranslator t = WorkshopReportBundle.withoutPrefix();
        CalibrationState c = new CalibrationState(false);
        // In seconds: 1583020800 + 2 × 365 × 86400 = 1646092800, two years on. The Date fields
        // below take milliseconds instead.
        c.setNextCalibrationDateUTS(DAY_2020_03_01 / 1000 + 2 * 365 * 86400L);

        c.getPageState().setCompany("Spedition Kraus");
        c.getPageState().setName("Anna Kraus");
        c.getPageState().setAddress("Hafenstr. 4");
        c.getPageState().setZip("28195");
        c.getPageState().setCity("Bremen");
        c.getPageState().setCountry("D");
        c.getPageState().setPhone("0421 1234");
        c.getPageState().setFax("0421 1235");
        c.getPageState().setEmail("info@kraus.example");
        c.getPageState().setVat("DE123456789");
        c.getPageState().setOwnerNumber("K-77");

        // The counter state carries the vehicle along with its tacho and sensor, filled through
        // the nested getters below.
        Vehicle v = c.getCounterState();
        v.setCalibration57b(true);
        v.setIms(true);
        v.setM1n1(true);
        v.setVin("WDB9340321L123456");
        v.setVrn("HB-SK 77");
        v.setVrnAvailable(true);
        v.setManufacturer("MAN");
        v.setType("TGX");
        v.setWorkingSheetNumber("A-1001");
        v.setVehicleSerialNumber("S-55");
        v.setGrossWeight(40.0);
        v.setImmatriculationDate(new Date(DAY_2020_03_01));
        v.setVehicleType(1);
        v.setAdr(true);
        v.setMethode(t.translate(WIZ + "MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_INSTALLATION"));
        v.setMeasurementRange(220);
        v.setNcmSerial("N-1");
        v.setNcmValidationDate(new Date(DAY_2020_03_01));
        v.setNcmType("T1");
        v.getTacho().setTachoType("1381.1");
        v.getTacho().setTachoNumber("123456");
        v.getTacho().setApprovalNo("e1-84");
        v.getTacho().setBrand("VDO");
        v.getTacho().setTachoManufacturingDate("03/19");
        v.getTacho().setOdometerBefore(12345);
        v.getTacho().setOdometer(12350);
        v.getTacho().setSpeedRange(125);
        v.getSensor().setManufacturer("Continental");
        v.getSensor().setManufacturingDate("05/18");
        v.getSensor().setSerialNo("987654");
        v.getSensor().setApprovalNo("e1-123");
        v.getSensor().setHall(true);
        v.getSensor().setKrypto(true);

        // Device page values; setOdometerChecking(1000) below is the value
        // theDevicePageTakesTheOdometerCheckAndGoesOn relies on.
        c.getDataState().setVoltage1(20);
        // a truck (type index 1) is tested at 90 km/h, which the device page presets for it
        c.getDataState().setVoltage2(90);
        c.getDataState().setVoltage3(180);
        c.getDataState().setClockDeviation(1.5);
        c.getDataState().setOdometerChecking(1000);
        c.getDataState().setDeviceChange(3);
        c.getDataState().setDistanceBench1000(998);
        c.getDataState().setSpeedBench40(40.2);
        c.getDataState().setSpeedBench80(80.1);

        c.getLogState().setMeasuringMethod(t.translate(WIZ + "MOD_CAL_TYRE_LBL_METHODE_ROLL"));
        c.getLogState().setTreadDepth(12.5);
        c.getLogState().setTyreSize("315/80 R22.5");
        c.getLogState().setTyrePressure(8.5);
        c.getLogState().setTyreManufacturer("Michelin");
        c.getLogState().setTyreType(t.translate(WIZ + "MOD_CAL_TYRE_LBL_TYRE_TYPE_RADIAL"));
        c.getLogState().setWidths(8000, 8012);
        c.getLogState().setWNew(8001);
        c.getLogState().setWOld(7999);
        c.getLogState().setL(3150);
        c.getLogState().setKOld(8010);
        c.getLogState().setLOld(3140);
        c.getLogState().setCorrectionValue(1.2);
        c.getLogState().setRemarks("new tyres");

        c.getFlagState().setIndependentMovement(t.translate(WIZ + "MOD_CAL_IMS_NOK"));
        c.getFlagState().setNominalSpeed(50.0);
        c.getFlagState().setSpeed(50.5);
        c.getFlagState().setRelativeSpeedDeviation(1.0);
        c.getRangeState().setInstallLocation("gearbox");
        c.getRangeState().setWireColor("blue");

        c.getTimeState().setVdoDtco(true);
        c.getTimeState().setDeviceOk(true);
        c.getTimeState().setBatteryExchanged(true);
        c.getTimeState().setCardSlotCleaned(true);
        c.getTimeState().setErrorMemoryErased(true);
        c.getTimeState().setRemarks("seal renewed");
        c.getTimeState().setReportSerialNo("R-1");
        c.getTimeState().setSealNo("S-1");
        c.getTimeState().setInvoiceNumber("I-1");
        c.getTimeState().setCertificate("C-1");

        c.getTextState().setPlome("P-9");
        c.getTextState().setCompany("Werkstatt Nord");
        c.getTextState().setAddress("Nordstr. 1, D-28195 Bremen");
        c.getTextState().setWorkshopApproval("A-5");
        c.getTextState().setWorkshopQualification("Q-6");
        c.getTextState().setPhone("0421 999");
        c.getTextState().setFax("0421 998");
        c.getTextState().setEmail("werkstatt@nord.example");
        c.getTextState().setTechnicianName("Max Meier");
        c.getTextState().setTechnicianAuthorisationNo("AU-1");
        c.getTextState().setCardNumber("DF0000123456780");

        c.getSealState().setVset(89.0);
        c.getSealState().setManufacturer("Hersteller");
        c.getSealState().setType("Typ 1");
        c.getSealState().setSerialNumber("SN1");
        c.getSealState().setProductionDate(new Date(DAY_2020_03_01));
        c.getSealState().setWHall(8000);
        return c;
    }

    /**
     * Properties.load drops comment lines and keeps no order, so equality of two results compares
     * only the key–value pairs.
     */
    private static Properties properties(CalibrationState calibration) throws Exception {
        Properties p = new Properties();
        p.load(new StringReader(calibration.toPropertyString()));
        return p;
    }
}
