package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;

public class GlTransactionValue extends GlTransactionValueBase {

    /**
     * Get the debit amount for a debit transaction
     * @return
     */
    public Double getDebitAmount() {
        // Positive amount is a debit; credits come out as 0.0.
        double amount = getDouble("amount");
        return new Double((amount > 0) ? amount : 0.0);
    }

    /**
     * Gets the credit amount for a given transaction
     * @return
     */
    public Double getCreditAmount() {
        // Negative amount is a credit, returned as a positive number. Example: -12.5 gives 12.5.
        double amount = getDouble("amount");
        return new Double((amount < 0) ? -1 * amount : 0.0);
    }

    /**
     *
     * Gets the General Ledger entity
     * @return generic value representing the general ledger
     * @exception GenericEntityException
     */
    public GeneralLedgerValue getGeneralLedger() throws GenericEntityException {
        return (GeneralLedgerValue) getRelatedOne("GeneralLedger");
    }

    /**
     * Gets the division
     * @return
     * @exception GenericEntityException
     */
    public DivisionValue getDivision() throws GenericEntityException {
        return (DivisionValue) getRelatedOne("Division");
    }

}
