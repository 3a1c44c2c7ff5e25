/*
 * A mutable record of one test's outcome whose status starts as passed. markFinished derives
 * duration from start only while duration is still -1, so a second call keeps the first value.
 */
package com.torlelin.manager.client;

public class TestData {
	public String testName = null;
	public boolean status = true;
	public String trace = null;
	public boolean ignore = false;
	public String cause = null;
	public boolean isAssert = false;
	public long start = -1;
	public long duration = -1;
    public String testClassPackageName = null;

	public void markFinished() {
		if (duration == -1) {
			duration = System.currentTimeMillis() - start;
		}
	}
}
