// Stand-in for Play services' PendingResult (com.google.android.gms.common.api). The stand-in calls finish at once,
// so the result is there when this is handed out and callbacks and listeners run as they are added.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }

    public void addStatusListener(StatusListener listener) {
        listener.onComplete(mResult.getStatus());
    }

    public interface StatusListener {

        void onComplete(Status status);
    }
}
