/*
 * Validates sales order form input. The caller first supplies context through the setters, and
 * each check reads only part of it: getItemCodeOk needs the detail, getPoNumberOk the customer and
 * order codes, getOrderCodeOk the division code, and both getTaxAuthorityOk overloads the header.
 * A check either returns a FeedBackMessage, or null when the value passes, or adds keyed messages
 * to a FeedBack. The order code and PO checks log lookup errors under module and let the value
 * pass, while the tax checks throw GenericEntityException.
 */
package com.fenvovex.rules.sp;

import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.Rule;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.TaxValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.SalesOrderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * Rules that apply to the sales order pages.
 */
public class SopRules extends Rule {

    public static final String module = SopRules.class.getName();
    /**
     * Context for the checks, set only through the setters below; getPoNumberOk also overwrites
     * orderCode with its formatted form.
     */
    SalesOrderHeaderValue header;
    SalesOrderDetailValue detail;
    String divisionCode;
    String customerCode;
    String orderCode;

    public SopRules(String tableName, GenericDelegator delegator) {
        super(tableName, delegator);
    }

    public void setHeader(SalesOrderHeaderValue header) {
        this.header = header;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public void setDetail(SalesOrderDetailValue detail) {
        this.detail = detail;
    }

    /**
     * Checks to see if we have a valid item code for a sales order detail line.
     *
     * @param code The item code.
     * @return Null if ok, else a message.
     */
    public FeedBackMessage getItemCodeOk(String code) {
        // Only lines whose lineType is exactly S are checked; no detail, no line type, another
        // type or a null code all pass with null.
        if (detail == null) {
            return null;
        }

        String lineType = detail.getString("lineType");
        if (lineType == null) {
            return null;
        }

        if (!lineType.equals("S")) {
            return null;
        }

        if (code == null) {
            return (FeedBackMessage) null;
        }

        // Looks the code up in Item by itemCode; a miss returns an error carrying the code as its
        // argument.
        ItemValue item = (ItemValue) getDatabaseUtil().getJustOne("Item",
                "itemCode", code);

        if (item == null) {
            return new FeedBackMessage("generic.error.invalid.itemCode",
                    FeedBackMessage.ERROR, code);
        } else {
            return (FeedBackMessage) null;
        }
    }

    /**
     * Checks to see we have a valid merchandise class code.
     *
     * @param feedBack The feed back.
     * @param request The http servlet request.
     * @param values The attribute map.
     */
    public void checkValidMerchandiseClassCode(FeedBack feedBack,
            HttpServletRequest request, Map values) {
        // Reads the code from the request parameter, not from values, and first looks for a class
        // tied to the warehouseCode held in values.
        String value = request.getParameter("merchandiseClassCode");

        GenericValue gv = getDatabaseUtil().getJustOne("MerchandiseClass",
                "merchandiseClassCode",
                value,
                "warehouseCode",
                values.get("warehouseCode"));


        // With no warehouse-specific class, the fallback accepts a class whose warehouseCode is a
        // single space, empty or null, matched as one OR group ANDed with the code.
        if (gv == null) {
            //  check for a merchandiseClass whose warehouseCode is a blank,
            //  an empty string or null.
            List conditions = new LinkedList();
            conditions.add(new EntityExpr("merchandiseClassCode",
                    EntityOperator.EQUALS, value));

            List orList = new LinkedList();
            orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS,
                    " "));
            orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS,
                    ""));
            orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS,
                    null));

            EntityConditionList warehouseCodeList = new EntityConditionList(
                    orList, EntityJoinOperator.OR);

            conditions.add(warehouseCodeList);

            try {
                List tmpList = getDelegator().findByAnd("MerchandiseClass",
                        conditions);

                // Only a single fallback match is accepted: for code X with rows (X, empty) and
                // (X, null) the size is 2, gv stays null and the error is added.
                if (tmpList.size() == 1) {
                    gv = (GenericValue) tmpList.get(0);
                }
            } catch (GenericEntityException e) {
                // A query error is logged and leaves gv null, so the code is reported as invalid.
                String error =
                        "Error getting merchandiseClass with null or blank warehouse";
                Debug.logError(e, error, module);
            }

            // A fallback match clears the error but, unlike the first lookup, does not put the
            // code into values.
            if (gv == null) {
                feedBack.addKeyedMessage("merchandiseClassCode",
                        new FeedBackMessage(
                        "merchandiseClass.error.invalid.merchandiseClassCode",
                        FeedBackMessage.ERROR, value));
            }
        } else {
            values.put("merchandiseClassCode", value);
        }
    }

    /**
     * Check for validity of poNumber
     * @param poNumber The purchase order number.
     * @return a FeedbackMessage if this item fails validation; null if the field
     * is OK
     */
    public FeedBackMessage getPoNumberOk(String poNumber) {
        // A blank PO passes; a PO without a customer code is an error, because both lookups below
        // match on customer.
        if (poNumber == null || poNumber.length() <= 0) {
            return (FeedBackMessage)null;
        } else if (customerCode == null || customerCode.length() == 0) {
            return new FeedBackMessage(
                    "sop.error.set.customer.orderCode", FeedBackMessage.ERROR,
                    poNumber);
        } else {
            // check for same customer and poNumber on a different order
            orderCode = SalesOrderUtil.getFmtSalesOrderNumber(orderCode);

            // Set up conditions
            EntityExpr orderCodeExpr = new EntityExpr("orderCode", false,
                    EntityOperator.NOT_EQUAL,
                    getDatabaseUtil().getString(orderCode),
                    false);

            EntityExpr customerCodeExpr = new EntityExpr("customerCode", false,
                    EntityOperator.EQUALS,
                    getDatabaseUtil().getString(customerCode),
                    false);

            EntityExpr poNumberExpr = new EntityExpr("poNumber", false,
                    EntityOperator.EQUALS,
                    getDatabaseUtil().getString(poNumber),
                    false);

            // The three conditions are ANDed: a different order, compared by the formatted
            // orderCode now also held in the field, for the same customer with the same poNumber.
            List conditions = new ArrayList();

            conditions.add(orderCodeExpr);
            conditions.add(customerCodeExpr);
            conditions.add(poNumberExpr);

            // Check to see if poNumber is already in SalesOrderHeader
            DatabaseUtil dbUtil = getDatabaseUtil();
            try {
                List tmpList = dbUtil.getList("SalesOrderHeader", conditions);

                // A hit is only an INFORMATION-level warning that the PO may be in use, not an
                // error.
                if (tmpList.size() > 0) {
                    return new FeedBackMessage(
                            "sop.warning.poNumber.mayBeInUse",
                            FeedBackMessage.INFORMATION,
                            poNumber);
                }
            } catch (Exception e) {
                // A failed order query is logged and the check goes on to the invoices.
                Debug.logError(e, "Checking poNumber: " + poNumber, module);
                e.printStackTrace();
            }

            // Not in SalesOrderHeader
            // Check Invoices
            poNumberExpr = new EntityExpr("poReference", false,
                    EntityOperator.EQUALS,
                    getDatabaseUtil().getString(poNumber),
                    false);

            // Open AR items are matched on customer and poReference alone, with no order
            // exclusion, reusing the customer condition built above.
            conditions = new ArrayList();
            conditions.add(customerCodeExpr);
            conditions.add(poNumberExpr);

            try {
                List tmpList = dbUtil.getList("ArOpenItem", conditions);
                if (tmpList.size() > 0) {
                    return new FeedBackMessage(
                            "sop.warning.poNumber.mayBeInUse",
                            FeedBackMessage.INFORMATION,
                            poNumber);
                }
            } catch (Exception e) {
                Debug.logError(e, "Checking poNumber: " + poNumber, module);
            }

            // Null when neither table shows the PO for this customer, or when both queries failed.
            return (FeedBackMessage)null;
        }
    }

    /**
     * Checks that a new order code is free within the current division. A blank code passes, and a
     * code with no division set is an error. Otherwise the code is formatted and looked up by
     * primary key on orderCode and divisionCode; an existing header gives an error quoting the
     * formatted code. A lookup error is logged and the code passes.
     */
    public FeedBackMessage getOrderCodeOk(String code) {
        if (code == null || code.length() <= 0) {
            return (FeedBackMessage)null;
        } else if (divisionCode == null || divisionCode.length() == 0) {
            return new FeedBackMessage(
                    "sop.error.set.division.orderCode", FeedBackMessage.ERROR,
                    code);
        } else {
            code = SalesOrderUtil.getFmtSalesOrderNumber(code);
            Map m = new HashMap();
            m.put("orderCode", code);
            m.put("divisionCode", divisionCode);

            GenericDelegator delegator = getDelegator();
            SalesOrderHeaderValue tmpHeader = null;

            try {
                tmpHeader = (SalesOrderHeaderValue) delegator.findByPrimaryKey(
                        "SalesOrderHeader", m);

                if (tmpHeader != null) {
                    return new FeedBackMessage(
                            "sop.error.orderCode.alreadyInUse", FeedBackMessage.ERROR,
                            code);
                }
            } catch (Exception e) {
                Debug.logError(e, "Checking order code: " + code, module);
            }

            return (FeedBackMessage)null;
        }
    }

    /**
     * Takes the three tax codes from the header set by setHeader, so that setter must be called
     * before this one.
     */
    public void getTaxAuthorityOk(FeedBack feedBack) throws GenericEntityException {
        String city = header.getString("cityTaxCode");
        String state = header.getString("stateTaxCode");
        String county = header.getString("countyTaxCode");
        getTaxAuthorityOk(feedBack, city, county, state);
    }

    /**
     * Adds a keyed stateTaxCode error unless the codes name a Tax row. If all three are null or
     * whitespace it reports blank codes. Otherwise it fetches Tax by the primary key of all three
     * exactly as given, so all three must match one row. The delegator comes from header, so
     * setHeader is required for this overload too.
     */
    public void getTaxAuthorityOk(FeedBack feedBack, String city,
            String county,
            String state) throws GenericEntityException {
        if ((city != null && city.trim().length() != 0) ||
                (state != null && state.trim().length() != 0) ||
                (county != null && county.trim().length() != 0)) {


            Map m = new HashMap();
            m.put("cityTaxCode", city);
            m.put("stateTaxCode", state);
            m.put("countyTaxCode", county);

            GenericDelegator del = header.getDelegator();
            TaxValue tax = (TaxValue) del.findByPrimaryKey("Tax", m);

            if (tax == null) {
                feedBack.addKeyedMessage("stateTaxCode", new FeedBackMessage(
                        "warehouse.error.bad.taxCode", FeedBackMessage.ERROR));
            }
        } else {
            feedBack.addKeyedMessage("stateTaxCode", new FeedBackMessage(
                    "warehouse.error.blank.taxCode", FeedBackMessage.ERROR));
        }
    }
}
