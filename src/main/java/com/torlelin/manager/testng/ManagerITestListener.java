/*
 * Reports each TestNG test to the manager server through PManager. onTestStart creates a TestData
 * and stores it in testsData under the current thread. The success, failure and skip callbacks
 * update that entry on the same thread, then report removes and sends it. Each test therefore
 * needs its start and end events on one thread.
 */
package com.torlelin.manager.testng;

import com.torlelin.manager.client.PManager;
import com.torlelin.manager.client.TestData;
import com.torlelin.manager.client.TestListenerBase;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.testng.ITestListener;
import org.testng.ITestResult;

/**
 * Reports each TestNG test to the manager server when it passes, fails or is skipped.
 */
public class ManagerITestListener extends TestListenerBase implements ITestListener {

    @Override
    public void onTestStart(ITestResult result) {
        TestData testData = new TestData();
        testData.testName = result.getMethod().getMethodName();
        testData.testClassPackageName = result.getTestClass().getName();
        testData.start = System.currentTimeMillis();
        testsData.put(Thread.currentThread(), testData);
    }

    @Override
    public void onTestSuccess(ITestResult result) {
        report();
    }

    @Override
    public void onTestFailure(ITestResult result) {
        TestData testData = testsData.get(Thread.currentThread());
        Throwable throwable = result.getThrowable();
        StringWriter trace = new StringWriter();
        // The full stack trace is captured as text so it can be sent as the trace field.
        throwable.printStackTrace(new PrintWriter(trace));
        testData.status = false;
        testData.cause = throwable.getMessage();
        testData.trace = trace.toString();
        // True for AssertionError and its subclasses, so failed TestNG asserts count as asserts
        // and other exceptions do not.
        testData.isAssert = throwable instanceof AssertionError;
        report();
    }

    @Override
    public void onTestSkipped(ITestResult result) {
        testsData.get(Thread.currentThread()).ignore = true;
        report();
    }

    private void report() {
        // Removing the entry means a later test on this thread starts from a fresh TestData.
        PManager.report(testsData.remove(Thread.currentThread()));
    }
}
