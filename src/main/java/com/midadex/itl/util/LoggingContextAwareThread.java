package com.midadex.itl.util;

/**
 * A thread that is aware of {@link LoggerFactory} related state. The thread local logging state of
 * the creating thread is captured and applied when this thread runs.
 */
public class LoggingContextAwareThread extends Thread
{
    private final LoggerFactory.ThreadLocalState mLoggingState;

    /**
     * Captures the current thread local state, if any.
     * @param runnable
     * @param threadName
     */
    public LoggingContextAwareThread(Runnable runnable, String threadName)
    {
        super(runnable, threadName);

        // Captured in the constructor, which means on the thread creating this one, not on the
        // thread that later starts it.
        mLoggingState = LoggerFactory.copyThreadLocalState();
    }

    public LoggingContextAwareThread(ThreadGroup threadGroup, Runnable runnable, String threadName)
    {
        super(threadGroup, runnable, threadName);

        mLoggingState = LoggerFactory.copyThreadLocalState();
    }

    /**
     * Applies the captured logging state before running.
     */
    @Override
    public void run() {
        // Applied on the new thread before the runnable runs. Without the slf4j log4j binding this
        // throws, and the runnable never runs.
        LoggerFactory.setThreadLocalState(mLoggingState);
        super.run();
    }
}
