/*
 * A sample JUnit class run through ManagerTestRunner, with tests that each print a line and then
 * pass or fail an assertEquals. Before each test, setup adds a "team" property to PManager,
 * registers a report folder if it exists on this machine, and sets the manager.url system
 * property; tearDown adds the property once more.
 */
package com.torlelin.manager;

import com.torlelin.manager.client.PManager;
import com.torlelin.manager.junit.ManagerTestRunner;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ManagerTestRunner.class)
public class JUnitExample {

    @Before
    public void setup() {
        // The same key is added three times per test, here, at the end of setup and in tearDown,
        // each time with a different value.
        PManager.addProperty("team", "alex1");
        final String REPORT_FOLDER_PATH = "c:\\Users\\alex.sample\\Desktop\\dummy-test";
        // Only a folder that exists is registered, so on other machines setup skips this step.
        if (new File(REPORT_FOLDER_PATH).exists()) {
            PManager.addReportFolder(new File(REPORT_FOLDER_PATH));
        }
        System.setProperty("manager.url", "localhost:9011");
        PManager.addProperty("team", "alex2");

    }

    //this test should fail
    @Test
    public void doNothing() {
        System.out.println("test1");
        // The two strings differ, so assertEquals throws an AssertionError.
        Assert.assertEquals("true", "true1");
    }

    //this test should succeed
    @Test
    public void doNothing2() {
        System.out.println("test2");
        Assert.assertEquals("true", "true");
    }

    @Test
    public void doNothing3() {
        System.out.println("test3");
        try {
            // An interrupt is printed and swallowed, so the assertion below still runs.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Assert.assertEquals("true", "true");
    }

    @Test
    public void doNothing4() {
        System.out.println("test4");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // This test fails after about two seconds because the strings differ.
        Assert.assertEquals("true", "true2");
    }

    @After
    public void tearDown() {
        PManager.addProperty("team", "alex3");

    }
}
