// Stand-in for the GoPay Android SDK's client exception.
package cz.gopay.androidapi.v3.exception;

public class GPClientException extends Exception {

    public GPClientException(String message) {
        super(message);
    }
}
