package valnovia;

import java.nio.file.Files;
import java.nio.file.Path;

import app.pelretec.SimulatedKey;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;

/**
 * For tests: the program's start folder (serial.txt and the simulated key of that serial), opened
 * once per test run, with its download database in "download".
 */
public final class StartFolder {

    private StartFolder() {
    }

    public static synchronized Path open() throws Exception {
        if (ValnoViaManager.getInstance() == null) {
            Path root = Files.createTempDirectory("startfolder");
            Files.write(root.resolve("serial.txt"), "1234567\n".getBytes("US-ASCII"));
            new SimulatedKey("1234567").install();
            ValnoViaManager.open(root);
        }
        Configuration runtime = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);
        if (runtime.getPath(RuntimeConfig.DOWNLOAD_PATH_KEY) == null) {
            Path download = Files.createDirectories(runtime.getPath(RuntimeConfig.ROOT_PATH_KEY).resolve("download"));
            runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, download);
            runtime.apply();
        }
        return runtime.getPath(RuntimeConfig.ROOT_PATH_KEY);
    }
}
