/*
 * A plain holder for a per-thread TestData map; its instance field hides the interface's static
 * one.
 */
package com.torlelin.manager.client;

import java.util.HashMap;

public class TestListenerBase implements ITestListenerBase {
	public HashMap<Thread, TestData> testsData = new HashMap<>();

	@Override
	public HashMap<Thread, TestData> getTestsData() {
		return testsData;
	}

	@Override
	public void setTestsData(HashMap<Thread, TestData> testsData) {
		this.testsData = testsData;
	}
}
