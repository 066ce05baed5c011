// Stand-in for the GoPay Android SDK's order item (one line of a payment); the stand-in connector
// reads nothing from it.
package cz.gopay.androidapi.v3.model.payment.support;

public class OrderItem {

    public void setName(String name) {
    }

    public void setAmount(Long amount) {
    }

    public void setCount(Long count) {
    }
}
