/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult. The service's
 * answer comes from setResult (a test playing Google's side); the callback gets it once both are there.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private ResultCallback<? super R> callback;
    private R result;

    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    public void setResult(R result) {
        this.result = result;
        deliver();
    }

    /**
     * Delivers on the calling thread at once; Play services posts the result to the main thread.
     */
    private void deliver() {
        if (callback != null && result != null) {
            ResultCallback<? super R> c = callback;
            callback = null;
            c.onResult(result);
        }
    }
}
