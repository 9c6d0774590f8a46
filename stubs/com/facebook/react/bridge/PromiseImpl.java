// Stand-in of React Native's PromiseImpl: keeps how the call was settled, so the caller can read it back.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private boolean settled;
    private Object value;
    private String code;
    private String message;

    @Override
    public void resolve(Object value) {
        this.value = value;
        this.settled = true;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage(), throwable);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        // The throwable is dropped here, while React Native's PromiseImpl passes its stack trace
        // to JS.
        this.code = code;
        this.message = message;
        this.settled = true;
    }

    public boolean isSettled() {
        return settled;
    }

    /** The resolved value, or null. */
    public Object getValue() {
        return value;
    }

    /** The reject code, or null when resolved. */
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
