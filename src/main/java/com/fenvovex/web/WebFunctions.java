/*
 * Static helpers for the web pages. Most of them pass price, required-field, attribute and
 * related-document lookups straight to the value objects they are given. One sender picks mail
 * server settings for an HTML email. Two queries over invoice lines build a customer's
 * order-history list: each builds a DynamicViewEntity on InvoiceDetail grouped by itemCode, runs
 * it through DatabaseUtil.getList and sorts the rows with MapComparator. No state is kept between
 * calls; each method takes the delegator, dispatcher or value objects it needs as arguments.
 */
package com.fenvovex.web;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.rules.AttributeTypeValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.WebsiteDocumentValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SortField;

import java.sql.Date;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.service.GenericDispatcher;

public class WebFunctions {

    /**
     * Returns the cart price the order page computes for the item with no quantity given;
     * getQuantityBreakPrice also passes a quantity, so the page can price that amount.
     */
    public static Double getPrice(WebOrderPage webOrderPage, ItemValue item) throws GenericEntityException {
        return webOrderPage.getCartPrice(item);
    }

    public static Double getQuantityBreakPrice(WebOrderPage webOrderPage, ItemValue item, Double quantity) throws GenericEntityException {
        return webOrderPage.getCartPrice(item, quantity);
    }

    public static Boolean getRelatedDocumentExists(BaseValue bv, String identifier) throws GenericEntityException {
        return new Boolean(bv.getRelatedDocumentExists(identifier));
    }

    public static Boolean isFieldRequired(WebsiteValue website, String entityName, String fieldName) throws GenericEntityException {
        return new Boolean(website.isRequired(entityName, fieldName));
    }

    /**
     * Gives the marker a page prints beside a field label: "*" when the website marks the entity
     * field as required, otherwise an empty string.
     */
    public static String isFieldRequiredIcon(WebsiteValue website, String entityName, String fieldName) throws GenericEntityException {
        if (isFieldRequired(website, entityName, fieldName)) {
            return "*";
        } else {
            return "";
        }
    }

    /**
     * Finds the one WebsiteDocument that matches this website's websiteId and the given key, and
     * returns its URL. When nothing matches, the caller's defaultImagePath comes back unchanged.
     */
    public static String websiteImageFinder(WebsiteValue website, String key, String defaultImagePath) {
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(website.getDelegator());
        WebsiteDocumentValue websiteDocument = (WebsiteDocumentValue) databaseUtil.getJustOne("WebsiteDocument", "websiteId", website.getLong("websiteId"), "key", key, true);
        if (websiteDocument != null) {
            return websiteDocument.getUrl();
        } else {
            return defaultImagePath;
        }
    }

    public static String getRelatedDocumentUrl(BaseValue bv, String identifier) throws GenericEntityException {
        return getRelatedDocumentUrl(bv, identifier, "");
    }

    /**
     * A null, empty or whitespace-only URL counts as absent, so a document stored with a blank URL
     * still yields defaultUrl. The two-argument overload uses an empty string as that default.
     */
    public static String getRelatedDocumentUrl(BaseValue bv, String identifier, String defaultUrl) throws GenericEntityException {
        String returnUrl = bv.getRelatedDocumentUrl(identifier);
        if (returnUrl == null || returnUrl.trim().length() == 0) {
            return defaultUrl;
        } else {
            return returnUrl;
        }
    }

    public static List getUniqueAttributesValues(ItemAttributeGroupValue iagv, AttributeTypeValue atv) throws GenericEntityException {
        return iagv.getUniqueAttributesValues(atv);
    }

    public static List getUniqueAttributesValues(ItemAttributeGroupValue iagv, String attributeType) throws GenericEntityException {
        return iagv.getUniqueAttributesValues(attributeType);
    }

    /**
     * Same as the full overload with an empty CC address.
     */
    public static void sendSpecialPageAsEmailTo(GenericDispatcher dispatcher, String sendTo, String sendFrom, String sendBcc, String subject, String body, WebUtil webUtil) {
        sendSpecialPageAsEmailTo(dispatcher, sendTo, sendFrom, "", sendBcc, subject, body, webUtil);
    }

    /**
     * Sends the body as text/html through SendEmailPage, using the server settings from the
     * company info of the website's operator. Any NullPointerException inside the first try
     * switches to the settings from CompanyInfo.getCompanyInfo for the dispatcher's delegator.
     * That includes a null webUtil, website, operator or company info, or one thrown by the send
     * itself. Entity errors on either path are logged at SEVERE and not rethrown, so the caller
     * gets no sign that sending failed.
     */
    public static void sendSpecialPageAsEmailTo(GenericDispatcher dispatcher, String sendTo, String sendFrom, String sendCc, String sendBcc, String subject, String body, WebUtil webUtil) {
        try {

            OperatorValue operator = webUtil.getWebsite().getOperator();


            SendEmailPage.sendEmail(sendFrom, sendTo, sendCc, sendBcc, subject, body, null, null, null, "text/html", operator.getCompanyInfo().getEmailServerSettings(operator));
        } catch (NullPointerException npe) {
            // Every call from the overloads that pass a null webUtil ends up on this path.
            System.out.println("Sending mail using Company Info settings");

            try {
                GenericDelegator delegator = dispatcher.getDelegator();

                CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
                SendEmailPage.sendEmail(sendFrom, sendTo, sendCc, sendBcc, subject, body, null, null, "text/html", companyInfo);

            } catch (GenericEntityException ex) {
                Logger.getLogger(WebFunctions.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (GenericEntityException ex) {
            Logger.getLogger(WebFunctions.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Passes a null webUtil, so the full overload always sends with the delegator's CompanyInfo
     * settings through its NullPointerException branch.
     */
    public static void sendSpecialPageAsEmailTo(GenericDispatcher dispatcher, String sendTo, String sendFrom, String sendBcc, String subject, String body) {
        dispatcher.getDelegator();
        sendSpecialPageAsEmailTo(dispatcher, sendTo, sendFrom, sendBcc, subject, body, null);

    }

    /**
     * Adds an empty BCC and defers to the six-argument overload, which also sends without a
     * website.
     */
    public static void sendSpecialPageAsEmailTo(GenericDispatcher dispatcher, String sendTo, String sendFrom, String subject, String body) {
        dispatcher.getDelegator();
        sendSpecialPageAsEmailTo(dispatcher, sendTo, sendFrom, "", subject, body);

    }

    /**
     * Returns one row per itemCode a customer bought. sumQuantity is the summed quantityOrdered
     * and orderCount is the count of matching lines. Only lines with lineType S or D and an
     * invoiceDate on or after the cutoff are counted. A null result from getList becomes an empty
     * list, so the caller always gets a list.
     */
    public static List getFrequentlyOrderedItemsFast(GenericDelegator delegator, String customerCode, int monthsOfHistory) throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        Calendar cal = Calendar.getInstance();
        System.out.println("PARAMS" + delegator + " cus " + customerCode);
        // Negating the count moves the calendar back. Calendar.add carries across years, so 6
        // months before March lands in September of the year before.
        cal.add(Calendar.MONTH, -1 * monthsOfHistory);
        List conditions = new LinkedList();
        List groupBy = new LinkedList();
        groupBy.add("itemCode");
        DynamicViewEntity dve = dbUtil.getStarterDve("FrequentOrderedItemsView", "InvoiceDetail", "FOH", groupBy);

        dve.addAlias("FOH", "sumQuantity", "quantityOrdered", "sumQuantity", Boolean.FALSE, Boolean.FALSE, "sum");
        dve.addAlias("FOH", "orderCount", "itemCode", "orderCount", Boolean.FALSE, Boolean.FALSE, "count");

        dbUtil.addToConditionString("InvoiceDetail", "customerCode", customerCode, conditions, false);
        conditions.add(new EntityExpr("invoiceDate", EntityJoinOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(cal.getTimeInMillis())));
        List types = new LinkedList();
        types.add("S");
        types.add("D");
        EntityExpr expr = new EntityExpr("lineType", false, EntityOperator.IN, types, false);
        conditions.add(expr);
        EntityConditionList finalConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
        System.out.println("cond " + finalConditions);

        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("itemCode");
        fieldsToSelect.add("sumQuantity");
        fieldsToSelect.add("orderCount");

        Map m = new HashMap();
        m.put("dve", dve);
        m.put("conditions", finalConditions);
        m.put("fieldsToSelect", fieldsToSelect);

        List itemList = dbUtil.getList(m);
        if (itemList == null) {
            itemList = new LinkedList();
        }

        // Sort in memory by order count, then by item code
        MapComparator comparator = new MapComparator();

        List sortFields = new LinkedList();

        // Rows are compared on orderCount first; itemCode decides only between rows with equal
        // counts. Each short flag is handed to SortField as given.
        sortFields.add(0, new SortField("orderCount", (short) 0));

        sortFields.add(1, new SortField("itemCode", (short) 1));
        comparator.setFieldList(sortFields);

        Collections.sort(itemList, comparator);

        return itemList;
    }

    /**
     * Builds the same per-item totals as getFrequentlyOrderedItemsFast, then runs a second grouped
     * query that also joins InvoiceHeader. Both results are stripped of unknown or inactive items
     * and merged by itemCode into one row per code. The result is ordered by orderCount alone.
     */
    public static List getRecentOrderedItems(GenericDelegator delegator, String customerCode, int monthsOfHistory) throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        Calendar cal = Calendar.getInstance();
        System.out.println("PARAMS" + delegator + " cus " + customerCode);
        cal.add(Calendar.MONTH, -1 * monthsOfHistory);
        List conditions = new LinkedList();
        List groupBy = new LinkedList();
        groupBy.add("itemCode");
        DynamicViewEntity dve = dbUtil.getStarterDve("FrequentOrderedItemsView", "InvoiceDetail", "FOH", groupBy);

        dve.addAlias("FOH", "sumQuantity", "quantityOrdered", "sumQuantity", Boolean.FALSE, Boolean.FALSE, "sum");
        dve.addAlias("FOH", "orderCount", "itemCode", "orderCount", Boolean.FALSE, Boolean.FALSE, "count");

        dbUtil.addToConditionString("InvoiceDetail", "customerCode", customerCode, conditions, false);
        // Here the cutoff is passed as the date's string form, yyyy-mm-dd, rather than as a Date
        // object.
        conditions.add(new EntityExpr("invoiceDate", EntityJoinOperator.GREATER_THAN_EQUAL_TO, new java.sql.Date(cal.getTimeInMillis()).toString()));
        List types = new LinkedList();
        types.add("S");
        types.add("D");
        EntityExpr expr = new EntityExpr("lineType", false, EntityOperator.IN, types, false);
        conditions.add(expr);
        EntityConditionList finalConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
        System.out.println("cond " + finalConditions);

        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("itemCode");
        fieldsToSelect.add("sumQuantity");
        fieldsToSelect.add("orderCount");

        Map m = new HashMap();
        m.put("dve", dve);
        m.put("conditions", finalConditions);
        m.put("fieldsToSelect", fieldsToSelect);

        List itemList = dbUtil.getList(m);

        System.out.println("Recent Ordered sorted " + itemList);

        // Add order data joined with the invoice headers


        dve = dbUtil.getStarterDve("FrequentOrderedItemsView", "InvoiceDetail", "FOH", groupBy);

        // IH is linked to FOH on invoiceCode, which brings the header's customerCode and orderDate
        // into the view as aliases.
        dve.addMemberEntity("IH", "InvoiceHeader");
        dve.addViewLink("FOH", "IH", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("invoiceCode", "invoiceCode")));

        dve.addAlias("IH", "customerCode", null, null, null, Boolean.FALSE, null);
        dve.addAlias("IH", "orderDate", null, null, null, Boolean.FALSE, null);

        dve.addAlias("FOH", "sumQuantity", "quantityOrdered", "sumQuantity", Boolean.FALSE, Boolean.FALSE, "sum");
        dve.addAlias("FOH", "orderCount", "itemCode", "orderCount", Boolean.FALSE, Boolean.FALSE, "count");


        conditions = new LinkedList();

        fieldsToSelect = new LinkedList();
        fieldsToSelect.add("itemCode");
        fieldsToSelect.add("sumQuantity");
        fieldsToSelect.add("orderCount");

        m = new HashMap();
        m.put("dve", dve);
        // The condition list built for the first query is reused, so the joined query filters on
        // the same customer, cutoff and line types.
        m.put("conditions", finalConditions);
        m.put("fieldsToSelect", fieldsToSelect);

        List itemListHis = dbUtil.getList(m);

        // remove unknown and inactive items

        ListIterator it1 = itemList.listIterator();
        ListIterator it2 = itemListHis.listIterator();
        BaseValue foiValue1, foiValue2;
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        try {
            ItemValue foiItem;
            // Each row's itemCode is looked up in Item. Rows with no Item, or whose status is "I",
            // are removed through the iterator, so the list can shrink during the loop. If a
            // lookup throws, the stack trace is printed and the rest of both lists stays
            // unfiltered.
            while (it1 != null && it1.hasNext()) {
                foiValue1 = (BaseValue) it1.next();
                foiItem = (ItemValue) databaseUtil.getJustOneNullIfAbsent("Item", MapMaker.get("itemCode", foiValue1.getString("itemCode")));
                System.out.println(" Item - " + foiItem);
                if (foiItem == null || foiItem.getStringBlankIfNull("status").equals("I")) {
                    // Throw away
                    it1.remove();
                }
            }
            while (it2 != null && it2.hasNext()) {
                foiValue2 = (BaseValue) it2.next();
                foiItem = (ItemValue) databaseUtil.getJustOneNullIfAbsent("Item", MapMaker.get("itemCode", foiValue2.getString("itemCode")));
                System.out.println(" Item - " + foiItem);
                if (foiItem == null || foiItem.getStringBlankIfNull("status").equals("I")) {
                    // Throw away
                    it2.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The history rows are appended to itemList itself, so mergedList is that same list until
        // a successful merge replaces it.
        itemList.addAll(itemListHis);
        List mergedList = itemList;
        // Keyed by itemCode. The first row seen for a code is stored, and later rows for that code
        // add their orderCount and sumQuantity into the stored row in place. For example, a code
        // with orderCount 3 from the first query and 2 from the second ends with 5.
        Map<String, BaseValue> mergedMap = new HashMap();

        it1 = mergedList.listIterator();

        try {
            while (it1.hasNext()) {
                foiValue1 = (BaseValue) it1.next();

                foiValue2 = mergedMap.get(foiValue1.getString("itemCode"));
                if (foiValue2 == null) {
                    mergedMap.put(foiValue1.getString("itemCode"), foiValue1);

                } else {
                    // merge
                    foiValue2.addTo("orderCount", foiValue1.getLong("orderCount").longValue());
                    foiValue2.addTo("sumQuantity", foiValue1.getAsDouble("sumQuantity"));
                }

            }

            // Only replaced when the whole merge succeeds. If any row throws, mergedList stays the
            // concatenated list, with duplicate codes unmerged.
            mergedList = new LinkedList(mergedMap.values());
        } catch (Exception e) {
            System.out.println("Merger Failed Keeping originally merged");
        }

        // Sorted on orderCount only. HashMap values come out in no set order, so rows with equal
        // counts end up in an arbitrary relative order.
        if (mergedList.size() > 0) {

            MapComparator comparator = new MapComparator();

            List sortFields = new LinkedList();

            sortFields.add(new SortField("orderCount", (short) 0));

            comparator.setFieldList(sortFields);

            Collections.sort(mergedList, comparator);
        }

        return mergedList;
    }
}
