// Stand-in for the GoPay Android SDK's payment request builder.
package cz.gopay.androidapi.v3.model.payment;

import java.util.List;

import cz.gopay.androidapi.v3.model.common.Currency;
import cz.gopay.androidapi.v3.model.payment.support.OrderItem;

public class BasePaymentBuilder {

    private final BasePayment payment = new BasePayment();

    BasePaymentBuilder() {
    }

    public BasePaymentBuilder order(String orderNumber, Long amount, Currency currency, String description) {
        payment.orderNumber = orderNumber;
        payment.amount = amount;
        payment.currency = currency;
        payment.description = description;
        return this;
    }

    public BasePaymentBuilder addItems(List<OrderItem> items) {
        payment.items.addAll(items);
        return this;
    }

    public BasePaymentBuilder withCallback(String returnUrl, String notificationUrl) {
        payment.returnUrl = returnUrl;
        payment.notificationUrl = notificationUrl;
        return this;
    }

    public BasePaymentBuilder inLang(String lang) {
        payment.lang = lang;
        return this;
    }

    public BasePaymentBuilder toEshop(Long goid) {
        payment.goid = goid;
        return this;
    }

    public BasePayment build() {
        return payment;
    }
}
