/*
 * Tests LoggerFactory's per-thread logging level and name suffix, its mock-logger registry, and
 * the thread classes that carry the caller's logging context into new threads. The @AfterEach
 * method clears the thread-local level, the mock loggers and the MDC. Without it, state set by one
 * test would stay on the JUnit thread and affect the next test.
 */
package com.midadex.itl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class LoggingTest {

    @AfterEach
    void clear() {
        LoggerFactory.clearThreadLocalLoggingLevel();
        LoggerFactory.clearMockLoggers();
        MDC.clear();
    }

    @Test
    void threadLocalLevelAndNameSuffixApplyToNewLoggers() {
        // Baseline: before any thread-local level is set, warn is enabled for this logger.
        assertTrue(Logger.getLogger("itl.test").isWarnEnabled());
        // Loggers obtained after this call on the same thread take the ERROR level, which disables
        // warn.
        LoggerFactory.setThreadLocalLoggingLevel("run1", Level.ERROR);
        Logger quiet = Logger.getLogger("itl.test");
        assertFalse(quiet.isWarnEnabled());
        assertTrue(quiet.isErrorEnabled());
        quiet.warn("not logged {}", "at warn");
        // Setting a thread-local level does not change which repository the root logger reports.
        assertSame(LogManager.getLoggerRepository(), org.apache.log4j.Logger.getRootLogger().getLoggerRepository());

        Logger mock = Logger.getLogger(LoggingTest.class);
        // The mock is registered as "itl.test.run1", the requested name plus the "run1" suffix set
        // above. That is why getLogger("itl.test") returns it while the suffix is active.
        LoggerFactory.setMockLogger(mock, "itl.test.run1");
        assertSame(mock, Logger.getLogger("itl.test"));
        LoggerFactory.clearThreadLocalLoggingLevel();
        // Once the suffix is cleared, the same name no longer resolves to the mock, and warn is
        // enabled again.
        assertNotSame(mock, Logger.getLogger("itl.test"));
        assertTrue(Logger.getLogger("itl.test").isWarnEnabled());
    }

    @Test
    void newThreadsCarryTheLoggingContext() throws Exception {
        LoggerFactory.setThreadLocalLoggingLevel("job", Level.ERROR);
        MDC.put("job", "42");
        // The factory names its threads with the prefix followed by a counter starting at 1, as
        // the expected "worker-1", "worker-2" shows.
        LoggingContextAwareThreadFactory factory = new LoggingContextAwareThreadFactory("worker-");
        AtomicReference<Boolean> warnEnabled = new AtomicReference<>();
        AtomicReference<String> mdcValue = new AtomicReference<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Thread thread = factory.newThread(() -> {
                warnEnabled.set(Logger.getLogger("itl.worker").isWarnEnabled());
                mdcValue.set(MDC.get("job"));
            });
            names.add(thread.getName());
            thread.start();
            // Each thread is joined before the next starts, so the shared references are not
            // written concurrently; they end up holding the second thread's values.
            thread.join();
        }
        assertEquals(List.of("worker-1", "worker-2"), names);
        // Both the ERROR level and the MDC entry set on the creating thread were visible inside
        // the workers.
        assertFalse(warnEnabled.get());
        assertEquals("42", mdcValue.get());

        LoggerFactory.clearThreadLocalLoggingLevel();
        // This thread is created after the level was cleared, so it inherits no level and warn is
        // enabled inside it.
        Thread plain = new LoggingContextAwareThread(() -> warnEnabled.set(Logger.getLogger("itl.worker").isWarnEnabled()), "plain");
        plain.start();
        plain.join();
        assertTrue(warnEnabled.get());
    }
}
