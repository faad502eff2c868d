/*
 * Wraps a sales-history row and derives display values from its stored fields: invoice-type codes
 * and labels, division name, unit price, and merchandise and deposit totals. Codes read from the
 * row drive further delegator queries: orderCode with divisionCode selects CreditTransaction rows,
 * and divisionCode with invoiceCode selects InvoiceDetail rows. The deposit getters each query on
 * their own, so calling several of them repeats the database work. No state is kept between calls.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.util.EntityListIterator;

public class HistoryDveValue extends BaseValue
{
  public Double getTotalMerchandiseAmount()
  {
    return null;
  }

  public String getStatus()
  {
    return null;
  }

  /**
   * The pattern is one character class and matches() must cover the whole string, so only the
   * single values "C", "D" or "$" pass through. Anything else, including blank or "CD", becomes
   * "I".
   */
  public String getOrderTypeForInvoices()
  {
    String type = getStringBlankIfNull("orderType");

    if (type.matches("[CD$]"))
    {
      return type;
    }
    return "I";
  }

  public Double getSubTotal()
  {
    return getAsDouble("totalMerchandiseAmount");
  }

  /**
   * Uses the same codes as getOrderTypeForInvoices, so its "I" result and every unmatched or blank
   * type both map to "INVOICES".
   */
  public String getDetailedOrderType()
  {
    String type = getStringBlankIfNull("orderType");
    String detailedType = "INVOICES";
    if (type.equals("C"))
    {
      detailedType = "CREDIT MEMOS";
    }
    else 
    if (type.equals("D"))
    {
      detailedType = "DEBIT MEMOS";
    }
    else 
    if (type.equals("$"))
    {
      detailedType = "CASH SALES";
    }
    return detailedType;
  }

  public String getDivisionName()
  {
    DivisionValue division = null;
    // A lookup failure is swallowed, so the caller sees "" as if no division were related.
    try
    {
      division = (DivisionValue)getRelatedOneCache("Division");
    } catch (GenericEntityException e) {}

    if (division != null)
    {
      return division.getString("name");
    }
    return "";
  }

  public Double getUnitPrice()
  {
    Double extendedPrice = getAsDouble("extendedPrice");
    Double quantityShipped = getAsDouble("quantityShipped");
    // A zero quantity returns 0.0 instead of dividing. For example, extendedPrice 50 over
    // quantityShipped 4 gives 12.5.
    if (quantityShipped.doubleValue() != 0.0D)
    {
      return extendedPrice.doubleValue() / quantityShipped.doubleValue();
    }
    return 0.0D;
  }

  public String getDepositType()
    throws GenericEntityException
  {
    // The lookup only happens for rows with a positive deposit or a credit-type order. Any other
    // row returns "".
    if ((getAsDouble("deposit") > 0.0D) || (getStringBlankIfNull("orderType").equals("C")))
    {
      CreditTransactionValue creditTransactionValue = null;
      List orderBy = new ArrayList(1);
      // Sorting by paymentDate descending puts the newest payment first, so deposits.get(0)
      // supplies the most recent payment type.
      orderBy.add("paymentDate DESC");

      Map m = new HashMap();
      m.put("orderCode", getString("orderCode"));
      m.put("divisionCode", getString("divisionCode"));
      List deposits = getDelegator().findByAnd("CreditTransaction", m, orderBy);

      if (deposits.size() > 0)
      {
        creditTransactionValue = (CreditTransactionValue)deposits.get(0);
        return creditTransactionValue.getPaymentTypeShortDescription();
      }
    }
    return "";
  }

  public Double getSelectedTotalMerchandiseAmount()
    throws GenericEntityException
  {
    Double mdseAmount = Double.valueOf(0.0D);

    List conditions = new LinkedList();

    // Each call may add a condition to the shared list. If none is added, entityConditions stays
    // null when passed to the query.
    getDatabaseUtil().addToConditionString("InvoiceDetail", "divisionCode", getString("divisionCode"), conditions, false, true);
    getDatabaseUtil().addToConditionString("InvoiceDetail", "invoiceCode", getString("invoiceCode"), conditions, false, true);

    EntityConditionList entityConditions = null;
    if (conditions.size() > 0)
    {
      entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
    }
    EntityListIterator invoiceIterator = getDelegator().findListIteratorByCondition("InvoiceDetail", entityConditions, null, null);

    OrderOrInvoiceDetailValue detail = null;
    // Adds each matching detail's net merchandise value, as given by
    // InvoiceDetailValue.getInvMerchandiseNet. A row with no details yields 0.0.
    while ((detail = (InvoiceDetailValue)invoiceIterator.next()) != null)
    {
      mdseAmount = Double.valueOf(mdseAmount.doubleValue() + ((InvoiceDetailValue)detail).getInvMerchandiseNet().doubleValue());
    }
    // The list iterator keeps a database result open until it is closed.
    invoiceIterator.close();
    return mdseAmount;
  }

  /**
   * Groups payments into cash ("CA"), check ("CK") and everything else, and returns one map per
   * non-zero group with "amount" and "type" keys. The list is never empty: with no rows, or all
   * totals zero, it holds one map with 0.0 and "".
   */
  public List getDepositList() throws GenericEntityException
  {
    List depositList = new LinkedList();
    CreditTransactionValue creditTransactionValue = null;

    List orderBy = new ArrayList(1);

    double cash = 0.0D;
    double check = 0.0D;
    double creditcard = 0.0D;

    String cashStr = "";
    String checkStr = "";
    String creditCardStr = "";

    orderBy.add("creditCompanyCode DESC");

    Map m = new HashMap();
    m.put("orderCode", getString("orderCode"));
    m.put("divisionCode", getString("divisionCode"));
    List deposits = getDelegator().findByAnd("CreditTransaction", m, orderBy);

    if (deposits.size() > 0)
    {
      for (int i = 0; i < deposits.size(); i++) {
        creditTransactionValue = (CreditTransactionValue)deposits.get(i);

        // Each group's type text comes from the last row of that group in query order. Example: CA
        // 20, CA 30 and one other row of 100 give {50.0, cash text} then {100.0, that row's text}.
        if (creditTransactionValue.getString("creditCompanyCode").equals("CA")) {
          cash += creditTransactionValue.getAsDouble("amount");
          cashStr = creditTransactionValue.getPaymentTypeShortDescription();
        }
        else if (creditTransactionValue.getString("creditCompanyCode").equals("CK")) {
          check += creditTransactionValue.getAsDouble("amount");
          checkStr = creditTransactionValue.getPaymentTypeShortDescription();
        }
        else {
          creditcard += creditTransactionValue.getAsDouble("amount");
          creditCardStr = creditTransactionValue.getPaymentTypeShortDescription();
        }

      }

      // Totals that net to zero, such as +20 and -20, are left out, and the maps are added in
      // cash, check, card order.
      if (cash != 0.0D) {
        m = new HashMap();
        m.put("amount", Double.valueOf(cash));
        m.put("type", cashStr);
        depositList.add(m);
      }

      if (check != 0.0D) {
        m = new HashMap();
        m.put("amount", Double.valueOf(check));
        m.put("type", checkStr);
        depositList.add(m);
      }
      if (creditcard != 0.0D) {
        m = new HashMap();
        m.put("amount", Double.valueOf(creditcard));
        m.put("type", creditCardStr);
        depositList.add(m);
      }
      if (depositList.size() == 0) {
        m = new HashMap();
        m.put("amount", new Double("0.0"));
        m.put("type", "");
        depositList.add(m);
      }
    } else {
      m = new HashMap();
      m.put("amount", new Double("0.0"));
      m.put("type", "");
      depositList.add(m);
    }
    return depositList;
  }

  public Double getCashDeposit() throws GenericEntityException
  {
    List depositList = new LinkedList();
    CreditTransactionValue creditTransactionValue = null;

    List orderBy = new ArrayList(1);

    Double cash = Double.valueOf(0.0D);

    orderBy.add("creditCompanyCode DESC");

    Map m = new HashMap();
    m.put("orderCode", getString("orderCode"));
    m.put("divisionCode", getString("divisionCode"));
    // The code filter is applied in the query itself, so only "CA" rows are summed. The result is
    // 0.0 when there are none.
    m.put("creditCompanyCode", "CA");
    List deposits = getDelegator().findByAnd("CreditTransaction", m, orderBy);

    if (deposits.size() > 0)
    {
      for (int i = 0; i < deposits.size(); i++) {
        creditTransactionValue = (CreditTransactionValue)deposits.get(i);
        cash = Double.valueOf(cash.doubleValue() + creditTransactionValue.getAsDouble("amount"));
      }

    }

    return cash;
  }

  public Double getCheckDeposit() throws GenericEntityException
  {
    List depositList = new LinkedList();
    CreditTransactionValue creditTransactionValue = null;

    List orderBy = new ArrayList(1);

    Double check = Double.valueOf(0.0D);

    orderBy.add("creditCompanyCode DESC");

    Map m = new HashMap();
    m.put("orderCode", getString("orderCode"));
    m.put("divisionCode", getString("divisionCode"));
    // Same query as getCashDeposit with the code fixed to "CK".
    m.put("creditCompanyCode", "CK");
    List deposits = getDelegator().findByAnd("CreditTransaction", m, orderBy);

    if (deposits.size() > 0)
    {
      for (int i = 0; i < deposits.size(); i++) {
        creditTransactionValue = (CreditTransactionValue)deposits.get(i);
        check = Double.valueOf(check.doubleValue() + creditTransactionValue.getAsDouble("amount"));
      }

    }

    return check;
  }

  public Double getCreditCardDeposit() throws GenericEntityException {
    CreditTransactionValue creditTransactionValue = null;

    Double creditCard = Double.valueOf(0.0D);

    List conditions = new LinkedList();

    getDatabaseUtil().addToConditionString("CreditTransaction", "orderCode", getString("orderCode"), conditions, false, true);
    getDatabaseUtil().addToConditionString("CreditTransaction", "divisionCode", getString("divisionCode"), conditions, false, true);
    // The two creditCompanyCode values are passed with a "!=" prefix. Every row the built
    // conditions select is summed.
    getDatabaseUtil().addToConditionString("CreditTransaction", "creditCompanyCode", "!=CA", conditions, false, true);
    getDatabaseUtil().addToConditionString("CreditTransaction", "creditCompanyCode", "!=CK", conditions, false, true);

    EntityConditionList entityConditions = null;
    if (conditions.size() > 0)
    {
      entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
    }
    EntityListIterator iterator = getDelegator().findListIteratorByCondition("CreditTransaction", entityConditions, null, null);

    OrderOrInvoiceDetailValue detail = null;
    while ((creditTransactionValue = (CreditTransactionValue)iterator.next()) != null)
    {
      creditCard = Double.valueOf(creditCard.doubleValue() + creditTransactionValue.getAsDouble("amount"));
    }
    // Closing releases the open result once the sum is complete.
    iterator.close();
    return creditCard;
  }
}
