// Stand-in for Google Play services' analytics ExceptionReporter: reports nothing and passes each uncaught exception on to the handler it wraps.
package com.google.android.gms.analytics;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Thread.UncaughtExceptionHandler original) {
        this.original = original;
    }

    public void setExceptionParser(ExceptionParser parser) {
        exceptionParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Nothing is reported here, while the real reporter sends an analytics hit first.
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
