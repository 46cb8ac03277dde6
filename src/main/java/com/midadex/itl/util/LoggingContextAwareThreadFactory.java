package com.midadex.itl.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that allows us to preserve the logger state in a thread local context. This is useful
 * in override cases of log4j log levels for unit tests, for example.
 */
public class LoggingContextAwareThreadFactory implements ThreadFactory
{
    private final String mNamePrefix;
    private final AtomicInteger mThreadNumber = new AtomicInteger(1);
    private final ThreadGroup mThreadGroup;

    public LoggingContextAwareThreadFactory(String namePrefix)
    {
        SecurityManager s = System.getSecurityManager();
        // Uses the security manager's group when one is installed. Otherwise it uses the group of
        // the thread constructing the factory.
        mThreadGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        mNamePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        // The logging state is captured from the thread calling newThread, for example the thread
        // submitting work to an executor.
        Thread thread = new LoggingContextAwareThread(mThreadGroup, runnable, getNewThreadName());

        // Set explicitly so new threads do not inherit daemon status or priority from the calling
        // thread.
        thread.setDaemon(false);

        thread.setPriority(Thread.NORM_PRIORITY);

        return thread;
    }

    protected String getNewThreadName()
    {
        // Numbering starts at 1 and is thread safe: prefix "worker-" gives "worker-1", then
        // "worker-2".
        return mNamePrefix + mThreadNumber.getAndIncrement();
    }
}
