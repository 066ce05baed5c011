package com.zallevio.souvenir.api;

/**
 * A failed call: errorCode is the server's error code, or -1 when the call itself failed.
 */
public class ApiException extends RuntimeException {
    public int errorCode;

    public ApiException(int errorCode) {
        super("API error " + errorCode);
        this.errorCode = errorCode;
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
