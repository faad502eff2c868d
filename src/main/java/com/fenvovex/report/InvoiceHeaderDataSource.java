/*
 * Turns an invoice header into a short totals block for a report: init puts each amount into
 * valueList and the matching message key into keyList at the same index. Each next() moves to the
 * following index, and getFieldValue returns the amount for the field "value" and the key for any
 * other field name. moveFirst rewinds the index so the same lists can be read again.
 */
package com.fenvovex.report;

import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.rules.OrderOrInvoiceHeaderValue;
import com.fenvovex.rules.SalesOrderHeaderValue;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class InvoiceHeaderDataSource implements JRRewindableDataSource {
    private OrderOrInvoiceHeaderValue header = null;
    /**
     * Starts at -1 so that the first next() lands on index 0.
     */
    private int timesCalled = -1;
    /**
     * Replaced in init by the real row count.
     */
    private int maxTimesCalled = 6;
    private List valueList = new ArrayList();
    private List keyList = new ArrayList();
    /**
     * Despite its name, this flag only gates the misc charges row: when true, that row is added
     * even if the amount is zero or null.
     */
    private boolean showFreightAmountIfZeroOrNull = false;
    private MultiPageValue mpv = null;



    public InvoiceHeaderDataSource(SalesOrderHeaderValue header) {
        init(header);
    }
    public InvoiceHeaderDataSource(SalesOrderHeaderValue header, MultiPageValue mpv) {
        init(header, mpv);
    }

    public InvoiceHeaderDataSource(OrderOrInvoiceHeaderValue header) {
        init(header);
    }
    public InvoiceHeaderDataSource(OrderOrInvoiceHeaderValue header, MultiPageValue mpv) {
        init(header, mpv);
    }

    public InvoiceHeaderDataSource(OrderOrInvoiceHeaderValue header, boolean showFreigthAmountIfZeroOrNull) {
        // The flag is set before init because init reads it while it builds the rows.
        this.showFreightAmountIfZeroOrNull = showFreigthAmountIfZeroOrNull;
        init(header);
    }

    public InvoiceHeaderDataSource(OrderOrInvoiceHeaderValue header, boolean showFreigthAmountIfZeroOrNull, MultiPageValue mpv) {
        this.showFreightAmountIfZeroOrNull = showFreigthAmountIfZeroOrNull;
        init(header, mpv);
    }

    private void init(OrderOrInvoiceHeaderValue header) {
        //pass a null MultiPageValue; the full init checks for it
        init(header, (MultiPageValue)null);
    }

    private void init(OrderOrInvoiceHeaderValue header, MultiPageValue mpv) {
        this.mpv = mpv;
        this.header = header;
        try {
            Double tmp = header.getInvMerchandiseNet();
            if (tmp != null) {
               // The subtotal row is added whenever the amount is not null, even when it is zero.
               valueList.add(tmp);
               keyList.add("invoice.subTotal");
            }
            tmp = header.getInvTradeDiscount();
            if (tmp != null && tmp.doubleValue() != 0) {
               // The trade discount is shown as a negative amount, for example 12.50 becomes
               // -12.50.
               tmp = tmp * -1D;  //negative 
               valueList.add(tmp);
               keyList.add("invoice.tradeDiscount");
            }
            tmp = header.getInvOtherCharges();
            if ((tmp != null  && tmp.doubleValue() != 0d) || showFreightAmountIfZeroOrNull) {
               valueList.add(tmp);
               keyList.add("invoice.miscCharges");
            }
            tmp = header.getInvFreight();
            if (tmp != null && tmp.doubleValue() != 0) {
               valueList.add(tmp);
               keyList.add("invoice.freight");
            }
            tmp = header.getInvSalesTax();
            if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("invoice.salesTax");
            }
            tmp = header.getInvTotal();
            Double invoiceTotal = tmp;
            if (tmp != null) {
                valueList.add(tmp);
                keyList.add("invoice.total");
            }
            // A spacer row with a null value and the key generic.nothing is always added between
            // the total and the deposit rows.
            valueList.add(null);
            keyList.add("generic.nothing");
            tmp = header.getDeposit();
            Double deposit = tmp;
            if (tmp != null && tmp.doubleValue() != 0) {
                //a deposit is shown as a negative value, except on a credit memo that is not history
                if (!header.getIsCreditMemo() || header.isHistory()) {
                    // For example, a deposit of 50 shows as -50 on an ordinary invoice and on a
                    // history credit memo, but stays 50 on a credit memo that is not history.
                    tmp = tmp * -1D;  // in other words it's a negative value.
                }
                valueList.add(tmp);
                keyList.add("invoice.deposit");
            }


            // Retail invoices with PayPal payments always get a balance row with the retail amount
            // due, even when that amount is null. Otherwise the total due is shown only when the
            // deposit is not zero.
            if (this.mpv != null && this.mpv.getIsRetailInvoice() && header.getHasPayPalPayments()) {
                 tmp = header.getInvRetailDue();
                 keyList.add("invoice.balanceColon");
                 valueList.add(tmp);
             } else {
             if (header.getDeposit().doubleValue() != 0) { // need the total due
             tmp = header.getInvTotalDue();
                if (tmp != null) {
                  valueList.add(tmp);
                  keyList.add("invoice.balance");
                }
              }
             }
            
            maxTimesCalled = valueList.size();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the rows is printed and then rethrown as an
            // IllegalStateException, so the report cannot start from a half-built list.
            throw new IllegalStateException(e);
        }
    }

    public boolean next() throws JRException {
        timesCalled++;
        // With 4 rows, next() returns true while timesCalled goes from 0 to 3, and returns false
        // when it reaches 4.
        if (timesCalled >= maxTimesCalled)
          return false;
        else
          return true;
    }

    public Object getFieldValue(JRField field) throws JRException {
        //only one possible field, 'value' and 'key'
        if (field.getName().equals("value"))
          return valueList.get(timesCalled);
        else
          return keyList.get(timesCalled);
    }

    public void moveFirst() throws JRException {
       timesCalled = -1;
    }

    //this is used to conditionally decide to run a total-net if we are on the last page, but not an intermediate page.
	public boolean onLastRow() {
		// True from the final row onward; for example, with 5 rows it is true once timesCalled
		// reaches 4.
		return timesCalled >= maxTimesCalled-1;
	}
}
