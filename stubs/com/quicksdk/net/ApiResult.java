/*
 * Immutable result flag with a data or error payload.
 */
package com.quicksdk.net;

/** Stand-in for the host program that loads this plug-in (not rebuilt): only the members the adapter and the example call. */
public class ApiResult<T> {
    private final boolean result;
    private final T data;
    private final T error;

    public ApiResult(boolean result, T data, T error) {
        this.result = result;
        this.data = data;
        this.error = error;
    }

    public boolean getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public T getError() {
        return error;
    }
}
