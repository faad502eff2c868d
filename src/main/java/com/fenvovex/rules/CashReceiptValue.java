/*
 * Wraps a cash receipt row and derives display text and report amounts from its fields. The name
 * lookups each read a Bank, Customer or GeneralLedger row by primary key through the delegator and
 * fall back to fixed text when none is found. The amount methods branch on transactionType,
 * openItemType and receiptType: a transactionType of "A" or an openItemType of "O" flips the sign
 * of arAmount, and a receiptType of "1" separates the cash-receipt totals from the miscellaneous
 * cash total. Apart from two static constants the class keeps no fields of its own, so the getters
 * can be called in any order.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.Date;

import org.ofbiz.entity.GenericValue;

public class CashReceiptValue extends BaseValue {

    /**
     * These are receipt-type codes; the group totals below compare receiptType against the literal
     * "1", which is the same value as AR_CASH_RECEIPT.
     */
    public static final String AR_CASH_RECEIPT = "1";
    public static final String MISC_CASH_RECEIPT = "2";

    /**
     * gets the name of the bank
     *
     * @return
     * @throws Exception
     */

    public String getBankName() throws Exception
    {
        // Looks up the Bank by this receipt's bankCode; a missing row gives placeholder text
        // instead of null, so the report shows a readable value.
        GenericValue bankValue = getDelegator().findByPrimaryKey("Bank", MapMaker.get("bankCode", getString("bankCode")));
        if (bankValue == null)
            return "ACCOUNT NOT FOUND";
        else
        {
            return bankValue.getString("name");
        }
    }

    /**
     * gets the account code of the bank
     *
     * @return AccountCode
     * @throws Exception
     */

    public String getBankAccountCode() throws Exception
    {
        GenericValue bankValue = getDelegator().findByPrimaryKey("Bank", MapMaker.get("bankCode", getString("bankCode")));
        if (bankValue == null)
        {
            // Unlike getBankName, a missing bank yields an empty string here rather than a
            // message.
            return "";
        }
        else
        {
            return bankValue.getString("accountCode");
        }
    }

    /**
     * gets the name of the customer
     *
     * @return
     * @throws Exception
     */
    public String getCustomerName() throws Exception
    {
        // The customer name is read from the name1 field of the Customer row keyed by this
        // receipt's customerCode.
        GenericValue customerValue = getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode", getString("customerCode")));
        if (customerValue == null)
            return "CUSTOMER NOT FOUND";
        else
        {
            return customerValue.getString("name1");
        }
    }

    /**
     * gets the GL description for used for the adjusments
     *
     * @return
     * @throws Exception
     */

    public String getGlDescription() throws Exception
    {
        // The ledger row is keyed by this receipt's distributionGlCode, not by its glCode field.
        GenericValue generalLedgerValue = getDelegator().findByPrimaryKey("GeneralLedger", MapMaker.get("glCode", getString("distributionGlCode")));
        if (generalLedgerValue == null)
            return "G/L ACCOUNT NOT FOUND";
        else
        {
            return generalLedgerValue.getString("description");
        }

    }

    /**
     * calculates the payment or adjustment amount
     *
     * @return
     */

    public Double getAmount()
    {

        double amount = 0.0;

        // A null transactionType leaves the amount at 0. An adjustment ("A", any case) reports
        // arAmount negated, and any other type reports checkAmount; for example type "a" with
        // arAmount 50 gives -50.0.
        if (getString("transactionType") != null )
        {
            if ( getString("transactionType").equalsIgnoreCase("A"))
                amount = getAsDouble("arAmount") * -1;
            else
                amount = getAsDouble("checkAmount");

        }
        return new Double(amount);
    }

    /**
     *
     * calculates the total carrying forward from the cash recipts adjusments
     *
     * @return
     */
    public Double getArAmountReport()
    {
        double arAmountReport = 0;
        // arAmount is kept as is when transactionType is null or neither later branch applies; "A"
        // or an openItemType of "O" negates it, so 120 becomes -120.
        arAmountReport = getAsDouble("arAmount");
        if (getString("transactionType") == null)
        {
            arAmountReport = getAsDouble("arAmount");
        }
        else if (getString("transactionType").equalsIgnoreCase("A"))
            arAmountReport = getAsDouble("arAmount") * -1;
        else if (getString("openItemType").equalsIgnoreCase("O"))
            arAmountReport = getAsDouble("arAmount") * -1;

        return new Double(arAmountReport);
    }

    /**
     * calculates the new balance for the group amount in the report
     *
     * @return
     */
    public Double getNewBalance()
    {

        double newBalance = 0d;
        double arAmountReport = 0d;
        String transactionType;
        arAmountReport = getAsDouble("arAmount");

        transactionType = getString("transactionType");

        // A null transactionType is treated as a payment "P", so it falls through to the else
        // branch below.
        if (getString("transactionType") == null)
            transactionType = "P";
        if (transactionType.equalsIgnoreCase("A"))
        {

            arAmountReport = getAsDouble("arAmount") * -1;
            // Adding the negated arAmount subtracts it; for example balance 500 and arAmount 100
            // give 400.
            newBalance = getAsDouble("balance") + arAmountReport;
        }
        else
        {
            // An open item "O" is handled like an adjustment. Every branch works out to balance
            // minus arAmount, so balance 500 and arAmount 100 give 400 either way.
            if (getString("openItemType") != null && getString("openItemType").equalsIgnoreCase("O"))
            {
                arAmountReport = getAsDouble("arAmount") * -1;
                newBalance = getAsDouble("balance") + arAmountReport;
            }
            else
                newBalance = getAsDouble("balance") - arAmountReport;
        }

        return new Double(newBalance);
    }

    public Boolean getGlFlag()
    {
        boolean glFlag = false;
        // The flag is true only for an adjustment that carries a glCode; a null transactionType
        // gives false.
        if (getString("transactionType") != null)
        {
            if (getString("transactionType").equalsIgnoreCase("A") && getString("glCode") != null)
                glFlag = true;
            else
                glFlag = false;
        }

        return new Boolean(glFlag);
    }

    public Boolean getReferenceFalg()
    {
        boolean referenceFalg = false;
        if (getString("receiptType") != null)
        {
            // The flag is true only when receiptType is "1"; a null receiptType gives false.
            if (getString("receiptType").equalsIgnoreCase("1") && getString("receiptType") != null)
                referenceFalg = true;
            else
                referenceFalg = false;
        }
        return new Boolean(referenceFalg);

    }

    public Date getTransactionDateReport()
    {
        // This exposes the raw field under a report-facing name, as getReferenceReport does below.
        return getDate("transactionDate");

    }

    public String getReferenceReport()
    {
        return getString("reference");

    }

    public Double getGroupCashReceived()
    {
        double groupCashReceived = 0;
        double arAmountReport = 0.0;
        arAmountReport = getAsDouble("arAmount");
        // The sign rule matches getArAmountReport; a null transactionType skips the receipt-type
        // block, so the total stays 0.
        if (getString("transactionType") == null)
        {
            arAmountReport = getAsDouble("arAmount");
        }
        else
        {
            if (getString("transactionType").equalsIgnoreCase("A"))
                arAmountReport = getAsDouble("arAmount") * -1.0;
            else if (getString("openItemType").equalsIgnoreCase("O"))
                arAmountReport = getAsDouble("arAmount") * -1.0;
            // Only receipts of type "1" count toward cash received, and adjustments among them
            // contribute 0. For example, a payment with arAmount 90 and discountAmount 10 gives
            // 100.
            if (getString("receiptType").equals("1"))
            {
                if (getString("transactionType").equalsIgnoreCase("A") && getString("transactionType") != null)
                    groupCashReceived = 0.0;
                else
                    groupCashReceived = arAmountReport + getAsDouble("discountAmount");
            }
        }
        return new Double(groupCashReceived);
    }

    /**
     *
     * gets the adjusments from the cash receipts
     *
     * @return
     */
    public Double getGroupAdjustments()
    {
        double groupAdjustments = 0;
        double arAmountReport = 0;
        arAmountReport = getAsDouble("arAmount");
        if (getString("transactionType") == null)
        {
            arAmountReport = getAsDouble("arAmount");
        }
        else
        {
            if (getString("transactionType").equalsIgnoreCase("A"))
                arAmountReport = getAsDouble("arAmount") * -1;
            else if (getString("openItemType").equalsIgnoreCase("O"))
                arAmountReport = getAsDouble("arAmount") * -1;
            // This mirrors getGroupCashReceived: an adjustment on a type "1" receipt contributes
            // its negated arAmount plus discountAmount, and payments contribute 0. For example,
            // arAmount 30 with no discount gives -30.
            if (getString("receiptType").equals("1"))
            {
                if (getString("transactionType").equalsIgnoreCase("A"))
                    groupAdjustments = arAmountReport + getAsDouble("discountAmount");
                else
                    groupAdjustments = 0.0;
            }
        }
        return new Double(groupAdjustments);
    }

    /**
     * gets the discounts for the report
     *
     * @return
     */
    public Double getGroupDiscount()
    {
        double groupDiscount = 0;
        if (getString("receiptType") != null)
        {
            // The discount counts only for type "1" receipts; other types and a null receiptType
            // give 0.
            if (getString("receiptType").equals("1"))
            {
                groupDiscount = getAsDouble("discountAmount");
            }
            else
            {
                groupDiscount = 0.0;
            }
        }
        return new Double(groupDiscount);
    }

    /**
     * gets the transaction amounts of the misc Cash
     *
     * @return
     */

    public Double getGroupMiscCash()
    {
        double groupMiscCash = 0;
        if (getString("receiptType") != null)
        {
            // Any receipt type other than "1" counts its distributionGlAmount as miscellaneous
            // cash, complementing the type "1" totals above.
            if (!getString("receiptType").equals("1"))
            {
                groupMiscCash = getAsDouble("distributionGlAmount");
            }
            else
            {
                groupMiscCash = 0.0;
            }

        }
        return new Double(groupMiscCash);

    }

    /**
     * general method to calculated the type i.e balance
     * to display.
     *
     * @return
     */
    public String getType()
    {
        String type = "";
        // An invoiceCode of "O" with no transactionType displays as "L"; otherwise the raw
        // transactionType is returned, which may be null.
        if (getString("invoiceCode").equals("O") && getString("transactionType") == null)
        {
            type = "L";
        }
        else
        {
            type = getString("transactionType");
        }
        return type;
    }
}
