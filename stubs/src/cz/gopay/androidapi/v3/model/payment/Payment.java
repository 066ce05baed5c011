// Stand-in for the GoPay Android SDK's payment as returned by the connector.
// The connector only ever makes CREATED payments; a test may build a PAID one with the constructor.
package cz.gopay.androidapi.v3.model.payment;

public class Payment {

    private final Long id;
    private final SessionState state;
    private final String gwUrl;

    public Payment(Long id, SessionState state, String gwUrl) {
        this.id = id;
        this.state = state;
        this.gwUrl = gwUrl;
    }

    public Long getId() {
        return id;
    }

    public SessionState getState() {
        return state;
    }

    public String getGwUrl() {
        return gwUrl;
    }
}
