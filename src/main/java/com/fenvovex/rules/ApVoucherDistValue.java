/*
 * A voucher distribution line whose description is read from its related GeneralLedger row via the
 * entity cache.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;

public class ApVoucherDistValue extends BaseValue
{
  public ApVoucherDistValue()
  {
  }
  
  public String getDescription() throws GenericEntityException
  {
    GeneralLedgerValue generalLedgerValue = (GeneralLedgerValue) getRelatedOneCache("GeneralLedger");
    // Requires a related GeneralLedger row; if none exists, this dereference throws.
    return generalLedgerValue.getString("description");
  }  
}
