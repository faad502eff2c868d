/*
 * Derives quote and order summaries for a service call from its linked SalesOrderHeader records.
 * getAllOrders loads the links once and caches them in allOrders. The quote and order getters
 * split that cached list by getIsQuote, and the count, most-recent code and most-recent id getters
 * build on those splits. getJSONElementList clears the cache and names the derived fields, so a
 * fresh serialisation reloads the links instead of reusing an earlier list.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class PreventMaintServiceCallValue extends BaseValue {

    /**
     * Cache of linked headers, where null means not yet loaded; every getter reads this one
     * snapshot until it is cleared.
     */
    private List<SalesOrderHeaderValue> allOrders = null;

    public List<SalesOrderHeaderValue> getAllOrders() throws GenericEntityException {

        if (allOrders == null) {
            allOrders = getLinkedRecords("SalesOrderHeader");
            System.out.println(" IT IS NULL SO WE NEED TO GET ALL LINKED ORDERS "+allOrders.size());
        }

        return allOrders;
    }

    public List<SalesOrderHeaderValue> getLinkedQuotes() throws GenericEntityException {

        List<SalesOrderHeaderValue> allOrders = getAllOrders();
        List<SalesOrderHeaderValue> allQuotes = new LinkedList<SalesOrderHeaderValue>();

        for (SalesOrderHeaderValue header : allOrders) {
            if (header.getIsQuote()) {
                allQuotes.add(header);
            }
        }

        MapComparator comparator = new MapComparator();
        List<SortField> sortFields = new LinkedList<SortField>();
        // Quotes are ordered by entryDate, then orderCode, each with direction flag 0. The first
        // element is what getMostRecentQuoteCode and getMostRecentQuoteId treat as most recent, so
        // changing this order changes those results.
        sortFields.add(new SortField("entryDate", (short) 0));
        sortFields.add(new SortField("orderCode", (short) 0));
        comparator.setFieldList(sortFields);

        Collections.sort(allQuotes, comparator);
        return allQuotes;
    }

    public Long getLinkedQuoteCount() throws GenericEntityException {
        return new Long(getLinkedQuotes().size());
    }

    public List<SalesOrderHeaderValue> getLinkedOrders() throws GenericEntityException {

        List<SalesOrderHeaderValue> allOrders = getAllOrders();
        List<SalesOrderHeaderValue> allNonQuotes = new LinkedList<SalesOrderHeaderValue>();

        for (SalesOrderHeaderValue header : allOrders) {
            if (!header.getIsQuote()) {
                allNonQuotes.add(header);
            }
        }

        // Orders are not sorted, so the most-recent order getters take the first header in
        // whatever order getLinkedRecords returned.
        return allNonQuotes;
    }

    public Long getLinkedOrderCount() throws GenericEntityException {
        return new Long(getLinkedOrders().size());
    }

    public String getMostRecentQuoteCode() throws GenericEntityException {

        List<SalesOrderHeaderValue> quotes = getLinkedQuotes();

        if (quotes.size() > 0) {
            SalesOrderHeaderValue header = quotes.get(0);
            // The code joins division and order with a dash; for example, division "01" and order
            // "1234" give "01-1234".
            return header.getString("divisionCode") + "-" + header.getString("orderCode");

        } else {
            return "";
        }

    }
    
    public String getMostRecentOrderCode() throws GenericEntityException {

        List<SalesOrderHeaderValue> orders = getLinkedOrders();

        if (orders.size() > 0) {

            SalesOrderHeaderValue header = orders.get(0);
            return header.getString("divisionCode") + "-" + header.getString("orderCode");

        } else {
            return "";
        }
    }
    
    public Long getMostRecentOrderId() throws GenericEntityException {
        List<SalesOrderHeaderValue> orders = getLinkedOrders();
        if (orders.size() > 0) {
            SalesOrderHeaderValue header = orders.get(0);
            return header.getLong("salesOrderHeaderId");
        } else {
            // Zero, not null, signals that there is no linked order.
            return new Long(0);
        }
    }
    
    public Long getMostRecentQuoteId() throws GenericEntityException {

        List<SalesOrderHeaderValue> quotes = getLinkedQuotes();

        if (quotes.size() > 0) {
            SalesOrderHeaderValue header = quotes.get(0);
            return header.getLong("salesOrderHeaderId");
        } else {
            return new Long(0);
        }
    }

    public String getQuoteCountDisplay() {
        // Fixed placeholder text that does not depend on the record.
        return "Setting....";
    }

    public String getOrderCountDisplay() {
        return "Setting....";
    }

    public List getJSONElementList() throws GenericEntityException {
        // Clearing the cache first makes the derived fields listed below reflect the current links
        // when they are read during serialisation.
        allOrders = null;

        List list = super.getJSONElementList();

        list.add("linkedQuoteCount");
        list.add("linkedOrderCount");
        list.add("quoteCountDisplay");
        list.add("mostRecentQuoteId");
        list.add("mostRecentQuoteCode");
        list.add("orderCountDisplay");
        list.add("mostRecentOrderId");
        list.add("mostRecentOrderCode");
        return list;
    }
}
