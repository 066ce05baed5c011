// Stand-in for the GoPay Android SDK's payment request, filled in by BasePaymentBuilder.
package cz.gopay.androidapi.v3.model.payment;

import java.util.ArrayList;
import java.util.List;

import cz.gopay.androidapi.v3.model.common.Currency;
import cz.gopay.androidapi.v3.model.payment.support.OrderItem;

public class BasePayment {

    String orderNumber;
    Long amount;
    Currency currency;
    String description;
    List<OrderItem> items = new ArrayList<>();
    String returnUrl;
    String notificationUrl;
    String lang;
    Long goid;

    BasePayment() {
    }
}
