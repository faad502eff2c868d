package com.fenvovex.rules;

import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.ofbiz.base.util.HttpClient;
import org.ofbiz.base.util.HttpClientException;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;

public abstract class OrderOrInvoiceHeaderValue extends BaseValue {

    private static int SPECIAL_INSTRUCTIONS_LINE = 9999;
    /**
     * Key field used for the detail lookups in findItemSortDetail.
     */
    private String keyName = "orderCode";

    /**
     * Totals shipped value for lines of type S, D, N or d. "D" keeps merchandise classes starting
     * 03 and "B" keeps those starting 09. "M" skips both, and any other type counts every class.
     * Database errors are printed and the running total so far is returned.
     */
    public Double getOrderSubTotalsByMerchandiseClass(String type) {
        double totals = 0;
        try {
            List conditions = new LinkedList();
            getDatabaseUtil().addToConditionString("SalesOrderDetail", "orderCode", getString("orderCode"), conditions, false, true);
            getDatabaseUtil().addToConditionString("SalesOrderDetail", "divisionCode", getString("divisionCode"), conditions, false, true);

            if (type.equalsIgnoreCase("D"))// We want delivery only
            {
                getDatabaseUtil().addToConditionString("SalesOrderDetail", "merchandiseClassCode", "03*", conditions, true, true);
            } else if (type.equalsIgnoreCase("B")) {
                getDatabaseUtil().addToConditionString("SalesOrderDetail", "merchandiseClassCode", "09*", conditions, true, true);
            }

            GenericDelegator delegator = getDelegator();
            List details = delegator.findByAnd("SalesOrderDetail", conditions);

            if (details != null && details.size() > 0) {
                for (int i = 0; i < details.size(); i++) {
                    SalesOrderDetailValue detail = (SalesOrderDetailValue) details.get(i);

                    String merch;
                    // A null merchandise class is never skipped under "M", so such lines still
                    // count toward the total.
                    if (type.equalsIgnoreCase("M") && (merch = detail.getString("merchandiseClassCode")) != null && (merch.trim().startsWith("03") || merch.trim().startsWith("09"))) {
                        continue;
                    }
                    // A line with a null lineType throws here, and the exception is not caught by
                    // this method.
                    if (detail.getString("lineType").matches("[SDNd]")) {
                        totals += detail.getAsDouble("lineShippedValue");
                    }
                }
            }
        } catch (GenericEntityException ex) {
            ex.printStackTrace();
        }
        return totals;
    }

    public boolean getIsConfirmationPrinted() {
        return getStringBlankIfNull("printedConfirmation").equalsIgnoreCase("Y");
    }

    public List findItemSortDetail() throws GenericEntityException {
        List sortFields = new ArrayList();
        MapComparator comparator = new MapComparator();
        List conditions = new ArrayList();
        EntityExpr expr = null;
        List orderBy = new ArrayList();
        List types = new ArrayList();

        expr = new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode"));
        conditions.add(expr);
        expr = new EntityExpr(keyName, EntityComparisonOperator.EQUALS, getString(keyName));
        conditions.add(expr);
        // Line 9999 is reserved for special instructions, so comment lines are taken only below it
        // and item lines exclude it.
        expr = new EntityExpr("lineNumber", EntityComparisonOperator.LESS_THAN, new Integer(SPECIAL_INSTRUCTIONS_LINE));
        conditions.add(expr);

        types.add("O");
        types.add("I");
        types.add("B");
        expr = new EntityExpr("lineType", false, EntityOperator.IN, types, false);
        conditions.add(expr);

        orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add(keyName);
        orderBy.add("lineNumber");
        EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
        List<BaseValue> comments = getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);

        conditions = new ArrayList();
        types = new ArrayList();
        types.add("S");
        types.add("N");
        types.add("D");
        types.add("d");
        types.add("M");

        expr = new EntityExpr("lineType", false, EntityOperator.IN, types, false);
        conditions.add(expr);
        expr = new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode"));
        conditions.add(expr);
        expr = new EntityExpr(keyName, EntityComparisonOperator.EQUALS, getString(keyName));
        conditions.add(expr);
        expr = new EntityExpr("lineNumber", EntityComparisonOperator.NOT_EQUAL, new Integer(SPECIAL_INSTRUCTIONS_LINE));
        conditions.add(expr);

        entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
        List<BaseValue> nonComments = getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);
        List<Long> nonCommLineNumbers = getLineNumberList(nonComments);


        // Items are re-sorted by item code, after their line numbers have been captured in order
        // above.
        sortFields.add(new SortField("itemCode", (short) 1));
        comparator.setFieldList(sortFields);
        Collections.sort(nonComments, comparator);

        boolean first = true;
        // Merges comment lines (types O, I, B) into the item lines sorted by item code. Each item
        // is followed by the comments numbered after it up to the next item line in line-number
        // order, so a comment stays attached to the item it followed on the order.
        List details = new ArrayList();

        if (comments.size() == 0 && nonComments.size() == 0) {
            return details;
        }
        if (comments.size() == 0) {
            details.addAll(nonComments);
        } else if (nonComments.size() != 0) {
            long thisNonCommLineNumber = 0;
            long thisCommLineNumber = 0;
            // nonCommLineNumbers is taken before the item-code sort below, so it stays in
            // line-number order and its first entry is the lowest item line.
            long nextNonCommLineNumber = nonCommLineNumbers.get(0).longValue();
            // Comments are ordered by line number, so the last entry holds the highest comment
            // line number.
            long lastCommLineNumber = comments.get(comments.size() - 1).getAsLong("lineNumber");

            // Comments before the first item line go at the head of the list
            for (BaseValue comm : comments) {
                // Comments numbered below the first item line go at the head, before any item, and
                // are not removed from the list. A comment numbered exactly at the first item line
                // stops this loop.
                if (comm.getAsLong("lineNumber") >= nextNonCommLineNumber) {
                    break;
                }
                details.add(comm);
            }

            // Now add the items, each followed by the comments between it and the next item line
            for (BaseValue nonComment : nonComments) {
                thisNonCommLineNumber = nonComment.getAsLong("lineNumber");
                // For the last item in line-number order, the next line equals this one; the
                // window then extends to the last comment so trailing comments stay attached to
                // it.
                nextNonCommLineNumber = getNextLine(thisNonCommLineNumber, nonCommLineNumbers);
                if (nextNonCommLineNumber == thisNonCommLineNumber) { // if no next line in nonComments use last comment.
                    nextNonCommLineNumber = lastCommLineNumber;
                }
                details.add(nonComment);
                Iterator<BaseValue> iterComm = comments.iterator();
                while (iterComm.hasNext()) {
                    BaseValue comm = iterComm.next();
                    thisCommLineNumber = comm.getAsLong("lineNumber");
                    if (thisCommLineNumber > thisNonCommLineNumber && thisCommLineNumber <= nextNonCommLineNumber) {
                        details.add(comm);
                        // Removing a placed comment stops it being placed again under a later item
                        // whose window overlaps this one after the item-code sort.
                        iterComm.remove();
                    } else if (thisCommLineNumber > nextNonCommLineNumber) {
                        break;
                    }
                }
            }
        } else {
            details.addAll(comments);
        }
        return details;
    }

    public List<InvoiceHeaderValue> getHistoricalInvoices() throws GenericEntityException {
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode")));
        conditions.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, this.getString("orderCode")));

        List orderBy = new LinkedList();
        orderBy.add("invoiceCode");

        Map getListMap = new HashMap();
        getListMap.put("entityName", "InvoiceHeader");
        getListMap.put("conditions", conditions);
        getListMap.put("orderBy", orderBy);

        List<InvoiceHeaderValue> invoices = this.getDatabaseUtil().getList(getListMap);
        return invoices;
    }

    /**
     * Returns the summed AR balance across all invoices for this order. With no invoices it
     * returns zero without querying, which also avoids an IN condition over an empty list.
     */
    public Double getOrderOpenAmount() throws GenericEntityException {
        List<InvoiceHeaderValue> invoices = getHistoricalInvoices();
        if (invoices.size() == 0) {
            return new Double(0);
        }

        Iterator<InvoiceHeaderValue> it = invoices.iterator();
        List<String> invoiceCodes = new LinkedList<String>();
        while (it.hasNext()) {
            InvoiceHeaderValue invoice = it.next();
            invoiceCodes.add(invoice.getString("invoiceCode"));
        }

        DynamicViewEntity dve = new DynamicViewEntity();
        dve.setEntityName("ArOpenItemView");
        dve.addMemberEntity("ARO", "ArOpenItem");
        dve.addAlias("ARO", "reference", "reference", "reference", false, false, null);
        dve.addAlias("ARO", "divisionCode", "divisionCode", "divisionCode", false, false, null);
        // The balance alias is summed, so the query returns one aggregated row per group rather
        // than one row per open item.
        dve.addAlias("ARO", "balance", "balance", "balance", Boolean.FALSE, Boolean.FALSE, "sum");

        List conditions = new LinkedList();
        conditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode")));
        conditions.add(new EntityExpr("reference", EntityComparisonOperator.IN, invoiceCodes));

        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("balance");

        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("conditions", conditions);
        getListMap.put("fieldsToSelect", fieldsToSelect);

        List balances = this.getDatabaseUtil().getList(getListMap);

        Double openAmount = new Double(0.0);
        if (balances.size() > 0) {
            BaseValue bv = (BaseValue) balances.get(0);
            System.out.println(" OPEN: " + bv.getDouble("balance"));
            openAmount = bv.getDouble("balance");
            // A sum over no matching rows can come back null, so it is mapped to zero.
            if (openAmount == null) {
                openAmount = new Double(0.0);
            }
        }

        return openAmount;
    }

    public boolean getHasPayPalPayments() throws GenericEntityException {
        Map m = new HashMap();
        m.put("creditCompanyCode", "PP");
        List transactions = this.getRelated("CreditTransaction", m, (List) null);
        return transactions.size() > 0;
    }

    public Double getInvRetailDue() throws GenericEntityException {
        double deposit = this.getAsDouble("deposit");
        Double orderOpenAmount = this.getOrderOpenAmount();
        if (orderOpenAmount == null) {
            orderOpenAmount = new Double(0);
        }
        Double invTotal = this.getInvTotal();

        // For example, an invoice total of 100.00 with 20.00 open and a deposit of 50.00 gives
        // 70.00 due.
        Double returnTotal = invTotal + orderOpenAmount - deposit;
        return returnTotal;
    }

    /**
     * Builds one map per historical invoice holding its code, total, dates and summed open
     * balance. The view and the select map are reused, and their conditions are replaced for each
     * invoice.
     */
    public List<Map> getInvoiceARForOrder() throws GenericEntityException {
        List<Map> returnList = new LinkedList<Map>();
        DynamicViewEntity dve = new DynamicViewEntity();
        dve.setEntityName("ArOpenItemView");
        dve.addMemberEntity("ARO", "ArOpenItem");
        dve.addAlias("ARO", "reference", "reference", "reference", false, false, null);
        dve.addAlias("ARO", "divisionCode", "divisionCode", "divisionCode", false, false, null);
        dve.addAlias("ARO", "balance", "balance", "balance", Boolean.FALSE, Boolean.FALSE, "sum");

        List conditions = new LinkedList();
        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("balance");

        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("conditions", conditions);
        getListMap.put("fieldsToSelect", fieldsToSelect);

        List<InvoiceHeaderValue> invoices = getHistoricalInvoices();

        Iterator<InvoiceHeaderValue> it = invoices.iterator();
        List<String> invoiceCodes = new LinkedList<String>();
        while (it.hasNext()) {
            InvoiceHeaderValue invoice = it.next();

            Map m = new HashMap();
            m.put("invoiceCode", invoice.getString("invoiceCode"));
            m.put("invTotal", invoice.getInvTotal());

            m.put("invoiceDate", invoice.get("invoiceDate"));
            m.put("jsonInvoiceDate", invoice.get("JSONDateinvoiceDate"));

            // The same conditions list object is cleared and refilled, so the map always sees only
            // the current invoice's filters.
            conditions.clear();
            conditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, invoice.getString("divisionCode")));
            conditions.add(new EntityExpr("reference", EntityComparisonOperator.EQUALS, invoice.getString("invoiceCode")));
            getListMap.put("conditions", conditions);
            List balances = this.getDatabaseUtil().getList(getListMap);

            Double openAmount = new Double(0.0);
            if (balances.size() > 0) {
                BaseValue bv = (BaseValue) balances.get(0);
                System.out.println(" OPEN: " + bv.getDouble("balance"));
                // Unlike getOrderOpenAmount, a null sum is stored as null here, not zero.
                openAmount = bv.getDouble("balance");
            }
            m.put("balance", openAmount);
            returnList.add(m);

        }

        return returnList;
    }

    /**
     * Website setting takes precedence, and the company-wide setting is the fallback.
     */
    public String getQuantityForFreightOption() throws GenericEntityException {
        WebsiteValue website = getWebsite();
        if (website != null) {
            return website.getQuantityForFreight();
        }
        return CompanyInfo.getCompanyInfo(getDelegator()).getQuantityForFreight();
    }

    /**
     * Keeps only detail lines of type S, N or d. Type D, which is counted in the subtotal above,
     * is left out here.
     */
    public List getShippingDetail() throws GenericEntityException {
        List companyOrderDetails = new LinkedList();
        List<OrderOrInvoiceDetailValue> orderDetails = (List<OrderOrInvoiceDetailValue>) getDetail();
        for (OrderOrInvoiceDetailValue detail : orderDetails) {
            if (detail.getString("lineType").matches("[SNd]")) {
                companyOrderDetails.add(detail);
            }
        }
        return companyOrderDetails;
    }

    /**
     * Prefers the first linked contact and falls back to the customer's first contact. If the
     * customer has no contacts, the get(0) call throws.
     */
    public String getShippingConfSendTo() throws GenericEntityException {
        ContactValue contact = null;
        List contacts = getLinkedRecords("Contact");
        if (!contacts.isEmpty()) {
            contact = (ContactValue) contacts.get(0);
        }
        if (contact == null) {
            contact = (ContactValue) getCustomer().getContacts().get(0);
        }
        return contact.getString("emailAddress");
    }

    public String getShippingConfSendFrom() throws GenericEntityException {
        return getAttributeValue("Company", "webmasterEmail");
    }

    /**
     * Returns an empty string when the attribute type is not defined. It returns null when the
     * type exists but has no stored value or a null value.
     */
    public String getAttributeValue(String entityName, String attName) throws GenericEntityException {
        String value = "";
        Map m = new HashMap();
        m.put("attributeTypeCode", attName);
        m.put("entityName", entityName);

        AttributeTypeValue attributeTypeValue = (AttributeTypeValue) getDatabaseUtil().getJustOneNullIfAbsent("AttributeType", m);
        if (attributeTypeValue == null) {
            return value;
        }
        m.clear();
        // The lookup is by attribute type id only, so the first value found for that type is
        // returned regardless of its owning record.
        m.put("attributeTypeId", attributeTypeValue.getLong("attributeTypeId"));

        BaseValue attributeValue = (BaseValue) getDatabaseUtil().getJustOneNullIfAbsent("AttributeValue", m);
        if (attributeValue != null) {
            value = attributeValue.getString("attributeValue");
        }
        return value;
    }

    public String getShippingConfSendBcc() throws GenericEntityException {

        return getAttributeValue("Company", "webBccEmail");
    }

    public String getShippingConfSendCc() throws GenericEntityException {
        return getCustomer().getStringBlankIfNull("cartEmailAcknowledge");

    }

    public List getShippingConfSendBccList() throws GenericEntityException {
        return getAddressList(getShippingConfSendBcc());
    }

    public List getShippingConfSendCcList() throws GenericEntityException {
        return getAddressList(getShippingConfSendCc());
    }

    public List getAddressList(String emails) throws GenericEntityException {
        List<String> adds = new ArrayList<String>();
        if (emails != null) {
            if (emails.contains(",")) {
                String[] arr = emails.split(",");
                for (Object add : arr) {
                    adds.add(add.toString());
                }
            } else {
                adds.add(emails);
            }
        }
        return adds;
    }

    //  generates the text to be sent as confirmation
    public String getShippingConfirmationBody() throws HttpClientException, GenericEntityException {
        WebsiteValue website = this.getWebsite();
        if (website == null) {
            return null;
        }

        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        String orderCode = companyInfo.encrypt(this.getString("orderCode"));
        String divisionCode = companyInfo.encrypt(this.getString("divisionCode"));
        String url = website.makeFullUrl("shippingConfirmationEmail", false);

        HttpClient httpClient = new HttpClient(url);
        httpClient.setParameter("orderCode", orderCode);
        httpClient.setParameter("divisionCode", divisionCode);
        String body = httpClient.post();
        return body;

    }

    /**
     * A null code is kept rather than trimmed, so it shows as the text "null", for example
     * "null-12345".
     */
    public String getFormatedOrderCode() {
        String divisionCode = this.getString("divisionCode");
        String orderCode = this.getString("orderCode");
        if (divisionCode != null) {
            divisionCode = divisionCode.trim();
        }
        if (orderCode != null) {
            orderCode = orderCode.trim();
        }
        return divisionCode + "-" + orderCode;
    }
}
