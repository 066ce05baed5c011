// Stand-in for the GoPay Android SDK's connector: no network, nothing is ever charged.
// createPayment hands back a new payment in state CREATED with a made-up gateway URL.
package cz.gopay.androidapi.v3.android;

import java.util.concurrent.atomic.AtomicLong;

import cz.gopay.androidapi.v3.IGPConnector;
import cz.gopay.androidapi.v3.exception.GPClientException;
import cz.gopay.androidapi.v3.model.payment.BasePayment;
import cz.gopay.androidapi.v3.model.payment.Payment;
import cz.gopay.androidapi.v3.model.payment.SessionState;

public class GPAndroidConnector implements IGPConnector {

    private static final AtomicLong NEXT_ID = new AtomicLong(3000000001L);

    private final String url;

    private GPAndroidConnector(String url) {
        this.url = url;
    }

    public static IGPConnector build(String url) {
        return new GPAndroidConnector(url);
    }

    @Override
    public void getAppToken(String clientId, String clientSecret) throws GPClientException {
        // Nothing to do: there is no server to ask for a token.
    }

    @Override
    public Payment createPayment(BasePayment payment) throws GPClientException {
        Long id = NEXT_ID.getAndIncrement();
        return new Payment(id, SessionState.CREATED, url + "/gw/" + id);
    }
}
