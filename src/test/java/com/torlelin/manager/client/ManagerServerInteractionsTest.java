package com.torlelin.manager.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlelin.manager.StandIn;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ManagerServerInteractionsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Test
    public void createsUpdatesAndUploadsWithAuthAndProject() throws Exception {
        // The non-ASCII name checks that the body is sent and read as UTF-8.
        String id = ManagerServerInteractions.createNewTest("clientCalls\u0416", StandIn.URL, "u", "p", "proj");
        assertTrue(id, id.matches("\\d+"));
        // updateTest returns the same id that createNewTest gave.
        assertEquals(id, ManagerServerInteractions.updateTest(id, Map.of("k", 1, "w", "\u0416"), StandIn.URL, "u", "p", "proj"));
        File file = File.createTempFile("upload", ".log");
        // Bytes 0 and 255 and a CRLF check that the upload is binary-safe and not cut at a line
        // break.
        Files.write(file.toPath(), new byte[] {0, 1, 2, (byte) 255, '\r', '\n'});
        ManagerServerInteractions.uploadFileToManagerServer(file, StandIn.URL, id, ManagerFileType.log, "u", "p", "proj");

        assertArrayEquals(Files.readAllBytes(file.toPath()), StandIn.get("/file/" + id + "/log"));
        JSONObject test = StandIn.test("clientCalls\u0416");
        // The integer 1 arrives as the string "1", so property values are sent as strings.
        assertEquals("1", test.getJSONArray("updates").getJSONObject(0).get("k"));
        assertEquals("\u0416", test.getJSONArray("updates").getJSONObject(0).get("w"));
        assertEquals("Authorization: Basic dTpw", test.getJSONArray("headers").get(0));
        assertEquals("ReporterProject: proj", test.getJSONArray("headers").get(1));
    }

    @Test
    public void sendsNoAuthForEmptyUserAndNoProjectForEmptyProject() throws Exception {
        // An empty user suppresses the Authorization header even though a password is given.
        ManagerServerInteractions.createNewTest("noHeaders", StandIn.URL, "", "p", "");
        assertTrue(StandIn.test("noHeaders").getJSONArray("headers").isEmpty());
    }

    @Test(expected = RuntimeException.class)
    public void uploadToClosedPortThrows() throws Exception {
        int port;
        // The port is bound and then released, so nothing listens on it when the upload is tried.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ManagerServerInteractions.uploadFileToManagerServer(File.createTempFile("upload", ".log"), "localhost:" + port, "1", ManagerFileType.log, null, null, null);
    }
}
