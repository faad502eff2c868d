/*
 * Work transaction row that repeats the debit and credit split and reaches its ledger account,
 * division and journal.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class GlWorkValue extends GlTransactionValueBase {

  /**
   * Positive amounts are debits; negative ones are reported as positive credits, so -10.0 gives a
   * credit of 10.0.
   */
  public Double getDebitAmount() {
      double amount = getDouble("amount");
      return new Double((amount > 0) ? amount : 0.0);
  }
  public Double getCreditAmount() {
      double amount = getDouble("amount");
     return new Double( ( amount  < 0) ? -1 * amount :  0.0);
  }

  /**
   * Get the glAccount
   * @return
   * @exception GenericEntityException
   */
  public GeneralLedgerValue getGeneralLedger() throws GenericEntityException {
      // Reads the single related GeneralLedger row.
      return (GeneralLedgerValue) getRelatedOne("GeneralLedger");
  }

  /**
   * Get the division
   * @return
   * @exception GenericEntityException
   */
  public DivisionValue getDivision() throws GenericEntityException {
       return (DivisionValue) getRelatedOne("Division");
  }

     /**
      * Get the glJournal from the work
      * @return
      * @exception GenericEntityException
      */
     public GlJournalValue getGlJournal() throws GenericEntityException {
		// Returns null when there is no delegator or no GlJournal matches journalCode; found
		// journals come from the cached lookup.
		Map m = new HashMap();
		if(getDelegator() != null) {
          	m.put("journalCode", getString("journalCode"));
			GlJournalValue g = ((GlJournalValue)getDelegator().findByPrimaryKeyCache("GlJournal", m));
			if (g != null) return g ;
		}
		return null ;
	 }
}
