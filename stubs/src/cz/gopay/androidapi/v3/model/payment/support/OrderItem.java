// Stand-in for the GoPay Android SDK's order item (one line of a payment).
package cz.gopay.androidapi.v3.model.payment.support;

public class OrderItem {

    private String name;
    private Long amount;
    private Long count;

    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getAmount() {
        return amount;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
