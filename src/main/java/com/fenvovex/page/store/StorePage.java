/*
 * Holds one web-store session's state: the logged-in login, a history of visited categories, a
 * shopping cart stored as a saved sales order header with detail rows, the chosen ship-to address
 * and the item being viewed. setWebLogin has to run before anything else, because the customer,
 * contact and address lookups all read the stored login. Adding an item first creates and saves
 * the order header through getHeader if none exists. It then creates or updates a detail line,
 * splits the quantity into shipped and back-ordered against warehouse stock, and prices the line
 * through EzPrice. Item search covers every category below the login's default category.
 */
package com.fenvovex.page.store;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipToValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WebCategoryValue;
import com.fenvovex.rules.WebLoginValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EzPrice;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.SalesOrderUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * This class controls the web store page.
 */
public class StorePage extends Page {

    /**
     * The logged-in login; null means nobody is logged in, and getCustomer and getContact
     * dereference it, so they need a prior setWebLogin.
     */
    WebLoginValue webLogin = null;

    WebCategoryValue webCategory = null;

    WebCategoryValue defaultWebCategory = null;

    /**
     * Navigation history in visit order, oldest first; it is only appended to, never trimmed.
     */
    List previousCategories = new LinkedList();

    /**
     * The cart's saved order header; it stays null until getHeader creates it on first need.
     */
    SalesOrderHeaderValue header = null;

    /**
     * Number to give the next new detail line; each line created post-increments it, so lines get
     * 1, 2, 3 and so on.
     */
    int lineNumber = 1;

    /**
     * The detail rows added in this session, in the order they were created; the cart and
     * removeLine work from this list rather than re-reading the database.
     */
    List lines = new LinkedList();
    
    /**
     * Deletes the header row and clears the cart only if the delete succeeds; on an entity
     * exception the trace is printed and the header and lines are kept.
     */
    public void cancelCurrentOrder()
    {
        if( header != null )
        {
            try
            {
                header.doDelete();
                lines = new LinkedList();
                header = null;
            } catch (GenericEntityException ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Only forgets the current order in memory; unlike cancelCurrentOrder it deletes nothing from
     * the database.
     */
    public void startNewOrder()
    {
        header = null;
        lineNumber = 1;
        lines = new LinkedList();
    }
    
    public boolean getIsLoggedIn() {
        if (webLogin != null)
            return true;
        return false;
    }

    /**
     * The login is stored first because setShipToCode at the end calls getCustomer, which reads
     * it.
     */
    public void setWebLogin(WebLoginValue webLogin) throws GenericEntityException {
        this.webLogin = webLogin;

        // One specific customer code switches the isAvila flag off; for every other login the flag
        // keeps its current value.
        if( webLogin.getCustomer().getString("customerCode").trim().equals("730419"))
        {
            setIsAvila(false);
        }
        
        // Going through setWebCategory also records the default category in the history, and the
        // result is then kept as the default.
        setWebCategory(webLogin.getDefaultCategory());
        defaultWebCategory = webCategory;

        lineNumber = 1;
        
        // An empty code loads the customer's own address as the ship-to address.
        setShipToCode("");
    }

    public WebCategoryValue getDefaultWebCategory() {
        return defaultWebCategory;
    }

    public WebLoginValue getWebLoginValue() {
        return webLogin;
    }
    
    public ContactValue getContact() throws GenericEntityException
    {
        WebLoginValue webLogin = getWebLoginValue();

        DatabaseUtil databaseUtil = getDatabaseUtil();
        // Looks the contact up by the login's contactId; getJustOne is expected to return a single
        // row.
        return (ContactValue)databaseUtil.getJustOne("Contact","contactId",webLogin.get("contactId"));
    }

    public CustomerValue getCustomer() throws GenericEntityException {
        WebLoginValue webLogin = getWebLoginValue();
        return (CustomerValue) webLogin.getRelatedOne("Customer");
    }

    public WebCategoryValue getCurrentWebCategory() {
        return webCategory;
    }

    public String getHeaderBarText() {
        WebCategoryValue webCategory = getCurrentWebCategory();

        // Falls back to a fixed title when no category has been chosen.
        String returnText = "NORTHWIND SUPPLY";
        if( webCategory != null )
        {
            returnText = webCategory.getString("title");
        }

        return JspFunctions.beautifyUpperName(returnText);
    }

    /**
     * The category is appended only when its code differs from the last entry, so choosing the
     * same category twice in a row adds nothing; with history A,B, choosing B leaves A,B and
     * choosing A gives A,B,A. The argument must be non-null once the history is non-empty, since
     * its code is read.
     */
    public void setWebCategory(WebCategoryValue webCategory) {
        this.webCategory = webCategory;
        System.out.println("PREV SIZE: " + previousCategories.size());
        if (previousCategories.size() > 0) {
            WebCategoryValue last = (WebCategoryValue) previousCategories.get(previousCategories.size() - 1);

            if (last.getAsDouble("webCategoryCode") != webCategory.getAsDouble("webCategoryCode")) {
                previousCategories.add(webCategory);
            }
        } else {
            previousCategories.add(webCategory);
        }
    }

    /**
     * Walks the history from newest to oldest and returns the first entry whose code differs from
     * the current category; with history A,B,A and current A it returns B. If every entry matches,
     * the current category is returned.
     */
    public WebCategoryValue getPreviousCategory() {
        WebCategoryValue current = getCurrentWebCategory();

        for (int i = previousCategories.size() - 1; i >= 0; i--) {
            WebCategoryValue tmp = (WebCategoryValue) previousCategories.get(i);
            if (tmp.getAsDouble("webCategoryCode") != current.getAsDouble("webCategoryCode")) {
                return tmp;
            }
        }

        return current;
    }

    /**
     * Creates the header lazily, saves it through the delegator and caches it, so later calls
     * return the same row. It fills dates with today, puts zeros in every amount and pulls
     * warehouse and customer codes from the customer and the order number from SalesOrderUtil.
     */
    public SalesOrderHeaderValue getHeader() throws GenericEntityException {
        if (header == null) {
            Map m = new HashMap();

            m.put("divisionCode", "1");
            m.put("warehouseCode", getCustomer().getString("warehouseCode"));
            m.put("customerCode", getCustomer().getString("customerCode"));

            java.util.Date date = new java.util.Date();
            m.put("orderDate", new java.sql.Date(date.getTime()));
            m.put("wantedDate", new java.sql.Date(date.getTime()));
            m.put("entryDate", new java.sql.Date(date.getTime()));

            m.put("orderType", "O");
            m.put("isCartOrder", new Long(1));
            m.put("dropShipStatus", "N");
            m.put("affectInventory", "Y");
            getLocalizationUtils();
            m.put("orderTime", LocalizationUtils.getTimeHHMM());
            m.put("freightAmount", "0");
            m.put("poNumber", getContact().getString("contactName") );
            
            // The same placeholder code that setShipToCode uses when no ship-to is chosen is
            // stored here.
            if( shipToCode == null || shipToCode.trim().length() == 0 )
            {
                m.put("shipToCode", "SM**");
            }
            else
            {
                m.put("shipToCode", getShipToCode() );
            }
            
            m.put("status", "E");
            m.put("specialInstructionsFlag", "N");
            m.put("printedBooking", "N");

            System.err.println("OPERATOR: " + getCompanyInfo().getWebControl().getOperator().getString("loginName"));

            m.put("entryOperatorCode", getCompanyInfo().getWebControl().getOperator().getString("loginName"));

            m.put("freightAmount", new Double(0));
            m.put("timesInvoiced", new Long(0));
            m.put("tradeDiscount1", new Double(0));
            m.put("tradeDiscount2", new Double(0));
            m.put("tradeDiscount3", new Double(0));
            m.put("deposit", new Double(0));
            m.put("headerCommisRate", new Double(0));
            m.put("headerDiscRate", new Double(0));
            m.put("totalMerchandiseAmount", new Double(0));
            m.put("discountAmount", new Double(0));
            m.put("commissionAmount", new Double(0));
            m.put("taxableAmount", new Double(0));
            m.put("nonTaxableAmount", new Double(0));
            m.put("salesTax", new Double(0));
            m.put("merchandiseCost", new Double(0));
            m.put("otherCharges", new Double(0));
            m.put("tradeDiscAmount", new Double(0));
            m.put("orderValue", new Double(0));
            m.put("shipWeight", new Double(0));
            m.put("shipValue", new Double(0));
            m.put("nextLineNumber", new Integer(0));
            m.put("intField2", new Integer(0));
            m.put("intField2", new Integer(0));

            m.put("remoteOrderCode", null);

            m.put("orderCode", SalesOrderUtil.getNextSalesOrderNumber("1",getDelegator()));

            header = (SalesOrderHeaderValue) getDelegator().create("SalesOrderHeader", m);

            // Customer defaults are copied in only after the row exists, and the tax flag is set
            // afterwards from the header's own default.
            header.copyFromCustomer(true);

            header.setString("taxFlag",header.getDefaultTaxFlag());
        }

        return header;
    }

    /**
     * Sets an existing stocked line to an absolute quantity by adding the difference; with
     * quantityDue 3 and a new value of 5, addItemToCart gets +2, and with a new value of 2 it gets
     * -1. Only the first matching line is adjusted, and an item not in the cart is ignored.
     */
    public void checkForQuantityUpdate(String itemCode, String tmpQuantity) throws GenericEntityException {
        System.err.println("StorePage.checkForQuantityUpdate() itemCode: " + itemCode + "   Quantity: " + tmpQuantity);

        double quantity = 0;
        try {
            quantity = Double.parseDouble(tmpQuantity);
        } catch (Exception e) {
            quantity = 0;
        }

        // Zero, negative or unparseable input leaves the cart alone, so this method never removes
        // a line.
        if( quantity <= 0 )
        {
            return;
        }

        Iterator lines = this.lines.iterator();
        SalesOrderDetailValue detail = null;
        while (lines.hasNext()) {
            detail = (SalesOrderDetailValue) lines.next();

            if ((detail.getIsStockedLine()) && (detail.getString("itemCode").equals(itemCode))) {
                if (detail.getAsDouble("quantityDue") != quantity) {
                    addItemToCart(itemCode, quantity - detail.getAsDouble("quantityDue"));
                }

                break;
            }
        }
    }

    /**
     * Text that does not parse becomes 0, which the numeric overload ignores for items not already
     * in the cart.
     */
    public void addItemToCart(String itemCode, String tmpQuantity) throws GenericEntityException {
        double quantity = 0;
        try {
            quantity = Double.parseDouble(tmpQuantity);
        } catch (Exception e) {
            quantity = 0;
        }

        addItemToCart(itemCode, quantity);
    }

    /**
     * Adds quantity to the stocked line for itemCode, creating the line if there is none, then
     * recomputes its shipped and back-ordered split and its price and saves it. Quantity is an
     * increment and may be negative for an existing line.
     */
    public void addItemToCart(String itemCode, double quantity) throws GenericEntityException {
        System.err.println("StorePage.addItemToCart() itemCode: " + itemCode + "   quantity: " + quantity);

        Iterator lines = this.lines.iterator();
        SalesOrderDetailValue detail = null;
        boolean existingItem = false;
        while (lines.hasNext()) {
            detail = (SalesOrderDetailValue) lines.next();

            if ((detail.getIsStockedLine()) && (detail.getString("itemCode").equals(itemCode))) {
                existingItem = true;

                break;
            }
        }

        if (!existingItem) {
            // A new line is created only for a positive quantity.
            if (quantity <= 0) {
                return;
            }

            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            ItemValue item = (ItemValue) databaseUtil.getJustOne("Item", "itemCode", itemCode);

            GenericDelegator delegator = getDelegator();

            // Calling getHeader here may create and save the order header as a side effect.
            SalesOrderHeaderValue header = getHeader();

            Map m = new HashMap();
            m.put("lineType", "S");
            m.put("orderCode", header.get("orderCode"));
            m.put("lineNumber", new Long(lineNumber++));
            m.put("divisionCode", header.get("divisionCode"));
            m.put("serialLotFlag", item.getString("serialLotFlag"));
            m.put("dropShipFlag", "N");
            m.put("commissionPercent", header.get("headerCommisRate"));
            m.put("discountPercent", header.get("headerDiscRate"));
            m.put("warehouseCode", header.get("warehouseCode"));
            m.put("wantedDate", header.getDate("orderDate"));
            m.put("itemCode", item.getString("itemCode"));
            m.put("itemDescription", item.getCatBothDescriptions());
            m.put("sellingUomCode", item.getString("sellingUomCode"));
            m.put("pricingUomCode", item.getString("pricingUomCode"));
            m.put("merchandiseClassCode", item.getString("merchandiseClassCode"));
            m.put("substituteLine", new Double(0));
            m.put("timesInvoiced", new Long(0));
            m.put("associatedCommentLine", new Long(0));
            m.put("poLineNumber", new Long(0));
            m.put("quantityOrdered", new Double(0));  // will increase this later
            m.put("quantityShipped", new Double(0));  // will increase this later
            m.put("quantityDue", new Double(0)); // will increase this later
            m.put("quantityBackOrdered", new Double(0)); // will increase this later
            m.put("previousShippedQuantity", new Double(0));
            m.put("pricingConversion", new Double(1));
            m.put("unitCost", new Double(0));
            m.put("shippingWeight", item.getDouble("weightPerUnit"));
            m.put("sellingConversion", new Double(0));  // will change.
            m.put("lineValue", m.get("unitPrice"));
            m.put("grossPrice", m.get("unitPrice"));
            m.put("costUomCode", "EA");
            m.put("detailTaxFlag", getCustomer().getString("defaultTaxableFlag"));
            m.put("contractPriceFlag", "N");

            detail = (SalesOrderDetailValue) delegator.create("SalesOrderDetail", m);
            // The new line is saved with all quantities at zero and is then filled in by the
            // shared code below, the same path as an existing line.
            this.lines.add(detail);
        }


        detail.setSellingConversion();
        detail.setPricingConversion();

        WarehouseItemValue whItem = detail.getWarehouseItem();

        double quantityShipped = quantity;
        double quantityBackOrdered = 0;

        // Availability comes from the warehouse item for the line's item and warehouse.
        double availableQuantity = whItem.getQuantityAvailable();

        double totalQuantity = detail.getAsDouble("quantityShipped") + quantity;

        // check if this item should be back ordered.
        if( quantity > availableQuantity )
        {
            if( availableQuantity < 0 )
            {
                quantityShipped = 0;
                quantityBackOrdered = quantity;
            }
            else
            {
                quantityShipped = availableQuantity;
                quantityBackOrdered = quantity - availableQuantity;
            }
        }

        System.out.println("addItemToCart()" + " quantity: " + quantity + "  available: " + availableQuantity + "  Shipped: " + quantityShipped + "  BackOrdered: " + quantityBackOrdered + "   total: " + totalQuantity);

        // The quantities are added to the line's current values, so repeated calls accumulate.
        detail.addTo("quantityOrdered",quantity);
        detail.addTo("quantityDue",quantity);
        detail.addTo("quantityShipped",quantityShipped);
        detail.addTo("quantityBackOrdered",quantityBackOrdered);

        Map priceMap = new HashMap();
        priceMap.put("customer",getCustomer());
        priceMap.put("item",detail.getItem());
        priceMap.put("warehouse",detail.getWarehouse());
        // Price is looked up for the quantity being added in this call, not for the line's new
        // total.
        priceMap.put("quantity", new Double(quantity));
        EzPrice ezPrice = new EzPrice(priceMap,getDelegator());
        detail.set("unitPrice",new Double(ezPrice.getUnitPriceNetDiscount()));

        detail.setPricingValues();

        detail.getCalculatePrice(getCustomer().getString("priceClassCode"),
                        true,
                        quantity);

        // Saves the line after all quantity and price fields have been updated.
        detail.doUpdate();
    }

    private ItemValue currentItem = null;
    /**
     * Prices the item set by setCurrentItem; returns null and logs when no item has been set.
     */
    public Double getCartPrice() throws GenericEntityException
    {
        if( getCurrentItem() == null )
        {
            System.err.println("ERROR calling StorePage.getCartPrice() when no 'currentItem' has been set.");
            return null;
        }
        return getCartPrice(getCurrentItem());
    }
    /**
     * Gets the customer's net unit price for one unit from a fixed warehouse code; any failure
     * inside EzPrice is logged and reported as null, so callers must handle null.
     */
    public Double getCartPrice(ItemValue item) throws GenericEntityException
    {
        Map priceMap = new HashMap();
        priceMap.put("customer",getCustomer());
        priceMap.put("item",item);
        priceMap.put("warehouseCode","01");
        priceMap.put("quantity", new Double(1));

        try
        {
            EzPrice ezPrice = new EzPrice(priceMap,getDelegator());
            return new Double(ezPrice.getUnitPriceNetDiscount());
        }
        catch( Exception e)
        {
            System.err.println("ERROR getting cart price for " + item.getString("itemCode") + ": " + e.toString());
            return null;
        }
    }

    public List getLines() {
        return lines;
    }

    /**
     * Deletes the first cached line with this line number from the database and then from the
     * list; if the delete throws, the list is unchanged, and an unknown number does nothing.
     */
    public void removeLine(long lineNumber) throws GenericEntityException {
        List l = getLines();
        for (int i = 0; i < l.size(); i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue) l.get(i);

            if (detail.getAsLong("lineNumber") == lineNumber) {
                detail.doDelete();

                l.remove(i);
                break;
            }
        }
    }

    public boolean getIsCartEmpty() {
        return getLines().size() == 0;
    }

    /**
     * An empty string means the customer's own address is used, and getHeader then stores the
     * placeholder ship-to code.
     */
    private String shipToCode = "";

    private String address1 = "";

    private String address2 = "";

    private String address3 = "";

    private String city = "";

    private String state = "";

    private String zip = "";

    /**
     * Built from whichever source, customer or ship-to row, last supplied the address; it stays
     * null until setShipToCode first runs.
     */
    private Address formattedAddress = null;

    public Address getFormattedAddress() {
        return formattedAddress;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getShipToCode() {
        return shipToCode;
    }

    /**
     * The code is stored before any lookup, so getHeader uses it even if no ship-to row matches.
     */
    public void setShipToCode(String shipToCode) throws GenericEntityException {
        this.shipToCode = shipToCode;
        CustomerValue customer = getCustomer();

        if (shipToCode == null || shipToCode.trim().length() == 0) {
            // For the customer's own address, the name goes in the first address line and the
            // customer's two address lines shift down one.
            address1 = customer.getString("name1");
            address2 = customer.getString("address1");
            address3 = customer.getString("address2");
            city = customer.getString("city");
            state = customer.getString("state");
            zip = customer.getString("zip");

            formattedAddress = new Address(customer);

            if (header != null) {
                header.set("shipToCode", "SM**");
            }
        } else {
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

            // The ship-to row is matched by both the customer code and the ship-to code.
            ShipToValue shipTo = (ShipToValue) databaseUtil.getJustOne("ShipTo",
                            "customerCode", customer.get("customerCode"),
                            "shipToCode", shipToCode);

            // When no row matches, the previous address fields and the header's ship-to code are
            // left as they were.
            if (shipTo != null) {
                address1 = shipTo.getString("address1");
                address2 = shipTo.getString("address2");
                address3 = shipTo.getString("address3");
                city = shipTo.getString("city");
                state = shipTo.getString("state");
                zip = shipTo.getString("zip");

                formattedAddress = new Address(shipTo);

                if (header != null) {
                    header.set("shipToCode", shipToCode);
                }
            }
        }
    }

    /**
     * Creates the header first if the cart has none yet.
     */
    public void calculateFigures() throws GenericEntityException
    {
        getHeader().calculateFigures(true);
    }
    
    /**
     * Searches items whose code contains the text, limited to categories below the login's default
     * category; the default category itself is not included. Trimmed text "ab" becomes the pattern
     * "%ab%".
     */
    public List getItemList(String searchString) throws GenericEntityException {
        List webCatList = getSubWebCats(getDefaultWebCategory().getAsLong("webCategoryCode"));

        Map m = new HashMap();

        // Keying by category code removes duplicate categories; the resulting list is in hash
        // order.
        for (int i = 0; i < webCatList.size(); i++) {
            WebCategoryValue webCat = (WebCategoryValue) webCatList.get(i);
            m.put(webCat.getLong("webCategoryCode"), webCat);
        }

        webCatList = new LinkedList(m.values());

        List webCategoryCodeList = new LinkedList();

        for (int i = 0; i < webCatList.size(); i++) {
            WebCategoryValue webCat = (WebCategoryValue) webCatList.get(i);
            webCategoryCodeList.add(webCat.getLong("webCategoryCode"));
        }

        searchString = "%" + searchString.trim() + "%";

        List conditions = new LinkedList();
        conditions.add(new EntityExpr("webCategoryCode", EntityOperator.IN, webCategoryCodeList));
        conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, searchString));

        List itemList = getDelegator().findByAnd("Item", conditions);

        return itemList;
    }

    /**
     * Returns every descendant of the category, depth first, by appending each child's own
     * descendants. The loop runs over a copy so it visits only the direct children while the
     * returned list grows.
     */
    public List getSubWebCats(long webCategoryCode) throws GenericEntityException {
        Map m = new HashMap();
        m.put("parentWebCategoryCode", webCategoryCode);

        DatabaseUtil.getDatabaseUtil(getDelegator());

        List subWebCats = getDelegator().findByAnd("WebCategory", m);

        List iterate = new LinkedList(subWebCats);

        for (int i = 0; i < iterate.size(); i++) {
            WebCategoryValue webCat = (WebCategoryValue) iterate.get(i);

            subWebCats.addAll(getSubWebCats(webCat.getLong("webCategoryCode").longValue()));
        }

        return subWebCats;
    }
    
    /**
     * Starts true; setWebLogin sets it to false for one customer code.
     */
    private boolean isAvila = true;

    public boolean getIsAvila() {
        return isAvila;
    }

    public void setIsAvila(boolean isAvila) {
        this.isAvila = isAvila;
    }
    
    /**
     * True once setCurrentItem has been given an item, which getCartPrice() needs.
     */
    public boolean getItemSelected()
    {
        return getCurrentItem() != null; 
    }

    public ItemValue getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(ItemValue currentItem) {
        this.currentItem = currentItem;
    }
    
}
