package com.midadex.itl.util;

import com.midadex.itl.ItlRuntimeException;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.slf4j.MDC;

/**
 * Example usage:
 *
 * {@code
 * private final static Logger logger = LoggerFactory.getLogger(Foo.class);
 * }
 *
 * This creates an slf4j based logger and can be used the same way as the LoggerFactory
 * from the slf4j library. The call is proxied through to slf4j so that this factory can
 * override the logging level of log4j loggers for the current thread.
 */
public class LoggerFactory {

    /**
     * Snapshot of the logging state that is adjustable for the current thread only: the logger name
     * suffix, the overridden logging level and the MDC context map. Keeping this state per thread
     * allows it to be changed without affecting other threads.
     */
    public static class ThreadLocalState
    {
        private final Map<String, String> mMdcContextMap;
        private final String mLoggerNameSuffix;
        private final Level mLoggingLevel;

        /**
         * Private to avoid someone skipping the copy
         */
        private ThreadLocalState( String loggerNameSuffix, Level level, Map<String, String> mdcContextMap )
        {
            mLoggerNameSuffix = loggerNameSuffix;
            mLoggingLevel = level;

            // Make a copy of the map so someone else can't modify it under the hood sometime later
            mMdcContextMap = mdcContextMap != null ? Maps.newHashMap(mdcContextMap) : new HashMap<String, String>();
        }
    }

    /**
     * Used for slf4j log4j adapter logger access. Is a runtime dependency and will not be
     * available when using other slf4j logging bindings.
     */
    private static final Constructor<?> mSlf4jLoggerAdapterConstructor;
    static
    {
        Constructor<?> constructor;
        try
        {
            // Loaded by name so this class loads without the slf4j log4j binding on the classpath.
            // When the binding is absent the constructor stays null and every thread local level
            // override throws.
            Class<?> slf4jLog4jAdapterClass = LoggerFactory.class.getClassLoader().loadClass("org.slf4j.impl.Log4jLoggerAdapter");
            constructor = slf4jLog4jAdapterClass.getDeclaredConstructor(org.apache.log4j.Logger.class);

            // Allow access to the adapter's non-public constructor
            constructor.setAccessible(true);
        }
        catch(ClassNotFoundException e)
        {
            // Not using the slf4j log4j binding; level overrides are unavailable.
            constructor = null;
        }
        catch(NoSuchMethodException e)
        {
            // The binding is present but has no constructor taking a log4j Logger, so class
            // initialization fails instead of silently disabling overrides.
            throw new ExceptionInInitializerError(e);
        }
        mSlf4jLoggerAdapterConstructor = constructor;
    }

    private static final ThreadLocal<String> mLoggerNameSuffix = new ThreadLocal<String>();

    private static final ThreadLocal<Level> mLoggingLevel = new ThreadLocal<Level>();

    /**
     * Keyed by the qualified logger name, so any suffix is included. Null means no mocks are
     * registered.
     */
    private static Map<String, Logger> mMockLoggers;

    static void setMockLogger(Logger mock, String loggerName)
    {
        if (mMockLoggers == null)
        {
            mMockLoggers = Maps.newHashMap();
        }
        mMockLoggers.put(loggerName, mock);
    }

    static void clearMockLoggers()
    {
        mMockLoggers = null;
    }

    /**
     * Returns a snapshot of the current state as it relates to overriding logging levels.
     */
    public static ThreadLocalState copyThreadLocalState()
    {
        // ThreadLocalState copies the MDC map, so later MDC changes on this thread do not reach
        // the snapshot. A null MDC map becomes an empty one.
        return new ThreadLocalState(mLoggerNameSuffix.get(), mLoggingLevel.get(), MDC.getCopyOfContextMap());
    }

    public static void setThreadLocalState( ThreadLocalState threadLocalState )
    {
        // Throws IllegalStateException when the log4j binding is absent, even if the state holds
        // no level. The MDC map is then not applied either.
        setThreadLocalLoggingLevel(threadLocalState.mLoggerNameSuffix, threadLocalState.mLoggingLevel);

        // The state's own map is handed to MDC, so later changes through MDC affect the state as well
        MDC.setContextMap(threadLocalState.mMdcContextMap);
    }

    /**
     * Only supported on slf4j log4j based loggers.
     * @param loggerNameSuffix
     * @param loggingLevel
     */
    public static void setThreadLocalLoggingLevel(String loggerNameSuffix, Level loggingLevel)
    {
        if (mSlf4jLoggerAdapterConstructor == null)
        {
            throw new IllegalStateException("Thread local logging level override only supported when using the slf4j log4j override");
        }

        // A null argument removes the value instead of storing null, which clears any earlier
        // suffix or level on this thread.
        if (loggerNameSuffix == null)
        {
            mLoggerNameSuffix.remove();
        }
        else
        {
            mLoggerNameSuffix.set(loggerNameSuffix);
        }

        if (loggingLevel == null)
        {
            mLoggingLevel.remove();
        }
        else
        {
            mLoggingLevel.set(loggingLevel);
        }
    }

    public static void clearThreadLocalLoggingLevel()
    {
        mLoggerNameSuffix.remove();
        mLoggingLevel.remove();
    }

    /*
       * The following methods copy the slf4j static interface. They basically just forward through,
       * altering the logger name if needed.
       */


    /**
     * If a thread local logger name suffix is set, the logger name becomes
     * {@code loggerName + "." + suffix}.
     *
     * @param clazz The class whose name is used as the logger name.
     */
    public static Logger getLogger(Class<?> clazz)
    {
        return getLogger(clazz.getName());
    }

    public static Logger getLogger(String loggerName) {
        String qualifiedLoggerName = getQualifiedLoggerName(loggerName);
        // The lookup uses the suffixed name. A mock registered under the bare name is not found
        // while a suffix is set.
        if(mMockLoggers != null && mMockLoggers.containsKey(qualifiedLoggerName)) {
            return mMockLoggers.get(qualifiedLoggerName);
        }

        // The override is decided when the logger is created. A logger obtained before the level
        // was set keeps logging at the configured level.
        if (mLoggingLevel.get() == null)
        {
            // Just use slf4j static factory when we're not overriding the logging level.
            return new Logger(org.slf4j.LoggerFactory.getLogger(qualifiedLoggerName));
        }
        else
        {
            // A new log4j logger is built on every call while an override is active; nothing is
            // cached.
            Log4jLoggerWithOverriddenLevel log4jLogger = new Log4jLoggerWithOverriddenLevel(qualifiedLoggerName, mLoggingLevel.get());

            try
            {
                org.slf4j.Logger slf4Logger = (org.slf4j.Logger) mSlf4jLoggerAdapterConstructor.newInstance(log4jLogger);
                return new Logger(slf4Logger);
            }
            catch(InstantiationException e)
            {
                throw new ItlRuntimeException("Error creating logger", e);
            }
            catch(IllegalAccessException e)
            {
                throw new ItlRuntimeException("Error creating logger", e);
            }
            catch(InvocationTargetException e)
            {
                throw new ItlRuntimeException("Error creating logger", e);
            }

        }
    }

    private static String getQualifiedLoggerName(String loggerName)
    {
        String qualifiedLoggerName;

        // Append loggerNameSuffix if present.
        if (mLoggerNameSuffix.get() != null)
        {
            // For example, "com.x.Foo" with suffix "run1" gives "com.x.Foo.run1".
            qualifiedLoggerName = loggerName + "." + mLoggerNameSuffix.get();
        }
        else
        {
            qualifiedLoggerName = loggerName;
        }
        return qualifiedLoggerName;
    }

    /**
     * A log4j logger that has a hard coded level (regardless of what the log4j config has it set to)
     * and has all the appenders of the parent log4j loggers.
     */
    private static class Log4jLoggerWithOverriddenLevel extends org.apache.log4j.Logger {

        public Log4jLoggerWithOverriddenLevel( String name, Level level )
        {
            super(name);

            // Uses the repository of the global root logger, so its threshold and renderers apply.
            // A new Hierarchy would rebind the global root logger to itself.
            repository = org.apache.log4j.Logger.getRootLogger().getLoggerRepository();

            // Fixed level; the log4j configuration for this name is not consulted.
            setLevel(level);

            // Start without appenders and then collect those of the base logger's hierarchy
            removeAllAppenders();

            // Gets, or creates, the configured logger of the same name. The appenders of that
            // logger and of its ancestors are copied from it.
            org.apache.log4j.Logger baseLogger = org.apache.log4j.Logger.getLogger(name);

            addAllAppenders(baseLogger);
        }

        /**
         * Adds all the appenders in the hierarchy based on the base logger to this logger.
         * @param baseLogger
         */
        private void addAllAppenders( org.apache.log4j.Logger baseLogger )
        {
            Category loggerIter = baseLogger;

            // Walks up to the root logger, whose parent is null. Additivity flags are not checked,
            // so appenders of every ancestor are added.
            while(loggerIter != null)
            {
                Enumeration<Appender> ancestorAppenders = loggerIter.getAllAppenders();

                while(ancestorAppenders.hasMoreElements())
                {
                    Appender appender = ancestorAppenders.nextElement();
                    addAppender(appender);
                }

                loggerIter = loggerIter.getParent();
            }
        }
    }
}
