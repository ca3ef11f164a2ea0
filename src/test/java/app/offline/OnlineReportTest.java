/*
 * Runs the workshop module's report-server traffic through OnlineReport against a ReportServer
 * subclass that OnlineServer.start runs once on a free local port. The subclass records every
 * answered request with its answer in answered. It can also drop the next requests through lose
 * and refuse saves through refuse, and the tests read the records back with last and savedVins.
 * Offline cases stop the server, save calibrations so they are stored, restart it on the same port
 * and wait until the status count reads "10 / 10". All tests share one server, module, workshop id
 * and answered list, so the id, refuse and the locale are put back in finally blocks.
 */
package app.offline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.workshop3.WorkshopPanel;
import calibration2.CalibrationState;
import card.CardBytes;
import com.sun.net.httpserver.HttpExchange;
import identification.CardIdentification;
import reportserver.ReportServer;
import sync.storage.EquipmentManager;
import valnovia.ValnoViaManager;

/**
 * The report server as the workshop module joins it through OnlineReport, against the replacement
 * server on a free port of this machine.
 */
class OnlineReportTest {

    /**
     * Card number used for every request and calibration in these tests.
     */
    static final String CARD = "D123456789012345";

    /** Each request the server answered, with its answer. */
    static final List<JSONObject[]> answered = new CopyOnWriteArrayList<>();
    /** The number of next requests the server drops unanswered, as a lost connection does. */
    static final AtomicInteger lose = new AtomicInteger();
    static final ReportServer server = new ReportServer() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // getAndUpdate returns the value before the step and never goes below zero. With lose
            // at 2, the first two exchanges are closed, the third is handled, and lose stays at 0.
            if (lose.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                // Closed without a response, so the client sees the request fail and answer never
                // records it.
                exchange.close();
            } else {
                super.handle(exchange);
            }
        }

        @Override
        protected synchronized JSONObject answer(JSONObject request, String link) throws JSONException {
            // Only saveinspection is refused, with saved false and the workshop id echoed back;
            // every other function still gets the normal answer.
            JSONObject answer = refuse && request.optString("function").equals("saveinspection")
                    ? new JSONObject().put("saved", false).put("workshopid", request.optString("workshopid")) : super.answer(request, link);
            // Recorded after the answer is chosen, so a refused save shows saved false. The list
            // is copy-on-write because server threads add to it while tests iterate it.
            answered.add(new JSONObject[] {request, answer});
            return answer;
        }
    };
    static int port;
    static Configuration workshop;
    static WorkshopPanel module;
    /** Whether the server answers a save with saved false, storing nothing. */
    static volatile boolean refuse;

    @BeforeAll
    static void startServer() throws Exception {
        StartFolder.open();
        ValnoViaManager manager = ValnoViaManager.getInstance();
        EquipmentManager.init(manager, true, false);
        workshop = manager.getStore(ComponentId.WORKSHOPREPORT);
        // The id every save carries; aWrongWorkshopIdIsToldToTheUser changes it and then sets it
        // back to this value.
        workshop.setString("workshop.id", "W-1");
        // Returns the port it picked; each later restart reuses it, so the client's server address
        // stays the same.
        port = OnlineServer.start(server);
        module = StartFolder.workshopModule(null);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void onlinePartAsksTheServerForTheLinkOfTheCardInTheReader() throws Exception {
        CardIdentification card = CardBytes.identification(CardBytes.workshopIdentification(CARD, "Berg", "Anna"));
        SwingUtilities.invokeAndWait(() -> {
            // as the card reader hands over the workshop card
            module.onIdentificationLoaded(card);
            // The online-part button must be enabled once the workshop card is loaded, and
            // clicking it sends the getlink request.
            AbstractButton button = ShownDialogs.button(module.getToolBar(), WorkshopPanel.KEY_ONLINE_PART);
            assertTrue(button.isEnabled());
            button.doClick();
        });

        JSONObject[] link = last("getlink");
        assertEquals(CARD, link[0].getString("cardid"));
        // The answer's url is built from the server port and the card id.
        assertEquals("http://localhost:" + port + "/?cardid=" + CARD, link[1].getString("url"));
    }

    @Test
    void theOwnerOfAVinComesFromTheLastInspectionSavedForIt() throws Exception {
        // Saved while the server runs, so the owner data reaches it at once.
        module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000002", "S-2"), false);

        OnlineReport online = OnlineReport.getInstance();
        assertTrue(online.requestOwner(CARD, "WDB00000000000002"));
        assertEquals("Spedition Kraus", online.getOwner().getCompany());
        assertEquals("Bremen", online.getOwner().getCity());
        assertEquals("MAN", online.getOwnerDetails().getManufacturer());
        assertEquals("TGX", online.getOwnerDetails().getType());
        // A VIN that no inspection was saved for gives false.
        assertFalse(online.requestOwner(CARD, "WDB00000000000009"));
    }

    @Test
    void aCalibrationSavedWhileTheServerIsStoppedIsUploadedWhenItIsBack() throws Exception {
        // With counterA at 10, each stored calibration lowers the first number of the status, so
        // one stored gives 9 / 10 and three give 7 / 10. The leading space keeps " 9 / 10" from
        // matching "19 / 10".
        StartFolder.key().counterA = 10;
        server.stop();
        module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000003", "S-3"), false);
        assertTrue(status().endsWith(" 9 / 10"), status());

        // Restarted on the same port, so the stored calibration is uploaded without any further
        // call from the test.
        server.start(port);
        ShownDialogs.await(() -> status().endsWith("10 / 10"));
        // The last save answered is the stored one. Its JSON nests the calibration's fields under
        // vehicle, workshop, inspection and device, with the sensor inside device.
        JSONObject sent = last("saveinspection")[0];
        assertEquals("WDB00000000000003", sent.getJSONObject("vehicle").getString("vin"));
        assertEquals("HB-SK 77", sent.getJSONObject("vehicle").getString("vrn"));
        assertEquals("Werkstatt Nord", sent.getJSONObject("workshop").getString("company"));
        assertEquals("P-9", sent.getJSONObject("workshop").getString("plombe"));
        assertEquals("S-3", sent.getJSONObject("inspection").getString("sealno"));
        assertEquals("C-1", sent.getJSONObject("inspection").getString("certificate"));
        assertEquals("123456", sent.getJSONObject("device").getString("serialno"));
        assertEquals("987654", sent.getJSONObject("device").getJSONObject("sensor").getString("serialno"));
    }

    @Test
    void calibrationsStoredWhileTheServerIsStoppedStayUntilSavedWhenARequestIsLost() throws Exception {
        StartFolder.key().counterA = 10;
        server.stop();
        // Three saves while the server is stopped, with VINs ending 5, 6 and 7, each with its own
        // seal.
        for (int i = 5; i <= 7; i++) {
            module.saveInspection(OnlineServer.calibration(CARD, "WDB0000000000000" + i, "S-" + i), false);
        }
        assertTrue(status().endsWith(" 7 / 10"), status());

        // the first request of the upload is lost: HttpURLConnection sends it a second time
        lose.set(2);
        // lose is set before the restart, so the first upload attempts are the ones dropped.
        server.start(port);
        ShownDialogs.await(() -> status().endsWith("10 / 10"));
        List<String> saved = new ArrayList<>();
        // Dropped requests never reach answer, so this list holds only saves the server handled,
        // and each of the three VINs must be among them.
        for (JSONObject[] request : answered) {
            if (request[0].getString("function").equals("saveinspection")) {
                saved.add(request[0].getJSONObject("vehicle").getString("vin"));
            }
        }
        for (int i = 5; i <= 7; i++) {
            assertTrue(saved.contains("WDB0000000000000" + i), saved.toString());
        }
    }

    @Test
    void aWrongWorkshopIdIsToldToTheUser() throws Exception {
        // The first save stores this VIN and seal under W-1; the second repeats both under W-2.
        module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000004", "S-4"), false);
        workshop.setString("workshop.id", "W-2");
        try {
            // ShownDialogs.start runs the save away from the test thread, so the test can wait for
            // the "Workshopid wrong" message and click OK on it.
            ShownDialogs.start(() -> {
                module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000004", "S-4"), false);
                return null;
            });
            ShownDialogs.click(ShownDialogs.awaitText("Workshopid wrong"), ShownDialogs.ok());
        } finally {
            // The id is shared with every other test, so it goes back to W-1 even when the dialog
            // never shows.
            workshop.setString("workshop.id", "W-1");
        }
        assertEquals(9, last("saveinspection")[1].getInt("error"));
    }

    @Test
    void aSaveTheServerRefusesAfterASavedOneIsNotCounted() throws Exception {
        StartFolder.key().counterA = 10;
        server.stop();
        // An ordinary offline save and upload first, so a saved answer comes before the refused
        // one.
        module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000010", "S-10"), false);
        server.start(port);
        ShownDialogs.await(() -> status().endsWith("10 / 10"));

        server.stop();
        module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000011", "S-11"), false);
        // Set after the second save is stored and before the restart, so the first upload attempt
        // of that save gets saved false.
        refuse = true;
        try {
            server.start(port);
            // optBoolean defaults to true, so only answers that carry saved false end the wait.
            ShownDialogs.await(() -> answered.stream().anyMatch(a -> !a[1].optBoolean("saved", true)));
            // the worker reads the answer and counts within saveOnline, which holds the instance
            synchronized (OnlineReport.getInstance()) {
                assertTrue(status().endsWith(" 9 / 10"), status());
            }
        } finally {
            // Cleared in finally, so a later upload pass is answered normally and the stored save
            // goes through.
            refuse = false;
        }
        // it stays stored and is saved on a later pass
        ShownDialogs.await(() -> status().endsWith("10 / 10"));
    }

    @Test
    void aStoredCalibrationWithTheSealOfAnotherVehicleDoesNotHoldBackTheOthers() throws Exception {
        StartFolder.key().counterA = 10;
        // Saved online first, so the server has seal S-20 on this VIN before it stops.
        module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000020", "S-20"), false);
        ShownDialogs.await(() -> savedVins().contains("WDB00000000000020"));
        server.stop();
        // the seal number of the inspection just saved, on another vehicle
        module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000021", "S-20"), false);
        module.saveInspection(OnlineServer.calibration(CARD, "WDB00000000000022", "S-22"), false);

        server.start(port);
        OfflineReportDao stored = new OfflineReportDao();
        // Waits until the local store holds no reports, which means both stored calibrations have
        // left it.
        ShownDialogs.await(() -> stored.countReports() == 0);
        assertTrue(savedVins().contains("WDB00000000000022"), savedVins().toString());
        // The stored calibration that repeats seal S-20 was never answered as a save, yet the one
        // stored after it was.
        assertFalse(savedVins().contains("WDB00000000000021"), savedVins().toString());
    }

    @Test
    void twoPrivateOwnersInDenmarkKeepTheirOwnAddresses() throws Exception {
        StartFolder.openArchive();
        Locale locale = Locale.getDefault();
        // The default locale is global, so it is restored in finally even when an assertion fails.
        Locale.setDefault(new Locale("da", "DK"));
        try {
            // Both owners have an empty company, so the company name cannot tell them apart.
            module.saveInspection(privateOwner("WDB00000000000030", "Jens Hansen", "Aarhus"), false);
            module.saveInspection(privateOwner("WDB00000000000031", "Mette Larsen", "Odense"), false);

            OnlineReport online = OnlineReport.getInstance();
            // The first VIN must give back its own name and city, not those of the owner saved
            // after it.
            assertTrue(online.requestOwner(CARD, "WDB00000000000030"));
            assertEquals("Jens Hansen", online.getOwner().getName());
            assertEquals("Aarhus", online.getOwner().getCity());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void aDanishCompanyWhoseStoredAddressCannotTakeTheNewNameKeepsTheNewName() throws Exception {
        StartFolder.openArchive();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("da", "DK"));
        try {
            // Both calibrations carry the same company with different names.
            CalibrationState first = privateOwner("WDB00000000000032", "Nielsen", "Vejle");
            first.getPageState().setCompany("Vognmand Nielsen");
            module.saveInspection(first, false);
            // longer than the 40 characters the stored name takes, so its row is not updated
            String name = "Vognmandsforretningen Nielsen og Soenner ApS";
            CalibrationState second = privateOwner("WDB00000000000033", name, "Vejle");
            second.getPageState().setCompany("Vognmand Nielsen");
            module.saveInspection(second, false);

            OnlineReport online = OnlineReport.getInstance();
            // The owner returned for the second VIN must carry its own long name rather than the
            // first one's.
            assertTrue(online.requestOwner(CARD, "WDB00000000000033"));
            assertEquals(name, online.getOwner().getName());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A calibration of a vehicle whose owner is a person, with no company name. */
    static CalibrationState privateOwner(String vin, String name, String city) {
        // The seal is "S-" plus the last two characters of the 17-character VIN, so
        // "WDB00000000000030" gives "S-30" and each VIN gets its own seal.
        CalibrationState calibration = OnlineServer.calibration(CARD, vin, "S-" + vin.substring(15));
        calibration.getPageState().setCompany("");
        calibration.getPageState().setName(name);
        calibration.getPageState().setCity(city);
        return calibration;
    }

    /** The VINs of the inspections the server was asked to save. */
    static List<String> savedVins() {
        // Collected in the order the saves were answered; a VIN answered twice appears twice.
        List<String> vins = new ArrayList<>();
        for (JSONObject[] request : answered) {
            if (request[0].optString("function").equals("saveinspection")) {
                vins.add(request[0].optJSONObject("vehicle").optString("vin"));
            }
        }
        return vins;
    }

    /** The text of the offline-count item on the status bar. */
    static String status() {
        // Trimmed, so callers can match the count with endsWith.
        return ShownDialogs.texts(OnlineReport.getStatusItem()).trim();
    }

    /** The last request of this function the server answered, and its answer. */
    static JSONObject[] last(String function) throws Exception {
        // Searched from the end, so the most recent request of that function is returned; if there
        // is none, the AssertionError fails the calling test.
        for (int i = answered.size() - 1; i >= 0; i--) {
            if (answered.get(i)[0].getString("function").equals(function)) {
                return answered.get(i);
            }
        }
        throw new AssertionError("no " + function + " request");
    }
}
