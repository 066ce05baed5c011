// Stand-in for the GoPay Android SDK's client exception; the stand-in connector never throws it.
package cz.gopay.androidapi.v3.exception;

public class GPClientException extends Exception {
}
