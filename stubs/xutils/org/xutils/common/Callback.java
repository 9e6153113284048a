/*
 * Replaces xUtils3's org.xutils.common.Callback (not served by Maven Central; DECISIONS D14):
 * the callback of x.http().post, its cancel handle and the exception passed on cancel.
 */
package org.xutils.common;

public interface Callback {

    /**
     * Called on the main thread: onSuccess, or onError (isOnCallback true when onSuccess threw),
     * or onCancelled; then always onFinished.
     */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
