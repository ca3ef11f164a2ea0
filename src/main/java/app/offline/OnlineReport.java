/*
 * Keeps one shared connection to the inspection report server. The first getInstance call reads
 * the server URL, proxy and workshop id from configuration, builds the HTTP poster and the local
 * stores, and starts a background thread. That thread polls the server every 500 ms while it is
 * reachable and every 1000 ms while it is not. It sets the shared online flag, sends ONLINE_CMD or
 * OFFLINE_CMD events to registered listeners, uploads stored offline reports after a seal check,
 * and sends one kipas record per pass. The foreground calls only contact the server while online
 * is true, and any null response sets it false. storeInspection keeps a report keyed by VIN for
 * later upload, and a static status bar label shows the counts.
 */
package app.offline;

import calibration2.CustomerData;
import calibration2.CalibrationState;
import calibration2.Vehicle;

import app.http.HttpPoster;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.ProxyConfig;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.status.LabelStatusBarItem;

import java.awt.event.ActionEvent;
import java.net.Proxy;
import java.util.ArrayList;

public class OnlineReport implements Runnable {
    /**
     * Static so that the static updateStatusLabel and the new-workshop-id dialog in saveOnline can
     * both translate through it.
     */
    private static ResourceTranslator messages = WorkshopReportBundle.withoutPrefix();

    /**
     * Sent as the ActionEvent command to listeners; the worker sends it only when it finds the
     * server available after online was false.
     */
    public static final String ONLINE_CMD = "STR_CMD_ONLINE_SERVER_ONLINE";
    /**
     * Sent whenever a request gets a null response, and to a newly added listener while online is
     * false.
     */
    public static final String OFFLINE_CMD = "STR_CMD_ONLINE_SERVER_OFFLINE";

    // Return values from online save or from offline storage for user
    public enum Result {
        ALL_OK,
        IS_UPDATE,
        NEW_WORKSHOP_ID,
        ERROR_SAVEING_ONLINE_INSPECTION,
        ERROR_SERVER_OFFLINE,
        ERROR_OFFLINE_INSPECTIONS_EXPIRED,
        ERROR_SEALNO_WRONG,
        ERROR_WORKSHOPID_WRONG;

        /**
         * values() already builds a fresh array, and the clone gives the caller yet another copy
         * that it may change freely.
         */
        public static Result[] all() {
            return (Result[])Result.values().clone();
        }
    }
    
    // Attributes
    private static OnlineReport instance = null;
    /**
     * One label shared by every caller of getStatusItem; updateStatusLabel changes its text in
     * place rather than replacing it.
     */
    private static LabelStatusBarItem statusItem = new LabelStatusBarItem();
    private HttpPoster client;
    private CustomerData owner = null;
    private Vehicle ownerDetails = null;
    /**
     * Only the worker loop sets this to true, when client.isAvailable() succeeds; any request with
     * a null response sets it to false.
     */
    private boolean online = false;
    private Thread worker;
    /**
     * Keyed by VIN and holding ready-built JSON save requests, so a vehicle has at most one stored
     * report.
     */
    private OfflineReportDao offlineStore;
    /**
     * A queue read with peek and dequeue; the worker sends at most one entry per pass.
     */
    private OfflineReportStore kipasStore;
    /**
     * Supplies the offline count for the status label and decides in storeInspection whether
     * offline reports are still allowed.
     */
    private OfflineStore offlineInspections;
    /**
     * An untyped list that holds only OnlineReportListener objects; addListener guards it against
     * null and duplicates.
     */
    private ArrayList listeners;
    private ValnoViaManager config;
    private String serverUrl;
    private String workshopId;
    /**
     * Both counts are refreshed by the worker and read through synchronized accessors, since
     * foreground calls also reach updateStatusLabel.
     */
    private int kipasCount = 0;
    private int pendingCount = 0;

    // Constructor and methods
    private OnlineReport() {
        // Kept because the workshop id is read again before every request, so a changed id takes
        // effect without a restart.
        config = ValnoViaManager.getInstance();

        // Get the configuration
        Configuration configIF = config.getStore(ComponentId.ONLINE);
        // The URL is read once here and handed to the HttpPoster, so later configuration changes
        // do not move the client.
        serverUrl = configIF.getString("workshopreport.online.serverurl");
        ProxyConfig proxyConfiguration = (ProxyConfig)config.getStore(ComponentId.PROXY);
        Proxy proxy = proxyConfiguration.createProxy();
        // Both a missing key and an empty value end up as the fixed fallback, so every foreground
        // request carries some id.
        workshopId = config.getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "########");

        if (workshopId.isEmpty()) {
            workshopId = "########";
        }

        System.out.println("Workshop ID: " + workshopId + "\n");

        // Create the local inspection store
        offlineStore = new OfflineReportDao();
        // Separate from offlineStore: entries are sent as they are, without the seal check and
        // saveOnline path.
        kipasStore = new OfflineReportStore();

        // Create the HTTP client with the like configuration parameters
        client = new HttpPoster(serverUrl, proxy);

        // Create the offline inspections store
        offlineInspections = new OfflineStore();

        // Creating and starting the worker thread
        listeners = new ArrayList();
        // The worker starts as soon as the object is built, so polling begins with the first
        // getInstance call.
        worker = new Thread(this);
        worker.setName("WorkshopReport - OnlineReport");
        worker.start();
    }


    // Static getInstance method
    public static OnlineReport getInstance() {
        // Does the instance exist already
        if (instance == null) {
            // It does not exist yet, creates the instance object
            instance = new OnlineReport();
        }

        // The first call builds the object and so starts the worker; later calls return that same
        // object.
        return instance;
    }


    // return true if online server is reachable
    public boolean isOnline() {
        // Returns the last state the worker or a failed request recorded, without any network
        // traffic.
        return online;
    }


    // make a check if server is reachable
    public boolean isServerAvailable() {
        // Asks the client directly on each call and leaves the online flag unchanged; only the
        // worker acts on availability.
        return client.isAvailable();
    }

    // Get the browser link for the given card id
    public String fetchBrowserLink(String cardid) {
        // Stays null while offline, when the reply is null, or when parseResponse fails.
        String browserLink = null;

        if (online) {
            // A new ServerRequest per call both builds the JSON and parses the reply, so getLink
            // and getErrorCode describe only this request.
            ServerRequest request = new ServerRequest(0);

            // This overwrites the shared field that saveOnline later compares with the id the
            // server returns.
            workshopId = config.getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "########");
            if (workshopId.isEmpty()) {
                workshopId = "########";
            }

            // Send the request to server and get the response
            String jsonData = request.createLinkRequest(workshopId, cardid);
            String response = client.sendRequest(jsonData);

            // A reply that fails to parse leaves online untouched; only a null reply marks the
            // server offline.
            if (response != null) {
                // Valid response
                if (request.parseResponse(response)) {
                    // Browser Link valid, success!!
                    browserLink = request.getLink();

                    // Logging
                    System.out.println("Get browser: " + browserLink + "\n" +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n" +
                            "  Cardid: " + cardid + "\n");
                }
                else {
                    // Browser Link extraction error
                    // Logging
                    System.out.println("Get browser link failed:\n  Server error code: " +
                            request.getErrorCode() + "\n"  +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n" +
                            "  Cardid: " + cardid + "\n");
                }
            }
            else {
                // Set server state to offline
                online = false;
                // Notify the listeners
                notifyListeners(new ActionEvent(this, 1, OnlineReport.OFFLINE_CMD));
            }
        }

        return browserLink;
    }

    // Check the seal number
    public OnlineReport.Result validateSeal(String cardid, String sealno, String vin) {
        // Attributes
        OnlineReport.Result result = OnlineReport.Result.ALL_OK;

        // While offline nothing is sent, and the method returns the initial ALL_OK.
        if (online) {
            // An empty or null seal number is rejected locally, so no request is sent for it.
            if (sealno == null || sealno.equals("")) {
                // Invalid sealno
                result = OnlineReport.Result.ERROR_SEALNO_WRONG;

                // Logging
                System.out.println("Seal not ok 5:\n  Timestamp: " +
                        new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                        "  Workshop ID: " + workshopId + "\n" +
                        "  Cardid: " + cardid + "\n" +
                        "  Sealno: " + sealno + "\n" +
                        "  vin: " + vin + "\n");
                return result;
            }

            // Like the other calls, this builds a fresh request object, so its verification flags
            // come only from this reply.
            ServerRequest request = new ServerRequest(1);

            workshopId = config.getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "########");
            if (workshopId.isEmpty()) {
                workshopId = "########";
            }

            // Send the request to server and get the response
            String jsonData = request.createCheckSealRequest(workshopId, cardid, sealno, vin);
            // The id sent is the one just re-read, with the fixed fallback in place of an empty
            // value.
            String response = client.sendRequest(jsonData);

            if (response != null) {
                // Valid response
                if (request.parseResponse(response)) {
                    // Check the seal number
                    if (request.isVerified() && !request.isUpdateAvailable()) {
                        result = OnlineReport.Result.ALL_OK;

                        // Logging
                        System.out.println("Seal number ok\n" +
                                "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                                "  Workshop ID: " + workshopId + "\n" +
                                "  Cardid: " + cardid + "\n" +
                                "  Sealno: " + sealno + "\n" +
                                "  vin: " + vin + "\n");
                    }
                    else if (request.isVerified() && request.isUpdateAvailable()) {
                        result = OnlineReport.Result.IS_UPDATE;

                        // Logging
                        System.out.println("Seal number ok. Is Inspection update: Server error code = " +
                                request.getErrorCode() + "\n" +
                                "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                                "  Workshop ID: " + workshopId + "\n" +
                                "  Cardid: " + cardid + "\n" +
                                "  Sealno: " + sealno + "\n" +
                                "  vin: " + vin + "\n");
                    }
                    else {
                        result = OnlineReport.Result.ERROR_SEALNO_WRONG;

                        // Logging
                        System.out.println("Seal not ok 1:\n  Server error code: " +
                                request.getErrorCode() + "\n" +
                                "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                                "  Workshop ID: " + workshopId + "\n" +
                                "  Cardid: " + cardid + "\n" +
                                "  Sealno: " + sealno + "\n" +
                                "  vin: " + vin + "\n");
                    }
                }
                else if (request.getErrorCode() == 9) {
                    // When parsing fails, error code 9 maps to ERROR_WORKSHOPID_WRONG and any
                    // other code falls to ERROR_SEALNO_WRONG below.
                    result = OnlineReport.Result.ERROR_WORKSHOPID_WRONG;

                    // Logging
                    System.out.println("Seal not ok 2:\n  Server error code: " +
                            request.getErrorCode() + "\n" +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n" +
                            "  Cardid: " + cardid + "\n" +
                            "  Sealno: " + sealno + "\n" +
                            "  vin: " + vin + "\n");
                }
                else {
                    result = OnlineReport.Result.ERROR_SEALNO_WRONG;

                    // Logging
                    System.out.println("Seal not ok 3:\n  Server error code: " +
                            request.getErrorCode() + "\n" +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n" +
                            "  Cardid: " + cardid + "\n" +
                            "  Sealno: " + sealno + "\n" +
                            "  vin: " + vin + "\n");
                }
            }
            else {
                // Because this is not ERROR_SEALNO_WRONG, run() keeps the stored record for a
                // later pass instead of dropping it.
                result = OnlineReport.Result.ERROR_SERVER_OFFLINE;

                // Logging
                System.out.println("Seal not ok 4:\n  Server error code: " +
                        request.getErrorCode() + "\n" +
                        "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                        "  Workshop ID: " + workshopId + "\n" +
                        "  Cardid: " + cardid + "\n" +
                        "  Sealno: " + sealno + "\n" +
                        "  vin: " + vin + "\n");

                // Set server state to offline
                online = false;

                // Notify the listeners
                notifyListeners(new ActionEvent(this, 1, OnlineReport.OFFLINE_CMD));
            }
        }

        return result;
    }


    // Get the owner details for card and vehicle
    // read ownerdetails and owner from getOwner() and getOwnerDetails()
    public boolean requestOwner(String cardid, String vin) {
        // Returns false when offline or on any failure; owner and ownerDetails change only on
        // success, so earlier values survive a failed call.
        if (online) {
            ServerRequest request = new ServerRequest(2);

            workshopId = config.getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "########");
            if (workshopId.isEmpty()) {
                workshopId = "########";
            }

            // Send the request to server and get the response
            String jsonData = request.createOwnerRequest(workshopId, cardid, vin);
            String response = client.sendRequest(jsonData);

            if (response != null) {
                // Valid response
                if (request.parseResponse(response)) {
                    // Both fields are replaced together, so getOwner and getOwnerDetails always
                    // come from the same reply.
                    owner = request.getCustomer();
                    ownerDetails = request.getVehicle();

                    // Logging
                    System.out.println("Owner ok\n" +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n" +
                            "  Cardid: " + cardid + "\n" +
                            "  vin: " + vin + "\n");

                    return true;
                }
                else {
                    // Logging
                    System.out.println("Request owner failed 1:\n  Server error code: " +
                            request.getErrorCode() + "\n" +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n" +
                            "  Cardid: " + cardid + "\n" +
                            "  vin: " + vin + "\n");
                }
            }
            else {
                // Logging
                System.out.println("Request owner failed 2:\n  Server error code: " +
                        request.getErrorCode() + "\n" +
                        "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                        "  Workshop ID: " + workshopId + "\n" +
                        "  Cardid: " + cardid + "\n" +
                        "  vin: " + vin + "\n");

                // Set server state to offline
                online = false;

                // Notify the listeners
                notifyListeners(new ActionEvent(this, 1, OnlineReport.OFFLINE_CMD));
            }
        }

        return false;
    }


    // read values for the owner
    public CustomerData getOwner() {
        // Null until a requestOwner call succeeds; afterwards it holds the customer from the
        // latest success.
        return owner;
    }

    public Vehicle getOwnerDetails() {
        return ownerDetails;
    }


    public int getOfflineCount() {
        // The count comes from offlineInspections, not from the number of reports waiting in
        // offlineStore.
        return offlineInspections.getOfflineCount();
    }


    // Save the inspection data online if possible.
    public OnlineReport.Result saveInspectionOnline(CalibrationState calibration, boolean isUpdate) {
        OnlineReport.Result result = OnlineReport.Result.ALL_OK;

        // The JSON is built with the current workshop id even while offline, though it is sent
        // only when online.
        ServerRequest parser = new ServerRequest(3);

        workshopId = config.getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "########");
        if (workshopId.isEmpty()) {
            workshopId = "########";
        }

        String jsonData = parser.createSaveRequest(workshopId, calibration);

        if (online) {
            // Save the inspection online
            result = instance.saveOnline(parser, jsonData, isUpdate);
        }
        else {
            result = OnlineReport.Result.ERROR_SERVER_OFFLINE;
        }

        // The label is refreshed on every path, including the offline one where nothing was sent.
        updateStatusLabel();

        return result;
    }


    // Store inspection as offline report to send it to server later on.
    public OnlineReport.Result storeInspection(CalibrationState calibration, boolean isUpdate) {
        // Acts only while offline; while online it returns ERROR_SERVER_OFFLINE and stores
        // nothing.
        OnlineReport.Result result = OnlineReport.Result.ALL_OK;
        ServerRequest parser = new ServerRequest(3);

        workshopId = config.getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "########");
        if (workshopId.isEmpty()) {
            workshopId = "########";
        }

        String jsonData = parser.createSaveRequest(workshopId, calibration);

        if (!online) {
            // The result reports whether offline reports are still allowed, yet the report below
            // is stored in both cases.
            if (offlineInspections.hasOfflineReports()) {
                result = OnlineReport.Result.ALL_OK;
            }
            else {
                result = OnlineReport.Result.ERROR_OFFLINE_INSPECTIONS_EXPIRED;
            }

            boolean stored;
            // Keyed by VIN: a second report for the same vehicle replaces the first, so the
            // pending count counts vehicles, not inspections.
            if (!offlineStore.hasReport(calibration.getCounterState().getVin())) {
                stored = offlineStore.saveReport(calibration.getCounterState().getVin(), jsonData);
            }
            else {
                stored = offlineStore.updateReport(calibration.getCounterState().getVin(), jsonData);
            }
            // A report the store could not take is not kept, which the user is told.
            if (!stored) {
                // A failed save or update overrides both earlier results, including
                // ERROR_OFFLINE_INSPECTIONS_EXPIRED.
                result = OnlineReport.Result.ERROR_SAVEING_ONLINE_INSPECTION;
            }

            // Update offline inspection count
            if (!isUpdate) {
                offlineInspections.getPendingCount();
            }
        }
        else {
            result = OnlineReport.Result.ERROR_SERVER_OFFLINE;
        }

        updateStatusLabel();

        return result;
    }


    // Register the event listener
    public void addListener(OnlineReportListener listener) {
        // A null listener is ignored. A listener already in the list, judged by equals, is not
        // added again but still gets the current state at once.
        if (listener != null) {
            boolean listenerNew = true;
            for (int i = 0; i < listeners.size(); i++) {
                if (((OnlineReportListener) listeners.get(i)).equals(listener)) {
                    listenerNew = false;
                }
            }
            if (listenerNew) {
                listeners.add(listener);
            }

            // First call to listener with actual connection state
            if (!online) {
                // The immediate call lets a new listener show the current state without waiting
                // for the next change.
                listener.onStatusChanged(new ActionEvent(this, 1, OnlineReport.OFFLINE_CMD));
            } else {
                listener.onStatusChanged(new ActionEvent(this, 1, OnlineReport.ONLINE_CMD));
            }
        }
    }

    // Worker thread that sends the stored inspection records while the server is reachable.
    @Override
    public void run() {
        // One parser serves every worker request, and each parseResponse replaces its state, so
        // results are read right after each call.
        ServerRequest parser = new ServerRequest(3);

        // An InterruptedException from a sleep leaves the inner loop, is printed, and the outer
        // loop starts it again, so the thread never ends.
        while (true) {
            try {
                while(true) {
                    // Only here does online become true, and listeners hear about it only on the
                    // change from false.
                    if (client.isAvailable()) {
                        if(!online) {
                            online = true;

                            // Notify online
                            notifyListeners(new ActionEvent(this, 1, OnlineReport.ONLINE_CMD));
                        }

                        try {

                            // Check if there are pending inspection files that have to be saved
                            setPendingCount(offlineStore.countReports());
                            // Drains the stored reports before the kipas queue is touched; each
                            // one is removed once its save worked or its seal number was
                            // rejected, and any other one not saved ends the drain and stays for
                            // the next pass.
                            while (getPendingCount() > 0) {
                                System.out.println("Saving offline inspection\n");
                                // Which report comes back is up to the store, and a report the
                                // loop keeps may come back first on the next pass.
                                String data = offlineStore.getAnyReport();

                                CalibrationState calibration = parser.parseInspection(data);
                                String cardid = calibration.getTextState().getCardNumber();
                                String sealNo = calibration.getTimeState().getSealNo();
                                String vin = calibration.getCounterState().getVin();
                                // Here the default is empty, not the fallback, so an unconfigured
                                // id is detected and the report is not sent.
                                String workshopId = config.getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "");

                                // A card number of ANALOG, in any case, or an empty workshop id
                                // drops the record without sending it.
                                if (cardid .equalsIgnoreCase("ANALOG") || workshopId.isEmpty()) {
                                    offlineStore.removeReport(calibration.getCounterState().getVin());
                                    setPendingCount(offlineStore.countReports());
                                }
                                else {
                                    // Offline inspection records contain always an unchecked seal
                                    // number. The seal number has to be checked
                                    OnlineReport.Result onlineResult = instance.validateSeal(cardid, sealNo, vin);
                                    OnlineReport.Result saveResult = null;
                                    // IS_UPDATE saves with isUpdate true, so saveOnline does not
                                    // bump the new-inspection count for it.
                                    if (onlineResult == OnlineReport.Result.ALL_OK) {
                                        saveResult = instance.saveOnline(parser, data, false);
                                    } else if (onlineResult == OnlineReport.Result.IS_UPDATE) {
                                        saveResult = instance.saveOnline(parser, data, true);
                                    }
                                    // For example, ALL_OK then a save of ALL_OK removes the
                                    // record. A seal of ERROR_SERVER_OFFLINE leaves saveResult
                                    // null and breaks. ERROR_SEALNO_WRONG skips saving and removes
                                    // the record.
                                    if (onlineResult != OnlineReport.Result.ERROR_SEALNO_WRONG
                                            && saveResult != OnlineReport.Result.ALL_OK && saveResult != OnlineReport.Result.NEW_WORKSHOP_ID) {
                                        break;
                                    }

                                    // Remove the offline inspection record once it is saved or its
                                    // seal number is rejected
                                    offlineStore.removeReport(calibration.getCounterState().getVin());
                                    setPendingCount(offlineStore.countReports());
                                }

                                // Wait some time
                                Thread.sleep(500);
                            }


                            // write kipas records if available
                            setKipasCount(kipasStore.count());
                            // Only one kipas record is handled per pass, so a queue of five needs
                            // at least five passes about 500 ms apart.
                            if(getKipasCount() > 0) {
                                System.out.println("Saving kipas data inspection\n");

                                // kipas reports are only saved if workshopid is available
                                String workshopId = config.getStore(ComponentId.WORKSHOPREPORT).getStringOrDefault("workshop.id", "");

                                // peek leaves the record queued, so a reply that parses but is not
                                // saved keeps it for the next pass.
                                String data = kipasStore.peek();

                                // Without a workshop id the record is dropped unsent.
                                if( workshopId.isEmpty()){
                                    kipasStore.dequeue(data);
                                }
                                else {
                                    // The stored data is sent as is, with no seal check and no
                                    // workshop id comparison.
                                    String response = client.sendRequest(data);
                                    // A saved reply or a failed parse both remove the record; only
                                    // a parsed but unsaved reply keeps it.
                                    if(parser.parseResponse(response)) {
                                        if( parser.isSaved() ) {
                                            kipasStore.dequeue(data);
                                        }
                                    }

                                    // drop the kipas report if the server returned an error
                                    else {
                                        kipasStore.dequeue(data);
                                    }
                                }
                            }
                            // The count is read again after a possible dequeue so the label shows
                            // what is left.
                            setKipasCount(kipasStore.count());
                            updateStatusLabel();
                        }
                        catch (Exception e1) {
                            // Any exception in the upload pass is printed, and the loop waits 500
                            // ms and tries again; records not yet removed stay stored.
                            e1.printStackTrace();
                        }

                        // Wait some time
                        Thread.sleep(500);
                    }
                    else {
                        // Set the number of pending inspection reports
                        setPendingCount(offlineStore.countReports());
                        // Counts are refreshed even while offline, so the label follows reports
                        // stored meanwhile.
                        setKipasCount(kipasStore.count());
                        updateStatusLabel();

                        // Wait some time
                        Thread.sleep(1000);
                    }
                }
            }
            catch (InterruptedException e1) {
                // Printing and falling back into the outer loop means an interrupt only cuts the
                // current wait short.
                e1.printStackTrace();
            }
        }
    }


    // Returns the status label for the status bar.
    public static LabelStatusBarItem getStatusItem() {
        // The text is refreshed first, and the call goes through getInstance, which creates the
        // object and starts polling if none exists.
        updateStatusLabel();

        return statusItem;
    }


    // Save inspection record if server is available
    private synchronized OnlineReport.Result saveOnline(ServerRequest parser, String jsonData, boolean isUpdate) {
        // Stays the result only when the reply is null; every other path sets its own value.
        OnlineReport.Result result = OnlineReport.Result.ERROR_SERVER_OFFLINE;
        // Send the inspection record to server and get the response
        String response = client.sendRequest(jsonData);

        if (response != null) {
            // Valid response
            if (parser.parseResponse(response)) {
                // isSaved decides success; a parsed reply that is not saved gives
                // ERROR_SAVEING_ONLINE_INSPECTION.
                if (parser.isSaved()) {
                    // Update offline inspection count
                    if (!isUpdate) {
                        // Only new inspections bump this count; updates leave it unchanged.
                        offlineInspections.getNewCount();
                    }

                    String tempWorkshopid = parser.getWorkshopId();

                    // Save the inspection record online was succesfull
                    if (tempWorkshopid != null && tempWorkshopid.equals(workshopId)) {
                        // Workshopid ok
                        // Logging
                        System.out.println("Inspection saved online\n" +
                                "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                                "  Workshop ID: " + workshopId + "\n");

                        result = OnlineReport.Result.ALL_OK;
                    }
                    else {
                        // Store the new workshopid
                        if (tempWorkshopid != null) {
                            // A null id from the server keeps the current one, yet the code still
                            // stores it and reports NEW_WORKSHOP_ID.
                            workshopId = tempWorkshopid;
                        }

                        // apply() stores the id, so the next re-read before a request picks up the
                        // new value.
                        config.getStore(ComponentId.WORKSHOPREPORT).setString("workshop.id", workshopId);
                        config.getStore(ComponentId.WORKSHOPREPORT).apply();

                        // The dialog is modal and blocks whichever thread called saveOnline, the
                        // worker included, until it is dismissed.
                        JideOptionPane.showMessageDialog(null,
                                "<html><P>" +
                                messages.translate("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG1") +
                                "</P>" +
                                "<P>" +
                                messages.translate("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG2") +
                                "</P>" +
                                "<P>" +
                                messages.translate("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG3") +
                                "</P>" +
                                "<P>" +
                                messages.translate("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG4") +
                                "</P>" +
                                "<P><br><center><font size=+1>" +
                                messages.translate("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_MSG5") +
                                " = " + "<font color=red><b>" + workshopId + "</b></P></html>",
                                messages.translate("WORKSHOP.CALIBRATION.WIZARD.ONLINEREPORT.NEW_WORKSHOPID_TITLE"),
                                JideOptionPane.WARNING_MESSAGE);


                        // Logging
                        System.out.println("Inspection saved online: New WorkshopID received:\n" +
                                "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                                "  Workshop ID: " + workshopId + "\n");

                        // run() treats this like ALL_OK and removes the stored record.
                        result = OnlineReport.Result.NEW_WORKSHOP_ID;
                    }
                }
                else {
                    // Logging
                    System.out.println("Error while saving inspection online 1:\n  Server error code: " +
                            parser.getErrorCode() + "\n" +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n");

                    result = OnlineReport.Result.ERROR_SAVEING_ONLINE_INSPECTION;
                }
            }
            else {
                // As in validateSeal, code 9 from an unparsed reply means ERROR_WORKSHOPID_WRONG;
                // any other code means a failed save.
                if (parser.getErrorCode() == 9) {
                    // Logging
                    System.out.println("WorkshopID wrong:\n  Server error code: " +
                            parser.getErrorCode() + "\n" +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n");

                    result = OnlineReport.Result.ERROR_WORKSHOPID_WRONG;
                }
                else {
                    // Logging
                    System.out.println("Error while saving inspection online 2:\n  Server error code: " +
                            parser.getErrorCode() + "\n" +
                            "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                            "  Workshop ID: " + workshopId + "\n");

                    result = OnlineReport.Result.ERROR_SAVEING_ONLINE_INSPECTION;
                }
            }
        } else {
            // Logging
            System.out.println("Error while saving inspection online 3:\n  Server error code: " +
                    parser.getErrorCode() + "\n" +
                    "  Timestamp: " + new java.util.Date(System.currentTimeMillis()).toString() + "\n" +
                    "  Workshop ID: " + workshopId + "\n");

            // Set server state to offline
            online = false;
            // A null reply both marks the server offline and notifies listeners, so run() breaks
            // out and keeps the record.
            result = OnlineReport.Result.ERROR_SERVER_OFFLINE;

            // Notify the listeners
            notifyListeners(new ActionEvent(this, 1, OnlineReport.OFFLINE_CMD));
        }

        // Runs on every path so the status label follows the counts after each attempt.
        updateStatusLabel();

        return result;
    }


    // Update the status item.
    private static void updateStatusLabel() {
        // Going through getInstance means a call before the object exists creates it.
        OnlineReport onlineReport = getInstance();
        int offlineCount = onlineReport.getOfflineCount();
        int kipasCount = onlineReport.getKipasCount();
        String label = new String();
        String tooltip = new String();

        // The kipas part appears only when its count is non-zero; with 3 offline reports and no
        // kipas records the label is the translated text, two spaces, "3 / 10".
        if( kipasCount != 0 ) {
            label = String.format("%1s %2d /%3d  |  %4s %5d",
                    messages.translate("WORKSHOP.OFFLINEREPORTS"),
                    offlineCount,
                    10,
                    messages.translate("WORKSHOP.KIPASIMPORT"),
                    kipasCount
            );

            tooltip = String.format("<HTML>%1s %2d/%3d<br>%4s %5d</HTML>",
                    messages.translate("WORKSHOP.OFFLINEREPORTS"),
                    offlineCount,
                    10,
                    messages.translate("WORKSHOP.KIPASIMPORT"),
                    kipasCount
            );
        } else {
            label = String.format("%1s %2d /%3d",
                    messages.translate("WORKSHOP.OFFLINEREPORTS"),
                    offlineCount,
                    10
            );

            tooltip = String.format("<HTML>%1s %2d/%3d</HTML>",
                    messages.translate("WORKSHOP.OFFLINEREPORTS"),
                    offlineCount,
                    10
            );
        }

        // Label and tooltip are always set together so the two never show different counts.
        statusItem.setText(label);
        statusItem.setToolTipText(tooltip);
    }


    // thread safe access to pendingCount
    private synchronized int getPendingCount() {
        // These accessors lock the same instance as saveOnline, so the worker waits on them while
        // a save, or its dialog, is running.
        return pendingCount;
    }


    // thread safe access to pendingCount
    private synchronized void setPendingCount(int number) {
        pendingCount = number;
    }


    // thread safe access to kipasCount
    private synchronized int getKipasCount() {
        return kipasCount;
    }


    // thread safe access to kipasCount
    private synchronized void setKipasCount(int number) {
        // Written only by the worker loop and read by updateStatusLabel on any thread.
        kipasCount = number;
    }


    // Notify the listeners that the connection state has changed to online or offline.
    private void notifyListeners(ActionEvent event) {
        // Listeners are called in the order they were added, on the thread that saw the change,
        // worker or foreground.
        for (int i = 0; i < listeners.size(); i++) {
            ((OnlineReportListener) listeners.get(i)).onStatusChanged(event);
        }
    }
}
