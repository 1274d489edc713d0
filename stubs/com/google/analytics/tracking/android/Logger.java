/*
 * Stand-in for Google Analytics v3's Logger (see GoogleAnalytics): it keeps the log level.
 */
package com.google.analytics.tracking.android;

public class Logger {
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private volatile LogLevel mLogLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        mLogLevel = level;
    }
}
