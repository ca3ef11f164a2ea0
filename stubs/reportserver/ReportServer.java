// Stand-in for the online report server that app.offline.OnlineReport reaches at
// workshopreport.online.serverurl (config/OnlineProp.prop); no package registry serves it. Each
// call is a form POST request=<JSON> with version, cardid, workshopid and function, answered by
// one JSON object. Start: java -cp target/classes:<org.json jar> reportserver.ReportServer [port]
package reportserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the four functions the program sends, from the inspections it was sent (held in memory):
 * getlink, checkseal, getowner and saveinspection. A card's workshop id is the one of its first
 * saved inspection; a request with another one gets {"error":9}.
 */
public class ReportServer implements HttpHandler {

    /** The error the program reads as a wrong workshop id, and the one for anything unknown. */
    static final int WRONG_WORKSHOP = 9, UNKNOWN = 1;
    /** The id OnlineReport sends while it has none; the card's first inspection gets a new one. */
    static final String NO_WORKSHOP_ID = "########";

    /** Workshop id by card id. */
    private final Map<String, String> workshops = new HashMap<>();
    private final List<JSONObject> inspections = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new ReportServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("workshopreport.online.serverurl=http://localhost:" + port + "/");
    }

    /** Serves on this port of this machine (0: a free one); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops serving; the inspections stay for a later start. */
    public synchronized void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        String answer;
        try {
            String request = URLDecoder.decode(body.substring(body.indexOf("request=") + 8), StandardCharsets.UTF_8);
            String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
            answer = answer(new JSONObject(request), link).toString();
        } catch (JSONException | RuntimeException e) {
            answer = "{\"error\":" + UNKNOWN + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // one connection a request, so a client holds no idle connection to a server that stopped
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request; link is the address it came to. */
    protected synchronized JSONObject answer(JSONObject request, String link) throws JSONException {
        String cardId = request.optString("cardid");
        String workshopId = request.optString("workshopid");
        String held = workshops.get(cardId);
        if (held != null && !held.equals(workshopId)) {
            return new JSONObject().put("error", WRONG_WORKSHOP);
        }
        String vin = request.optString("vin");
        switch (request.optString("function")) {
            case "getlink":
                return new JSONObject().put("url", link + "?cardid=" + URLEncoder.encode(cardId, StandardCharsets.UTF_8));
            case "checkseal":
                // a seal number is verified unless another vehicle's inspection has it
                boolean verified = true, update = false;
                for (JSONObject inspection : inspections) {
                    if (field(inspection, "inspection", "sealno").equals(request.optString("sealno"))) {
                        update |= field(inspection, "vehicle", "vin").equals(vin);
                        verified &= field(inspection, "vehicle", "vin").equals(vin);
                    }
                }
                return new JSONObject().put("verified", verified).put("update", update);
            case "getowner":
                for (int i = inspections.size() - 1; i >= 0; i--) {
                    JSONObject inspection = inspections.get(i);
                    if (field(inspection, "vehicle", "vin").equals(vin)) {
                        return new JSONObject().put("vehicle", inspection.getJSONObject("vehicle"))
                                .put("owner", inspection.getJSONObject("owner")).put("wildcard", inspection.optString("wildcard"));
                    }
                }
                return new JSONObject().put("error", UNKNOWN);
            case "saveinspection":
                if (held == null) {
                    held = workshopId.equals(NO_WORKSHOP_ID) ? String.format("%08d", workshops.size() + 1) : workshopId;
                    workshops.put(cardId, held);
                }
                inspections.add(request);
                return new JSONObject().put("saved", true).put("workshopid", held);
            default:
                return new JSONObject().put("error", UNKNOWN);
        }
    }

    private static String field(JSONObject inspection, String object, String key) {
        JSONObject part = inspection.optJSONObject(object);
        return part == null ? "" : part.optString(key);
    }
}
