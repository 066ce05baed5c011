// Stand-in for the GoPay Android SDK's connector interface: the two calls the app makes.
package cz.gopay.androidapi.v3;

import cz.gopay.androidapi.v3.exception.GPClientException;
import cz.gopay.androidapi.v3.model.payment.BasePayment;
import cz.gopay.androidapi.v3.model.payment.Payment;

public interface IGPConnector {

    void getAppToken(String clientId, String clientSecret) throws GPClientException;

    Payment createPayment(BasePayment payment) throws GPClientException;
}
