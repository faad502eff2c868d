/*
 * Holds the state behind a purchase order entry and editing page: the order header, its detail
 * lines, a ship-to address, and mode and edit flags kept in the inherited page map through put and
 * get. getHeader builds an unsaved header from the defaults page and the operator, so setDefaults
 * and setOperator must run before it, while setLookupOrderCode instead loads a stored header with
 * its lines. newLineItem, updateNewLine, updateEditLine and deleteEditLine adjust item-vendor and
 * warehouse-item counters when stock-line quantities change. Receiving loads the order's stock and
 * non-stock lines, from which updateAfterRecieve derives a customs percentage, and setReportFile
 * gathers parameters for the printed order.
 */
package com.fenvovex.page.pop;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.ItemVendorValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PurchaseOrderDetailValue;
import com.fenvovex.rules.PurchaseOrderHeaderValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.SalesOrderShipToValue;
import com.fenvovex.rules.SecurityValue;
import com.fenvovex.rules.ShipToValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.util.MapMaker;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * Page supplies the keyed store used by put and get, so modes, the current edit line number,
 * foundOrder and the edit flags all live there as map entries rather than fields.
 */
public class PopPage extends Page
{

    //stuff from defaults page that can change
    private PopDefaultsPage defaults = null;

    // data
    private OperatorValue operator = null;
    /**
     * Null until getHeader builds one, setHeader assigns one or setLookupOrderCode loads one; many
     * methods below dereference it directly and so need it set first.
     */
    private PurchaseOrderHeaderValue header = null;
    /**
     * Detail lines in display order; newLineItem appends to the end and setLookupOrderCode
     * replaces the whole list with the stored lines.
     */
    private List lineItems = new LinkedList();
    /**
     * Filled only by setReceiveLineItems and read by updateAfterRecieve, so that call must come
     * first for the cost total to include anything.
     */
    private List receiveLineItems = new LinkedList();
    /**
     * The line most recently made by newLineItem; it is also the last element of lineItems until
     * updateNewLine stores it or deleteEditLine drops it.
     */
    private PurchaseOrderDetailValue newDetail;

    //overriding defaults, for editing
    private OperatorValue overRideOperator = null;
    private SecurityValue overRideSecurity = null;
    /**
     * Null until setDivisionCode accepts a value; setShipToAddress uses it as half of the sales
     * order key, not the header's own divisionCode.
     */
    private String divisionCode = null;
    /**
     * Refreshed from the Division row each time setDivisionCode accepts a value.
     */
    private boolean isPONumberingManual = false;
    /**
     * "W" means ship to a warehouse and "S" to a sales order's address; setShipToAddress clears
     * the address for any other code.
     */
    private String shipToCode = "W";
    private Map shipToAddress = new HashMap();
    /**
     * Setting this through setSoLineCount also resets processedCurrentSoLine to false.
     */
    private int soLineCount = 0;
    private boolean copyingFromOrder = false;
    private boolean processedCurrentSoLine = false;
    private String vendorItemCode = "";
    private List salesOrderConditions = new LinkedList();
    private boolean copySpecialInstructions = false;
    private boolean viewOnly = false;

    // the order detail values for process orders
    private List salesOrderDetailList = new LinkedList();

    //receipt date for the receiving edit
    private Date receiptDate = null;

    //addFreightCustomers?
    private String addFreightCustomers = null;

    //money exchange rate
    private double moneyExchangeRate = 1.0;

    //are we editing all received items (auto-receive)?
    private boolean isAutoReceive = false;

	/**
	 * Mode numbers 1 to 7 are stored as Integers so that checks such as
	 * get("mode").equals(get("lineItemNewMode")) compare by value.
	 */
	public PopPage()
	{
        put("defaultMode", new Integer(1));
		put("headerMode", new Integer(2));
		put("updateMode", new Integer(3));
        put("receiveMode", new Integer(4));
		put("lineItemMode", new Integer(5));
		put("lineItemEditMode", new Integer(6));
		put("lineItemNewMode", new Integer(7));
		// The page starts in header mode (2).
		put("mode", new Integer(2));
	}

	public void setReportFile()
	{
		// Company info and ship-to address are added outside the try, so they reach the report
		// even when a later lookup fails.
		addParameter("companyInfo", getCompanyInfo());
		addParameter("shipToAddress", getShipToAddress());
		try
		{
			// If getHeader, the vendor lookup or the division lookup throws, the remaining
			// parameters in this block are skipped and the error is only printed.
			addParameter("extensionTotal", getHeader().getExtensionTotal());
			addParameter("vendorAddress", getVendorAddress());

            // The division is keyed by the header's divisionCode field, which can differ from this
            // page's divisionCode field.
            DivisionValue division = (DivisionValue)getDelegator().findByPrimaryKey("Division", MapMaker.get("divisionCode", getHeader().getString("divisionCode")));
    		addParameter("division", division);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Report type, orientation and file name are set on every call, whether or not the lookups
		// above succeeded.
		setReportType("purchaseOrderPrint");
		setLandscape(false);
		setReportFileName("purchaseOrderPrint.jasper");
	}

	/**
	 Assign the defualts page reference.
	 <seealso cref="PopDefaultsPage"/>
	**/
    public void setDefaults(PopDefaultsPage defaults) throws Exception
    {
        // Must be assigned first: setShipToCode calls resetShipToAddress, which reads
        // defaults.getWarehouseCode().
        this.defaults = defaults;

        // these values are now optional - set defaults from defaults page
        setShipToCode(this.defaults.getShipToCode());
    	// While header is still null, resetShipToAddress cannot fill the address through
    	// setWarehouseCode, so the default warehouse code is passed straight to the lookup here.
    	setShipToAddress(this.defaults.getWarehouseCode());
        setAddFreightCustomers(this.defaults.getAddFreightCustomers());
        setReceiptDate(this.defaults.getReceiptDate());
    }

	/**
	 Store the reference to the value object for the current operator.
	 <see cref="DefaultsPage"/>
	**/
	public void setOperator(OperatorValue operator)
	{
		this.operator = operator;
	}

	/**
	 Obtain a reference to the value object for the current operator.
	 <see cref="DefaultsPage"/>
	**/
	public OperatorValue getOperator()
	{
		return operator;
	}

	public PurchaseOrderHeaderValue getHeader()
	    throws Exception
	{
		// Created lazily on first call and reused afterwards; it is made in memory only, and
		// nothing here stores it.
		if (header == null)
		{
			// we need to create the header object from the defaults
			GenericDelegator delegator = getDelegator();
			Map headerValues = new HashMap();

			// Dates, warehouse and ship-to code all come from the defaults page, so defaults must
			// be non-null here, as must operator for loginName.
			headerValues.put("divisionCode", defaults.getDivisionCode());
			headerValues.put("orderDate", defaults.getOrderDate());
			headerValues.put("wantedDate", defaults.getWantedDate());
			headerValues.put("expectedDate", defaults.getExpectedDate());
			headerValues.put("warehouseCode", defaults.getWarehouseCode());
			headerValues.put("shipToCode", defaults.getShipToCode());
			Date date = new java.util.Date();
			headerValues.put("entryDate", new java.sql.Date(date.getTime()));
			// New headers start in status "E"; overrideEntryStatus is the only method here that
			// moves it on, to "W".
			headerValues.put("status", "E");
			headerValues.put("poPrinted", "N");
			headerValues.put("poRegisterPrinted", "N");
			headerValues.put("loginName", operator.get("loginName"));
            // Freight defaults to 1.0 and customsPercent to 0.0 until updateAfterRecieve
            // recomputes the percentage.
            headerValues.put("freight", new Double(1.0));
            headerValues.put("customsPercent", new Double(0.0));

			header = (PurchaseOrderHeaderValue)
				delegator.makeValue("PurchaseOrderHeader", headerValues);

            // Run after header is assigned so that setDivisionCode writes into the new header and
            // refreshes isPONumberingManual, and setShipToCode resets the address and clears
            // orderCode.
            setDivisionCode(defaults.getDivisionCode());
            setShipToCode(defaults.getShipToCode());
		}

		return(header);
	}

    public boolean getViewOnly()
    {
        return viewOnly;
    }

    public void setViewOnly(boolean value)
    {
        viewOnly = value;
    }

    public void setShipToCode(String value) throws Exception
    {
        // Null or empty input is ignored and the previous code stays in force.
        if (value != null && value.length() > 0)
        {
            shipToCode = value;
            if (header != null)
                header.set("shipToCode", value);
    		// The address is rebuilt even when the code did not change, which also clears the
    		// header's orderCode.
    		resetShipToAddress();
        }
    }

    public String getShipToCode()
    {
        return shipToCode;
    }

    public void setDivisionCode(String value) throws Exception
    {
        if (value != null && value.length() > 0)
        {
            this.divisionCode = value;
            if (header != null)
            {
                header.set("divisionCode", value);
            }
            
            // The Division row is read on every accepted value to get its numbering flag, with no
            // check that the row exists.
            DivisionValue division = (DivisionValue)getDelegator().findByPrimaryKey("Division", MapMaker.get("divisionCode", this.divisionCode));
            isPONumberingManual = division.isPurchaseOrderNumberingManual();
        }
    }

    public String getDivisionCode()
    {
        return divisionCode;
    }

    public boolean getIsPONumberingManual()
    {
        return isPONumberingManual;
    }

 	public void setWarehouseCode(String value) throws Exception
	{
		// Has no effect until a header exists; the address is then rebuilt from the given value,
		// read as a warehouse code when shipToCode is "W".
		if (value != null && value.length() > 0)
			if (header != null)
            {
				header.set("warehouseCode", value);
                setShipToAddress(value);
            }
	}

	public void setSalesOrder(String value) throws Exception
	{
		if (value != null && value.length() > 0)
			if (header != null)
            {
				// The same value becomes the header's orderCode and, when shipToCode is "S", the
				// sales order key for the address lookup.
				header.set("orderCode", value);
                setShipToAddress(value);
            }
	}

	public void setShipToAddress(String value) throws Exception
	{
		// Both lookup branches empty the existing map first, so a missing warehouse or order
		// leaves an empty address rather than the old one.
		if (shipToCode.equals("W"))
		{
    	    shipToAddress.clear();

			try
			{
			
				WarehouseValue warehouse = (WarehouseValue)getDelegator().
					findByPrimaryKey("Warehouse", MapMaker.get("warehouseCode", value));
	
				if (warehouse != null)
				{
                    shipToAddress.put("name", warehouse.getString("name"));
                    shipToAddress.put("address1", warehouse.getString("address1"));
                    shipToAddress.put("address2", warehouse.getString("address2"));
                    shipToAddress.put("city", warehouse.getString("city"));
                    shipToAddress.put("state", warehouse.getString("state"));
                    shipToAddress.put("zip", warehouse.getString("zip"));
                    shipToAddress.put("phone", warehouse.getString("phone"));
                    shipToAddress.put("fax", warehouse.getString("fax"));
		        }
			}
			catch (Exception e)
			{
			    // The error is printed and then rethrown, so callers still see the failure.
			    System.out.println("Error getting warehouse value");
				e.printStackTrace();
                throw e;
			}
		}
		else if (shipToCode.equals("S"))
		{
			shipToAddress.clear();
			
			try
			{
				// The sales order is keyed by this page's divisionCode field and the given order
				// code.
				SalesOrderHeaderValue salesOrder = (SalesOrderHeaderValue)getDelegator().
				    findByPrimaryKey("SalesOrderHeader", MapMaker.get("divisionCode", divisionCode, "orderCode", value));
		
				if (salesOrder != null)
				{
                    // "SM**" uses the customer's own address, shifted down one slot: name1 becomes
                    // address1, address1 becomes address2, and so on.
                    if (salesOrder.getString("shipToCode").equals("SM**"))
                    {
                        CustomerValue customer = (CustomerValue)salesOrder.getRelatedOne("Customer");
                        shipToAddress.put("address1", customer.getString("name1"));
                        shipToAddress.put("address2", customer.getString("address1"));
                        shipToAddress.put("address3", customer.getString("address2"));
                        shipToAddress.put("city", customer.getString("city"));
                        shipToAddress.put("state", customer.getString("state"));
                        shipToAddress.put("zip", customer.getString("zip"));
                        shipToAddress.put("phone", customer.getString("phone1"));
                        shipToAddress.put("fax", customer.getString("fax"));
                    }
                    else if (salesOrder.getString("shipToCode").equals("MN**"))
                    {
                        SalesOrderShipToValue shipTo = (SalesOrderShipToValue)salesOrder.getRelatedOne("SalesOrderShipTo");
                        shipToAddress.put("address1", shipTo.getString("address1"));
                        shipToAddress.put("address2", shipTo.getString("address2"));
                        shipToAddress.put("address3", shipTo.getString("address3"));
                        shipToAddress.put("city", shipTo.getString("city"));
                        shipToAddress.put("state", shipTo.getString("state"));
                        shipToAddress.put("zip", shipTo.getString("zip"));
                        shipToAddress.put("phone", null);
                        shipToAddress.put("fax", null);
                    }
                    else
                    {
                        // Any other code is treated as a ship-to code under the order's customer
                        // and looked up by customer code and that code.
                        CustomerValue customer = (CustomerValue)salesOrder.getRelatedOne("Customer");
                        ShipToValue shipTo = (ShipToValue)getDelegator().
                            findByPrimaryKey("ShipTo", MapMaker.get("customerCode", customer.getString("customerCode"), "shipToCode", salesOrder.getString("shipToCode")));
                        shipToAddress.put("address1", shipTo.getString("address1"));
                        shipToAddress.put("address2", shipTo.getString("address2"));
                        shipToAddress.put("address3", shipTo.getString("address3"));
                        shipToAddress.put("city", shipTo.getString("city"));
                        shipToAddress.put("state", shipTo.getString("state"));
                        shipToAddress.put("zip", shipTo.getString("zip"));
                        shipToAddress.put("phone", shipTo.getString("phone"));
                        shipToAddress.put("fax", shipTo.getString("fax"));                        
                    }
                    
                    // The sales order's FOB and ship-via codes replace the header's, so header
                    // must already exist on this path.
                    header.set("fobCode", salesOrder.getString("fobCode"));
                    header.set("shipViaCode", salesOrder.getString("shipViaCode"));
		        }
			}
			catch (Exception e)
			{
				System.out.println("Error getting salesorder value");
				e.printStackTrace();
                throw e;
			}
		}
        else
            shipToAddress.clear();
	}

	public void resetShipToAddress() throws Exception
	{
		// For warehouse shipping the address goes back to the default warehouse (only once a
		// header exists, through setWarehouseCode); otherwise it is emptied.
		if (shipToCode.equals("W"))
		    setWarehouseCode(defaults.getWarehouseCode());
        else
            shipToAddress.clear();

        // Any sales order link on the header is dropped on each reset.
        if (header != null)
            header.set("orderCode", null);
	}

	public void setShipToAddress(Map address)
	{
		// The previous map object is emptied before the field is pointed at the caller's map, so
		// any holder of the old map sees it cleared.
		shipToAddress.clear();
		shipToAddress = address;
	}

	public Map getShipToAddress()
	{
		return(shipToAddress);
	}

    public Map getVendorAddress()
    {
        // getVendor resolves through getHeader on each field; if any step throws, the error is
        // printed and the partly filled map is returned.
        Map vendorAddress = new HashMap();
        try
        {
            vendorAddress.put("name", this.getVendor().getString("name"));
            vendorAddress.put("address1", this.getVendor().getString("address1"));
            vendorAddress.put("address2", this.getVendor().getString("address2"));
            vendorAddress.put("city", this.getVendor().getString("city"));
            vendorAddress.put("state", this.getVendor().getString("state"));
            vendorAddress.put("phone", this.getVendor().getString("phone"));
            vendorAddress.put("fax", this.getVendor().getString("fax"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return vendorAddress;
    }
    
    public void setVendor(String value) throws Exception
	{
		if (value != null && value.length() > 0)
        {
			if (header != null)
            {
				// vendorCode is written before the two getVendor calls that copy the vendor's FOB
				// and ship-via codes into the header.
				header.set("vendorCode", value);
                header.set("fobCode", this.getVendor().getString("fobCode"));
                header.set("shipViaCode", this.getVendor().getString("shipViaCode"));
            }
        }
	}

    public VendorValue getVendor() throws Exception
    {
        return getHeader().getVendor();
    }
    
	public void setHeader(PurchaseOrderHeaderValue header)
	{
		this.header = header;
	}

    public List getSalesOrderConditions()
    {
        return salesOrderConditions;
    }

    public void setSalesOrderConditions(List conditions) throws Exception
    {
        //set the list of conditions and load the matching sales order details
        salesOrderConditions = conditions;

        // Details are returned sorted by division, order code and line number.
        List orderBy = new LinkedList();
        orderBy.add("divisionCode");
        orderBy.add("orderCode");
        orderBy.add("lineNumber");
        Map getListMap = new HashMap();
        getListMap.put("entityName", "SalesOrderDetail");
        getListMap.put("conditions", salesOrderConditions);
        getListMap.put("orderBy", orderBy);

        // The conditions list is stored first, so it is kept even if this query throws.
        salesOrderDetailList = getDatabaseUtil().getList(getListMap);
    }

    public boolean getCopySpecialInstructions()
    {
        return copySpecialInstructions;
    }

    public void setCopySpecialInstructions(String value)
    {
        // Only exactly "Y" turns copying on; null or any other text turns it off.
        if (value != null && value.equals("Y"))
            copySpecialInstructions = true;
        else
            copySpecialInstructions = false;
    }

    public void setSoLineCount(int value)
    {
        soLineCount = value;
        // A new count marks the current sales order line as not yet processed.
        processedCurrentSoLine = false;
    }

    public int getSoLineCount()
    {
        return soLineCount;
    }

    public void setCopyingFromOrder(boolean value)
    {
        copyingFromOrder = value;
    }

    public boolean getCopyingFromOrder()
    {
        return copyingFromOrder;
    }

    public void setProcessedCurrentSoLine(boolean value)
    {
        processedCurrentSoLine = value;
    }

    public boolean getProcessedCurrentSoLine()
    {
        return processedCurrentSoLine;
    }

    public List getSalesOrderDetailList()
    {
        return salesOrderDetailList;
    }

    public void setSalesOrderDetailList(List detailList)
    {
        salesOrderDetailList = detailList;
    }

    public void setVendorItemCode(String value)
    {
        vendorItemCode = value;
    }

    public String getVendorItemCode()
    {
        return vendorItemCode;
    }
    
	public List getLineItems()
	{
		return(this.lineItems);
	}

	public int getLineItemsSize()
	{
		return(this.lineItems.size());
	}

    public void setReceiveLineItems()
        throws Exception
    {
        //set up conditions
        List conditions = new LinkedList();
        // Reads the header's division and poCode, so the header must be set; the line-type
        // condition "S|N" carries the stock and non-stock codes used by newLineItem.
        getDatabaseUtil().addToConditionString("PurchaseOrderDetail", "divisionCode", header.getString("divisionCode"), conditions, false, false);
        getDatabaseUtil().addToConditionString("PurchaseOrderDetail", "poCode", header.getString("poCode"), conditions, false, false);
        getDatabaseUtil().addToConditionString("PurchaseOrderDetail", "lineType", "S|N", conditions, false, false);

        Map getListMap = new HashMap();
        getListMap.put("entityName", "PurchaseOrderDetail");
        getListMap.put("conditions", conditions);
        // No sort order is given, so lines come back in whatever order the query returns.
        receiveLineItems = getDatabaseUtil().getList(getListMap);
    }

    public List getReceiveLineItems()
    {
        return receiveLineItems;
    }


	public void cancelPurchaseOrder()
		throws Exception
	{
		// cancel the purchase order
		List detailList = getDelegator().
			findByAnd("PurchaseOrderDetail", MapMaker.get("divisionCode", header.getString("divisionCode"), "poCode", header.getDouble("poCode")));
			
		// cancel every line
		for (int count = 0; count < detailList.size(); count++)
		{
			// Each stored line is fed through deleteEditLine by putting its number in the page map
			// as text, for example poLineNumber 5 becomes "5" for getEditLineIndex to parse.
			PurchaseOrderDetailValue detailLine = (PurchaseOrderDetailValue)detailList.get(count);
			put("editLineNumber", ("" + detailLine.getLong("poLineNumber")));
			// deleteEditLine finds the line through lineItems, so a stored line's counters are
			// reversed and its row removed only when that line is also in lineItems.
			deleteEditLine();
		}

        // get shipto if need be
        GenericValue shipTo = getDelegator().
            findByPrimaryKey("PurchaseOrderShipTo", MapMaker.get("divisionCode", header.getString("divisionCode"), "poCode", header.getDouble("poCode")));
        // A ship-to row exists only for some orders, so it is removed only when found; the header
        // itself goes last, after its lines.
        if (shipTo != null)
            shipTo.remove();
            
		// remove po header
		header.remove();
	}

	public void overrideEntryStatus()
	    throws Exception
    {
        if (header != null)
        {
            // Only an order still in "E" becomes "W" and is stored; any other status is left
            // alone.
            if (header.getString("status").equals("E"))
            {
                header.set("status", "W");
                header.store();
            }
        }
    }

    public void deleteEditLine()
        throws Exception
	{
        // In new-line mode the unsaved line is the last list element, so it is dropped from memory
        // and nothing in the database changes.
        if (get("mode").equals(get("lineItemNewMode")))
        {
            newDetail = null;
            lineItems.remove(lineItems.size() - 1);
        }
        else
        {          
			// get line item using edit line number
			int i = getEditLineIndex();

            // getEditLineIndex returns -1 when no line matches, and then nothing is removed.
            if (i >= 0 && i < lineItems.size())
            {
                PurchaseOrderDetailValue detail = (PurchaseOrderDetailValue)lineItems.get(i);
			
    			// The line is read again from the database, so the reversal uses the stored
    			// quantityDue rather than any unsaved edit.
    			detail = (PurchaseOrderDetailValue)getDelegator().
    				findByPrimaryKey("PurchaseOrderDetail", MapMaker.get("divisionCode", header.getString("divisionCode"), "poCode", header.getDouble("poCode"), "poLineNumber", detail.getLong("poLineNumber")));
    
    			// ** vendor and warehouse table updates
                // update item-vendor table (if stock item type)
    			if (detail != null)
                {
                    if (detail.getString("lineType").equals("S"))
    				{
    					ItemVendorValue itemVendor = (ItemVendorValue)getDelegator().
    						findByPrimaryKey("ItemVendor", MapMaker.get("vendorCode", header.getString("vendorCode"), "itemCode", detail.getString("itemCode")));
    					// The negated due quantity goes to addTo; a line with quantityDue 12 adds
    					// -12 to yearQuantityOrdered.
    					itemVendor.addTo("yearQuantityOrdered", (detail.getAsDouble("quantityDue") * -1));
    					itemVendor.store();
    				}
                    
    				// update warehouse only if shipToAddress is a warehouse
                	if(detail.getString("lineType").equals("S") && header.getString("shipToCode").equals("W"))
                	{
    					WarehouseItemValue warehouseItem = (WarehouseItemValue)getDelegator().
    						findByPrimaryKey("WarehouseItem", MapMaker.get("warehouseCode", header.getString("warehouseCode"), "itemCode", detail.getString("itemCode")));
    					warehouseItem.addTo("quantityOnOrder", (detail.getAsDouble("quantityDue") * -1));
    					warehouseItem.addTo("monthToDateUnitsOrdered", (detail.getAsDouble("quantityDue") * -1));
    					warehouseItem.store();
                	}
    
                    // delete detail
                    detail.remove();
                }
    
                // The line leaves the list even when no stored row was found.
                lineItems.remove(i);
            }
        }
        
        // Totals are cleared on every path, including when no line was removed.
        header.clearTotals();
	}
	
    public void updateNewLine()
        throws Exception
    {
        // Works only on the line made by newLineItem; newDetail is not cleared after it is stored.
        PurchaseOrderDetailValue detail = newDetail;

        if (detail != null)
        {
        	// update only on stock item
            if (detail.getString("lineType").equals("S"))
            {
                // update item-vendor (will always be a stock item)
                ItemVendorValue itemVendor = (ItemVendorValue)getDelegator().
                    findByPrimaryKey("ItemVendor", MapMaker.get("vendorCode", header.getString("vendorCode"), "itemCode", detail.getString("itemCode")));
                // A new line adds its full ordered quantity; for example ordering 20 adds 20 to
                // yearQuantityOrdered and, for warehouse shipping, to both warehouse counters.
                itemVendor.addTo("yearQuantityOrdered", detail.getAsDouble("quantityOrdered"));

                //update last purchased date
                if (itemVendor.getDate("lastPurchasedDate") == null || header.getDate("orderDate").after(itemVendor.getDate("lastPurchasedDate")))
                    itemVendor.set("lastPurchasedDate", header.getDate("orderDate"));
                    
                itemVendor.store();

                //update warehouse only if shipToAddress is a warehouse
                if(header.getString("shipToCode").equals("W"))
                {
                    WarehouseItemValue warehouseItem = (WarehouseItemValue)getDelegator().
                        findByPrimaryKey("WarehouseItem", MapMaker.get("warehouseCode", header.getString("warehouseCode"), "itemCode", detail.getString("itemCode")));
                    // Both warehouse counters get the same ordered quantity, and lastPoDate
                    // follows the same forward-only rule as lastPurchasedDate.
                    warehouseItem.addTo("quantityOnOrder", detail.getAsDouble("quantityOrdered"));
                    warehouseItem.addTo("monthToDateUnitsOrdered", detail.getAsDouble("quantityOrdered"));

                    //update last po date
                    if (warehouseItem.getDate("lastPoDate") == null || header.getDate("orderDate").after(warehouseItem.getDate("lastPoDate")))
                        warehouseItem.set("lastPoDate", header.getDate("orderDate"));
                    
                    warehouseItem.store();
                }
            }

            //store purchase order detail
			detail.store();
        }
        
        header.clearTotals();
    }

    public void updateEditLine()
        throws Exception
    {
        // get line item using edit line number
        int i = getEditLineIndex();

        PurchaseOrderDetailValue detail = null;
        // With no matching line the index is -1, detail stays null and only the totals are
        // cleared.
        if (i >= 0 && i < lineItems.size())
        {
            detail = (PurchaseOrderDetailValue)lineItems.get(i);
        }

        if (detail != null)
        {
            // update only on stock item
            if (detail.getString("lineType").equals("S"))
            {
                // update item-vendor (will always be a stock item)
                ItemVendorValue itemVendor = (ItemVendorValue)getDelegator().
                    findByPrimaryKey("ItemVendor", MapMaker.get("vendorCode", header.getString("vendorCode"), "itemCode", detail.getString("itemCode")));
                // Only the change is applied: a line raised from 10 to 15 adds 5, and one lowered
                // from 10 to 4 adds -6, using the value from getPreviousQtyOrdered.
                itemVendor.addTo("yearQuantityOrdered", (detail.getAsDouble("quantityOrdered") - detail.getPreviousQtyOrdered()));
                itemVendor.store();

                //update warehouse only if shipToAddress is a warehouse
                if(header.getString("shipToCode").equals("W"))
                {
                    WarehouseItemValue warehouseItem = (WarehouseItemValue)getDelegator().
                        findByPrimaryKey("WarehouseItem", MapMaker.get("warehouseCode", header.getString("warehouseCode"), "itemCode", detail.getString("itemCode")));
                    // Unlike updateNewLine, editing a line changes no last-purchase or last-PO
                    // dates.
                    warehouseItem.addTo("quantityOnOrder", (detail.getAsDouble("quantityOrdered") - detail.getPreviousQtyOrdered()));
                    warehouseItem.addTo("monthToDateUnitsOrdered", (detail.getAsDouble("quantityOrdered") - detail.getPreviousQtyOrdered()));
                    warehouseItem.store();
                }
            }

            //store purchase order detail
		    detail.store();
        }
        
        header.clearTotals();
    }

	public PurchaseOrderDetailValue getEditLine()
		throws Exception
	{
        PurchaseOrderDetailValue detail = null;

        // Outside new-line mode the line is found by the editLineNumber in the page map, which
        // counts as 0 when absent.
        if (!get("mode").equals(get("lineItemNewMode")))
        {
            int editLineNumber = 0;
            if (get("editLineNumber") != null)
    		    editLineNumber = Integer.parseInt((String)get("editLineNumber"));

            for (int i = 0; i < lineItems.size(); ++i)
            {
                detail = (PurchaseOrderDetailValue)lineItems.get(i);
                // poLineNumber is read as a double and truncated to int before comparing with the
                // parsed line number.
                if (editLineNumber == (int)detail.getAsDouble("poLineNumber"))
                    break;
            }
        }
        else
        {
            detail = newDetail;
        }

        if (detail != null)
        {
            // Fetching a line also resets the page's edit flags to suit its line type.
            setVisibility(detail.getString("lineType"));
        }

		return(detail);
	}


	public int getEditLineIndex()
	{
		// editLineNumber must be present in the page map as numeric text, or parseInt throws.
		int editLineNumber = Integer.parseInt((String)get("editLineNumber"));
        List lineItems = this.lineItems;
        for (int i = 0; i < lineItems.size(); ++i)
        {
            PurchaseOrderDetailValue detail = (PurchaseOrderDetailValue)lineItems.get(i);
            if (editLineNumber == (int)detail.getAsDouble("poLineNumber"))
                return(i);
        }
		
		return(-1);
	}


	public void setLookupOrderCode(String divisionCode, String newOrderCode)
        throws GenericEntityException
	{
		// Reset first so a failed or empty lookup always leaves "false".
		put("foundOrder", "false");
        try
        {
            // The order is found by division and poCode (each division numbers its own orders); on
            // any failure the error is printed and foundOrder stays "false".
            header = (PurchaseOrderHeaderValue)getDatabaseUtil().getJustOne("PurchaseOrderHeader", "divisionCode", divisionCode, "poCode", new Double(newOrderCode));
            // When no header comes back, lineItems keep their previous contents, but the header
            // field holds whatever getJustOne returned.
            if (header != null)
            {
                List orderBy = new LinkedList();
                orderBy.add("poLineNumber");

                // The stored lines are loaded sorted by poLineNumber and replace lineItems
                // outright.
                List details = (List)header.getRelated("PurchaseOrderDetail", orderBy);

                lineItems = details;
                put("foundOrder", "true");
            }
        }
        catch (Throwable t)
        {
            System.out.println("ERROR: " + t.getMessage());
            t.printStackTrace();
        }
	}


    public String getNextEditLineNumber()
    {
		int i = getEditLineIndex();
		i++;
		if (i >= lineItems.size() )
			i = 0;
		PurchaseOrderDetailValue detail =
			(PurchaseOrderDetailValue) this.lineItems.get(i);
		Integer integer = new Integer((int) detail.getAsDouble("poLineNumber"));
		return(integer.toString());
    }

    public PurchaseOrderDetailValue getNewDetail()
    {
        return newDetail;
    }

    public void setVisibility(String lineType)
        throws Exception
    {
        // Flags are stored as the strings "true" and "false"; view-only mode turns all eleven off.
        if (getViewOnly())
        {
            //cant edit anything
            put("editVendorUOMCode", "false");
            put("editQuantityReceived", "false");
            put("editLastVendorUnitCost", "false");
            put("editVendorDescription", "false");
            put("editCommentDescription", "false");
            put("editBoxWeight", "false");
            put("editWantedDate", "false");
            put("editItemCode", "false");
            put("editQuantityOrdered", "false");
            put("editMerchandiseClassCode", "false");
            put("editLastStockUnitCost", "false");
        }
        else
        {
            //can never edit these fields
            put("editVendorUOMCode", "false");
            put("editQuantityReceived", "false");
            put("editLastVendorUnitCost", "false");
            put("editVendorDescription", "false");
            put("editCommentDescription", "false");
        
            // A complete order locks the remaining editable fields whatever the line type.
            if (header.getIsComplete())
            {
                //for complete po, can't edit these fields:
                put("editBoxWeight", "false");
                put("editWantedDate", "false");
                put("editItemCode", "false");
                put("editQuantityOrdered", "false");
                put("editMerchandiseClassCode", "false");
                put("editLastStockUnitCost", "false");
                put("editVendorUOMCode", "false");
            }
            else
            {
                //for regular po, edit almost anything
                put("editBoxWeight", "true");
                put("editWantedDate", "true");
                put("editItemCode", "true");
                put("editQuantityOrdered", "true");
            
                // Stock lines never allow editing the merchandise class; their last stock cost is
                // editable unless the company's auto-update-vendor setting is "N".
                if (lineType.equals("S"))
                {
                    put("editMerchandiseClassCode", "false");
                    if (this.getCompanyInfo().getAutoUpdateVendor().equals("N"))
                        put("editLastStockUnitCost", "false");
                    else
                        put("editLastStockUnitCost", "true");
                }
                else if (lineType.equals("N"))
                {
                    put("editVendorUOMCode", "true");
                    put("editCommentDescription", "true");
                    put("editLastStockUnitCost", "true");
                    put("editMerchandiseClassCode", "true");
                }
                else if (lineType.equals("C"))
                {
                    put("editCommentDescription", "true");
                }
            }
        }
    }
    
    public void newStockItem()
        throws Exception
    {
        newLineItem("S");
    }

    public void newNonStockItem()
        throws Exception
    {
        newLineItem("N");
    }

    public void newComment()
        throws Exception
    {
        newLineItem("C");
    }

    public void newLineItem(String lineType)
        throws Exception
    {
        GenericDelegator delegator = getDelegator();
        Map cookedValues = new HashMap();

        // The new number is the list size plus one, so with three lines it is 4.
        cookedValues.put("poLineNumber", new Long(lineItems.size() + 1));
        cookedValues.put("lineType", lineType);
        cookedValues.put("divisionCode", header.getString("divisionCode"));
        cookedValues.put("poCode", header.getDouble("poCode"));
        cookedValues.put("warehouseCode", header.getString("warehouseCode"));
        cookedValues.put("wantedDate", header.getDate("wantedDate"));
        cookedValues.put("quantityOrdered", new Double(0.0));
        cookedValues.put("quantityReceived", new Double(0.0));
        cookedValues.put("quantityDue", new Double(0.0));
        cookedValues.put("dollarsReceived", new Double(0.0));
        cookedValues.put("unitsPerBox", new Long(1));

        // Non-stock lines get a default unit of "EA", the company's default merchandise class, and
        // box weight and conversion factor of 1.0.
        if (lineType.equals("N"))
        {
            cookedValues.put("vendorUomCode", "EA");
            cookedValues.put("merchandiseClassCode", getCompanyInfo().getDefaultMerchandiseClassNonStockItems());
            cookedValues.put("boxWeight", new Double(1.0));
            cookedValues.put("conversionFactor", new Double(1.0));
        }

        // The value is made in memory and appended to the list; updateNewLine is what stores it.
        newDetail = (PurchaseOrderDetailValue)delegator.makeValue("PurchaseOrderDetail", cookedValues);
		lineItems.add(newDetail);
    }

    public Date getReceiptDate()
    {
        return receiptDate;
    }

    public void setReceiptDate(Date value)
    {
        receiptDate = value;
    }

    public String getAddFreightCustomers()
    {
        return addFreightCustomers;
    }

    public void setAddFreightCustomers(String value)
    {
        addFreightCustomers = value;
    }

    public void setMoneyExchangeRate(String value)
    {
        //convert, and set to 1 if its zero
        moneyExchangeRate = new Double(value);
        if (moneyExchangeRate == 0.0)
            moneyExchangeRate = 1.0;
    }

    public double getMoneyExchangeRate()
    {
        return moneyExchangeRate;
    }

    public boolean getIsAutoReceive()
    {
        return isAutoReceive;
    }

    public void setIsAutoReceive(boolean value)
    {
        isAutoReceive = value;
    }

    public void updateAfterRecieve()
        throws Exception
    {
        // Runs only when the company's landed cost method is "C"; otherwise the header is left
        // unchanged and not stored.
        if (getCompanyInfo().getLandedCostMethod() != null && getCompanyInfo().getLandedCostMethod().equals("C"))
        {
            //calc the extension total vendor cost
            double totalCost = 0.0;
            // Cost is summed only over lines with a positive quantity received, so
            // setReceiveLineItems must have run first.
            for (int count = 0; count < getReceiveLineItems().size(); count++)
            {
                PurchaseOrderDetailValue detail = (PurchaseOrderDetailValue)getReceiveLineItems().get(count);
                if (detail.getAsDouble("quantityReceived") > 0)
                    totalCost += (detail.getAsDouble("quantityReceived") * detail.getAsDouble("lastVendorUnitCost"));
            }

            //set the % if there was one
            if (totalCost != 0.0)
            {
                // Freight as a percentage of received cost, rounded by the company's round method:
                // lines of 10 at 2.50 and 4 at 5.00 total 45, and freight 9 gives 9 / 45 * 100 =
                // 20.
                double customsPercent = (header.getAsDouble("freight") / totalCost) * 100.0;
                header.set("customsPercent", getCompanyInfo().round(customsPercent));
            }
            else
                header.set("customsPercent", new Double(0.0));

            //store it
            header.store();
        }
    }
    
}
