/*
 * Builds the crash description sent to analytics as one string: the device name, the OS release in
 * parentheses, the thread name and the full stack trace.
 */
package at.zenvebex.android.utils;

import android.os.Build;

import com.google.android.gms.analytics.ExceptionParser;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class AnalyticsExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String threadName, Throwable throwable) {
        return Utils.getDeviceName() + "(" + Build.VERSION.RELEASE + ")" + "=>Thread: " + threadName + ", Exception: " + ExceptionUtils.getStackTrace(throwable);
    }
}
