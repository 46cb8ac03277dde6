/*
 * Wraps an SLF4J logger so the program logs through a class of its own, and every level check and
 * log call passes straight to the wrapped instance. Instances come from the static getLogger
 * methods, which delegate to LoggerFactory in this package. The package-private constructor keeps
 * code in other packages from wrapping a logger directly.
 */
package com.midadex.itl.util;

/**
 * This is a convenience wrapper around the Simple Logging Facade
 * for Java (SLF4J) generic logger
 * <p>
 * See <a href="http://www.slf4j.org/index.html">http://www.slf4j.org/index.html</a>
 */
public class Logger {
    
    /**
     * Set once by the constructor and read by every method.
     */
    private final org.slf4j.Logger mLogger;
    
    public static Logger getLogger(Class<?> clazz) {
        
        return LoggerFactory.getLogger(clazz);
    }
    
    public static Logger getLogger(String name) {
        
        return LoggerFactory.getLogger(name);        
    }

    Logger(org.slf4j.Logger slf4jLogger) {
     
        mLogger = slf4jLogger;
    }

    // Utility 
    
    public boolean isDebugEnabled() {
        
        return mLogger.isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        
        return mLogger.isErrorEnabled();
    }

    public boolean isInfoEnabled() {
        
        return mLogger.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        
        return mLogger.isWarnEnabled();
    }    

    public boolean isTraceEnabled() {
        
        return mLogger.isTraceEnabled();
    }
    
    // Generic methods    
    
    public void debug(String msg, Throwable t) {
        
        mLogger.debug(msg, t);
    }    
    
    public void error(String msg, Throwable t) {
        
        mLogger.error(msg, t);
    }

    public void info(String msg, Throwable t) {
        
        mLogger.info(msg, t);
    }

    public void warn(String msg, Throwable t) {
        
        mLogger.warn(msg, t);
    }

    public void trace(String msg, Throwable t) {
                
        mLogger.trace(msg, t);
    }
    
    public void debug(String msg) {
        
        mLogger.debug(msg);
    }    
    
    public void error(String msg) {
        
        mLogger.error(msg);
    }

    public void info(String msg) {
        
        mLogger.info(msg);
    }

    public void warn(String msg) {
        
        mLogger.warn(msg);
    }

    public void trace(String msg) {
                
        mLogger.trace(msg);
    }
    
    /**
     * Messages use SLF4J's {} placeholders, filled from args in order, so debug("read {} of {}",
     * 3, 10) logs "read 3 of 10". A call that passes a single Throwable after the message binds to
     * the (String, Throwable) overload instead, because Java prefers a non-varargs match.
     */
    public void debug(String msg, Object... args) {
        
        mLogger.debug(msg, args);
    }    
    
    public void error(String msg, Object... args) {
        
        mLogger.error(msg, args);
    }

    public void info(String msg, Object... args) {
        
        mLogger.info(msg, args);
    }

    public void warn(String msg, Object... args) {
        
        mLogger.warn(msg, args);
    }

    public void trace(String msg, Object... args) {
                
        mLogger.trace(msg, args);
    }
        
}
