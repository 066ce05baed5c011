/*
 * Generic server reply envelope: numeric error code, 0 meaning success, and payload.
 */
package com.zallevio.souvenir.api;

public class ApiResponse<T> {
    public int error;
    public T data;
}
