package com.fenvovex.rules;

import com.fenvovex.payment.PaymentGateway;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * A payment (cash, check or credit card) taken against an order, invoice or customer account.
 */
public class CreditTransactionValue extends BaseValue {

    public static final String module = CreditTransactionValue.class.getName();

    /**
     * "Cash" for CA, "Check" for CK, otherwise the name of the credit company, or its code when
     * the company is not on file.
     */
    public String getPaymentTypeShortDescription() {
        String code = getStringBlankIfNull("creditCompanyCode").trim();
        if (code.equals("CA")) {
            return "Cash";
        }
        if (code.equals("CK")) {
            return "Check";
        }
        try {
            GenericValue creditCompany = getDelegator().findByPrimaryKeyCache("CreditCompany", MapMaker.get("creditCompanyCode", code));
            if (creditCompany != null && creditCompany.getString("name") != null && creditCompany.getString("name").trim().length() > 0) {
                return creditCompany.getString("name").trim();
            }
        } catch (GenericEntityException e) {
            Debug.logError(e, "Problem finding credit company " + code, module);
        }
        return code;
    }

    /**
     * The latest approved authorization sent to the payment gateway for this payment, or null when
     * the card was never authorized.
     */
    public GatewayTransactionValue getAuthorizationGatewayTransaction() {
        try {
            List orderBy = new ArrayList();
            orderBy.add("gatewayTransactionId DESC");
            List l = getDelegator().findByAnd("GatewayTransaction",
                MapMaker.get("transactionCode", getLong("transactionCode"), "transactionType", new Long(PaymentGateway.AUTH_ONLY)), orderBy);
            for (int i = 0; i < l.size(); i++) {
                GatewayTransactionValue authorization = (GatewayTransactionValue) l.get(i);
                if (authorization.getIsApproved()) {
                    return authorization;
                }
            }
        } catch (GenericEntityException e) {
            Debug.logError(e, "Problem finding the authorization of payment " + getString("transactionCode"), module);
        }
        return null;
    }

    /**
     * The gateway's id of the authorization, or null when there is none.
     */
    public String getAuthroizationTransactionId() {
        GatewayTransactionValue authorization = getAuthorizationGatewayTransaction();
        return authorization == null ? null : authorization.getString("transactionId");
    }
}
