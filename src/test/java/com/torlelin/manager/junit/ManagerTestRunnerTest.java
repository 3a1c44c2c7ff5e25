package com.torlelin.manager.junit;

import static org.junit.Assert.assertEquals;

import com.torlelin.manager.JUnitExample;
import com.torlelin.manager.StandIn;
import com.torlelin.manager.client.PManager;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;

public class ManagerTestRunnerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Test
    public void reportsJUnitExample() throws Exception {
        Result result = JUnitCore.runClasses(JUnitExample.class);
        // Four tests run and two of them fail.
        assertEquals(4, result.getRunCount());
        assertEquals(2, result.getFailureCount());
        for (String name : new String[] {"doNothing", "doNothing2", "doNothing3", "doNothing4"}) {
            JSONObject test = StandIn.test(name);
            JSONObject json = test.getJSONObject("json");
            // doNothing and doNothing4 are the failing tests, and they fail through a
            // ComparisonFailure.
            boolean fails = name.equals("doNothing") || name.equals("doNothing4");
            assertEquals(JUnitExample.class.getName(), json.get("testClassPackageName"));
            assertEquals(String.valueOf(!fails), json.get("status"));
            assertEquals(String.valueOf(fails), json.get("isAssert"));
            assertEquals(fails, json.getString("trace").contains("ComparisonFailure"));
            assertEquals(fails, json.getString("cause").startsWith("expected:<true[]>"));
            // Each test carries exactly one update with its own property, which shows that
            // properties do not pile up across tests.
            assertEquals("[{\"team\":\"alex3\"}]", test.getJSONArray("updates").toString());
        }
    }

    @RunWith(ManagerTestRunner.class)
    public static class WithReportFolder {
        @Before
        public void addFolder() throws Exception {
            // Set before each test because PManager reads manager.url again at every report.
            System.setProperty("manager.url", StandIn.URL);
            Path folder = Files.createTempDirectory("report");
            // A nested file makes the entry name show whether the zip keeps subfolders and uses
            // '/'.
            Files.write(Files.createDirectory(folder.resolve("logs")).resolve("a.log"), new byte[] {1});
            Files.write(folder.resolve("b.txt"), new byte[] {2});
            // JUnit skips @Before for an @Ignore test, so only zipped gets this folder.
            PManager.addReportFolder(folder.toFile());
        }

        @Test
        public void zipped() {
        }

        @Ignore
        @Test
        public void ignored() {
        }
    }

    @Test
    public void uploadsReportFolderAndReportsIgnoredTest() throws Exception {
        // Zero failures means the reporting itself threw nothing, because report errors would
        // surface as failures.
        assertEquals(0, JUnitCore.runClasses(WithReportFolder.class).getFailureCount());
        assertEquals("true", StandIn.test("ignored").getJSONObject("json").get("ignore"));
        JSONObject zipped = StandIn.test("zipped");
        Set<String> entries = new TreeSet<>();
        // The zip is looked up by the id the server gave the zipped test.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StandIn.get("/file/" + zipped.get("id") + "/zip")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        // Set equality ignores the implementation, so the TreeSet compares equal to Set.of.
        assertEquals(Set.of("b.txt", "logs/a.log"), entries);
    }
}
