// Stand-in for the GoPay Android SDK's payment request; the stand-in connector reads nothing from it.
package cz.gopay.androidapi.v3.model.payment;

public class BasePayment {

    BasePayment() {
    }
}
