package com.fenvovex.payment;

import java.io.IOException;
import java.util.Map;

/**
 * A stand-in of MerchantWARE's Credit service (PreAuthorizationKeyed) on 127.0.0.1: it declines
 * until approve is set, then approves with the token and authorization code given.
 */
public final class MerchantWareStandIn {

    private final StandInServer server;
    public volatile boolean approve;
    /** The last form sent, its names upper-cased. */
    public volatile Map lastCall;

    public MerchantWareStandIn(String token, String authorizationCode, String declineReason) throws IOException {
        server = new StandInServer("/Credit.asmx/PreAuthorizationKeyed", form -> {
            lastCall = PaypalExpressCheckout.deformatNVP(form);
            String answer = approve
                    ? "<ApprovalStatus>APPROVED</ApprovalStatus><Token>" + token + "</Token><AuthorizationCode>" + authorizationCode + "</AuthorizationCode>"
                    : "<ApprovalStatus>DECLINED;1024;" + declineReason + "</ApprovalStatus><ErrorMessage>Declined</ErrorMessage>";
            return "<CreditResponse xmlns=\"http://schemas.merchantwarehouse.com/merchantware/40/Credit/\">" + answer
                    + "<TransactionType>5</TransactionType></CreditResponse>";
        });
    }

    /** The Credit service's address, as a gateway's gatewayField4 holds it. */
    public String url() {
        return server.url("/Credit.asmx");
    }

    public void stop() {
        server.stop();
    }
}
