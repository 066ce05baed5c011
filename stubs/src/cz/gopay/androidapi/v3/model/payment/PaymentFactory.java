// Stand-in for the GoPay Android SDK's factory of payment builders.
package cz.gopay.androidapi.v3.model.payment;

public class PaymentFactory {

    private PaymentFactory() {
    }

    public static BasePaymentBuilder createBasePaymentBuilder() {
        return new BasePaymentBuilder();
    }
}
