/*
 * Launches the local backend process once per JVM on a free port, waits until it accepts
 * connections, and only then publishes its base URL in the invoice.api.base system property. The
 * other helpers depend on that order: signUp sends the app's own sign-up body through ApiService,
 * signedInOwner seeds Paper with a signed-in server-mode owner, and lastKey reads the keys the
 * server wrote to outbox.txt in the temporary data directory. That directory is the only shared
 * state; it also marks that a server has been launched.
 */
package com.garrorex.invoicemaker;

import app.common.AppMode;
import app.common.AppUtils;
import app.network.ApiService;
import app.network.NetworkModule;

import com.garrorex.invoicemaker.retrofitModel.RetroUser;

import io.paperdb.Paper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Starts stubs/backend/server.py once per test run and points the app's network layer at it. */
public final class Backend {
    /**
     * Set before the readiness loop runs, so a later call to start returns at once even if the
     * first call then threw.
     */
    private static File dataDir;

    private Backend() {
    }

    /**
     * Synchronized so that test classes calling start concurrently launch a single server and
     * share one data directory.
     */
    public static synchronized void start() throws Exception {
        if (dataDir != null) {
            return;
        }
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed right away so the
        // server can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dataDir = Files.createTempDirectory("backend").toFile();
        // inheritIO sends the server's output to the test run's console.
        Process server = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", String.valueOf(port),
                "--data", dataDir.getPath()).inheritIO().start();
        // The hook kills the server when the JVM exits, because nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times, 100 ms apart (about ten seconds). The property is set only after
        // a connection succeeds, so no request targets a port that is not yet listening.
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

    /** SignUp.registerUser's body sent through the app's ApiService; returns the server's answer. */
    public static RetroUser signUp(String name, String email, String password) throws IOException {
        // name and email go into the JSON unescaped, so they must not contain quotes or
        // backslashes; the password is sent as its MD5 hex, as the app sends it.
        String body = "{\"token\": \"\",    \"device_id\": \"robolectric\",  \"client_app\":1,  \"user_name\": \"" + name
                + "\",   \"user_email\": \"" + email + "\",    \"user_pass\": \"" + AppUtils.INSTANCE.md5Hex(password) + "\"}";
        // execute() runs the call synchronously on this thread; Retrofit's body() is null for a
        // non-2xx answer.
        return NetworkModule.getClient().create(ApiService.class).addUser(body).execute().body();
    }

    /**
     * Starts the server, signs a new owner up (email prefix + a unique number) and stores the
     * signed-in user as the app does (Paper's user id, a returning user, server mode); returns the user id.
     * The caller writes the login status key itself.
     */
    public static int signedInOwner(String emailPrefix) throws Exception {
        start();
        Paper.init(RuntimeEnvironment.getApplication());
        // nanoTime makes the address unique, because every test in the run shares the same server
        // data.
        RetroUser added = signUp("Owner", emailPrefix + System.nanoTime() + "@example.com", "secret123");
        // The server returns the user id as a string; parseInt throws if it is not numeric.
        int userId = Integer.parseInt(added.getResponseData().getUserId());
        Paper.book().write("UserIDKey", String.valueOf(userId)); // AppUtils.userIdKey
        // Stored as the string "false", the form the app reads for a returning user.
        Paper.book().write("isFirstTime", "false");
        AppMode.setMode(AppMode.SERVER);
        return userId;
    }

    /** The last key the server "mailed" to this address for this action (its outbox). */
    public static String lastKey(String email, String act) throws IOException {
        String key = null;
        // Each outbox line is email, action and key separated by tabs. The loop does not stop at
        // the first match, so the newest key for the pair wins, and the method returns null if
        // there is none. Email is matched ignoring case; the action must match exactly.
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
