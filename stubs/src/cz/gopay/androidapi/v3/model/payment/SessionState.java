// Stand-in for the GoPay Android SDK's payment state enum.
package cz.gopay.androidapi.v3.model.payment;

public enum SessionState {
    CREATED,
    PAID,
    CANCELED
}
