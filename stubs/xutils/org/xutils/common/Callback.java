/*
 * Replaces xUtils3's org.xutils.common.Callback (not served by Maven Central):
 * the callback of x.http().post and the exception its onCancelled takes.
 */
package org.xutils.common;

public interface Callback {

    /**
     * Called on the main thread: onSuccess, or onError (isOnCallback true when onSuccess threw);
     * then always onFinished. Nothing cancels a request here, so onCancelled is never called.
     */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
    }
}
