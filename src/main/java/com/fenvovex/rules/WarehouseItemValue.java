/*
 * Wraps one WarehouseItem row, keyed by itemCode and warehouseCode, with helpers to find it,
 * create it with default values, and check whether it may be deleted. It also derives quantities,
 * costs, profits and prices from its fields, and resolves its merchandise class through a chain of
 * fallback lookups. Instance methods read the loaded row's fields and reach related Item,
 * Warehouse, LotFifo and serial-number rows through the delegator. Some instance fields hold
 * per-object state that is never stored in the row: serial and lot lists collected by callers, a
 * unit-of-measure code for getFactoredQuantityAvailable, a display order, and lot fifo totals. The
 * lot fifo totals are computed once by calculateLotFifoTotalQuantity on the first call to
 * getFifoQuantity or getFifoLayerCount. The end-of-period methods reset counters in memory and
 * then write them with a single store().
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EzPrice;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;

public class WarehouseItemValue extends BaseValue
{
    
 // Temporary instance variables to track extra
    // serial and lot number information.
    List tempSerialNumbers = null;
    List tempLotNumbers = null;
    /**
     * These flags change only through their setters and are never stored, so a caller reusing this
     * object must reset them itself.
     */
    boolean askedForSerialNumbers = false;
    boolean askedForLotNumbers = false;

    // Temporary instance variables holding the lot fifo totals
    // computed by calculateLotFifoTotalQuantity.
    Long fifoLayerCount = null;
    /**
     * Null means not yet computed; both totals are filled together by one aggregate query and stay
     * cached until a setter replaces them.
     */
    Double fifoQuantity = null;

    /** Logging module */
    public static final String module = WarehouseItemValue.class.getName();

    /**
     * Utility method to find warehouse item using entity field/value pairs all
     * pairs must match
     * 
     * @param itemCode
     *            Item
     * @param warehouseCode
     *            Warehouse
     * @param delegator
     *            Database
     * @return A warehouse item or null if the warehouse item does not exist
     */
    public static WarehouseItemValue getWarehouseItemValue(String itemCode,
	    String warehouseCode, GenericDelegator delegator)
    {
	// Both keys are equality filters, and getJustOne yields the single matching row or null when
	// none matches.
	Map m = new HashMap();
	m.put("itemCode", itemCode);
	m.put("warehouseCode", warehouseCode);
	return (WarehouseItemValue) DatabaseUtil.getDatabaseUtil(delegator)
		.getJustOne("WarehouseItem", m);
    }

    public boolean getHasBinLocation()
    {
	String binLocation = this.getString("binLocation");
	String binLocation2 = this.getString("binLocation2");
	String binLocation3 = this.getString("binLocation3");

	// A field that is null or only whitespace counts as empty, and any one non-blank field is
	// enough; for example, binLocation "  " with binLocation2 "A1" gives true.
	if ((binLocation != null && binLocation.trim().length() != 0)
		|| (binLocation2 != null && binLocation2.trim().length() != 0)
		|| (binLocation3 != null && binLocation3.trim().length() != 0))
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    /**
     * Builds the starting field values for a new row: text fields are empty strings, counters and
     * costs are zero, purchaseLeadTime is 7 and purchasePackageUnits is 1. No key fields are
     * included, so callers add itemCode and warehouseCode when needed.
     */
    public static Map getNewWhItemMap()
    {
	Map m = new HashMap();

	m.put("binLocation", "");
	m.put("binLocation2", "");
	m.put("binLocation3", "");
	m.put("cycleCode", "");
	m.put("abcClassification", "");
	m.put("economicOrderQuantity", new Double(0));
	m.put("carryingCost", new Double(0));
	m.put("priorYearToDateLostSales", new Double(0));
	m.put("quantity", new Double(0));
	m.put("quantityAllocated", new Double(0));
	m.put("quantityBackOrdered", new Double(0));
	m.put("quantityOnOrder", new Double(0));
	m.put("standardCost", new Double(0));
	m.put("lastCost", new Double(0));
	m.put("averageCost", new Double(0));
	m.put("coreCost", new Double(0));
	m.put("minimumBalance", new Long(0));
	m.put("maximumBalance", new Long(0));
	m.put("beginningMonthBalance", new Double(0));
	m.put("monthToDateReceipts", new Double(0));
	m.put("monthToDateSales", new Double(0));
	m.put("monthToDateReturns", new Double(0));
	m.put("monthToDateAdjustments", new Double(0));
	m.put("monthToDateTransfers", new Double(0));
	m.put("monthToDateUnitsOrdered", new Double(0));
	m.put("purchaseLeadTime", new Long(7));
	m.put("purchasePackageUnits", new Long(1));
	m.put("componentsAllocated", new Double(0));
	m.put("finishedGoods", new Double(0));
	m.put("monthToDateSalesUnits", new Long(0));
	m.put("monthToDateGrossSales", new Double(0));
	m.put("monthToDateCost", new Double(0));
	m.put("yearToDateSalesUnits", new Long(0));
	m.put("yearToDateGrossSales", new Double(0));
	m.put("yearToDateCost", new Double(0));
	m.put("priorYearSalesUnits", new Long(0));
	m.put("priorYearGrossSales", new Double(0));
	m.put("priorYearCost", new Double(0));
	m.put("monthBackOrdered", new Double(0));
	m.put("yearBackOrdered", new Double(0));
	m.put("monthsOfHistory", new Long(0));
	m.put("monthToDateRank", new Long(0));
	m.put("yearToDateRank", new Long(0));
	m.put("priorYearToDateRank", new Long(0));
	m.put("monthToDateLostSales", new Long(0));
	m.put("yearToDateLostSales", new Long(0));
	m.put("monthToDateLostQuantity", new Double(0));
	m.put("yearToDateLostQuantity", new Double(0));
	m.put("priorYearToDateLostQuantity", new Double(0));

	return m;
    }

    /**
     * Passes addItemAndWarehouse as false, so the map written and then looked up carries no
     * itemCode or warehouseCode.
     */
    public static WarehouseItemValue createWarehouseItemValue(
	    String itemCode, String warehouseCode, GenericDelegator delegator)
    {
	return createWarehouseItemValue(false, itemCode, warehouseCode,
		delegator);
    }

    /**
     * If specified, creates a new WarehouseItem row, populated with default
     * values. The row is then retrieved from the database and a corresponding
     * Value object returned. If addItemAndWarehouse is true, then the itemCode
     * and warehouseCode values are set, otherwise these must be set by the
     * caller.
     * 
     * @param addItemAndWarehouse
     *            If true, itemCode and warehouseCode values are added to the
     *            WarehouseItem row.
     * @param itemCode
     *            Item
     * @param warehouseCode
     *            Warehouse
     * @param delegator
     *            Database
     * @return WarehouseItem value object
     */
    public static WarehouseItemValue createWarehouseItemValue(
	    boolean addItemAndWarehouse, String itemCode,
	    String warehouseCode, GenericDelegator delegator)
    {
	Map m = getNewWhItemMap();

	if (addItemAndWarehouse)
	{
	    m.put("itemCode", itemCode);
	    m.put("warehouseCode", warehouseCode);
	}

	// The cast expects the delegator to build WarehouseItemValue objects for this entity; any
	// other class would raise ClassCastException here.
	WarehouseItemValue warehouseItemVal = (WarehouseItemValue) delegator
		.makeValue("WarehouseItem", m);
	try
	{
	    // createOrStore inserts a new row or updates the row with the same key, so calling this
	    // for an existing pair overwrites its fields with the defaults.
	    delegator.createOrStore(warehouseItemVal);
	}
	catch (org.ofbiz.entity.GenericEntityException gee)
	{
	    // A failed write is only printed, and the method still goes on to the lookup below, which
	    // then returns whatever row matches, or null.
	    System.out
		    .println("EXCEPTION in WarehouseItemValue.java, createWarehouseItemValue(), cannot createOrStore whsItm val: "
			    + warehouseItemVal);
	}

	// Re-reads with the same map so the caller gets the row as stored rather than the unsaved
	// in-memory value.
	return (WarehouseItemValue) DatabaseUtil.getDatabaseUtil(delegator)
		.getJustOne("WarehouseItem", m);
    }

    public ItemValue getItem()
    {
	try
	{
	    // Any lookup error is printed and turned into null, so callers must check for null.
	    return (ItemValue) getRelatedOne("Item");
	}
	catch (Exception e)
	{
	    System.out.println("ERROR " + e.getMessage());
	    e.printStackTrace();
	    return null;
	}
    }

    public String getAverageCostFmt()
    {
	NumberFormat fmt = getLocalizationUtils().getInventoryPriceFormat();
	return fmt.format(this.get("averageCost"));
    }

    public String getLastCostFmt()
    {
	NumberFormat fmt = getLocalizationUtils().getInventoryPriceFormat();
	return fmt.format(this.get("lastCost"));
    }

    public String getStandardCostFmt()
    {
	NumberFormat fmt = getLocalizationUtils().getInventoryPriceFormat();
	return fmt.format(this.get("standardCost"));
    }

    public String getQuantityFmt()
    {
	NumberFormat fmt = getLocalizationUtils()
		.getInventoryQuantityFormat();
	return fmt.format(this.get("quantity"));
    }

    public String getQuantityOnOrderFmt()
    {
	NumberFormat fmt = getLocalizationUtils()
		.getInventoryQuantityFormat();
	return fmt.format(this.get("quantityOnOrder"));
    }

    public String getQuantityAllocatedFmt()
    {
	NumberFormat fmt = getLocalizationUtils()
		.getInventoryQuantityFormat();
	return fmt.format(this.get("quantityAllocated"));
    }

    public Double getMonthToDateProfit()
    {
	// Profit is gross sales minus cost; for example, 1000 in gross sales less 750 in cost gives
	// 250.
	return new Double((this.getAsDouble("monthToDateGrossSales") - this
		.getAsDouble("monthToDateCost")));
    }

    public Double getMonthToDateProfitPercent()
    {
	double mtdProfit = this.getMonthToDateProfit();
	double mtdGrossSales = this.getAsDouble("monthToDateGrossSales");
	// A zero divisor returns 0 instead of letting the double division yield NaN or Infinity;
	// otherwise 250 profit on 1000 gross gives 25.0 percent.
	if (mtdGrossSales == 0)
	{
	    return 0.0;
	}
	else
	{
	    return mtdProfit / mtdGrossSales * 100;
	}
    }

    public Double getYearToDateProfit()
    {
	return new Double((this.getAsDouble("yearToDateGrossSales") - this
		.getAsDouble("yearToDateCost")));
    }

    public Double getYearToDateProfitPercent()
    {
	double ytdProfit = this.getYearToDateProfit();
	double ytdGrossSales = this.getAsDouble("yearToDateGrossSales");
	// Uses the same zero guard as the month-to-date version, applied to year-to-date fields.
	if (ytdGrossSales == 0)
	{
	    return 0.0;
	}
	else
	{
	    return ytdProfit / ytdGrossSales * 100;
	}
    }

    public Double getPriorYearProfit()
    {
	return new Double((this.getAsDouble("priorYearGrossSales") - this
		.getAsDouble("priorYearCost")));
    }

    public Double getPriorYearProfitPercent()
    {
	double pYProfit = this.getPriorYearProfit();
	double pYGrossSales = this.getAsDouble("priorYearGrossSales");
	// Uses the same zero guard, applied to the prior-year fields that updateEndOfYear copies from
	// year-to-date.
	if (pYGrossSales == 0)
	{
	    return 0.0;
	}
	else
	{
	    return pYProfit / pYGrossSales * 100;
	}
    }

    public Double getQuantityAvailable()
    {
	// On hand minus allocated, for example 100 − 30 = 70; the result goes negative when
	// allocations exceed stock.
	double quantityOnHand = this.getAsDouble("quantity");
	double quantityAllocated = this.getAsDouble("quantityAllocated");
	return new Double(quantityOnHand - quantityAllocated);
    }

    public Double getQuantityAvailable(String uomCode)
    {
	return new Double(this.getQuantityAvailableAsDouble(uomCode));
    }

    /**
     * Never stored in the row; null makes getFactoredQuantityAvailable report in stocking units.
     */
    private String tmpUomCode = null;

    public void setTmpUomCode(String uomCode)
    {
	this.tmpUomCode = uomCode;
    }

    public void setTmpUomCode(Object uomCode)
    {
	// Calls toString on the argument, so a null argument throws NullPointerException rather than
	// clearing the code.
	this.setTmpUomCode(uomCode.toString());
    }

    public Object getTmpUomCode()
    {
	return this.tmpUomCode;
    }

    public double getFactoredQuantityAvailable()
    {
	// Without a code, this returns the plain on-hand minus allocated figure; with a code, it
	// converts through the company's unit-of-measure factor.
	if (this.tmpUomCode == null)
	{
	    return getQuantityAvailable();
	}
	else
	{
	    return getQuantityAvailableAsDouble(this.tmpUomCode);
	}
    }

    public double getQuantityAvailableAsDouble(String uomCode)
    {
	CompanyInfo companyInfo = getCompanyInfo();
	// The factor converts from this row's stockingUomCode to uomCode for this item and multiplies
	// the "quantityAvailable" field; a factor of 0.5 on 40 gives 20.
	double uomFactor = companyInfo.getUomConversionFactor(this
		.getString("stockingUomCode"), uomCode, this
		.getString("itemCode"));
	double quantity = getAsDouble("quantityAvailable");
	return quantity * uomFactor;
    }

    /**
     * Returns "on-hand minus allocated plus on-order."
     */
    public Double getPosition()
    {
	Double quantityD = this.getDouble("quantity");
	Double quantityOnOrderD = this.getDouble("quantityOnOrder");
	Double quantityAllocatedD = this.getDouble("quantityAllocated");

	// Null fields count as zero here; for example, 100 on hand, 30 allocated and 50 on order give
	// 120.
	double quantity = (quantityD == null) ? 0 : quantityD.doubleValue();
	double quantityOnOrder = (quantityOnOrderD == null) ? 0
		: quantityOnOrderD.doubleValue();
	double quantityAllocated = (quantityAllocatedD == null) ? 0
		: quantityAllocatedD.doubleValue();

	return new Double(quantity - quantityAllocated + quantityOnOrder);
    }

    public String getQuantityAvailableFmt()
    {
	NumberFormat fmt = getLocalizationUtils()
		.getInventoryQuantityFormat();
	return fmt.format(this.getQuantityAvailable());
    }

    /**
     * Gets the merchandise class based on the warehouse code. If not found for
     * the warehouse, look for the default.
     */
    public MerchandiseClassValue getMerchandiseClassByWarehouse()
	    throws org.ofbiz.entity.GenericEntityException
    {
	// Uses this row's own warehouse code, so the worker tries it first, then the two-space default
	// row, then blank warehouse codes.
	return getMerchandiseClassWorkerByWarehouse((String) this
		.get("warehouseCode"));
    }

    /**
     * Gets the merchandise class for this warehouse item's warehouse. If not
     * found for the warehouse, look for the default.
     */
    public MerchandiseClassValue getMerchandiseClassByDivision(
	    String divisionCode)
	    throws org.ofbiz.entity.GenericEntityException
    {
	// The division worker keys its lookup on this row's warehouseCode and then on the two-space
	// default row, not on divisionCode.
	return getMerchandiseClassWorkerByDivision(divisionCode);
    }

    protected MerchandiseClassValue getMerchandiseClassWorkerByWarehouse(
	    String warehouseCode) throws org.ofbiz.entity.GenericEntityException
    {
	return getMerchandiseClassWorker(warehouseCode);
    }

    protected MerchandiseClassValue getMerchandiseClassWorkerByDivision(
	    String divisionCode) throws org.ofbiz.entity.GenericEntityException
    {
	ItemValue item = null;
	try
	{
	    // Lookup errors are logged and rethrown, while a missing Item returns null before any
	    // MerchandiseClass query runs.
	    item = (ItemValue) getRelatedOne("Item");
	}
	catch (org.ofbiz.entity.GenericEntityException e)
	{
	    Debug.logError(e, "Error getting item", module);
	    throw e;
	}
	if (item == null)
	{
	    return null;
	}
	String merchandiseClassCode = item.getString("merchandiseClassCode");

	Map merchMap = new HashMap(2);
	merchMap.put("merchandiseClassCode", merchandiseClassCode);
	merchMap.put("warehouseCode", (String) this.get("warehouseCode"));
	// try this item's warehouse first
	List l = getDelegator().findByAnd("MerchandiseClass", merchMap);
	// If several rows match, the first one in the returned list is used.
	if (l.size() >= 1)
	{
	    return (MerchandiseClassValue) l.get(0);
	}

	// The same map is reused with the two-space warehouse code, which identifies the default row.
	merchMap.put("warehouseCode", "  ");
	// try default
	l = getDelegator().findByAnd("MerchandiseClass", merchMap);
	if (l.size() >= 1)
	{
	    return (MerchandiseClassValue) l.get(0);
	}

	return null;
    }

    protected MerchandiseClassValue getMerchandiseClassWorker(String code)
	    throws org.ofbiz.entity.GenericEntityException
    {
	ItemValue item = null;
	try
	{
	    item = (ItemValue) getRelatedOne("Item");
	}
	catch (org.ofbiz.entity.GenericEntityException e)
	{
	    Debug.logError(e, "Error getting item", module);
	    throw e;
	}
	if (item == null)
	{
	    return null;
	}
	String merchandiseClassCode = item.getString("merchandiseClassCode");

	Map merchMap = new HashMap(2);
	merchMap.put("merchandiseClassCode", merchandiseClassCode);
	merchMap.put("warehouseCode", code);
	// try by code first.
	List l = getDelegator().findByAnd("MerchandiseClass", merchMap);
	if (l.size() >= 1)
	{
	    return (MerchandiseClassValue) l.get(0);
	}

	// Second step: the two-space default warehouse row for the same merchandise class.
	merchMap.put("warehouseCode", "  ");
	// try default warehouse
	l = getDelegator().findByAnd("MerchandiseClass", merchMap);
	if (l.size() >= 1)
	{
	    return (MerchandiseClassValue) l.get(0);
	}

	// try finding for any warehouses that are blank.
	EntityExpr expr1 = new EntityExpr("warehouseCode",
		EntityComparisonOperator.EQUALS, null);
	EntityExpr expr2 = new EntityExpr("warehouseCode",
		EntityComparisonOperator.EQUALS, "");
	List conditions = new LinkedList();
	conditions.add(new EntityExpr(expr1, EntityJoinOperator.OR, expr2));
	conditions.add(new EntityExpr("merchandiseClassCode",
		EntityComparisonOperator.EQUALS, merchandiseClassCode));
	l = getDelegator().findByAnd("MerchandiseClass", conditions);
	if (l.size() >= 1)
	{
	    return (MerchandiseClassValue) l.get(0);
	}

	return null;
    }

    public Price getPriceByPriceClass(String priceClassCode)
    {
	// Runs the getPriceByPriceClass service synchronously; a service failure is logged and leaves
	// the response empty, so the result is null.
	GenericDispatcher dispatcher = getDatabaseUtil().getDispatcher();

	Map args = new HashMap();
	args.put("priceClassCode", priceClassCode);
	args.put("itemCode", this.getString("itemCode"));
	args.put("warehouseCode", this.getString("warehouseCode"));

	Map response = new HashMap();

	try
	{
	    response = dispatcher.runSync("getPriceByPriceClass", args);
	}
	catch (GenericServiceException e)
	{
	    String error = "Error getting price by priceclass";
	    Debug.logError(e, error, module);
	}

	// Null when the service failed or returned no price.
	Price price = (Price) response.get("price");

	return price;
    }

    public Price getPriceByCustomer(String customerCode)
    {
	return this.getPriceByCustomer(customerCode, (Double) null,
		(String) null);
    }

    public Price getPriceByCustomer(String customerCode, Double quantity,
	    String sellingUomCode)
    {
	return this.getPriceByCustomer(customerCode, quantity, sellingUomCode,
		null);
    }

    public Price getPriceByCustomer(String customerCode, Double quantity,
	    String sellingUomCode, String priceClassCode)
    {
	// With no selling unit, the factor stays 1.0 and any quantity passes through unchanged.
	double factor = 1.0;
	CompanyInfo companyInfo = this.getCompanyInfo();
	if (sellingUomCode != null)
	{
	    // Converts from the selling unit to the item's pricing unit; for example, 2 units with a
	    // factor of 12 are priced as 24.
	    factor = companyInfo.getUomConversionFactor(sellingUomCode, this
		    .getItem().getString("pricingUomCode"), this
		    .getString("itemCode"));
	}

	GenericDispatcher dispatcher = getDatabaseUtil().getDispatcher();
	Map response = new HashMap();

	Map args = new HashMap();
	args.put("customerCode", customerCode);
	args.put("itemCode", this.getString("itemCode"));
	args.put("warehouseCode", this.getString("warehouseCode"));
	args.put("priceClassCode", priceClassCode);

	// An empty list is supplied under priceFlow along with the keys; quantity is added only when
	// one was given.
	List priceFlow = new LinkedList();
	args.put("priceFlow", priceFlow);

	if (quantity != null)
	{
	    quantity = new Double(quantity.doubleValue() * factor);
	    args.put("quantity", quantity);
	}

	EzPrice ezPrice = null;
	try
	{
	    // A construction failure is only logged and leaves ezPrice null.
	    ezPrice = new EzPrice(args, getDelegator());
	}
	catch (Exception e)
	{
	    String error = "Error getting price by customer";
	    Debug.logError(e, error, module);
	}

	Price price = null;
	try
	{
	    // Any exception here, including the one raised when ezPrice was left null above, is
	    // rethrown as IllegalStateException.
	    if (ezPrice.getHavePrice())
	    {
		price = new Price();
		price.setEzPrice(ezPrice);
	    }
	}
	catch (Exception e)
	{
	    throw new IllegalStateException(e);
	}

	// Null when EzPrice reports no price.
	return price;
    }

    public WarehouseValue getWarehouse()
    {
	try
	{
	    // Uses the cached relation lookup; any error is logged and gives null.
	    return (WarehouseValue) getRelatedOneCache("Warehouse");
	}
	catch (Exception e)
	{
	    String error = "Error getting warehouse";
	    Debug.logError(e, error, module);
	    return null;
	}
    }

    public String getWarehouseName()
    {
	try
	{
	    // Null when the related warehouse is missing or the lookup fails.
	    WarehouseValue value = (WarehouseValue) getRelatedOneCache("Warehouse");
	    if (value == null)
	    {
		return null;
	    }
	    else
	    {
		return value.getString("name");
	    }
	}
	catch (Exception e)
	{
	    String error = "Error getting warehouse";
	    Debug.logError(e, error, module);
	    return null;
	}
    }

    public void setTempSerialNumbers(List<Map> serialNumbers)
    {
	this.tempSerialNumbers = serialNumbers;
    }

    public List<Map> getTempSerialNumbers()
    {
	return this.tempSerialNumbers;
    }

    public void setAskedForSerialNumbers(boolean value)
    {
	this.askedForSerialNumbers = value;
    }

    public boolean getAskedForSerialNumbers()
    {
	return this.askedForSerialNumbers;
    }

    public void setTempLotNumbers(List<Map> lotNumbers)
    {
	this.tempLotNumbers = lotNumbers;
    }

    public List<Map> getTempLotNumbers()
    {
	return this.tempLotNumbers;
    }

    public void setAskedForLotNumbers(boolean value)
    {
	this.askedForLotNumbers = value;
    }

    public boolean getAskedForLotNumbers()
    {
	return this.askedForLotNumbers;
    }

    public boolean getHasFifoLayers()
    {
	List fifoList = getLotFifoLayers();

	// getLotFifoLayers returns null when its query fails, and that case counts the same as having
	// no layers.
	if (fifoList != null && fifoList.size() > 0)
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    public boolean getHasSerialNumbers()
    {
	if (this == null)
	{
	    return false;
	}

	try
	{
	    // Reads the related serial-number rows through the cache; one or more rows give true, and
	    // a lookup error gives false.
	    List tmpList = this.getRelatedCache("WarehouseSerialNumber");

	    if (tmpList.size() > 0)
	    {
		return true;
	    }
	}
	catch (GenericEntityException e)
	{
	    return false;
	}

	return false;
    }

    public List getLotFifoLayers()
    {
	CompanyInfo companyInfo = getCompanyInfo();
	List orderBy = new ArrayList();
	// Flag "G" sorts layers newest first by dateReceived, and any other value sorts oldest first;
	// lotNumber breaks ties in both cases. getCost consumes layers in this order.
	if (companyInfo.getLifoFifoFlag().equals("G"))
	{
	    orderBy.add("dateReceived DESC");
	}
	else
	{
	    orderBy.add("dateReceived");
	}
	orderBy.add("lotNumber");
	List<LotFifoValue> lotFifoList = null;
	try
	{
	    // A query failure is logged and the method returns null instead of an empty list.
	    lotFifoList = getRelatedOrderBy("LotFifo", orderBy);
	}
	catch (GenericEntityException e)
	{
	    Debug.logError(e, "Problem getting lotFifoList", module);
	}
	return lotFifoList;
    }

    public double getCost()
    {
	// Zero quantity and false skip the lot-layer branch, so the cost comes from the company's
	// primary costing method.
	return getCost(0.0, 0.0, false);
    }

    public double getCost(double quantity, double factor)
    {
	// Passes the same constants as getCost(), so the result equals getCost() whatever quantity and
	// factor are given.
	return getCost(0.0, 0.0, false);
    }

    public double getCost(double quantity, double factor,
	    boolean checkLotFifoCost)
    {
	double cost = 0;

	CompanyInfo companyInfo = this.getCompanyInfo();
	String lifoFifoFlag = companyInfo.getLifoFifoFlag();
	// Lot layers are priced only when the caller asks for it and the company uses lifo/fifo
	// costing.
	if (checkLotFifoCost && companyInfo.isLifoFifo())
	{
	    List lotFifoList = this.getLotFifoLayers();
	    double totalCost = 0;
	    double totalQuantity = 0;
	    double lastLotCost = 0;
	    if (lotFifoList.size() != 0)
	    {
		for (int i = 0; i < lotFifoList.size(); i++)
		{
		    LotFifoValue lotFifo = (LotFifoValue) lotFifoList.get(i);
		    double lotQuantity = lotFifo.getAsDouble("quantity");
		    double lotCost = lotFifo.getAsDouble("unitCost");
		    lastLotCost = lotCost;

		    // Layers with zero or negative quantity add nothing, but still become the lastLotCost
		    // used for any shortfall.
		    if (lotQuantity > 0)
		    {
			if (lotQuantity + totalQuantity < quantity)
			{
			    totalCost += lotQuantity * lotCost;
			    totalQuantity += lotQuantity;
			}
			else
			{
			    // only do partial quantity of lot
			    double useQuantity = quantity - totalQuantity;
			    totalCost += useQuantity * lotCost;
			    totalQuantity += useQuantity;
			}
		    }

		    if (totalQuantity == quantity)
		    {
			break;
		    }
		}
		// Any shortfall is priced at the last layer's cost; for quantity 25 with the same two
		// layers, 50 + 5×3 = 65, giving 65/25 = 2.6.
		if (totalQuantity < quantity)
		{
		    totalCost += (quantity - totalQuantity) * lastLotCost;
		    totalQuantity = quantity;
		}
		// With quantity 0, the first positive layer adds 0 and the loop stops at 0, so this
		// returns 0 instead of dividing by zero.
		if (totalQuantity == 0)
		{
		    return 0;
		}
		cost = totalCost / totalQuantity;
	    }
	    else
	    {
		// With no layers, the lot branch falls back to lastCost.
		cost = getAsDouble("lastCost");
	    }
	}
	else if (companyInfo.getPrimaryCostingMethod().equals("A"))
	{
	    // "A" selects averageCost, "S" standardCost and "L" lastCost; any other code falls through
	    // to lastCost as well.
	    cost = getAsDouble("averageCost");
	}
	else if (companyInfo.getPrimaryCostingMethod().equals("S"))
	{
	    cost = getAsDouble("standardCost");
	}
	else if (companyInfo.getPrimaryCostingMethod().equals("L"))
	{
	    cost = getAsDouble("lastCost");
	}
	else
	{ // if anything other then A,S,or L in company info just use lastCost
	    cost = getAsDouble("lastCost");
	}

	return cost;
    }

    public Double getExtendedCost()
    {
	// Unlike getCost, an unknown method code falls to averageCost here and lot layers are never
	// consulted; the value is the unit cost field itself, not multiplied by any quantity.
	Double extendedCost = 0.0;

	CompanyInfo companyInfo = this.getCompanyInfo();
	if (companyInfo.getPrimaryCostingMethod().equals("S"))
	{
	    extendedCost = getAsDouble("standardCost");
	}
	else if (companyInfo.getPrimaryCostingMethod().equals("L"))
	{
	    extendedCost = getAsDouble("lastCost");
	}
	else
	{
	    extendedCost = getAsDouble("averageCost");
	}

	return extendedCost;
    }

    public String getCatBothDescriptions()
    {
	DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
	// Finds the Item by itemCode through getJustOne rather than the relation; a missing item gives
	// null.
	ItemValue item = (ItemValue) dbUtil.getJustOne("Item", "itemCode", this
		.getString("itemCode"));
	if (item != null)
	{
	    return item.getCatBothDescriptions();
	}
	else
	{
	    return null;
	}
    }

    public static FeedBackMessage isOkToDelete(String itemCode,
	    String warehouseCode, GenericDelegator delegator) throws GenericEntityException
    {
	// find whItem & get its dependent tables
	HashMap map = new HashMap();
	map.put("itemCode", itemCode);
	map.put("warehouseCode", warehouseCode);
	// Loads the row by its full primary key so its dependent tables can be listed by entity name.
	BaseValue whItem = (BaseValue) delegator.findByPrimaryKey( "WarehouseItem", map );
	List dependentTables = DatabaseUtil.getDatabaseUtil(delegator)
		.getDependentTableList(whItem);
	// "Item" & "Warehouse" do not block the delete, so remove them
	System.out.println(dependentTables);
	for (int i = 0; i < dependentTables.size(); i++)
	{
	    String table = (String) dependentTables.get(i);
	    // "Item" must match exactly, while "Warehouse" matches regardless of case.
	    if (table.equals("Item")
		    || table.equalsIgnoreCase("Warehouse"))
	    {
		dependentTables.remove(i);
		// Stepping i back keeps the loop on the entry that shifted into slot i; for example,
		// [Item, Warehouse, LotFifo] loses both of the first two and keeps LotFifo.
		i--;
	    }
	}
	// if dependent tables remain...
	if (dependentTables.size() > 0)
	{
	    System.out.println(dependentTables);
	    // Any remaining dependent table denies the delete with an error message carrying the
	    // itemCode; a null return means deletion may proceed.
	    return new FeedBackMessage("delete.denied",
		    FeedBackMessage.ERROR, itemCode);
	}
	return null;
    }

    public String getDescription1() throws Exception
    {
		// Looks the item up by primary key and returns an empty string when it is missing, where
		// getCatBothDescriptions returns null instead.
		ItemValue value = (ItemValue) getDelegator().findByPrimaryKey("Item",
				MapMaker.get("itemCode", getString("itemCode")));
		if (value != null)
		{
		    return value.getString("description1");
		}
		else
		{
		    return "";
		}
	    }

    public List getSerialNumbers() throws GenericEntityException
    {
	GenericDelegator delegator = getDelegator();
	Map m = new HashMap();
	m.put("itemCode", this.getString("itemCode"));
	m.put("warehouseCode", this.getString("warehouseCode"));
	System.out.println("MAP: " + m);
	// Matches both keys exactly and bypasses the cache used by getHasSerialNumbers, printing the
	// filter and the result size to standard output.
	List l = delegator.findByAnd("WarehouseSerialNumber", m);
	System.out.println("SIZE: " + l.size());
	return l;
    }

    /**
     * Display position held only in memory; it defaults to 0 and is never stored.
     */
    private int count = 0;

    public void setDisplayOrder(int count)
    {
	this.count = count;
    }

    public int getDisplayOrder()
    {
	return this.count;
    }

    /**
     * Transfers quantitiy -> begQuantity. Other fields are wiped out.
     * 
     * @throws GenericEntityException
     */
    public void updateEndOfPeriod() throws GenericEntityException
    {
	// Month counters are zeroed and the new month opens at the current on-hand quantity; for
	// example, 120 on hand becomes beginningMonthBalance 120.
	this.set("monthToDateReceipts", new Double(0.0));
	this.set("monthToDateSales", new Double(0.0));
	this.set("monthToDateReturns", new Double(0.0));
	this.set("monthToDateAdjustments", new Double(0.0));
	this.set("monthToDateTransfers", new Double(0.0));
	this.set("monthToDateUnitsOrdered", new Double(0.0));
	this.set("beginningMonthBalance", new Double(this
		.getAsDouble("quantity")));

	// monthsOfHistory goes up by one, for example 5 to 6, and a null value starts it at 0.
	if (this.getLong("monthsOfHistory") != null)
	{
	    this.set("monthsOfHistory", new Long(
		    (this.getLong("monthsOfHistory").longValue() + 1)));
	}
	else
	{
	    this.set("monthsOfHistory", new Integer(0));
	}

	// Marks the row as closed by a month-end run, dated with the company's business date.
	this.set("endOfPeriodType", "M");
	this.set("endOfPeriodDate", this.getCompanyInfo().getBusinessDate());

	this.set("monthToDateRank", new Double(0.0));
	this.set("monthToDateGrossSales", new Double(0.0));
	this.set("monthToDateSalesUnits", new Double(0.0));
	this.set("monthToDateCost", new Double(0.0));
	this.set("monthBackOrdered", new Double(0.0));
	this.set("monthToDateLostSales", new Double(0.0));
	this.set("monthToDateLostQuantity", new Double(0.0));

	// Nothing above reaches the database until this call; if it throws, the in-memory changes
	// remain on the object.
	this.store();
    }

    public void updateEndOfYear() throws GenericEntityException
    {
	// Year end repeats the month-end resets before shifting the year-to-date figures.
	this.set("monthToDateReceipts", new Double(0.0));
	this.set("monthToDateSales", new Double(0.0));
	this.set("monthToDateReturns", new Double(0.0));
	this.set("monthToDateAdjustments", new Double(0.0));
	this.set("monthToDateTransfers", new Double(0.0));
	this.set("monthToDateUnitsOrdered", new Double(0.0));
	this.set("beginningMonthBalance", new Double(this
		.getAsDouble("quantity")));

	if (this.getLong("monthsOfHistory") != null)
	{
	    this.set("monthsOfHistory", new Long((this
		    .getAsLong("monthsOfHistory") + 1)));
	}
	else
	{
	    this.set("monthsOfHistory", new Integer(0));
	}

	this.set("monthToDateRank", new Long(0));
	this.set("monthToDateGrossSales", new Double(0.0));
	this.set("monthToDateSalesUnits", new Long(0));
	this.set("monthToDateCost", new Double(0.0));
	this.set("monthBackOrdered", new Double(0.0));
	this.set("monthToDateLostSales", new Long(0));
	this.set("monthToDateLostQuantity", new Double(0.0));

	// These copies must run before the year-to-date fields are zeroed below; in the other order,
	// the prior-year fields would receive zeros. For example, yearToDateGrossSales 50000 becomes
	// priorYearGrossSales 50000, then year-to-date resets to 0.
	this.set("priorYearToDateRank", this.getLong("yearToDateRank"));
	this.set("priorYearGrossSales", this.getDouble("yearToDateGrossSales"));
	this.set("priorYearSalesUnits", this.getLong("yearToDateSalesUnits"));
	this.set("priorYearCost", this.getDouble("yearToDateCost"));
	this.set("priorYearToDateLostSales", this.getLong("yearToDateLostSales"));
	this.set("priorYearToDateLostQuantity", this.getDouble("yearToDateLostQuantity"));

	this.set("yearToDateRank", new Long(0));
	this.set("yearToDateGrossSales", new Double(0.0));
	this.set("yearToDateSalesUnits", new Long(0));
	this.set("yearToDateCost", new Double(0.0));
	this.set("yearBackOrdered", new Double(0.0));
	this.set("yearToDateLostSales", new Long(0));
	this.set("yearToDateLostQuantity", new Double(0.0));

	// Marks the row as closed by a year-end run, using the same business date source as month end.
	this.set("endOfPeriodType", "Y");
	this.set("endOfPeriodDate", this.getCompanyInfo().getBusinessDate());

	this.store();
    }

    /**
     * Lazily loads the number of lot fifo layers.
     * 
     * @return the lot fifo layer count
     * @throws GenericEntityException
     */
    public Long getFifoLayerCount() throws GenericEntityException
    {
	// Runs the aggregate query only once; the same call also fills fifoQuantity, so a later
	// getFifoQuantity issues no query.
	if (this.fifoLayerCount == null)
	{
	    calculateLotFifoTotalQuantity();
	}
	return fifoLayerCount;
    }

    public void setFifoLayerCount(Long fifoLayerCount)
	    throws GenericEntityException
    {
	// Sets the cached value directly without any query, so a caller can preset or clear it; null
	// forces recalculation on the next read.
	this.fifoLayerCount = fifoLayerCount;
    }

    /**
     * Lazily loads the total lot fifo quantity.
     * 
     * @return the lot fifo quantity
     * @throws GenericEntityException
     */
    public Double getFifoQuantity() throws GenericEntityException
    {
	if (this.fifoQuantity == null)
	{
	    calculateLotFifoTotalQuantity();
	}
	return this.fifoQuantity;
    }

    public void setFifoQuantity(Double fifoQuantity)
    {
	this.fifoQuantity = fifoQuantity;
    }

    /**
     * Goes to lotFifo & gets the total quantity and the number of layers.
     */
    public void calculateLotFifoTotalQuantity() throws GenericEntityException
    {
	DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
	// Builds a view over LotFifo with two aggregate aliases on quantity. Neither alias is grouped,
	// so the query returns a single row of totals.
	DynamicViewEntity dve = dbUtil.getStarterDve("LFO", "LotFifo", "LFO");
	dve.addAlias("LFO", "sumQuantity", "quantity", "sumQuantity",
		Boolean.FALSE, Boolean.FALSE, "sum");
	// COUNT on quantity counts layers whose quantity is not null.
	dve.addAlias("LFO", "sumLayers", "quantity", "sumLayers", Boolean.FALSE,
		Boolean.FALSE, "count");

	List selectList = new LinkedList();
	selectList.add("sumQuantity");
	selectList.add("sumLayers");

	Map m = new HashMap();
	m.put("dve", dve);

	List conditions = new LinkedList();
	// Restricts the totals to LotFifo rows for this row's warehouse and item.
	dbUtil.addToConditionString("LotFifo", "warehouseCode", this
		.getString("warehouseCode"), conditions, false, false);
	dbUtil.addToConditionString("LotFifo", "itemCode", this
		.getString("itemCode"), conditions, false, false);
	EntityConditionList whereConditions = new EntityConditionList(
		conditions, EntityJoinOperator.AND);
	m.put("conditions", whereConditions);
	m.put("fieldsToSelect", selectList);

	List lotFifo = dbUtil.getList(m);

	Double qty = new Double(0.0);
	Long count = new Long(0);

	// No row, or null aggregates, leave both totals at zero; layers of 10, 5 and 5 give a quantity
	// of 20 and a count of 3.
	if (lotFifo.size() > 0)
	{
	    GenericValue value = (GenericValue) lotFifo.get(0);
	    qty = value.getDouble("sumQuantity");
	    if (qty == null)
	    {
		qty = new Double(0.0);
	    }

	    count = value.getLong("sumLayers");
	    if (count == null)
	    {
		count = new Long(0);
	    }
	}
	// Both totals are cached together, which is what lets either getter trigger this method.
	setFifoQuantity(qty);
	setFifoLayerCount(count);
    }

    /**
     * Determines whether or not the LFO quantity matches our quantity.
     */
    public boolean getIsFifoLayerQuantityInBalance()
	    throws GenericEntityException
    {

	Double quantityOnHand = getAsDouble("quantity");
	Double lotFifoQuantity = getFifoQuantity();
	// Exact double equality is required, so 100.0 on hand against 99.9999 in layers counts as out
	// of balance.
	return (quantityOnHand.doubleValue() == lotFifoQuantity
		.doubleValue()) ? true : false;
    }

    
    /**
	* Function will give boolean on exist of PO data for a warehouseItem.
	* 
	* 
	* @return true if purchase order details exist
	* @throws GenericEntityException
	*/
       public boolean getIfPoExist() throws GenericEntityException {
	   String itemCode = this.getString("itemCode");
	   String warehouseCode = this.getString("warehouseCode");
	   
	   // Fetch data from PO order table.
	   List poHeaderList = this.getDelegator().findByAnd("PurchaseOrderDetail",
			   UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
	   
	   // Any PurchaseOrderDetail row matching both codes gives true.
	   if(poHeaderList != null && poHeaderList.size() != 0)
		   return true;
		   else
		   return false;
	   
       }
       
       /**
   	* Function will give boolean on exist of BOM work order for a warehouseItem.
   	* 
   	* 
   	* @return true if BOM transactions exist
   	* @throws GenericEntityException
   	*/
          public boolean getIfBomWorkOrderExist() throws GenericEntityException {
        	  String itemCode = this.getString("itemCode");
        	  String warehouseCode = this.getString("warehouseCode");
        	   
        	  // Fetch data from BOM transaction table.
        	  List bomOrderList = this.getDelegator().findByAnd("BomTransaction",
    				   UtilMisc.toMap("itemCode", itemCode, "finishWarehouseCode", warehouseCode));
        	   
        	  // BomTransaction rows are matched on finishWarehouseCode rather than warehouseCode.
        	  if(bomOrderList != null && bomOrderList.size() != 0)
        		  return true;
        	  else
        		  return false;
        	   
          }
          
          @Override
      	public List getJSONElementList() throws GenericEntityException {
      		// Adds quantityAvailable to the list of field names returned by the superclass, which
      		// this call changes and then returns.
      		List l = super.getJSONElementList();
      		l.add("quantityAvailable");
      		return l;
      	}

          
          /**
       	* Function will give boolean on exist of pending orders for a warehouseItem.
       	* 
       	* 
       	* @return true if sales order details exist
       	* @throws GenericEntityException
       	*/
              public boolean getIfPendingOrderExist() throws GenericEntityException {
            String itemCode = this.getString("itemCode");
            String warehouseCode = this.getString("warehouseCode");
            
            // Fetch pending orders
            List orderList =
                this.getDelegator().findByAnd("SalesOrderDetail",
                    UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
            
            // Any SalesOrderDetail row for this item and warehouse gives true; no other field of
            // the row is tested.
            if (orderList != null && orderList.size() != 0)
                return true;
            else
                return false;
            
        }
              
}
