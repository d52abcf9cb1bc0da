package com.garrorex.invoicemaker;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

/** Starts stubs/backend/server.py once per test run and points the app's network layer at it. */
public final class Backend {
    private static File dataDir;

    private Backend() {
    }

    public static synchronized void start() throws Exception {
        if (dataDir != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dataDir = Files.createTempDirectory("backend").toFile();
        Process server = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", String.valueOf(port),
                "--data", dataDir.getPath()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                System.setProperty("invoice.api.base", "http://127.0.0.1:" + port + "/api/");
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("backend replacement did not start");
    }

    /** The last key the server "mailed" to this address for this action (its outbox). */
    public static String lastKey(String email, String act) throws IOException {
        String key = null;
        List<String> lines = Files.readAllLines(new File(dataDir, "outbox.txt").toPath());
        for (String line : lines) {
            String[] parts = line.split("\t");
            if (parts[0].equalsIgnoreCase(email) && parts[1].equals(act)) {
                key = parts[2];
            }
        }
        return key;
    }
}
