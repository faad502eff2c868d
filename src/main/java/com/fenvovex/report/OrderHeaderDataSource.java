/*
 * Builds a totals block for a report from either a sales order header or an invoice header. The
 * setHeader overloads pick processSalesOrder or processInvoice, and each of these puts the
 * non-zero amounts into valueList and their message keys into keyList at matching indexes. Rows
 * are then read either through the JRRewindableDataSource calls or through getNext, getValue and
 * getKey, which all share the timesCalled index.
 */
package com.fenvovex.report;

import com.fenvovex.rules.InvoiceHeaderValue;
import com.fenvovex.rules.OrderOrInvoiceHeaderValue;
import com.fenvovex.rules.SalesOrderHeaderValue;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class OrderHeaderDataSource implements JRRewindableDataSource{
    private SalesOrderHeaderValue orderHeader = null;
    private InvoiceHeaderValue invoiceHeader = null;
    /**
     * Index of the current row; it starts at -1 so that the first next() reads index 0.
     */
    private int timesCalled = -1;
    /**
     * Set to the number of rows each time a header is processed.
     */
    private int maxTimesCalled = 6;
    private List valueList = new ArrayList();
    private List keyList = new ArrayList();


    /**
     * Number of rows built so far, which is also how many times next() will return true.
     */
    public int getSize()
    {
        return valueList.size();
    }

    public OrderHeaderDataSource()
    {

    }

    public void setHeader(OrderOrInvoiceHeaderValue header)
    {
        // Any header that is not an InvoiceHeaderValue is cast to SalesOrderHeaderValue and
        // processed as a sales order.
        if(header instanceof InvoiceHeaderValue)
        {
            setHeader((InvoiceHeaderValue)header);
        }
        else 
        {
            setHeader((SalesOrderHeaderValue)header);

        }

    }
    public void setHeader(SalesOrderHeaderValue header)
    {
        this.orderHeader = header;
        // Rows are appended to the lists already present; nothing is cleared, so setting a second
        // header adds its rows after the first header's rows.
        processSalesOrder();

    }

    public void setHeader(InvoiceHeaderValue header)
    {
        this.invoiceHeader = header;
        processInvoice();
    }

    public OrderHeaderDataSource(OrderOrInvoiceHeaderValue header) {
        setHeader(header);
    }

    public OrderHeaderDataSource(SalesOrderHeaderValue header) {
        setHeader(header);
    }

    public OrderHeaderDataSource(InvoiceHeaderValue header) {
        setHeader(header);
    }


    /**
     * Build the relationship of the report
     */
    public void processSalesOrder() {
        try {

            // In both builders, any amount that is null or zero produces no row, so the number of
            // rows changes from one header to the next.
            Double tmp = orderHeader.getCalculatedOrderValue();
            if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("subtotalAmount");
            }
            
            tmp = orderHeader.getTradeDiscountAmount();
            if (tmp != null && tmp.doubleValue() != 0) {
                // On sales orders the trade discount and the deposit are both turned negative, for
                // example a deposit of 100 shows as -100.
                tmp = tmp * -1D;  //negative 
                valueList.add(tmp);
                keyList.add("tradeDiscount");
            }
            tmp = orderHeader.getMiscChargeAmount();
            if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("miscCharges");
            }
            tmp = orderHeader.getAsDouble("freightAmount");
            if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("freightAmount");
            }
            tmp = orderHeader.getDeposit();
            if (tmp != null && tmp.doubleValue() != 0) {

                    tmp = tmp * -1D;  // in other words it's a negative value.
                valueList.add(tmp);
                keyList.add("depositAmount");
            }
            tmp = orderHeader.getOrderTax();
            if (tmp != null && tmp.doubleValue() != 0) {

                valueList.add(tmp);
                keyList.add("taxAmount");
            }
            tmp = orderHeader.getShippedInvoiceAmount();
            if (tmp != null && tmp.doubleValue() != 0) {

                valueList.add(tmp);
                keyList.add("totalInvoiceAmount");
            }

            maxTimesCalled = valueList.size();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and then rethrown as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

     public void processInvoice() {
        try {
            Double tmp = invoiceHeader.getDouble("subTotal");
            if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("subtotalAmount");
            }

            tmp = invoiceHeader.getDouble("tradeDiscAmount");
            if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("tradeDiscount");
            }
            tmp = invoiceHeader.getDouble("otherCharges");
            if (tmp != null && tmp.doubleValue() != 0) {

                
                // When freight is present it gets its own row, so it is taken out of misc charges.
                // For example, other charges of 25 with freight of 10 show as misc 15 and freight
                // 10.
                Double freight = invoiceHeader.getDouble("freightAmount");
                //if there is an other charge, and freight is different that 0, we need to subtract the values to get the prefeered display case
                if (freight != null && freight.doubleValue() != 0.0) {
                    //freight charge visible, subtract it from otherCharge
                    tmp = new Double(tmp.doubleValue() - freight.doubleValue());
                }

                valueList.add(tmp);
                keyList.add("miscCharges");
            }
            tmp = invoiceHeader.getAsDouble("freightAmount");
            if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("freightAmount");
            }
            // Unlike the sales order path, invoice trade discount and deposit amounts keep the
            // sign they are stored with.
            tmp = invoiceHeader.getDouble("deposit");
            if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("depositAmount");
            }
            tmp = invoiceHeader.getDouble("salesTax");
            if (tmp != null && tmp.doubleValue() != 0) {

                valueList.add(tmp);
                keyList.add("taxAmount");
            }
            tmp = invoiceHeader.getDouble("invoiceTotal");
             if (tmp != null && tmp.doubleValue() != 0) {
                valueList.add(tmp);
                keyList.add("totalInvoiceAmount");
            }
           

            maxTimesCalled = valueList.size();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Another name for next(), for callers that walk the rows through getValue and getKey instead
     * of fields.
     */
    public boolean getNext() throws JRException {
        return next();
    }

    public boolean next() throws JRException {
        timesCalled++;
        if (timesCalled >= maxTimesCalled)
          return false;
        else
          return true;
    }

    /**
     * Only valid after next() has returned true; the row is a Double amount, and its key is a
     * String.
     */
    public Double getValue() throws JRException {
        return (Double)valueList.get(timesCalled);
    }

    public String getKey() throws JRException {
        return (String)keyList.get(timesCalled);
    }
 

    /**
     * Any field name other than "value" returns the key.
     */
    public Object getFieldValue(JRField field) throws JRException {
        //only one possible field, 'value' and 'key'
        if (field.getName().equals("value"))
          return valueList.get(timesCalled);
        else
          return keyList.get(timesCalled);
    }

    /**
     * Rewinding only resets the index; the lists built from the header stay as they are.
     */
    public void moveFirst() throws JRException {
       timesCalled = -1;
    }
}
