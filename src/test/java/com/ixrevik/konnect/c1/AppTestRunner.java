package com.ixrevik.konnect.c1;

import java.lang.reflect.Method;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric, with each test starting as a fresh process would: after each test the work it set off is let end,
 * the activities it started are stopped and the Parse client that AppApplication initialized is torn down, so that
 * the next test's AppApplication can initialize it again.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            try {
                AppHost.stopStarted();
                Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
                destroy.setAccessible(true);
                destroy.invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.afterTest(method);
        }
    }
}
