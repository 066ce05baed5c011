// Stand-in for the GoPay Android SDK's payment request builder: it takes the caller's settings and
// builds a plain BasePayment, since the stand-in connector charges nothing.
package cz.gopay.androidapi.v3.model.payment;

import java.util.List;

import cz.gopay.androidapi.v3.model.common.Currency;
import cz.gopay.androidapi.v3.model.payment.support.OrderItem;

public class BasePaymentBuilder {

    BasePaymentBuilder() {
    }

    public BasePaymentBuilder order(String orderNumber, Long amount, Currency currency, String description) {
        return this;
    }

    public BasePaymentBuilder addItems(List<OrderItem> items) {
        return this;
    }

    public BasePaymentBuilder withCallback(String returnUrl, String notificationUrl) {
        return this;
    }

    public BasePaymentBuilder inLang(String lang) {
        return this;
    }

    public BasePaymentBuilder toEshop(Long goid) {
        return this;
    }

    public BasePayment build() {
        return new BasePayment();
    }
}
