/*
 * Access to a per-thread TestData map; the field here is implicitly static and final.
 */
package com.torlelin.manager.client;

import java.util.HashMap;

public interface ITestListenerBase {
    HashMap<Thread, TestData> testsData = new HashMap<Thread, TestData>();

    HashMap<Thread, TestData> getTestsData();

    void setTestsData(HashMap<Thread, TestData> testsData);
}
