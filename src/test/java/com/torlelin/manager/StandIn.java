package com.torlelin.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts stubs/ManagerServer.java on port 9011 once for all tests, and reads what it received.
 */
public class StandIn {

    public static final String URL = "localhost:9011";
    private static Process server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            // Uses the running JDK's java in source-file mode; the stub path is relative to the
            // working directory.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ManagerServer.java", "9011")
                    .redirectErrorStream(true).start();
            // Without this hook the server process would outlive the test JVM.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Its first line says it listens; its other lines are left unread.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
    }

    public static byte[] get(String path) throws IOException {
        // An empty path returns the whole list; "/file/3/zip" returns the bytes stored for test 3
        // as type zip.
        return new URL("http://" + URL + "/api/tests" + path).openStream().readAllBytes();
    }

    /**
     * The last test that the server received with this name.
     */
    public static JSONObject test(String name) throws IOException {
        JSONArray tests = new JSONArray(new String(get(""), StandardCharsets.UTF_8));
        // Searching from the end means that when several runs report the same name, the most
        // recent one wins.
        for (int i = tests.length() - 1; i >= 0; i--) {
            if (name.equals(tests.getJSONObject(i).getJSONObject("json").optString("name"))) {
                return tests.getJSONObject(i);
            }
        }
        // Null when no test with that name was received.
        return null;
    }
}
