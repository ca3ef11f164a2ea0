package update.workshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import app.dialog.ShownDialogs;
import translation.WorkshopReportBundle;

/**
 * The update check against a version file on a server on this machine, reached through the
 * update.host setting of UpdateProp.prop.
 */
class WorkshopUpdaterTest {

    private HttpServer server;
    /**
     * The handler runs on the server's thread while the test reads this list.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread and read by the handler thread.
     */
    private volatile String versionLine;
    private Path config;

    @BeforeEach
    void startServer(@TempDir Path dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upd/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // The handler matches only the end of the path, so it does not check how the updater
            // joins update.host with the file name.
            String body = path.endsWith("/ver_valnovia") ? versionLine
                    : path.endsWith("/notes.html") ? "<b>Release notes of 2.0</b>" : null;
            if (body == null) {
                // A length of -1 means a response with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
        config = dir.resolve("UpdateProp.prop");
        Files.write(config, ("update.host=http://127.0.0.1:" + server.getAddress().getPort() + "/upd/\n")
                .getBytes(StandardCharsets.ISO_8859_1));
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private Future<Boolean> check(String currentVersion) {
        // Started through ShownDialogs so that the test thread stays free to find and click the
        // dialogs the check shows.
        return ShownDialogs.start(() -> WorkshopUpdater.checkForUpdate(null, config.toString(), currentVersion,
                "jide/jide50.png", Proxy.NO_PROXY, true));
    }

    @Test
    void aNewerVersionOnTheServerShowsItsReleaseNotes() throws Exception {
        // The 2.0 line is newer than the current 1.0, so the check fetches notes.html.
        versionLine = "1.0;old\n2.0;notes.html;Setup_2.0.exe;1024\n";

        Future<Boolean> result = check("1.0");
        Dialog notes = ShownDialogs.awaitText("Release notes of 2.0");
        ShownDialogs.click(notes, ShownDialogs.cancel());

        // The result is read only after the dialog is closed; the timeout keeps a hung check from
        // blocking the run.
        assertFalse(result.get(10, TimeUnit.SECONDS), "declined, so no updater was fetched");
        assertTrue(requested.stream().anyMatch(p -> p.endsWith("/notes.html")));
        // Declining the notes must stop the check before it requests the installer named in the
        // line.
        assertFalse(requested.stream().anyMatch(p -> p.contains("Setup_2.0.exe")));
    }

    @Test
    void anEqualVersionIsReportedAsUpToDate() throws Exception {
        // The only version on the server equals the current one.
        versionLine = "2.0;notes.html;Setup_2.0.exe;1024\n";

        Future<Boolean> result = check("2.0");
        Dialog message = ShownDialogs.awaitText(WorkshopReportBundle.withPrefix("UPDATE").translate("NO_UPDATE_MSG"));
        ShownDialogs.click(message, ShownDialogs.ok());

        assertFalse(result.get(10, TimeUnit.SECONDS));
        // When the versions are equal, the notes page is never fetched.
        assertEquals(List.of(), requested.stream().filter(p -> p.endsWith("/notes.html")).toList());
    }
}
