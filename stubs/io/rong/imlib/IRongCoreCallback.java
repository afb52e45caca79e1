/*
 * Stand-in for RongCloud IMLib's IRongCoreCallback: the callback types the app passes.
 */
package io.rong.imlib;

public class IRongCoreCallback {
    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(IRongCoreEnum.CoreErrorCode coreErrorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(IRongCoreEnum.CoreErrorCode coreErrorCode);
    }
}
