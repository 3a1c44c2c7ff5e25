/*
 * Runs a JUnit 4 class as BlockJUnit4ClassRunner does, but attaches a JUnitRunListener to the
 * notifier for the length of that run.
 */
package com.torlelin.manager.junit;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Runs the class as JUnit 4 does, with a JUnitRunListener that reports each test to the manager
 * server.
 */
public class ManagerTestRunner extends BlockJUnit4ClassRunner {

    public ManagerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    public void run(RunNotifier notifier) {
        JUnitRunListener listener = new JUnitRunListener();
        notifier.addListener(listener);
        try {
            super.run(notifier);
        } finally {
            // Removed in finally so that this listener stops receiving events once the class has
            // run, even when the run throws.
            notifier.removeListener(listener);
        }
    }
}
