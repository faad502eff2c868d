/*
 * Budget row that looks up its glCode in GeneralLedger and returns that account's description, or
 * null when the account is missing.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import org.ofbiz.entity.GenericEntityException;

public class GeneralLedgerBudgetValue extends BaseValue {

    public String getGlDescription() throws GenericEntityException {
        String description  = null;
        GeneralLedgerValue ledger = (GeneralLedgerValue) getDelegator().findByPrimaryKey("GeneralLedger",MapMaker.get("glCode",getString("glCode")));
        if (ledger != null) {
            description = ledger.getString("description");
        }
        return description;
    }
}
