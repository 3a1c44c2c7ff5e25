package com.torlelin.manager.testng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlelin.manager.StandIn;
import com.torlelin.manager.TestNGExample;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.testng.Assert;
import org.testng.TestNG;
import org.testng.annotations.Listeners;

// TestNG finds no dependency between the methods of a nested class, so this class is top-level.
@Listeners({ManagerITestListener.class})
class FailingAndSkipped {
    @org.testng.annotations.Test
    public void fails() {
        // The message becomes the start of the reported cause.
        Assert.assertEquals(1, 2, "one is two");
    }

    // Because it depends on fails, TestNG skips this test, which drives onTestSkipped.
    @org.testng.annotations.Test(dependsOnMethods = "fails")
    public void skipped() {
    }
}

public class ManagerITestListenerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    private static TestNG run(Class<?> testClass) {
        TestNG testng = new TestNG();
        // With default listeners off, TestNG writes no report files and only the manager listener
        // is active.
        testng.setUseDefaultListeners(false);
        testng.setTestClasses(new Class[] {testClass});
        // Runs synchronously, so everything has been reported by the time run returns.
        testng.run();
        return testng;
    }

    @Test
    public void reportsTestNGExample() throws Exception {
        assertFalse(run(TestNGExample.class).hasFailure());
        JSONObject fast = StandIn.test("aFastTest");
        JSONObject slow = StandIn.test("aSlowTest");
        assertEquals("true", fast.getJSONObject("json").get("status"));
        assertEquals("true", slow.getJSONObject("json").get("status"));
        assertEquals(TestNGExample.class.getName(), slow.getJSONObject("json").get("testClassPackageName"));
        // Only aFastTest has a property, and aSlowTest's list is empty, so properties from one
        // test do not carry over to another.
        assertEquals("[{\"team\":\"alex1\"}]", fast.getJSONArray("updates").toString());
        assertTrue(slow.getJSONArray("updates").isEmpty());
    }

    @Test
    public void reportsFailedAndSkippedTests() throws Exception {
        // Needed here because PManager reads manager.url on every report.
        System.setProperty("manager.url", StandIn.URL);
        // The TestNG result is not checked because fails is meant to fail.
        run(FailingAndSkipped.class);
        JSONObject fails = StandIn.test("fails").getJSONObject("json");
        assertEquals("false", fails.get("status"));
        assertEquals("true", fails.get("isAssert"));
        assertTrue(fails.getString("cause").startsWith("one is two"));
        assertTrue(fails.getString("trace").contains("FailingAndSkipped.fails"));
        assertEquals("true", StandIn.test("skipped").getJSONObject("json").get("ignore"));
    }
}
