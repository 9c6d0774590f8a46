// Stand-in for Google Play services' PendingResult: the stand-ins finish their calls at once, so the result is already there and goes straight to the callback.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
