// Stand-in for Google Play services' analytics ExceptionParser: describes an uncaught exception for an ExceptionReporter.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
