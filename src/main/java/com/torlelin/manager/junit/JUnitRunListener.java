/*
 * A JUnit listener that creates a TestData when a test starts and keys it by the current thread.
 * Failure and assumption events fill in that entry, and testFinished hands it to PManager.report.
 * Since entries are keyed by thread, the events for one test must arrive on the same thread, and
 * each thread can hold only one running test.
 */
package com.torlelin.manager.junit;

import com.torlelin.manager.client.ITestListenerBase;
import com.torlelin.manager.client.PManager;
import com.torlelin.manager.client.TestData;

import java.util.HashMap;

import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

public class JUnitRunListener extends RunListener implements ITestListenerBase {

    public HashMap<Thread, TestData> testsData = new HashMap<Thread, TestData>();

    @Override
    public HashMap<Thread, TestData> getTestsData() {
        return testsData;
    }

    @Override
    public void setTestsData(HashMap<Thread, TestData> testsData) {
        this.testsData = testsData;
    }

    @Override
    public void testStarted(Description description) {
        TestData testData = new TestData();
        testData.testName = description.getMethodName();
        testData.testClassPackageName = description.getClassName();
        testData.start = System.currentTimeMillis();
        // A second start on the same thread replaces the earlier entry.
        testsData.put(Thread.currentThread(), testData);
    }

    @Override
    public void testFailure(Failure failure) {
        // testStarted must already have run on this thread; otherwise get returns null.
        TestData testData = testsData.get(Thread.currentThread());
        testData.status = false;
        testData.cause = failure.getMessage();
        testData.trace = failure.getTrace();
        // This is true only for an AssertionError, such as a failed assertEquals; other exceptions
        // leave it false.
        testData.isAssert = failure.getException() instanceof AssertionError;
    }

    @Override
    public void testAssumptionFailure(Failure failure) {
        testsData.get(Thread.currentThread()).ignore = true;
    }

    @Override
    public void testFinished(Description description) {
        // remove both returns the entry and drops it from the map, so finished tests don't pile up
        // in it.
        PManager.report(testsData.remove(Thread.currentThread()));
    }

    /**
     * An ignored test never starts or finishes, so it is reported here.
     */
    @Override
    public void testIgnored(Description description) {
        testStarted(description);
        testsData.get(Thread.currentThread()).ignore = true;
        testFinished(description);
    }
}
