package app.offline;

import app.dialog.ShownDialogs;
import app.settings.ComponentId;
import app.settings.OnlineConfig;
import calibration2.CalibrationState;
import reportserver.ReportServer;
import valnovia.ValnoViaManager;

/**
 * For tests: the report server stand-in on a free port of this machine with the ONLINE setting
 * pointed at it, and the calibrations sent to it.
 */
public final class OnlineServer {

    private OnlineServer() {
    }

    /**
     * Starts the server on a free port, points the ONLINE setting at it before OnlineReport is
     * first built, and waits until OnlineReport is online; returns the port.
     */
    public static int start(ReportServer server) throws Exception {
        // Port 0 lets the server pick any free port, and the bound port is what start answers and
        // what goes into the URL below.
        int port = server.start(0);
        // This has to run before the first OnlineReport.getInstance() call on the next line, as
        // the method's contract says.
        ValnoViaManager.getInstance().getStore(ComponentId.ONLINE).setString(OnlineConfig.SERVER_URL_PROPERTY_KEY, "http://localhost:" + port + "/");
        // Waiting here lets a caller send calibrations as soon as start returns.
        ShownDialogs.await(() -> OnlineReport.getInstance().isOnline());
        return port;
    }

    /** A calibration of the card's workshop as the wizard hands it over. */
    public static CalibrationState calibration(String card, String vin, String seal) {
        CalibrationState c = new CalibrationState(false);
        // A fixed value makes the calibration the same on every run.
        c.setOldTimeValue(1_600_000_000L);
        c.getTextState().setCardNumber(card);
        c.getTextState().setCompany("Werkstatt Nord");
        c.getTextState().setPlome("P-9");
        c.getPageState().setCompany("Spedition Kraus");
        c.getPageState().setCity("Bremen");
        c.getCounterState().setVin(vin);
        c.getCounterState().setVrn("HB-SK 77");
        c.getCounterState().setManufacturer("MAN");
        c.getCounterState().setType("TGX");
        c.getCounterState().getTacho().setTachoNumber("123456");
        c.getCounterState().getSensor().setSerialNo("987654");
        c.getTimeState().setSealNo(seal);
        c.getTimeState().setCertificate("C-1");
        return c;
    }
}
