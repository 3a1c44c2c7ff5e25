/*
 * Collects extras on the calling thread and sends them with the next finished test to the manager
 * server. addProperty and addReportFolder fill two thread-local stores. report then reads the
 * connection settings from system properties, creates the test on the server and gets back its id.
 * It sends any collected properties as one update and uploads each report folder as a temporary
 * zip. The thread's stores are always cleared at the end, even on failure, so extras must be added
 * on the same thread before that test is reported.
 */
package com.torlelin.manager.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Properties and report folders added on a thread go with the next test reported from that
 * thread, and are then cleared.
 */
public class PManager {

    /**
     * One map per thread; adding a key twice keeps only the later value.
     */
    private static final ThreadLocal<HashMap<String, String>> properties = ThreadLocal.withInitial(HashMap::new);
    /**
     * Duplicates are kept, so a folder added twice is zipped and uploaded twice.
     */
    private static final ThreadLocal<List<File>> reportFolders = ThreadLocal.withInitial(ArrayList::new);

    public static void addProperty(String key, String value) {
        properties.get().put(key, value);
    }

    public static void addReportFolder(File folder) {
        reportFolders.get().add(folder);
    }

    /**
     * Marks the test finished and sends it to the server at the system property manager.url, with
     * manager.user, manager.password and manager.project.
     */
    public static void report(TestData testData) {
        String url = System.getProperty("manager.url");
        String user = System.getProperty("manager.user");
        String password = System.getProperty("manager.password");
        String project = System.getProperty("manager.project");
        // Called before the map is built, so whatever it updates on testData is what gets sent.
        testData.markFinished();
        Map<String, Object> map = new HashMap<>();
        map.put("name", testData.testName);
        map.put("testClassPackageName", testData.testClassPackageName);
        map.put("status", testData.status);
        map.put("ignore", testData.ignore);
        map.put("cause", testData.cause);
        map.put("isAssert", testData.isAssert);
        map.put("trace", testData.trace);
        map.put("start", testData.start);
        map.put("duration", testData.duration);
        try {
            // The returned id ties the later update and uploads to this test.
            String id = ManagerServerInteractions.createNewTest(map, url, user, password, project);
            // When nothing was added, no update request is sent at all.
            if (!properties.get().isEmpty()) {
                ManagerServerInteractions.updateTest(id, properties.get(), url, user, password, project);
            }
            for (File folder : reportFolders.get()) {
                Path zip = zip(folder.toPath());
                ManagerServerInteractions.uploadFileToManagerServer(zip.toFile(), url, id, ManagerFileType.zip, user, password, project);
                Files.delete(zip);
            }
        } catch (IOException e) {
            // Wrapped so that listener callbacks, which declare no checked exceptions, can call
            // report.
            throw new UncheckedIOException(e);
        } finally {
            // Clearing here keeps a failed send from leaking its properties and folders into the
            // next test on this thread.
            properties.remove();
            reportFolders.remove();
        }
    }

    private static Path zip(Path folder) throws IOException {
        // The temp file name starts with the folder's own name, for example report123 gives
        // report123…zip.
        Path zip = Files.createTempFile(folder.getFileName().toString(), ".zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.walk(folder)) {
            // Files.walk also yields the folder and its subfolders; only regular files become
            // entries, so empty directories are not stored.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the folder and use '/', as zip requires on every
                // platform: folder/logs/a.log becomes logs/a.log.
                out.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, out);
                out.closeEntry();
            }
        }
        return zip;
    }
}
