package com.torlelin.manager.junit;

import com.torlelin.manager.client.ITestListenerBase;
import com.torlelin.manager.client.TestData;

import java.util.HashMap;

import org.junit.runner.notification.RunListener;

/**
 * Test data is keyed by thread, in this listener's own map, which hides the interface's static
 * one.
 */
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
}
