/*
 * Business rules for customer records, kept around one held customer GenericValue and the
 * delegator given to the Rule base class. Static helpers work without a held record: they check
 * whether a customer code may be deleted, build option-menu lists and turn blank flag values into
 * defaults. Instance getters read fields from the held customer and pass them through the same
 * static defaulting helpers. The validation methods return a FeedBackMessage on failure and null
 * on success. Callers must call setCustomer before the tax-code and master-account checks, which
 * throw IllegalStateException when no customer is held.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.ModelEntity;

public class Customer extends Rule
{
    /**
     * Record the instance rules read from and, in getMasterAccountCodeOk, write to; null until
     * setCustomer is called.
     */
    private GenericValue customer;

    /**
     * Binds the rule to the delegator and to the "Customer" table name kept by Rule.
     */
    public Customer(GenericDelegator delegator)
    {
        super(delegator);
        setTableName("Customer");
    }

    /**
     * Sets no delegator and no table name here, so the delegator-based checks need one supplied
     * some other way.
     */
    public Customer()
    {
        super();
    }

    public GenericValue getCustomer()
    {
        return customer;
    }

    public void setCustomer(GenericValue customer)
    {
        this.customer = customer;
    }

    /**
     * Returns a "delete.denied" error naming the code as soon as any dependent table holds a row
     * for it, otherwise null. It runs one findByAnd per table, 18 tables keyed on customerCode,
     * then the two cvCode/cvFlag lookups, and stops at the first hit.
     */
    public static FeedBackMessage isOkToDelete(String customerCode, GenericDelegator delegator) throws
            GenericEntityException
    {
        HashMap map = new HashMap();
        map.put("customerCode", customerCode);
        List dependentTables = new ArrayList();
        dependentTables.add("ArHistory");
        dependentTables.add("Warehouse");
        dependentTables.add("InvoiceHeader");
        dependentTables.add("Division");
        dependentTables.add("PoRequest");
        dependentTables.add("ArTransaction");
        dependentTables.add("MonthlyInvoiceRegister");
        dependentTables.add("SalesOrderHeader");
        dependentTables.add("Job");
        dependentTables.add("ArTransactionHistory");
        dependentTables.add("WebLoginHistory");
        dependentTables.add("InvoiceDetail");
        dependentTables.add("ArOpenItem");
        dependentTables.add("DailyInvoiceRegister");
        dependentTables.add("SalesOrderChangeHeader");
        dependentTables.add("CashReceipt");
        dependentTables.add("BookingHistory");
        dependentTables.add("WebLogin");
        // Tables are checked in list order, so the first match ends the scan and later tables are
        // not queried.
        for (int i = 0; i < dependentTables.size(); i++)
        {
            String table = (String) dependentTables.get(i);
            List tmpList = delegator.findByAnd(table, map);
            if (tmpList.size() > 0)
            {
                return new FeedBackMessage("delete.denied",
                        FeedBackMessage.ERROR,
                        customerCode);
            }
        }
        /*======
         *
         * Validate customerCode against:
         * 1) CvNotes Table
         * 2) Contact Table
         *
         =====*/
        map = new HashMap();
        // A fresh map is needed because these tables are matched on cvCode plus cvFlag "C" rather
        // than on customerCode.
        map.put("cvCode", customerCode);
        map.put("cvFlag", "C");
        if (delegator.findByAnd("CvNotes", map).size() > 0)
        {
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, customerCode);
        }
        if (delegator.findByAnd("Contact", map).size() > 0)
        {
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, customerCode);
        }
        // Null signals that no dependent row was found and the delete may go ahead.
        return null;
    }

    /**
     * Follows the "OneSalesman" relation through the entity cache. Returns null when no customer
     * is held.
     */
    public GenericValue getSalesman1() throws GenericEntityException
    {
        if (customer == null)
        {
            return null;
        }
        GenericValue salesman = customer.getRelatedOneCache("OneSalesman");
        return salesman;
    }

    /**
     * Same as getSalesman1 but follows the "TwoSalesman" relation.
     */
    public GenericValue getSalesman2() throws GenericEntityException
    {
        if (customer == null)
        {
            return null;
        }
        GenericValue salesman = customer.getRelatedOneCache("TwoSalesman");
        return salesman;
    }

    /**
     * Each menu entry is a map holding only a "key", in the order added. Here the keys are "O"
     * then "B".
     */
    public static List getOpenItemOptionMenu()
    {
        List l = new ArrayList(2);
        Map m = new HashMap();
        m.put("key", "O");
        l.add(m);
        m = new HashMap();
        m.put("key", "B");
        l.add(m);
        return l;
    }

    /**
     * Wraps each cached customer in a map: "value" holds the record, "key" holds its code and
     * "optionString" holds code and name1. For example, C100 with name1 Acme gives "C100 - Acme".
     * Order follows getCustomerList.
     */
    public static List getCustomerOptionMenu(GenericDelegator delegator) throws GenericEntityException
    {
        List l = getCustomerList(delegator);
        List returnList = new ArrayList(l.size());
        for (int i = 0; i < l.size(); i++)
        {
            GenericValue customer = (GenericValue) l.get(i);
            HashMap map = new HashMap(3);
            map.put("value", customer);
            map.put("key", customer.get("customerCode"));
            map.put("optionString", customer.get("customerCode") + " - " + customer.get("name1"));
            returnList.add(map);
        }
        return returnList;
    }

    /**
     * Reads every Customer through the delegator cache, sorted by customerCode, so callers may see
     * cached rows rather than fresh ones.
     */
    public static List getCustomerList(GenericDelegator delegator) throws GenericEntityException
    {
        List orderBy = new ArrayList(1);
        orderBy.add("customerCode");
        List cList = delegator.findAllCache("Customer", orderBy);
        return cList;
    }

    /**
     * Keys F, E, P, N in that order; getStatementSendOptionMenu builds the same list.
     */
    public static List getAutoFaxOptionMenu()
    {
        List l = new ArrayList(4);
        Map m = new HashMap();
        m.put("key", "F");
        l.add(m);
        m = new HashMap();
        m.put("key", "E");
        l.add(m);
        m = new HashMap();
        m.put("key", "P");
        l.add(m);
        m = new HashMap();
        m.put("key", "N");
        l.add(m);
        return l;
    }

    public static List getStatementSendOptionMenu()
    {
        List l = new ArrayList(4);
        Map m = new HashMap();
        m.put("key", "F");
        l.add(m);
        m = new HashMap();
        m.put("key", "E");
        l.add(m);
        m = new HashMap();
        m.put("key", "P");
        l.add(m);
        m = new HashMap();
        m.put("key", "N");
        l.add(m);
        return l;
    }

    /**
     * Keys Y, N, Z in that order.
     */
    public static List getDefaultTaxableOptionMenu()
    {
        List l = new ArrayList(3);
        Map m = new HashMap();
        m.put("key", "Y");
        l.add(m);
        m = new HashMap();
        m.put("key", "N");
        l.add(m);
        m = new HashMap();
        m.put("key", "Z");
        l.add(m);
        return l;
    }

    /**
     * Keys A, I, H, B, U in that order.
     */
    public static List getStatusOptionMenu()
    {
        List l = new ArrayList(5);
        Map m = new HashMap();
        m.put("key", "A");
        l.add(m);
        m = new HashMap();
        m.put("key", "I");
        l.add(m);
        m = new HashMap();
        m.put("key", "H");
        l.add(m);
        m = new HashMap();
        m.put("key", "B");
        l.add(m);
        m = new HashMap();
        m.put("key", "U");
        l.add(m);
        return l;
    }

    /**
     * Null or whitespace-only input becomes "N"; anything else is returned trimmed, so " Y "
     * becomes "Y". The other static flag helpers below follow this same pattern with their own
     * defaults.
     */
    public static String getFinanceChargeFlag(String financeChargeFlag)
    {
        if (financeChargeFlag == null || financeChargeFlag.trim().length() == 0)
        {
            return "N";
        }
        else
        {
            return financeChargeFlag.trim();
        }
    }

    /**
     * Without a held customer this returns the default "N". Otherwise it normalizes the stored
     * field; the other instance flag getters work the same way.
     */
    public String getFinanceChargeFlag()
    {
        if (customer == null)
        {
            return getFinanceChargeFlag((String) null);
        }
        return getFinanceChargeFlag(customer.getString("financeChargeFlag"));
    }

    /**
     * Unlike the flag helpers, the default here is "O".
     */
    public static String getArCode(String arCode)
    {
        if (arCode == null || arCode.trim().length() == 0)
        {
            return "O";
        }
        else
        {
            return arCode.trim();
        }
    }

    public String getArCode()
    {
        if (customer == null)
        {
            return getArCode((String) null);
        }
        return getArCode(customer.getString("arCode"));
    }

    public static String getPrintStatementFlag(String printStatementFlag)
    {
        if (printStatementFlag == null || printStatementFlag.trim().length() == 0)
        {
            return "N";
        }
        else
        {
            return printStatementFlag.trim();
        }
    }

    public String getPrintStatementFlag()
    {
        if (customer == null)
        {
            return getPrintStatementFlag((String) null);
        }
        return getPrintStatementFlag(customer.getString("printStatementFlag"));
    }

    public static String getAcceptBackOrderFlag(String acceptBackOrderFlag)
    {
        if (acceptBackOrderFlag == null || acceptBackOrderFlag.trim().length() == 0)
        {
            return "N";
        }
        else
        {
            return acceptBackOrderFlag.trim();
        }
    }

    public String getAcceptBackOrderFlag()
    {
        if (customer == null)
        {
            return getAcceptBackOrderFlag((String) null);
        }
        return getAcceptBackOrderFlag(customer.getString("acceptBackOrderFlag"));
    }

    public static String getPoRequiredFlag(String poRequiredFlag)
    {
        if (poRequiredFlag == null || poRequiredFlag.trim().length() == 0)
        {
            return "N";
        }
        else
        {
            return poRequiredFlag.trim();
        }
    }

    public String getPoRequiredFlag()
    {
        if (customer == null)
        {
            return getPoRequiredFlag((String) null);
        }
        return getPoRequiredFlag(customer.getString("poRequiredFlag"));
    }

    public static String getDefaultTaxableFlag(String defaultTaxableFlag)
    {
        if (defaultTaxableFlag == null || defaultTaxableFlag.trim().length() == 0)
        {
            return "N";
        }
        else
        {
            return defaultTaxableFlag.trim();
        }
    }

    public String getDefaultTaxableFlag()
    {
        if (customer == null)
        {
            return getDefaultTaxableFlag((String) null);
        }
        return getDefaultTaxableFlag(customer.getString("defaultTaxableFlag"));
    }

    public static String getTaxCardOnFile(String taxCardOnFile)
    {
        if (taxCardOnFile == null || taxCardOnFile.trim().length() == 0)
        {
            return "N";
        }
        else
        {
            return taxCardOnFile.trim();
        }
    }

    public String getTaxCardOnFile()
    {
        if (customer == null)
        {
            return getTaxCardOnFile((String) null);
        }
        return getTaxCardOnFile(customer.getString("taxCardOnFile"));
    }

    public static String getPricePickFlag(String pricePickFlag)
    {
        if (pricePickFlag == null || pricePickFlag.trim().length() == 0)
        {
            return "N";
        }
        else
        {
            return pricePickFlag.trim();
        }
    }

    public String getPricePickFlag()
    {
        if (customer == null)
        {
            return getPricePickFlag((String) null);
        }
        return getPricePickFlag(customer.getString("pricePickFlag"));
    }

    /**
     * Blank input gives an empty string rather than a letter, so callers can tell "not set" apart
     * from any menu key.
     */
    public static String getAutoFax(String autoFax)
    {
        if (autoFax == null || autoFax.trim().length() == 0)
        {
            return "";
        }
        else
        {
            return autoFax.trim();
        }
    }

    public String getAutoFax()
    {
        if (customer == null)
        {
            return getAutoFax((String) null);
        }
        return getAutoFax(customer.getString("autoFax"));
    }

    /**
     * Blank input gives an empty string, the same as getAutoFax.
     */
    public static String getStatementMethod(String method)
    {
        if (method == null || method.trim().length() == 0)
        {
            return "";
        }
        else
        {
            return method.trim();
        }
    }

    public String getStatementMethod()
    {
        if (customer == null)
        {
            return getStatementMethod((String) null);
        }
        return getStatementMethod(customer.getString("statementMethod"));
    }

    /**
     * Returns an empty list rather than null when no customer is held, so callers can iterate
     * without a null check.
     */
    public List getShipTo() throws GenericEntityException
    {
        if (customer == null)
        {
            return new ArrayList();
        }
        return customer.getRelated("ShipTo");
    }

    /**
     * Builds the Tax primary key from the held customer's city and county codes and the given
     * state code. Returns an error when no Tax row matches that combination.
     */
    public FeedBackMessage getStateTaxCodeOk(String stateTaxCode) throws GenericEntityException
    {
        if (customer == null)
        {
            throw new IllegalStateException("Customer is null in Customer rule.  Checking stateTaxCode");
        }
        String countyTaxCode = customer.getString("countyTaxCode");
        String cityTaxCode = customer.getString("cityTaxCode");
        Map m = new HashMap();
        m.put("cityTaxCode", cityTaxCode);
        m.put("countyTaxCode", countyTaxCode);
        // Only the state code is upper-cased; the city and county codes are used exactly as
        // stored, and a null stateTaxCode fails here.
        m.put("stateTaxCode", stateTaxCode.toUpperCase());
        TaxValue tax = (TaxValue) getDelegator().findByPrimaryKey("Tax", m);
        if (tax == null)
        {
            // The message reports the state code as passed in, not the upper-cased form used for
            // the lookup.
            return new FeedBackMessage("customer.error.invalidTaxAuthority", FeedBackMessage.ERROR, cityTaxCode,
                    countyTaxCode, stateTaxCode);
        }
        return null;
    }

    /**
     * Validates a proposed master account for the held customer. It is an error when the code
     * equals the customer's own code after trimming, for example "C100 " against "C100", or when
     * no customer exists with that code. A blank code passes.
     */
    public FeedBackMessage getMasterAccountCodeOk(String masterAccountCode) throws GenericEntityException
    {
        if (customer == null)
        {
            throw new IllegalStateException("Customer is null in Customer rule.  Checking masterAccountCode");
        }
        // accountTypeFlag on the held customer is set to "M" on both paths, before any check runs,
        // and is left set even when an error is returned.
        if (masterAccountCode == null || masterAccountCode.trim().length() == 0)
        {
            customer.set("accountTypeFlag", "M");
        }
        else
        {
            customer.set("accountTypeFlag", "M");
            String customerCode = customer.getString("customerCode");
            if (customerCode.trim().equals(masterAccountCode.trim()))
            {
                return new FeedBackMessage("customer.error.masterAccountCode.equals.customerCode",
                        FeedBackMessage.ERROR,
                        masterAccountCode,
                        customerCode);
            }
            Map m = new HashMap();
            m.put("customerCode", masterAccountCode);
            // The primary-key lookup uses the code untrimmed, so trailing spaces that the equality
            // check ignored take part here.
            CustomerValue customer = (CustomerValue) getDelegator().findByPrimaryKey("Customer", m);
            if (customer == null)
            {
                return new FeedBackMessage("customer.error.masterAccountCode.no.a.valid.customer",
                        FeedBackMessage.ERROR,
                        masterAccountCode,
                        customerCode);
            }
        }
        return null;
    }

    /**
     * Returns null when the default warehouse is blank or names a warehouse on file.
     */
    public FeedBackMessage getWarehouseCodeOk(String warehouseCode) throws GenericEntityException
    {
        // Null and empty codes skip the lookup. A whitespace-only code has length above zero and
        // is still looked up. The code goes through getDatabaseUtil().getString before
        // Warehouse.getWarehouse is called.
        if (warehouseCode != null && warehouseCode.length() > 0
                && Warehouse.getWarehouse(getDatabaseUtil().getString(warehouseCode), getDelegator()) == null)
        {
            return new FeedBackMessage("warehouse.error.invalid.warehouseCode", FeedBackMessage.ERROR, warehouseCode);
        }
        return null;
    }

    /**
     * Packs the map's entries into one string: discountOrMarkup, typeOfCost and typeOfMarkup
     * first, then one position for each day from Monday to Sunday. A missing or empty code becomes
     * a single space.
     */
    public static String setContactDays(Map map)
    {
        String contactsDays = "";

        String discountOrMarkup = (String) map.get("discountOrMarkup");
        String typeOfCost = (String) map.get("typeOfCost");
        String typeOfMarkup = (String) map.get("typeOfMarkup");
        String contactDayMon = (String) map.get("contactDayMon");
        String contactDayTue = (String) map.get("contactDayTue");
        String contactDayWed = (String) map.get("contactDayWed");
        String contactDayThu = (String) map.get("contactDayThu");
        String contactDayFri = (String) map.get("contactDayFri");
        String contactDaySat = (String) map.get("contactDaySat");
        String contactDaySun = (String) map.get("contactDaySun");

        // A non-empty code is appended whole, so a value longer than one character shifts every
        // later position.
        if (discountOrMarkup != null && !discountOrMarkup.equals(""))
        {
            contactsDays = contactsDays.concat(discountOrMarkup);
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        if (typeOfCost != null && !typeOfCost.equals(""))
        {
            contactsDays = contactsDays.concat(typeOfCost);
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        if (typeOfMarkup != null && !typeOfMarkup.equals(""))
        {
            contactsDays = contactsDays.concat(typeOfMarkup);
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        // Only the exact value "Y" marks a day with "X"; null, "y" or anything else leaves a
        // space.
        if (contactDayMon != null && contactDayMon.equals("Y"))
        {
            contactsDays = contactsDays.concat("X");
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        if (contactDayTue != null && contactDayTue.equals("Y"))
        {
            contactsDays = contactsDays.concat("X");
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        if (contactDayWed != null && contactDayWed.equals("Y"))
        {
            contactsDays = contactsDays.concat("X");
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        if (contactDayThu != null && contactDayThu.equals("Y"))
        {
            contactsDays = contactsDays.concat("X");
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        if (contactDayFri != null && contactDayFri.equals("Y"))
        {
            contactsDays = contactsDays.concat("X");
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        if (contactDaySat != null && contactDaySat.equals("Y"))
        {
            contactsDays = contactsDays.concat("X");
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        if (contactDaySun != null && contactDaySun.equals("Y"))
        {
            contactsDays = contactsDays.concat("X");
        }
        else
        {
            contactsDays = contactsDays.concat(" ");
        }

        // Example: discountOrMarkup "D", typeOfMarkup "P", Monday and Wednesday "Y", all else
        // absent gives "D PX X    ", ten characters.
        return contactsDays;
    }

    /**
     * Returns true if any non-view entity in the "com.fenvovex" group other than Customer
     * references the code, or if another customer names it as master account. Any exception ends
     * the scan and returns what was found so far, so a failing query can yield false.
     */
    public static boolean checkCustomer(GenericDelegator delegator, String customerCode) throws IllegalStateException,
            SecurityException
    {   System.out.println("CUSTOMER CODE: "+customerCode);
        // Set by the first match and never cleared; the loop breaks as soon as it becomes true.
        boolean foundCustomerRecords = false;
        DatabaseUtil.getDatabaseUtil(delegator);
        List tempList;
        List conditions = new LinkedList();
        EntityExpr expr;
        // Every entity model in this group is scanned, so the result depends on which entities the
        // group defines.
        List l = delegator.getModelEntitiesByGroup("com.fenvovex");
        try
        {
            // Built once and reused for each entity that has a customerCode field.
            expr = new EntityExpr("customerCode", EntityComparisonOperator.EQUALS, customerCode);
            for (int i = 0; i < l.size(); i++)
            {
                ModelEntity me = (ModelEntity) l.get(i);
                tempList = new LinkedList();
                // Customer itself and view entities, detected by the model's simple class name,
                // are skipped for each field check below.
                if ((me.getField("customerCode") != null) && !me.getEntityName().equalsIgnoreCase("Customer") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")   )
                {   
                	tempList =(delegator.findByCondition(me.getEntityName(), expr, null, null));
                	if (tempList != null && tempList.size() > 0)
                    {
                        foundCustomerRecords = true;
                        break;
                    }
                }


                // Here the code must match cvCode together with cvFlag "C", the same pairing
                // isOkToDelete uses for notes and contacts.
                if ((me.getField("cvCode") != null) && !me.getEntityName().equalsIgnoreCase("Customer") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")   )
                {
                    // The shared conditions list is cleared before each use so that expressions
                    // from an earlier field check do not join this query.
                    conditions.clear();
                    EntityExpr exprCVCode = new EntityExpr("cvCode", EntityComparisonOperator.EQUALS, customerCode);
                    conditions.add(exprCVCode);
                    exprCVCode = new EntityExpr("cvFlag", EntityComparisonOperator.EQUALS, "C");
                    conditions.add(exprCVCode);
                    EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
                    tempList =(delegator.findByCondition(me.getEntityName(), entityCondition, null, null));
                    if (tempList != null && tempList.size() > 0)
                    {
                        foundCustomerRecords = true;
                        break;
                    }
                }



                // Entities that store the customer under a c_cid field are matched on that field
                // alone.
                if ((me.getField("c_cid") != null) && !me.getEntityName().equalsIgnoreCase("Customer") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")   )
                {
                    conditions.clear();
                    EntityExpr exprC_CID = new EntityExpr("c_cid", EntityComparisonOperator.EQUALS, customerCode);
                    conditions.add(exprC_CID);
                    EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
                    tempList =(delegator.findByCondition(me.getEntityName(), entityCondition, null, null));
                    if (tempList != null && tempList.size() > 0)
                    {
                        foundCustomerRecords = true;
                        break;
                    }
                }

                // The CID field is checked only on the three named entities, even when other
                // entities in the group have a CID field.
                if ((me.getField("CID") != null) && !me.getEntityName().equalsIgnoreCase("Customer") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")   && (me.getEntityName().equalsIgnoreCase("FSOHIS") || me.getEntityName().equalsIgnoreCase("FSORDER") || me.getEntityName().equalsIgnoreCase("FSPMITEM")))
                {
                    conditions.clear();
                    EntityExpr exprCID = new EntityExpr("CID", EntityComparisonOperator.EQUALS, customerCode);
                    conditions.add(exprCID);
                    EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
                    tempList =(delegator.findByCondition(me.getEntityName(), entityCondition, null, null));
                    if (tempList != null && tempList.size() > 0)
                    {
                        foundCustomerRecords = true;
                        break;
                    }
                }


                // Clears the shared list at the end of each entity so the next iteration starts
                // empty.
                conditions.clear();
            }
            // The master-account reference is checked only when no other reference was found, and
            // unlike the loop it queries the Customer entity itself.
            if (!foundCustomerRecords)
            {
                expr = new EntityExpr("masterAccountCode", EntityComparisonOperator.EQUALS, customerCode);
                tempList = (delegator.findByCondition("Customer", expr, null, null));
                if (tempList != null && tempList.size() > 0)
                {
                    foundCustomerRecords = true;
                }
            }

        } catch (Exception e)
        {
            // The trace is printed and control falls through to the return with the flag as set so
            // far.
            e.printStackTrace();
        } catch (Throwable e)
        {
            // Any other failure leaves the result as found so far
        }
        return foundCustomerRecords;
    }

}
