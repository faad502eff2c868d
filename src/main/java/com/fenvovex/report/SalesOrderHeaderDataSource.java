/*
 * Feeds a JasperReports report the totals block of an order or invoice header as rows of key and
 * amount. init picks the line keys (a comma string, a given list, or the default list from
 * getTotList) and recalculates the header's figures with a drop-ship setting. It then reads one
 * amount per key into two matching lists and recalculates again with the drop-ship flag off. The
 * report engine walks the rows through next, getFieldValue and moveFirst, which share the
 * timesCalled cursor.
 */
package com.fenvovex.report;

import com.fenvovex.rules.OrderOrInvoiceHeaderValue;
import com.fenvovex.rules.SalesOrderHeaderValue;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class SalesOrderHeaderDataSource implements JRRewindableDataSource {

    private OrderOrInvoiceHeaderValue header = null;
    /**
     * Cursor into valueList and keyList; -1 means before the first row, so the first next() lands
     * on index 0.
     */
    private int timesCalled = -1;
    /**
     * Row count at which next() stops; init replaces it with the number of rows actually kept.
     */
    private int maxTimesCalled = 6;
    /**
     * Amounts and their line keys sit at matching indexes, one pair per row.
     */
    private List valueList = new ArrayList();
    private List keyList = new ArrayList();
    private List<String> totList = new ArrayList<String>();


    
    public SalesOrderHeaderDataSource() {
    }
    
    public SalesOrderHeaderDataSource(OrderOrInvoiceHeaderValue header) {
        init(header,(List) null);
    }

    public SalesOrderHeaderDataSource(SalesOrderHeaderValue header) {
        init(header,(List) null);
    }

    public SalesOrderHeaderDataSource(SalesOrderHeaderValue header, String keys) {
        init(header,keys);
    }

    public SalesOrderHeaderDataSource(OrderOrInvoiceHeaderValue header, String keys) {
        init(header,keys);
    }

    /**
     * Splits keys on commas and drops blank tokens; tokens are not trimmed, so a token with a
     * leading space will not match any amount prefix. A null or empty string leaves the list
     * empty, which the other init replaces with the default keys.
     */
    public void init(OrderOrInvoiceHeaderValue header, String keys) {
        List totList = new ArrayList();
        if(keys != null && keys.length() > 0) {
            StringTokenizer tokens = new StringTokenizer(keys,",");
            while(tokens.hasMoreTokens()) {
                String tmp = tokens.nextToken();
                if(tmp != null && tmp.trim().length() > 0) {
                    totList.add(tmp);
                }
            }
        }
        init(header,totList);
    }

    /**
     * Needs a non-null header; a header that is not history is cast to SalesOrderHeaderValue, so
     * any other type fails here and comes out as IllegalStateException.
     */
    public void init(OrderOrInvoiceHeaderValue header, List<String> lines) {
        this.header = header;
        
        try {
            // Drop-ship lines count only for a live, uninvoiced order; history and invoiced
            // headers are calculated without them.
            boolean doObeyDropShip = true;

            if (header.isHistory()) {
                doObeyDropShip = false;
            } else if (((SalesOrderHeaderValue)header).getIsInvoiced()) {
                doObeyDropShip = false;
            }
            header.setObeyDropShipFlag(doObeyDropShip);
            // Figures must be recalculated after the flag changes and before any amount getter
            // below is read.
            header.getCalculateFigures();

        if(lines == null || lines.size() == 0) {
            lines = getTotList();
        }

        // tmp is declared outside the loop, so a key that matches no prefix is stored with the
        // amount left from the previous key.
        Double tmp = null;
        // Keys are matched by prefix, so a suffix such as .Uppercase passes through unchanged into
        // keyList.
        for(String lineKey : lines) {
            boolean printIfZero = false;
            if(lineKey.startsWith("subtotalAmount")) {
                tmp = header.getInvMerchandiseNet();
            }
            if(lineKey.startsWith("tradeDiscount")) {
                tmp = header.getInvTradeDiscount();
                // Discounts become negative, e.g. 12.5 is stored as -12.5; zero stays 0.0.
                if(tmp != null && tmp != 0.0) {
                    tmp = tmp * -1.00;
                }
            }
            if(lineKey.startsWith("miscCharges")) {
                tmp = header.getInvOtherCharges();
            }
            if(lineKey.startsWith("enterFreight")) {
                tmp = header.getInvFreight();
            }
            if(lineKey.startsWith("depositAmount")) {
                tmp = header.getDeposit();
                if(tmp != null && tmp != 0.0 && (!header.getIsCreditMemo()  || header.isHistory() || header.getIsCreditMemo())) {
                    tmp = tmp * -1.00;  
                }
            }
            if(lineKey.startsWith("laborAmount")) {
                tmp = header.getLaborAmount();
                if(header.getIsCreditMemo()) {
                    tmp = tmp * -1.00;
                }
                printIfZero = true;
            }
            if(lineKey.startsWith("partsAmount")) {
                tmp = header.getPartsAmount();
                if(header.getIsCreditMemo()) {
                    tmp = tmp * -1.00;
                }
                printIfZero = true;
            }
            if(lineKey.startsWith("taxAmount")) {
                tmp = header.getInvSalesTax();
            }
            if(lineKey.startsWith("balance")) {
                tmp = header.getShippedInvoiceAmount();
                if(header.isHistory()) {
                    tmp = header.getInvTotalDue();
                }
                printIfZero = true;
            }
            if(lineKey.startsWith("total")) {
                printIfZero = true;
                tmp = header.getInvTotalDue();
            }
            if(lineKey.startsWith("inv.total")) {
                printIfZero = true;
                tmp = header.getInvTotal();
            }

            // Rows with a null amount are dropped; zero amounts are dropped unless the key set
            // printIfZero (labor, parts, balance, total, inv.total).
            if(tmp != null && (tmp != 0.0 || printIfZero)) {
                valueList.add(tmp);
                keyList.add(lineKey);
            }
        }

        maxTimesCalled = valueList.size();

        
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        try {
          // Recalculates with the drop-ship flag off after the amounts are read, leaving the
          // header in that state for later users.
          header.setObeyDropShipFlag(false);
          header.getCalculateFigures();
      } catch (Exception e) {
          e.printStackTrace();
          throw new IllegalStateException(e);
      }
    }


    /**
     * Advances the shared cursor; returns false once it reaches maxTimesCalled and keeps returning
     * false until moveFirst resets it.
     */
    public boolean next() throws JRException {
        timesCalled++;
        
        if (timesCalled >= maxTimesCalled) {
            return false;
        }
        
        return true;
        
    }
    
    public Object getFieldValue(JRField field) throws JRException {
        
        // A field named value yields the amount; any other field name yields the line key.
        if (field.getName().equals("value")) {
            return valueList.get(timesCalled);
        }

        return keyList.get(timesCalled);
        
    }

    public void moveFirst() throws JRException {
        timesCalled = -1;
    }

    /**
     * Builds the default key list only when the field is null or empty, so a list set through
     * settotList takes precedence.
     */
    public List<String> getTotList() {
        if(totList == null || totList.size() == 0) {
            totList = new ArrayList<String>();
            totList.add("subtotalAmount.UpperCase");
            totList.add("tradeDiscount.Uppercase");
            totList.add("miscCharges.Uppercase");
            totList.add("enterFreight");
            totList.add("depositAmount.Uppercase");
            totList.add("taxAmount.Uppercase");
            totList.add("total.Uppercase");
        }
        return totList;
    }

    public void settotList(List totList) {
        this.totList = totList;
    }

}
