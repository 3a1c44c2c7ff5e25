/*
 * A sample TestNG class with ManagerITestListener attached. manager.url is set once before the
 * class runs, and beforeEach adds a "team" property and registers the report folder if it exists;
 * the two grouped tests only print.
 */
package com.torlelin.manager;

import com.torlelin.manager.client.PManager;
import com.torlelin.manager.testng.ManagerITestListener;

import java.io.File;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeTest;
import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

@Listeners({ManagerITestListener.class})
public class TestNGExample {

    @BeforeClass
    public void setUp() {
        System.setProperty("manager.url", "localhost:9011");
    }

    // TestNG runs @BeforeTest once per <test> in the suite, not before every method.
    @BeforeTest
    public void beforeEach() {
        PManager.addProperty("team", "alex1");
        final String REPORT_FOLDER_PATH = "c:\\Users\\alex.sample\\Desktop\\dummy-test";
        if (new File(REPORT_FOLDER_PATH).exists()) {
            PManager.addReportFolder(new File(REPORT_FOLDER_PATH));
        }

    }

    @Test(groups = {"fast"})
    public void aFastTest() {
        System.out.println("Fast test");
    }

    @Test(groups = {"slow"})
    public void aSlowTest() {
        System.out.println("Slow test");
    }
}
