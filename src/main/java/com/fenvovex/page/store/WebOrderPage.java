/*
 * Keeps one web shopper's cart and checkout state and turns it into a stored sales order.
 * getHeader creates the order header on first need; addItemToCart and the remove and update
 * methods edit the in-memory lines list, which mirrors stored detail rows, and each edit ends in a
 * header recalculation. Picking a ship-to fills formattedAddress, which shipping rates, tax fixes
 * and local delivery read, and setRatedShipment writes the chosen freight onto the header. Card
 * checkout runs authorizeCreditCardPayment, then setConfirmedWebOrder records the payment, sets
 * the status and, by default, clears the cart while keeping previousOrder for the receipt.
 */
package com.fenvovex.page.store;

import com.fenvovex.page.Page;
import com.fenvovex.page.sop.SopPage;
import com.fenvovex.page.sp.OrderPrintPage;
import com.fenvovex.payment.PaymentGateway;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.GatewayTransactionValue;
import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.ManufacturerValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PromotionTypeValue;
import com.fenvovex.rules.PromotionValue;
import com.fenvovex.rules.QuantityBreakValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.SalesOrderShipToValue;
import com.fenvovex.rules.ShipToValue;
import com.fenvovex.rules.ShipViaValue;
import com.fenvovex.rules.WarehouseCarrierValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.rules.WebCategoryValue;
import com.fenvovex.rules.WebLoginValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.shipping.RatedShipment;
import com.fenvovex.util.Address;
import com.fenvovex.util.BulkPrice;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EzPrice;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SalesOrderUtil;
import com.fenvovex.util.SortField;
import com.fenvovex.web.WebFunctions;
import com.fenvovex.web.promotion.Promotion;
import com.fenvovex.web.search.WebSearchBean;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * Session-scoped page object. Most cart methods dereference header directly, so they may only run
 * after getHeader, addItemToCart or reloadHeader has given the page an order; the shared state
 * (header, lines, lineNumber, the cached customer and warehouse, the chosen ship-to and card) is
 * not guarded for concurrent use.
 */
public class WebOrderPage extends Page {
    
    
    /**
     * Null while the shopper is anonymous; getCustomer then falls back to the website's own
     * customer record, and getIsLoggedIn and getIsRegisteredAccount report false.
     */
    WebLoginValue webLogin = null;
    
    // This is the current category which should be displayed
    WebCategoryValue webCategory = null;

    // This is the default category for the Website
    WebCategoryValue defaultWebCategory = null;
    
    
    /**
     * Only stored and returned here; nothing in this class reads it to change behaviour.
     */
    private boolean webLoginAsSuperUser = false;
    
    // This is a list of the categories which the user has already viewed.
    List previousCategories = new LinkedList();
    
    /**
     * The open cart order. Null means there is no active cart (getHasActiveCart); getHeader()
     * creates and stores a new one, while startNewOrder, cancelCurrentOrder and a resetting
     * confirmation set it back to null.
     */
    SalesOrderHeaderValue header = null;
    
    /** the order on which the user was working before
     *  this may have been many orders before, use this for receipt pages */ 
    private SalesOrderHeaderValue previousOrder = null;
    
    /**
     * Next line number given to a new detail row. addItemToCart post-increments it, clearCart and
     * startNewOrder put it back to 1, and reloadDetail sets it one past the highest stored line
     * number.
     */
    int lineNumber = 1;
    /**
     * Detail rows of the current order held in memory. Every add, remove and quantity change
     * updates both this list and the stored rows, and the header totals are recalculated from it
     * afterwards.
     */
    List lines = new LinkedList();
    /**
     * Item the shopper is looking at; the no-argument getCartPrice prices this item and
     * getItemSelected reports whether it is set.
     */
    private ItemValue currentItem = null;
    
    /**
     * Website this cart belongs to. It supplies the order type, entry operator, default warehouse
     * and customer, payment gateway key and freight settings, so it must be set before a header is
     * created or a payment is handled.
     */
    WebsiteValue website = null;
    
    /**
     * Shipping choice made by setRatedShipment(String); cleared whenever the cart is emptied,
     * cancelled or confirmed with reset.
     */
    private RatedShipment ratedShipment = null;
    
    /**
     * Starts true and is only set false when the gateway declines or the authorization throws; a
     * zero total or bypassed gateway leaves it true.
     */
    private boolean isCreditCardApproved = true;
    // This is the contents of the response from payment gateway 
    private String paymentGatewayResponse ="";
    
    //this is the transaction code given by the payment gateway
    private String paymentGatewayTransactionCode = "";
     
    //Tip - Don't call sortOrder unless you start with what you want as your default!
    private String sortOrder = "itemId";
    
    // The credit card information of the customer
    CustomerCreditCardValue creditCard = null;
    
    //List that stores last n months frequent Ordered items 
   private List frequentOrderedItems = new LinkedList();
   //Number of months for the frequent ordered items which has to be considered
   private int monthsForFrequentOrders = 6;
    
   private WebSearchBean webSearchBean = null;
   
   //should use this only for display for the client, don't recalculate!
   private ItemPriceValue lastItemPrice = null;
   
   //store the last CC transaction here..
   private GatewayTransactionValue lastGatewayTransaction = null;
   
   private boolean paypalReadyForConfirm=false;
   
   public boolean getIsDeferredShipping()
   {
	   // Needs a header; with no active cart this dereferences null.
	   return this.header.getShippingOptions().getIsDeferredShipping();
   }
   
   public SalesOrderHeaderValue getPreviousOrder()
   {
       return previousOrder;
   }
   
   public void setPreviousOrder(SalesOrderHeaderValue previousOrder)
   {
       this.previousOrder = previousOrder;
   }
   
   public void setPaypalReadyForConfirm(boolean ready)
   {
       paypalReadyForConfirm=ready;
   }
   
   public boolean getPaypalReadyForConfirm()
   {
       return paypalReadyForConfirm;
   }
   
    public List getSuggestedAddresses() {
        // Delegates to the header, so it needs an active cart; hasSuggestedAddresses is the
        // null-checked form.
        return header.getSuggestedAddresses();
    }
    
    public boolean hasSuggestedAddresses() throws GenericEntityException
    {
        // No cart means no address check has run, so there is nothing to suggest.
        if (header == null) return false;
        return header.hasSuggestedAddresses(true);
    }
    
    public List getValidatedAddresses() throws GenericEntityException {
        return header.getValidatedAddresses();
    }
    
    public void setWebsite(WebsiteValue website) {
        this.website = website;
    }

     public WebsiteValue getWebsite() {
        return website;
    }
     
     
    public RatedShipment getRatedShipment() {
        return ratedShipment;
    }

    public void setRatedShipment(RatedShipment ratedShipment) {
        this.ratedShipment = ratedShipment;
    }
    
        public boolean getIsCreditCardApproved() {
        return isCreditCardApproved;
    }

    public void setIsCreditCardApproved(boolean isCreditCardApproved) {
        this.isCreditCardApproved = isCreditCardApproved;
    }
    
    public String getPaymentGatewayResponse() {
        return paymentGatewayResponse;
    }

    public void setPaymentGatewayResponse(String paymentGatewayResponse) {
        this.paymentGatewayResponse = paymentGatewayResponse;
    }

    public String getPaymentGatewayTransactionCode() {
        return paymentGatewayTransactionCode;
    }

    public void setPaymentGatewayTransactionCode(String paymentGatewayTransactionCode) {
        this.paymentGatewayTransactionCode = paymentGatewayTransactionCode;
    }  

    public List getFrequentOrderedItems() {
        return frequentOrderedItems;
    }

    public void setFrequentOrderedItems(List frequentOrderedItems) {
        this.frequentOrderedItems = frequentOrderedItems;
    }

    public int getMonthsForFrequentOrders() {
        return monthsForFrequentOrders;
    }
     
    public void setMonthsForFrequentOrders(int monthsForFrequentOrders) {
        this.monthsForFrequentOrders = monthsForFrequentOrders;
    }

    public boolean getIsWebLoginAsSuperUser() {
        return webLoginAsSuperUser;
    }
    public void setWebLoginAsSuperUser(boolean webLoginAsSuperUser) {
        this.webLoginAsSuperUser = webLoginAsSuperUser;
    }
     
    /**
     * Chooses the shipping service from the header's current rate list by service code
     * (case-insensitive) and writes its freight onto the order. The first matching rate wins and
     * the loop stops; when no rate matches, nothing on the page or header changes. Needs an active
     * header, since the rate list is read from it.
     */
    public void setRatedShipment(String ratedShipmentCode) throws GenericEntityException {
        int i = 0;
        getShippingRates().size();
        for (i = 0; i < getShippingRates().size(); i++) {
            RatedShipment ratedShipment = (RatedShipment) getShippingRates().get(i);
            if (ratedShipment.getServiceCode().equalsIgnoreCase(ratedShipmentCode)) {
                this.ratedShipment = ratedShipment;
                Map m = new HashMap();
                m.put("carrierCode", this.header.getCarrierCode());
                m.put("serviceCode", ratedShipment.getServiceCode());
                // Finds the ship-via row for the header's carrier plus the chosen service so the
                // order records which ship-via it uses; with no such row the header keeps its old
                // shipViaCode.
                ShipViaValue shipVia = (ShipViaValue)getDatabaseUtil().getJustOne("ShipVia", m);
                if (shipVia != null)
                    this.header.setString("shipViaCode", shipVia.getString("shipViaCode"));
                // Customers with their own carriers are not billed freight, so the freight amount
                // is forced to zero and the carrier and internal charge fields are left untouched.
                if (this.getCustomer().hasCarriers()) 
                    this.header.set("freightAmount", new Double("0.0"));
                else {
                    // Splits the rate into total, carrier and non-carrier parts; e.g. a rate of
                    // 18.00 made of 15.00 carrier and 3.00 handling stores 18.00, 15.00 and 3.00
                    // respectively.
                    this.header.set("freightAmount", new Double(ratedShipment.getTotalCharges()));
                    this.header.set("carrierFreightAmount", new Double(ratedShipment.getCarrierCharges()));
                    this.header.set("internalCharges", new Double(ratedShipment.getNonCarrierCharges()));
                }
                // Totals depend on freight, so they are recomputed before the header is saved.
                this.header.calculateFigures();
                this.header.store();
                break;
            }
        }
        
    }
    
    public String getShippingChargesString() {
    	// Text is built by the header's shipping options from the chosen rate and the website's
    	// bypass-freight setting.
    	return this.header.getShippingOptions().getShippingChargesString(this, this.ratedShipment, this.website.getBypassFreight());
    }
    
    public String getOrdSalesTax() throws GenericEntityException {        
        // shipToCode starts as "" and is reset to "", so this text appears only after
        // setShipToCode(null); an empty code still shows a formatted tax figure.
        if (this.shipToCode == null) {
            return "To Be calculated";
        } else {
            return this.getLocalizationUtils().currencyFormat.format(this.header.getOrdSalesTax());
        }
    }
    
    public CustomerCreditCardValue getCreditCard() {
        return creditCard;
    }
    
    public void setCreditCard(CustomerCreditCardValue creditCard) {
        this.creditCard = creditCard;
    }
    
    /**
     * Looks the card up by id and the current customer's code together, so an id belonging to
     * another customer finds nothing. The id must be numeric: new Long throws
     * NumberFormatException otherwise. If the customer lookup fails the selected card is cleared
     * instead.
     */
    public void setPaymentCreditCard(String customerCreditCardId) {
        Map m = new HashMap();
        m.put("customerCreditCardId", new Long(customerCreditCardId));
        try {
            m.put("customerCode", this.getCustomer().getString("customerCode"));
        } catch (GenericEntityException gee) {
            gee.printStackTrace();
            this.creditCard = null;
            return;
        }
        this.creditCard = (CustomerCreditCardValue) getDatabaseUtil().getJustOne("CustomerCreditCard", m);
    }
    
    /**
     * Deletes one of the customer's ship-to rows. The row is matched on both customer and ship-to
     * code, so a code belonging to another customer returns false and deletes nothing. Returns
     * true after removing the row.
     */
    public boolean deleteShipToAddress(String shipToCode) throws GenericEntityException { 
        Map m = new HashMap();
        m.put("customerCode", this.getCustomer().getString("customerCode"));
        m.put("shipToCode", shipToCode);
        ShipToValue shipToValue = (ShipToValue) this.getDatabaseUtil().getJustOne("ShipTo", m);
        if (shipToValue != null) {
            // getShipTos re-queries and rebuilds its list, and also refreshes the ship-to count
            // and the unique state and city lists as a side effect.
            for (int i = 0; i < this.getShipTos().size(); i++) {
                ShipToValue listValue = (ShipToValue) this.getShipTos().get(i);
                if (listValue.getStringBlankIfNull("shipToCode").equals(shipToCode)) {
                    this.getShipTos().remove(i);
                    break;
                }
            }
            this.getDelegator().removeValue((GenericValue)shipToValue);
            return true;
        }
      
        return false;
    }
    
    /* Delete the Credit Card if it has no transactions, or mark it deleted when all transactions were approved */
    public boolean deletePaymentCreditCard(String customerCreditCardId)  {        
        try {
            Map m = new HashMap();
            m.put("customerCreditCardId", new Long(customerCreditCardId));
            m.put("customerCode", this.getCustomer().getString("customerCode"));
            CustomerCreditCardValue gval = (CustomerCreditCardValue) getDatabaseUtil().getJustOne("CustomerCreditCard", m);
            if(gval != null) {
                m.clear();
                // Transactions are linked to the card by company, card number and customer rather
                // than by the card's id, so the map is reused with those three keys.
                m.put("creditCompanyCode",gval.getString("creditCompanyCode"));
                m.put("creditCardNumber",gval.getString("creditCardNumber"));
                m.put("customerCode",gval.getString("customerCode"));
                List<CreditTransactionValue> transactions = getDelegator().findByAnd("CreditTransaction", m);
                
                // go thru the list of approved credit card transaction
                //  if all have approvalNumbers, mark the credit card as 'deleted'
                if(transactions.size() <= 0) {
                    this.getDelegator().removeValue((GenericValue)gval);
                    return true;
                }
                boolean okToMarkDeleted = true;
                for(CreditTransactionValue value : transactions) {
                    if(value.getStringBlankIfNull("approvalNumber").isEmpty()) {
                     // not approved successfully, so don't delete the card.    
                        okToMarkDeleted = false;
                        break;
                    }
                }
                
                if(okToMarkDeleted) {
                    gval.markAsDeleted();
                    return true;
                }
                else {
                    return false;
                } 
            }   
        } catch (GenericEntityException gee) {
            gee.printStackTrace();
        }
        return false;
    }
    
    
    
    /**
     * Authorizes the order total against the selected card through the payment gateway and records
     * the result in isCreditCardApproved, paymentGatewayResponse, paymentGatewayTransactionCode
     * and lastGatewayTransaction. Must run before setConfirmedWebOrder, which copies the
     * authorization code into the stored credit transaction. Any exception marks the card as not
     * approved and appends an error note to the response text.
     */
    public void authorizeCreditCardPayment() {
        try {
            Double total = null;
            // The website's quantity-for-freight setting picks the figure charged: "D" takes the
            // ordered total, anything else the invoice total. setConfirmedWebOrder makes the same
            // choice when it records the payment.
            String quantityForFreight = this.website.getQuantityForFreight();
            if (quantityForFreight.equalsIgnoreCase("D")) total = this.header.getOrdTotal();
            else total = this.header.getInvTotal(); 
        
            // Rounds the total to at most two decimals by formatting and re-parsing; e.g. 19.999
            // formats to "20" and becomes 20.0, and 42.5 stays 42.5.
            DecimalFormat twoDFormat = new DecimalFormat("#.##");
            if (total != null)
                total = Double.valueOf(twoDFormat.format(total)).doubleValue();
            
            //don't try to authorize if total is zero, or bypass gateway is set.
            if((total != 0) && ! this.website.getBypassGateway()) {
                // The gateway key is made per website, e.g. websiteId 7 gives "AUTH-NET-ACTIVE-7";
                // when no gateway is registered under that key the shared key without a suffix is
                // tried.
                String authnetID = "AUTH-NET-ACTIVE";

                getDelegator().findAllCache("Website");
                authnetID+=("-" + this.getWebsite().getLong("websiteId"));

                PaymentGateway paymentGateway = null;
                try {                    
                    paymentGateway = PaymentGateway.getPaymentGateway(authnetID, getDelegator());
                    
                    //couldn't find a resource...maybe there's a 'default'
                    if (paymentGateway==null) {                        
                        authnetID="AUTH-NET-ACTIVE";
                        paymentGateway = PaymentGateway.getPaymentGateway(authnetID, getDelegator());
                    }
                } catch(NullPointerException ex) {
                    //okay, something is definitely wrong, we should go with the failsafe
                    authnetID="AUTH-NET-ACTIVE";
                    paymentGateway = PaymentGateway.getPaymentGateway(authnetID, getDelegator());                   
                }
                   
                // The description sent with the charge names the customer and the count of cart
                // lines; the last argument is passed as a zero Long.
                GatewayTransactionValue paymentTrans = paymentGateway.postAuthorization(this.creditCard, total.doubleValue(), this.header.getString("orderCode"), "Web order for " + this.header.getCustomer().getLongCustomerName() + " items " + this.getLines().size(), new Long(0));
                // Kept so setConfirmedWebOrder can link this gateway record to the credit
                // transaction it creates.
                lastGatewayTransaction=paymentTrans;
                paymentGatewayTransactionCode = paymentTrans.getString("authorizationCode");
                paymentGatewayResponse = paymentTrans.getString("gatewayText");
                this.isCreditCardApproved = paymentTrans.getIsApproved();
            } else {
                this.isCreditCardApproved = true;
                // The response text is appended to, not replaced, so repeated calls on the same
                // page accumulate messages.
                paymentGatewayResponse += "Total=0;Bypassing CreditCard Authorization";
            }
            
        } catch(Exception gee) {
            gee.printStackTrace();
            this.isCreditCardApproved = false;
            paymentGatewayResponse += "Exception/Error while authorization ! Contact Support";
        } 

    }
    
    /**
     * Confirms and then clears the cart, keeping the confirmed order as previousOrder.
     */
    public void setConfirmedWebOrder() throws GenericEntityException {
        this.setConfirmedWebOrder(true);
    }
    
    public void setConfirmedWebOrder(boolean resetHeader) throws GenericEntityException {
        this.setConfirmedWebOrder(resetHeader, false);
    }
    
    /**
     * Finalises the current order. With a selected card it stores a credit transaction for the
     * charged total, ties the last gateway record to it and marks the header paid by card as a
     * deposit. It then runs the credit check and sets the order status; when resetHeader is true
     * the cart fields are cleared so the next add starts a fresh order. Needs an active header and
     * website.
     */
    public void setConfirmedWebOrder(boolean resetHeader, boolean printShipperFlag) throws GenericEntityException {
        if (creditCard != null) {
            // record the card payment as a credit transaction
            
            Map ccTrans = new HashMap();
            Double total = null;
            String quantityForFreight = this.website.getQuantityForFreight();
            if (quantityForFreight.equalsIgnoreCase("D")) total = this.header.getOrdTotal();
            else total = this.header.getInvTotal();
            // This amount is taken unrounded, whereas authorizeCreditCardPayment rounds before
            // charging.
            ccTrans.put("amount", total);
            ccTrans.put("creditCompanyCode",creditCard.getString("creditCompanyCode"));
            ccTrans.put("creditCardNumber", creditCard.getString("creditCardNumber"));
            ccTrans.put("name", creditCard.getString("nameOnCard"));
            ccTrans.put("address1", creditCard.getString("address1"));
            ccTrans.put("address2", creditCard.getString("address2"));
            ccTrans.put("city", creditCard.getString("city"));
            ccTrans.put("state", creditCard.getString("state"));
            ccTrans.put("zip", creditCard.getString("zip"));
            ccTrans.put("expirationDate", creditCard.getExpireMonthFmt()  + "/" + creditCard.getExpireYear());
            ccTrans.put("phone",creditCard.getString("phone"));
            // Comes from the preceding authorizeCreditCardPayment; without one it is whatever the
            // field last held, "" at first.
            ccTrans.put("approvalNumber", this.getPaymentGatewayTransactionCode());
            ccTrans.put("status","A");
            ccTrans.put("articleDescription","Web order for " + this.header.getCustomer().getString("customerCode") + " items " + this.getLines().size());
            ccTrans.put("customerCode",this.header.getCustomer().getString("customerCode"));
            ccTrans.put("customerCreditCardId",creditCard.getLong("customerCreditCardId"));
            ccTrans.put("salesmanCode",this.header.getString("salesmanCode"));
            ccTrans.put("divisionCode",this.header.getString("divisionCode"));
            ccTrans.put("orderCode", this.header.getString("orderCode"));
            // The transaction code is a fresh sequence value, later copied onto the gateway
            // record.
            ccTrans.put("transactionCode",this.getDelegator().getNextSeqIdLong("CreditTransaction")); 
            ccTrans.put("paymentDate", new java.sql.Date(new java.util.Date().getTime()));
            ccTrans.put("cashSalesReportFlag","N");
            CreditTransactionValue transaction = (CreditTransactionValue)this.getDelegator().create("CreditTransaction", ccTrans);

            //if there is a gateway transaction, tie it to the CC transaction now.
            if(lastGatewayTransaction!=null && lastGatewayTransaction.getAsLong("transactionCode")==0L)
            {
                lastGatewayTransaction.set("transactionCode", transaction.getLong("transactionCode"));
                lastGatewayTransaction.store();
            }
           
            // The whole charged total is recorded as the deposit, and the card payment method is
            // "C".
            this.header.put("deposit",total);
            this.header.put("paymentMethod", "C");
            // When the website names a paid-in-full terms code, orders paid by card switch to it;
            // a null or empty code keeps the customer's terms.
            String termsCode = this.website.getString("paidInFullTermsCode");

            if (termsCode != null && !termsCode.isEmpty()) {
                this.header.set("termsCode", termsCode);
            }
        }
        // The credit check runs after the deposit is set, so the card payment is already on the
        // header when the hold decision is made.
        this.header.doAutomaticCreditCheck();
        // Not on hold: the website's configured order status (blank if unset); on hold: "H".
        if (!this.header.getOnCreditHold())
            this.header.setString("status", this.website.getStringBlankIfNull("orderStatus"));
        else this.header.setString("status","H");
        //if the whole order is backordered, mark it as a backorder.
        if (this.header.getIsFullBackOrder())
        {
            //set the status and order type before reprocessing.
            this.header.setString("status","U");
            // A fully backordered order becomes status "U" and order type "K"; this comes after
            // the hold check, so it replaces an "H" as well.
            this.header.setString("orderType", "K");
        }
        if (printShipperFlag) {
            OrderPrintPage orderPrintPage = new OrderPrintPage();
            orderPrintPage.setDelegator(getDelegator());
        }
        
        // Stores status, deposit and terms before any reset drops the header reference.
        this.header.store();
        if (resetHeader) {
            // The confirmed header stays reachable for receipt pages while the cart state is
            // cleared; lineNumber is not reset here, only in startNewOrder and clearCart.
            this.previousOrder = this.header;
            this.lines = new LinkedList();
            this.header = null;
            this.ratedShipment = null;
            this.creditCard = null;
            this.shipToCode = "";
            setPaypalReadyForConfirm(false);
        }
    }

    /**
     * Starts true; only read and written through its getter and setter.
     */
    private boolean isAvila = true;
    
    public WebOrderPage() {

    }

    public WebOrderPage(GenericDelegator delegator, WebsiteValue website) {
        setDelegator(delegator);
        setWebsite(website);
    }
    
    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);

    }    
    
    /**
     * Deletes the stored order and clears the cart state. The fields are cleared only after
     * doDelete succeeds; if it throws, the stack trace is printed and the page still holds the old
     * order.
     */
    public void cancelCurrentOrder() {
        if(this.header != null) {
            try {
                this.header.doDelete();
            this.lines = new LinkedList();
            this.header = null;
            this.ratedShipment = null;
            this.creditCard = null;
            this.shipToCode = "";
            } catch (GenericEntityException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Drops the order reference without deleting anything, so the next getHeader creates a new
     * order; ratedShipment, creditCard and shipToCode are left as they were.
     */
    public void startNewOrder() {
        this.header = null;
        lineNumber = 1;
        lines = new LinkedList();
        this.setPaypalReadyForConfirm(false);
    }
    
    /**
     * for taking an 'old' shopping cart and making it 'new' for re-processing
     */
    public void resetForNewCheckout() throws GenericEntityException {
        //any past paypal express checkout references will no longer be used very shortly
        this.setPaypalReadyForConfirm(false);

        //if there is no header, there's no need to reset...
        SalesOrderHeaderValue header = this.getHeader(false);
        // getHeader(false) returns null instead of creating an order, so a page with no cart
        // returns here untouched.
        if(header == null) 
            return;
        
        //set the order value in the header so that the user can't change the amount to be charged after ccExpress call
        header.set("orderValue", header.getCalculatedOrderValue());
        
        //commit the orderValue field.
        header.store();
    }

    
    //is a simplified checkout supported?
    public boolean getIsSpeedyCheckout() {
        
        // Read from the value stored on this page under "speedyCheckout"; absent means false.
        Boolean speedyCheckout = (Boolean)this.get("speedyCheckout");
        if (speedyCheckout == null)
            return false;
        else return speedyCheckout;
     }

    public boolean getIsRegisteredAccount() throws GenericEntityException {
        if (this.webLogin != null) return this.webLogin.getIsRegistered();
        return false;
    }

    public boolean getIsLoggedIn() {
        if (this.webLogin == null) return false;
        // Any failure while asking the login is treated as logged out.
        try {
            return this.webLogin.getIsLoggedIn();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Attaches a login and moves the cart onto its customer. The login must not be null. When a
     * cart already exists its header is given the new customer code and customer defaults, and
     * every stocked ("S") or drop-ship ("D") line is repriced for that customer at its due
     * quantity, so prices seen as an anonymous shopper are replaced.
     */
    public void setWebLogin(WebLoginValue webLogin) throws GenericEntityException {
        this.webLogin = webLogin;
        this.webLogin.setWebsite(this.getWebsite());
        // Replaces the cached customer directly, so getCustomer returns the login's customer from
        // now on without another lookup.
        this.setCustomer(this.webLogin.getCustomer());
        if (this.header != null) {
            this.header.set("customerCode", this.getCustomer().getString("customerCode"));
            this.header.store();
            this.header.copyFromCustomer(true, true,true);
            List lines = this.getLines();
            for (int i = 0; i < lines.size(); i++) {
                SalesOrderDetailValue detail = (SalesOrderDetailValue)lines.get(i);
                // matches needs the whole string to be one character, so only line types exactly
                // "S" or "D" are repriced; comment or other lines keep their values.
                if (detail.getString("lineType").matches("[SD]")) {
                    Map priceMap = new HashMap();
                    double quantity = detail.getAsDouble("quantityDue");
                    priceMap.put("customer", this.getCustomer());
                    priceMap.put("item",detail.getItem());
                    priceMap.put("warehouse",detail.getWarehouse());
                    priceMap.put("quantity",new Double(quantity));
                    EzPrice ezPrice = new EzPrice(priceMap, this.getDelegator());
                    detail.set("unitPrice", Double.valueOf(ezPrice.getUnitPriceNetDiscount()));
                    detail.set("detailTaxFlag", this.getCustomer().getString("defaultTaxableFlag"));
                    detail.setPricingValues();
                    detail.getCalculatePrice(this.getCustomer().getString("priceClassCode"), true, quantity);
                    detail.doUpdate();
                }
            }
            // After all lines are repriced, quantity breaks are recombined across the whole cart,
            // so repeated items can share a break level when the company accumulates quantities.
            SopPage.createCombinedQuatityBreak(this.lines,this.getCompanyInfo().isAccumulatedQtyBreakPricingSupported(),this.getCustomer().getString("priceClassCode"));
            this.calculateFigures();
        } 
    }
    
    public void calculateFrequentlyOrderedItems() throws GenericEntityException {
        this.setFrequentOrderedItems(WebFunctions.getFrequentlyOrderedItemsFast(this.getDelegator(), this.getCustomer().getString("customerCode"), this.getMonthsForFrequentOrders()));
    }

    public WebCategoryValue getDefaultWebCategory() {
        return this.defaultWebCategory;
    }

    public WebLoginValue getWebLoginValue() {
        return webLogin;
    }
    
    public ContactValue getContact() throws GenericEntityException {
        WebLoginValue webLogin = this.getWebLoginValue();
        DatabaseUtil databaseUtil = this.getDatabaseUtil();
        return (ContactValue)databaseUtil.getJustOne("Contact", "contactId", webLogin.get("contactId"));
    }

	WarehouseValue warehouse = null;
    /**
     * Cached after the first call: the customer's own warehouse, else the website's warehouse.
     * calculateOnWarehouseChange clears this cache so the next lookup picks again.
     */
    public WarehouseValue getWarehouse() throws GenericEntityException {
        if (this.warehouse != null) return this.warehouse;
        CustomerValue customer = getCustomer();
        WarehouseValue warehouse = (WarehouseValue)customer.getRelatedOne("Warehouse");
        if (warehouse == null) {
            warehouse = (WarehouseValue)getWebsite().getRelatedOne("Warehouse");
        }
        this.warehouse = warehouse;
        return this.warehouse;
    }

	CustomerValue customer = null;
	public void setCustomer(CustomerValue customer) {
		this.customer = customer;
	}
    /**
     * Cached after the first lookup. Without a login the website's related customer is used for
     * anonymous shopping; with a login the customer is read by the login's customer code using the
     * login's own delegator. setCustomer and setWebLogin replace the cache.
     */
    public CustomerValue getCustomer() throws GenericEntityException {
        if (this.customer != null) return this.customer;
        WebLoginValue webLogin = this.getWebLoginValue();
        CustomerValue customer = null;
        if (webLogin == null) {
            WebsiteValue website = getWebsite();
            customer = (CustomerValue)website.getRelatedOne("Customer");
        } else {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(webLogin.getDelegator());
            customer = (CustomerValue)dbUtil.getJustOne("Customer", "customerCode", webLogin.getString("customerCode"), false);
        }
    	this.customer = customer;
        return this.customer;
    }

    public WebCategoryValue getCurrentWebCategory() {
        return webCategory;
    }
    
    public String getHeaderBarText() {
        WebCategoryValue webCategory = this.getCurrentWebCategory();
        String returnText = "ACME SUPPLY";
        // A current category's title replaces the default text; either is passed through
        // beautifyUpperName.
        if (webCategory != null) returnText = webCategory.getString("title");
        return JspFunctions.beautifyUpperName(returnText);
    }
    
    /**
     * Sets the current category and appends it to the history unless it has the same code as the
     * newest entry, so visiting 5, 5, 7 stores [5, 7]. The category must not be null, since its
     * code is read.
     */
    public void setWebCategory(WebCategoryValue webCategory) {
        this.webCategory = webCategory;
        if (previousCategories.size() > 0) {
            WebCategoryValue last = (WebCategoryValue)previousCategories.get(previousCategories.size() - 1);
            if (last.getAsDouble("webCategoryCode") != webCategory.getAsDouble("webCategoryCode")) {
                previousCategories.add(webCategory);
            }
        } else {
            previousCategories.add(webCategory);
        }
    }
    

    /**
     * Walks the history from newest to oldest and returns the first category whose code differs
     * from the current one; e.g. history [3, 5, 7] with current 7 gives 5. With an empty history,
     * or one holding only the current code, the current category is returned. Needs a current
     * category.
     */
    public WebCategoryValue getPreviousCategory() {
        WebCategoryValue current = this.getCurrentWebCategory();
        for (int i = previousCategories.size() - 1; i >= 0; i--) {
            WebCategoryValue tmp = (WebCategoryValue)previousCategories.get(i);
            if (tmp.getAsDouble("webCategoryCode") != current.getAsDouble("webCategoryCode")) {
                return tmp;
            }
        }
        return current;
    }
    public boolean getHasActiveCart() {
        if (this.header == null) return false;
        return true;
    }

    
    public String getTermsWebContent() throws GenericEntityException {
        // Falls back to "Terms " plus the terms description; a non-blank web content body for this
        // website replaces it.
        String ret = "Terms " + this.header.getTerms().getString("description");
        if (this.header.getTerms().getWebContent(this.website) != null && !this.header.getTerms().getWebContent(this.website).getStringBlankIfNull("body").isEmpty()) {
            ret = this.header.getTerms().getWebContent(this.website).getString("body");
        }
        return ret;
    }

    /**
     * With createIfNull false this only reports the existing order and returns null when there is
     * none; with true it creates one through getHeader().
     */
    public SalesOrderHeaderValue getHeader(boolean createIfNull) throws GenericEntityException {
        if (createIfNull) {
            return this.getHeader();
        } 
        if (this.header != null) return this.getHeader();
        return null;
    }
    
    /**
     * Returns the current order header, creating and storing one on first use. Division comes from
     * the operator named by the website's login name, "1" when no operator exists; the warehouse
     * and customer come from the cached lookups. The new header also becomes previousOrder.
     */
    public SalesOrderHeaderValue getHeader() throws GenericEntityException {
        
        if (this.header == null) {
            OperatorValue operatorValue = (OperatorValue)DatabaseUtil.getDatabaseUtil(this.getDelegator()).
                getJustOneNullIfAbsent("Operator", MapMaker.get("loginName", this.website.getString("loginName")));
            String operDivisionCode = "1";
            if (operatorValue != null)
                operDivisionCode = operatorValue.getString("divisionCode");
            Map m = new HashMap();
            m.put("divisionCode", operDivisionCode);
            m.put("warehouseCode", this.getWarehouse().getString("warehouseCode"));
            m.put("customerCode", this.getCustomer().getString("customerCode"));
            m.put("pricePickFlag", this.getCustomer().getString("pricePickFlag"));
            java.util.Date date = new java.util.Date();
            m.put("orderDate", new Date(date.getTime()));
            m.put("wantedDate", new Date(date.getTime()));
            m.put("entryDate", new Date(date.getTime()));
            
            // For quote websites (order type "Q") the invoice date is set to today plus the quote
            // control's days-to-expire; e.g. 30 days from the 1st gives the 31st.
            if (this.website.get("orderType")!=null && this.website.get("orderType").equals("Q")) {
            	GregorianCalendar cal = (GregorianCalendar)this.getCompanyInfo().getTodayCal();
            	BaseValue bv = getCompanyInfo().getQuoteControl();
            	cal.add(Calendar.DATE,(int)bv.getAsLong("daysExpire"));
                m.put("invoiceDate", cal.getTime());
            }
            
            // A blank website order type falls back to "O". Quotes also get affectInventory "N";
            // every other type "Y".
            m.put("orderType", this.website.getStringBlankIfNull("orderType").trim().length() > 0 ? this.website.getString("orderType").trim() : "O");
            // Holds the website id, marking the order as a cart order from that website.
            m.put("isCartOrder", this.website.getLong("websiteId"));
            m.put("dropShipStatus", "N");
            m.put("affectInventory", this.website.get("orderType")!=null && this.website.get("orderType").equals("Q")?"N":"Y");           
            m.put("terminal", "WEB");
            m.put("orderTime", this.getLocalizationUtils().getTimeHHMM());
            m.put("freightAmount", "0");
            // Without a chosen ship-to the header uses "SM**", the same code setShipToCode writes
            // for the customer's own address.
            if (shipToCode != null && shipToCode.trim().length() != 0) m.put("shipToCode", this.getShipToCode());
            else m.put("shipToCode", "SM**");
            m.put("status", "E");
            m.put("specialInstructionsFlag", "N");
            m.put("printedBooking", "N");
            m.put("entryOperatorCode", this.website.getString("loginName"));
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
            m.put("jobCode", " ");
            // The order number is drawn for the division and order type, so the type must already
            // be in the map at this point.
            m.put("orderCode", SalesOrderUtil.getNextSalesOrderNumber(operDivisionCode, (String) m.get("orderType"), this.getDelegator()));
            m.put("salesOrderHeaderId", this.getDelegator().getNextSeqIdLong("SalesOrderHeader"));
            header = (SalesOrderHeaderValue) getDelegator().create("SalesOrderHeader", m);
            // Customer defaults are copied before the tax flag is derived, since the flag is taken
            // from the header's defaults.
            header.copyFromCustomer(true);
            header.setString("taxFlag", header.getDefaultTaxFlag());
            header.store();
            previousOrder = header;
        }
        return header;
    }
    
    
      

    /**
     * Sets a stocked or drop-ship line to an absolute quantity. Since addItemToCart adds to what
     * is already ordered, the difference is passed; e.g. 3 ordered and 5 wanted adds 2, 1 wanted
     * adds -2. Unparseable, zero or negative input does nothing, as does an item with no such
     * line; only the first line with that item code is checked.
     */
    public void checkForQuantityUpdate(String itemCode, String tmpQuantity) throws GenericEntityException {
        System.err.println("StorePage.checkForQuantityUpdate() itemCode: " + itemCode + "   Quantity: " + tmpQuantity);
        double quantity = 0;
        try {
            quantity = Double.parseDouble(tmpQuantity);
        } catch (Exception e) {
        	quantity = 0.0;
        }
        if (quantity <= 0.0) return;
        Iterator lines = this.lines.iterator();
        SalesOrderDetailValue detail = null;
        while (lines.hasNext()) {
            detail = (SalesOrderDetailValue)lines.next();
            if (detail.getIsStockedLine() || detail.getIsDropShipLine()) {
                if (!detail.getString("itemCode").equals(itemCode)) continue;
                double oldQuantityOrdered = detail.getAsDouble("quantityOrdered");
                if (oldQuantityOrdered != quantity) {
                    this.addItemToCart(itemCode, quantity - oldQuantityOrdered);
                }
                break;
            }
        }
    }
    /**
     * Overloads funnel into addItemToCart(Long, String, double, boolean); an unboxed null quantity
     * throws NullPointerException.
     */
    public SalesOrderDetailValue addItemToCart(Long itemId, Double quantity, boolean forceNewLine) throws GenericEntityException { 
        return addItemToCart(itemId, null, quantity.doubleValue(), forceNewLine);
    }
    public SalesOrderDetailValue addItemToCart(Long itemId, Double quantity) throws GenericEntityException { 
        return addItemToCart(itemId, null, quantity.doubleValue(), false);
    }

        
    /**
     * Unparseable text counts as 0, which adds nothing to an existing line and returns null when
     * no line exists.
     */
    public SalesOrderDetailValue addItemToCart(String itemCode, String tmpQuantity) throws GenericEntityException {
        double quantity = 0;
        try {
            quantity = Double.parseDouble(tmpQuantity);
        } catch (Exception e) {
        	quantity = 0.0;
        }
        return this.addItemToCart(itemCode, quantity);
    }
    
    public SalesOrderDetailValue addItemToCart(String itemCode, double quantity) throws GenericEntityException {
        return this.addItemToCart(null, itemCode, quantity, false);
    }

    
    // IT WILL HANDLE ALL ADDING TO CART FOR STOCKED AND DROP SHIP ITEMS
    public SalesOrderDetailValue addItemToCart(Long itemId, String itemCode, double quantity, boolean forceNewLine) throws GenericEntityException {
        System.err.println("StorePage.addItemToCart() itemCode: " + itemCode + "   User Expected Qty: " + quantity);
        Iterator lines = this.lines.iterator();
        SalesOrderDetailValue detail = null;
        
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
        ItemValue item = null;
        if (itemId != null) {
            item = (ItemValue) databaseUtil.getJustOne("Item", "itemId", itemId);
            itemCode = item.getString("itemCode");
        } else {
            item = (ItemValue) databaseUtil.getJustOne("Item", "itemCode", itemCode);
            itemId = item.getLong("itemId");
        }
        
        boolean existingItem = false;
        if (!forceNewLine) {
            // Lines from promotions are skipped, so a promotional line and a manually added line
            // for the same item stay separate.
            while (lines.hasNext()) {
                detail = (SalesOrderDetailValue)lines.next();
                if (detail.getIsStockedLine() || detail.getIsDropShipLine()) {
                    if (!detail.getString("itemCode").equals(itemCode)) {
                    } else {
                        // check for the non-promotion detail item --- item was added from manual cart entry (not Add To Cart)
                        if (!detail.isPromotionalLine()) {
                            existingItem = true;
                            break;
                }
            }
                }
        }
        } else existingItem = false;
        if (!existingItem) {
            // Only new lines reject non-positive quantities; an existing line accepts negative
            // amounts, which checkForQuantityUpdate relies on to lower a quantity.
            if(quantity<=0.0) return null;
            GenericDelegator delegator = this.getDelegator();
            // The first item added creates the order header.
            SalesOrderHeaderValue header = this.getHeader();
            Map m = new HashMap();

            // Web drop-ship items get line type "D", everything else "S"; both count as cart lines
            // elsewhere.
            if(item.isWebDropShip()) {
                m.put("lineType","D");
            } else {
                m.put("lineType","S");
            }

            m.put("orderCode", header.get("orderCode"));
            // Post-increment: this line takes the current number and the counter moves on, e.g. 3
            // is used and the next line gets 4.
            m.put("lineNumber", new Long(lineNumber++));
            m.put("divisionCode", header.get("divisionCode"));
            m.put("serialLotFlag", "N");
            m.put("dropShipFlag", "N");
            m.put("commissionPercent", header.get("headerCommisRate"));
            m.put("discountPercent", header.get("headerDiscRate"));
            m.put("warehouseCode", header.get("warehouseCode"));
            m.put("wantedDate", header.getDate("orderDate"));
            m.put("itemCode", item.getString("itemCode"));
            String itemDescription = item.getCatBothDescriptions();
            m.put("itemDescription", itemDescription);
            m.put("sellingUomCode", item.getString("sellingUomCode"));
            m.put("pricingUomCode", item.getString("pricingUomCode"));
            m.put("merchandiseClassCode", item.getString("merchandiseClassCode"));
            m.put("substituteLine", new Double(0));
            m.put("timesInvoiced", new Long(0));
            m.put("associatedCommentLine", new Long(0));
            m.put("poLineNumber", new Long(0));
            // Quantities start at zero and are filled below with the same code that serves
            // existing lines.
            m.put("quantityOrdered", new Double(0.0));
            m.put("quantityShipped", new Double(0.0));
            m.put("quantityDue", new Double(0.0));
            m.put("quantityBackOrdered", new Double(0.0));
            m.put("previousShippedQuantity", new Double(0.0));
            m.put("pricingConversion", new Double(1.0));
            m.put("unitCost", new Double(0.0));
            m.put("shippingWeight", item.getDouble("shippingWeight"));
            m.put("sellingConversion", new Double(0.0));
            m.put("lineValue", m.get("unitPrice"));
            m.put("grossPrice", m.get("unitPrice"));
            m.put("costUomCode", "EA");
            m.put("detailTaxFlag", this.getCustomer().getString("defaultTaxableFlag"));
            m.put("contractPriceFlag", "N");
            m.put("vendorCode", item.getString("vendorCode"));
            m.put("poRequestFlag", "N");
            m.put("salesOrderDetailId", delegator.getNextSeqIdLong("SalesOrderDetail"));
            
            // this is probably a new line, create one and get the new info right away....
            detail = (SalesOrderDetailValue) delegator.create("SalesOrderDetail", m);
            this.lines.add(detail);
        }
        
        detail.setSellingConversion();
        detail.setPricingConversion();
        
        WarehouseItemValue whItem = detail.getWarehouseItem();
        // When the item has no stock row in the line's warehouse, the line is moved to the
        // website's warehouse and stored before the stock row is read again.
        if (whItem == null) {
            WarehouseValue warehouseVal = (WarehouseValue)this.getWebsite().getRelatedOne("Warehouse");
            detail.set("warehouseCode", warehouseVal.get("warehouseCode"));
            detail.store();
            whItem = detail.getWarehouseItem();
        }
        
        double oldQuantityOrdered = detail.getAsDouble("quantityOrdered");
        double quantityShipped = 0;
        double quantityBackOrdered = 0;
        double availableQuantity = whItem.getQuantityAvailable();
        // The line's existing ordered quantity is added to availability, and the requested amount
        // is added to that same ordered quantity. E.g. 4 available, 3 already on the line, 5 more
        // requested: total 8 against 7, so 7 ship and 1 is backordered. With 7 or less wanted, all
        // ship; with nothing available, all is backordered.
        double currentTotalQuantity = availableQuantity + oldQuantityOrdered;
        quantity = quantity + oldQuantityOrdered;
        //ASSUME WE ARE OK FOR DROPSHIP STUFF.
        if(item.isWebDropShip()) {
            quantityShipped = quantity;
        } else {
            if(quantity > currentTotalQuantity) {
                if(currentTotalQuantity <= 0) {
                    quantityBackOrdered = quantity;
                } else {
                    quantityShipped = currentTotalQuantity;
                    quantityBackOrdered = quantity - currentTotalQuantity;
                }
            } else {
                quantityShipped = quantity;
            }
        }
        // Quotes record the full quantity as ordered, due and shipped with nothing backordered,
        // ignoring the split above.
        if (this.getHeader().getString("orderType").equals("Q"))
        {
        	detail.set("quantityOrdered", Double.valueOf(quantity));
            detail.set("quantityDue", Double.valueOf(quantity));
            detail.set("quantityShipped", Double.valueOf(quantity));
            detail.set("quantityBackOrdered", new Double(0));
        } else {
	        detail.set("quantityOrdered", Double.valueOf(quantity));
	        detail.set("quantityDue", Double.valueOf(quantity));
	        detail.set("quantityShipped", Double.valueOf(quantityShipped));
	        detail.set("quantityBackOrdered", Double.valueOf(quantityBackOrdered));
	        }
    
        // get a price for the detail
        
        Map priceMap = new HashMap();
        priceMap.put("customer", this.getCustomer());
        priceMap.put("item",detail.getItem());
        priceMap.put("warehouse",detail.getWarehouse());
        // The price is looked up for the new due quantity, so quantity-break pricing follows the
        // line's total.
        priceMap.put("quantity", new Double(detail.getAsDouble("quantityDue")));
        EzPrice ezPrice = new EzPrice(priceMap, this.getDelegator());
        
        // set the price. the lineDiscountRate is not important
        detail.set("unitPrice", Double.valueOf(ezPrice.getUnitPriceNetDiscount()));

    	// Marks the unit price as changed before the pricing values and extended price are
    	// recalculated, and then sets priceChangedFlag to "N" on the row.
    	detail.setUnitPriceChanged(true);
        detail.setPricingValues();
        detail.setString("priceChangedFlag", "N");
        detail.getCalculatePrice();
        detail.doUpdate();
        //unitPrice and other related values have been set. Combine potentially repeating item+Qty and reset. This
        // should defeat the unnecessary logic of setQuantityBreakCode by Form since quant breaks will take precendence
        // here on updating .... 
        SopPage.createCombinedQuatityBreak(this.lines,this.getCompanyInfo().isAccumulatedQtyBreakPricingSupported(),this.getCustomer().getString("priceClassCode"));

        this.calculateFigures();
        
        return detail;
    }
    
    /**
     * Sorts the lines by the comma-separated field names in sortOrder, each with direction flag 1;
     * e.g. "itemCode,lineNumber" sorts by item code, then line number. Nothing happens with one
     * line or an empty order; any error is printed and the sort abandoned.
     */
    public void sortLines() {
        try {
            String[] sorters = this.sortOrder.split(",");
            if(lines.size() > 1 && !this.sortOrder.isEmpty()) {
                MapComparator comparator = new MapComparator();
                List sortFields = new LinkedList();
                for(int k=0;k<sorters.length;k++) {
            sortFields.add(new SortField(sorters[k],(short) 1));
        }
        comparator.setFieldList(sortFields);
                Collections.sort(lines,comparator);
        }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    public ItemPriceValue getLastItemPrice() {
        return lastItemPrice;
    }
    
    /**
     * Prices the current item; with none set it clears lastItemPrice and returns null.
     */
    public Double getCartPrice() throws GenericEntityException {
        if(this.getCurrentItem() == null) {
            lastItemPrice = null;
            System.err.println("ERROR calling StorePage.getCartPrice() when no 'currentItem' has been set.");
            return null;
        }
        return this.getCartPrice(this.getCurrentItem());
    }
    
    public Double getCartPrice(ItemValue item) throws GenericEntityException {
        return this.getCartPrice(item, new Double(1));
    }
    
    public Double getCartPrice(ItemValue item, double quantity) throws GenericEntityException {
        return this.getCartPrice(item, new Double(quantity));        
    }        
    
    public Double getCartPrice(ItemValue item, Double quantity) throws GenericEntityException {
        return this.getCartPrice(item, quantity, (String)null);        
    }
    
    public Double getCartPrice(ItemValue item, String priceClassCode) throws GenericEntityException {
        return this.getCartPrice(item, new Double(1), priceClassCode);
    }
    
    /**
     * Returns the unit price net of discount for one item for this customer, or null when the item
     * is null or pricing throws. A given price class restricts pricing to that class. A BulkPrice
     * stored on the page under "bulkPrice" is reused; otherwise a new EzPrice is built.
     * lastItemPrice is left holding the price record used, for display.
     */
    public Double getCartPrice(ItemValue item, Double quantity, String priceClassCode) throws GenericEntityException {
        lastItemPrice = null;
        if (item == null) return null;
        
        Map priceMap = new HashMap();
        if (priceClassCode != null) {
            priceMap.put("priceClassOnly",Boolean.TRUE);
            priceMap.put("priceClassCode",priceClassCode);
        }
        priceMap.put("customer", this.getCustomer());
        priceMap.put("item", item);
        priceMap.put("warehouse", this.getWarehouse());
        priceMap.put("quantity", quantity);
        // The item list stored on the page under "cartCategoryItemList" is handed to the pricer.
        priceMap.put("items", this.get("cartCategoryItemList"));

        try {
            //bulkprice for rapid calculation
            BulkPrice bulkPrice = (BulkPrice)this.get("bulkPrice");
            double cartPrice = 0;
            boolean discounted = false;
            if(bulkPrice==null) {
                // set a price
                EzPrice ezPrice = new EzPrice(priceMap, this.getDelegator());
                cartPrice = new Double(ezPrice.getUnitPriceNetDiscount());
                discounted = ezPrice.getDiscount() != 0;
                //return same price mode as list price using the EzPrice                
                lastItemPrice = ezPrice.getItemPrice();
            } else {
                bulkPrice.setNewItem(priceMap);
                lastItemPrice = bulkPrice.getItemPrice();
                cartPrice = new Double(bulkPrice.getUnitPriceNetDiscount());
                discounted = bulkPrice.getDiscount() != 0;
            }
            
            // apply the customer's line discount rate if the customer gets a discount
            if (customer.getStringBlankIfNull("discountMarkupInfo").startsWith("D") && !discounted)
            {
            	
            	double discountRate = customer.getAsDouble("lineDiscountRate");
            	
            	// A customer on a discount ("D…") gets the line discount taken off the unit price.
            	// For example, a price of 20.00 at a rate of 10 becomes 18.00. A price that carries a
            	// discount already (its own, or this line discount on a contract price) is not
            	// discounted again, as on the cart's line.
            	cartPrice*=(1-discountRate/100);
                 
            }
                        
            return cartPrice;
        } catch(Exception e) {
            // if no price, no display..
            System.err.println("ERROR getting cart price for " + item.getString("itemCode") + ": " + e.toString());
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Returns the quantity breaks for an item as maps of "level" and "price". Breaks for the
     * customer's price class are used first; if there are none and the item uses quantity breaks,
     * the breaks with no price class for its final break code are read, ordered by level. A break
     * whose price cannot be set is left out; no breaks gives an empty list.
     */
    public List getQuantityBreaks(ItemValue item) throws GenericEntityException {
        //use the quantity breaks of the customer's price class first
    	CustomerValue customer = this.getCustomer();
    	List l = null;
    	if (customer != null && !customer.getStringBlankIfNull("priceClassCode").isEmpty()) {
    		l = item.getQuantityBreaks(customer.getStringBlankIfNull("priceClassCode"));
    	}
        //if no quantity break list, query (lazy instantiation)
        if(l == null || l.size()==0 ) {
            if( item.getIsQuantityBreak()) {
                String quantityBreakCode = item.getFinalQuantityBreakCode();
    
                // db query for the breaks without a price class
                List orList = new LinkedList();
                List conditions = new LinkedList();
	            // "No price class" is matched as either a null or an empty priceClassCode, OR-ed
	            // together and AND-ed with the item code.
	            orList.add(new EntityExpr("priceClassCode", EntityComparisonOperator.EQUALS, null));
	            orList.add(new EntityExpr("priceClassCode", EntityComparisonOperator.EQUALS, ""));
	            conditions.add(new EntityExpr("itemCode", EntityOperator.EQUALS, quantityBreakCode));
	            conditions.add(new EntityConditionList(orList, EntityJoinOperator.OR));
	            EntityConditionList finalConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
	            List orderBy = new LinkedList();
	            orderBy.add("itemCode");
	            orderBy.add("level ASC");
	            l = this.getDelegator().findByCondition("QuantityBreak", finalConditions, null, orderBy);
            }
        }
        
        List qtyBreakList = new LinkedList();
        if( l != null) {            
            Iterator it = l.iterator();
            Map priceMap = new HashMap();
            while (it.hasNext()) {
                QuantityBreakValue qb = (QuantityBreakValue)it.next();
                String customerCode = customer != null ? customer.getString("customerCode") : "";
                try {
                    // Each break is priced for the customer code (empty when there is no customer)
                    // with "1" as the second argument before its price is read.
                    qb.setPrice(customerCode, "1");
                    priceMap = new HashMap();
                    priceMap.put("level", qb.getAsDouble("level"));
                    priceMap.put("price", qb.getPrice());
                    qtyBreakList.add(priceMap);                    
                }catch(Exception e) { /* don't add a qty break if it has a price error */ }
            }    
        } 

        return qtyBreakList;             
    }
    
    
    
    public List getLines() {
        return this.lines;
    }
    
    public List getShippingRates() throws GenericEntityException {
        // Needs an active header.
        return this.header.getShippingRates(false).getRatedShipments();
    }
    
    public List getShippingRatesOriginal() throws GenericEntityException {
        // Returns null while the header has no rates yet; otherwise the same list as
        // getShippingRates.
        if (this.header.getShippingRates() == null) return null;        
        return this.getShippingRates();
    }
    
    /**
     * Rates the order for its current ship-to using the warehouse carrier's rate type when one
     * exists. Needs formattedAddress, which setShipToCode fills.
     */
    public List getNewShippingRates() throws GenericEntityException{
    	String rateType = null;
    	List <RatedShipment> ratedShipments = null;
    	WebsiteValue website = getWebsite();
    	WarehouseCarrierValue wcv = header.getWarehouseCarrier();
    	if(wcv != null) {
    		rateType = wcv.getStringBlankIfNull("rateTypeCode");
    	}
    	
    	Address useAddress = this.formattedAddress;
    	//if the website is set to 'rateZipOnly' mode, then call rate with a default address built on zip alone
    	if(website.isRateZipOnly()) {
    		// In zip-only mode the carrier sees the customer's record with every street and city
    		// line blanked and only the zip and residential flag set.
    		useAddress = this.getFakeAddress(this.formattedAddress.getZip(), website.isRateZipOnlyResidential());
    	}
		ratedShipments = this.header.getShippingRates(useAddress,true,null,rateType).getRatedShipments();
		return ratedShipments;
    }
    
    /**
     * Deletes every stored line and empties the list but keeps the order header, so the same order
     * number is reused for later adds. Shipping choice, card and ship-to are cleared and numbering
     * restarts at 1; the header is recalculated so its totals drop to zero.
     */
    public void clearCart() throws GenericEntityException {     
        List l = this.getLines();
        for(int i=0;i<l.size();i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue)l.get(i);
            detail.doDelete();
        }
        l.clear();
        this.ratedShipment = null;
        this.creditCard = null;
        this.shipToCode = "";
        lineNumber = 1;
        
        //re-calc anything that might still be around, or at least zero everything out
        this.header.calculateFigures();
    }
    
    /**
     * Removes the line with the given number. Unparseable text becomes 0, which matches no line
     * since numbering starts at 1, but quantity breaks and totals are still recomputed.
     */
    public void removeLineByLineNumber(String lineNumber)
    throws GenericEntityException {
        long removeLineNumber = 0;
        try {
            removeLineNumber = Long.parseLong(lineNumber);
        } catch(Exception e) {
            e.printStackTrace();
        }
        List l = this.getLines();
        for(int i=0;i<l.size();i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue)l.get(i);
            // Only the first matching line is removed; lines share numbers only if the counter was
            // reset while lines remained.
            if (detail.getAsLong("lineNumber") == removeLineNumber) {
                detail.doDelete();
                l.remove(i);
                break;
            }
        }
        
        // Removing a line can change the accumulated quantity of a repeated item, so breaks are
        // recombined before totals.
        SopPage.createCombinedQuatityBreak(this.lines,this.getCompanyInfo().isAccumulatedQtyBreakPricingSupported(),this.getCustomer().getString("priceClassCode"));       
        this.header.calculateFigures();
    }
    
    /**
     * Removes the first line whose item code matches case-insensitively, whether or not it came
     * from a promotion.
     */
    public void removeLine(String lineItemCode) 
    throws GenericEntityException {
        List l = this.getLines();
        for(int i=0;i<l.size();i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue)l.get(i);
            if (detail.getString("itemCode").equalsIgnoreCase(lineItemCode)) {
                detail.doDelete();
                l.remove(i);
                break;
            }
        }
        
        SopPage.createCombinedQuatityBreak(this.lines,this.getCompanyInfo().isAccumulatedQtyBreakPricingSupported(),this.getCustomer().getString("priceClassCode"));       
        this.header.calculateFigures();
    }
    
    /**
     * Sets a line's ordered, due and shipped quantities to a whole number. A zero quantity removes
     * the first line carrying that item code through removeLine. The line is not repriced through
     * EzPrice and nothing is backordered; only the pricing values are refreshed before storing.
     */
    public void updateLineQuantity(long lineNumber, Long quantity) 
    throws GenericEntityException {
        List l = this.getLines();
        for(int i=0;i<l.size();i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue)l.get(i);
            if (detail.getAsLong("lineNumber") == lineNumber) {
                // An unchanged quantity skips the line and the loop goes on, ending without a
                // match; totals are recalculated either way.
                if (detail.getAsLong("quantityDue") != quantity.longValue()) {
                    if (quantity.longValue() == 0) {
                        this.removeLine(detail.getString("itemCode"));
                    } else {
                        detail.setString("quantityOrdered", Long.toString(quantity.longValue()));
                        detail.setString("quantityDue", Long.toString(quantity.longValue()));
                        detail.setString("quantityShipped", Long.toString(quantity.longValue()));
                        detail.setPricingValues();
                        detail.store();
                    }
                    break;
                }
            }
        }
        this.header.calculateFigures();
    }

    public boolean getIsCartEmpty() {
        return this.getLines().size() == 0;
    }
    
    
    /*
     * Updates the City, State and Zip of the current ship-to address (or the customer address)
     * with the suggested address at the given index
     */
    public void fixShipToAsSuggested(int index) throws GenericEntityException{
    	//get suggested Address from Header
    	List tmpSuggestedAddresses= this.getSuggestedAddresses();
    	// The index must be within the suggested list or get throws IndexOutOfBoundsException.
    	Address suggested = (Address)tmpSuggestedAddresses.get(index);
    	
    	this.formattedAddress.setCity(suggested.getCity());
    	this.formattedAddress.setZip(suggested.getZip());
    	this.formattedAddress.setState(suggested.getState());
    	if(this.shipToCode!= null && !this.shipToCode.isEmpty()) {
	    	if(!this.shipToCode.equals("customerAddress")) {
		    	ShipToValue shipTo = (ShipToValue)this.getDatabaseUtil().getJustOne("ShipTo",
		                "customerCode", this.customer.get("customerCode"),
		                "shipToCode", this.shipToCode);
		    	shipTo.setString("city", suggested.getCity());
		    	shipTo.setString("state", suggested.getState());
		    	shipTo.setString("zip", suggested.getZip());		    	
		    	shipTo.store();
		        this.formattedAddress = new Address(shipTo); 
		    } else {
		    	customer.setString("city", suggested.getCity());
		    	customer.setString("state", suggested.getState());
		    	customer.setString("zip", suggested.getZip());
		    	customer.store();
		        this.formattedAddress = new Address(customer); 
		    }
	    }
    	header.copyTaxAuthority();
    	this.header.calculateFigures();
    }

    /**
     * "" means the customer's own address; "customerAddress" and "willCall" are the other special
     * values handled by setShipToCode.
     */
    private String shipToCode = "";
    /**
     * Display copies of the chosen ship-to. For the customer's own address address1 holds the
     * customer's name1, address2 its address1 and address3 its address2.
     */
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
        
    /**
     * Address used for shipping rates, local delivery and suggested-address fixes; null until
     * setShipToCode runs.
     */
    private Address formattedAddress = null;
    
    /**
     * Filters for getShipTos, taken from request parameters by setShipToQuery.
     */
    String queryAddress;
    String queryCity;
    String queryState;

    public Address getFormattedAddress(){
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
    //This is for Client request to retrieve rates for zipCode
    public void getShippingEstimate(String zipCode, boolean isResidential, HttpServletRequest request) throws GenericEntityException{
		Address fakeAddress = getFakeAddress(zipCode, isResidential);
	   	this.header.getShippingRates(fakeAddress,true).getRatedShipments();
	   	if(request != null) {    		
	   		this.header.getShippingOptions(fakeAddress).setRequestAttributes(request);
	   	}
    }
  //This is for Client request to retrieve rates for zipCode
    public void getShippingEstimate(String zipCode, boolean isResidential) throws GenericEntityException{
		this.getShippingEstimate(zipCode,isResidential,null);
    }
    
    
    /**
     * Builds an address from the customer's record with every street line, city and state blanked
     * and the residential flag set. A null or empty zip keeps the customer's zip; otherwise the
     * given zip replaces it.
     */
    public Address getFakeAddress(String zipCode, boolean isResidential) throws GenericEntityException {
    	Address fakeAddress = new Address(this.getCustomer());
    	fakeAddress = new Address(this.getCustomer());
    	fakeAddress.setAddress1("");
    	fakeAddress.setAddress2("");
    	fakeAddress.setAddress3("");
    	fakeAddress.setAddress4("");
    	fakeAddress.setCity("");
    	fakeAddress.setState("");
    	
    	fakeAddress.setResidentialAddress(isResidential);
    	
		if(zipCode != null && !zipCode.isEmpty()) {
			fakeAddress.setZip(zipCode);
		}
		
		return fakeAddress;		
    }
    
    /**
     * Chooses where the order ships and updates the page address and the header to match. Blank,
     * null or "customerAddress" uses the customer's own address with header code "SM**";
     * "willCall" uses the warehouse address with code "MN**"; any other code is looked up among
     * the customer's ship-tos. Totals are recalculated at the end, so a header must exist.
     */
    public void setShipToCode(String shipToCode) throws GenericEntityException {
        this.shipToCode = shipToCode;
        CustomerValue customer = this.getCustomer();
        if (shipToCode == null || shipToCode.trim().length() == 0 || shipToCode.equals("customerAddress")) {
            this.address1 = customer.getString("name1");
            this.address2 = customer.getString("address1");
            this.address3 = customer.getString("address2");
            this.city = customer.getString("city");
            this.state = customer.getString("state");
            this.zip = customer.getString("zip");
            this.formattedAddress = new Address(customer);
            if (this.header != null) {
                this.header.set("shipToCode", "SM**");
                this.header.copyFromCustomer(true, true, true);
                this.header.store();
            }
        } else	
        	if (shipToCode.equals("willCall")) {
            // Will-call stores a per-order ship-to row built from the warehouse address and its
            // tax codes; createOrStore inserts it or overwrites an existing row for the order. The
            // page's address1 to zip fields are not changed in this branch.
            this.header.set("shipToCode", "MN**");
            this.header.store();
            Map m = new HashMap();
            WarehouseValue warehouse = this.getWarehouse();
            GenericDelegator delegator = this.getDelegator();
			m.put("divisionCode",this.header.getString("divisionCode"));
			m.put("orderCode",this.header.getString("orderCode"));
			m.put("address1",warehouse.getString("name"));
			m.put("address2",warehouse.getString("address1"));
			m.put("address3",warehouse.getString("address2"));
			m.put("city",warehouse.getString("city"));
			m.put("state",warehouse.getString("state"));
			m.put("zip",warehouse.getString("zip"));
			m.put("stateTaxCode",warehouse.getString("stateTaxCode"));
			m.put("countyTaxCode",warehouse.getString("countyTaxCode"));
			m.put("cityTaxCode",warehouse.getString("cityTaxCode"));
			SalesOrderShipToValue salesOrderShipTo = (SalesOrderShipToValue)delegator.makeValue("SalesOrderShipTo", m);
			salesOrderShipTo = (SalesOrderShipToValue)delegator.createOrStore(salesOrderShipTo);
			this.formattedAddress = new Address(salesOrderShipTo);
        } else {
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
            ShipToValue shipTo = (ShipToValue)databaseUtil.getJustOne("ShipTo",
                    "customerCode", customer.get("customerCode"),
                    "shipToCode", shipToCode);

            // An unknown ship-to code leaves the address fields and header ship-to unchanged,
            // although the page keeps the new code.
            if (shipTo != null) {
                this.address1 = shipTo.getString("address1");
                this.address2 = shipTo.getString("address2");
                this.address3 = shipTo.getString("address3");
                this.city = shipTo.getString("city");
                this.state = shipTo.getString("state");
                this.zip = shipTo.getString("zip");
                this.formattedAddress = new Address(shipTo); 
                if (this.header != null) {
                    this.header.set("shipToCode", shipToCode);
                    this.header.store();
                }
                // The tax authority follows the ship-to, so it is copied and stored after the code
                // changes.
                this.header.copyTaxAuthority();
                this.header.store();
            }
             
            
        }                
        this.header.calculateFigures();
    }
    
    public void calculateFigures() throws GenericEntityException {
        // Creates the header if needed, then recalculates with true passed to the header.
        this.getHeader().calculateFigures(true);
    }
    
    /**
     * Finds items whose code contains the search text within all descendants of the default
     * category; the default category itself is not included. E.g. " abc " becomes "%abc%".
     * Categories reached more than once are kept once, keyed by their code.
     */
    public List getItemList(String searchString) throws GenericEntityException {
        List webCatList = this.getSubWebCats(this.getDefaultWebCategory().getAsLong("webCategoryCode"));
        Map m = new HashMap();
        for (int i = 0; i < webCatList.size(); i++) {
            WebCategoryValue webCat = (WebCategoryValue)webCatList.get(i);
            m.put(webCat.getLong("webCategoryCode"), webCat);
        }    
        webCatList = new LinkedList(m.values());
        List webCategoryCodeList = new LinkedList();
        for (int i = 0; i < webCatList.size(); i++) {
            WebCategoryValue webCat = (WebCategoryValue)webCatList.get(i);
            webCategoryCodeList.add(webCat.getLong("webCategoryCode"));
        }
        searchString = ("%" + searchString.trim() + "%");
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("webCategoryCode", EntityOperator.IN, webCategoryCodeList));
        conditions.add(new EntityExpr("itemCode", EntityOperator.LIKE, searchString));
        List itemList = getDelegator().findByAnd("Item", conditions);
        return itemList;
    }
    
    /**
     * Returns the child categories and then, appended, all of their descendants, by recursing on
     * each child. Parent links must form a tree; a category that is its own ancestor would recurse
     * without end.
     */
    public List getSubWebCats(long webCategoryCode) throws GenericEntityException {
        Map m = new HashMap();
        m.put("parentWebCategoryCode", new Long(webCategoryCode));
        DatabaseUtil.getDatabaseUtil(this.getDelegator());
        List subWebCats = getDelegator().findByAnd("WebCategory", m);
        List iterate = new LinkedList(subWebCats);
        for (int i = 0; i < iterate.size(); i++) {
            WebCategoryValue webCat = (WebCategoryValue)iterate.get(i);
            subWebCats.addAll(this.getSubWebCats(webCat.getLong("webCategoryCode").longValue()));
        }
        return subWebCats;
    }
    
    public boolean getIsAvila() {
        return isAvila;
    }

    public void setIsAvila(boolean isAvila) {
        this.isAvila = isAvila;
    }

    public WebSearchBean getWebSearchBean() {
        return webSearchBean;
    }

    public void setWebSearchBean(WebSearchBean webSearchBean) {
        this.webSearchBean = webSearchBean;
    }

    public boolean getItemSelected() {
        return getCurrentItem() != null;
    }
    
    public ItemValue getCurrentItem() {
        return this.currentItem;
    }

    public void setCurrentItem(ItemValue currentItem) {
        this.currentItem = currentItem;
    }
    
    public Address getCustomerAddress() throws GenericEntityException {
        return this.getCustomer().getAddress();        
    }

    
    public void setShipToQuery(HttpServletRequest request) {
        this.queryAddress = request.getParameter("address");
        this.queryCity = request.getParameter("city");
        this.queryState = request.getParameter("state");        
    }
    
    int totalShipToCount = 0;
    public int getTotalShipToCount() {
        return totalShipToCount;        
    }
    
    public String getQueryAddress() {
        return queryAddress;
    }

    public String getQueryState() {
        return queryState;
    }

    public String getQueryCity() {
        return queryCity;
    }

    List uniqueStates = null;
    public List getUniqueStates() {
        return uniqueStates;
    }

    List uniqueCities = null;
    public List getUniqueCities() {
        return uniqueCities;
    } 
    
    /**
     * Returns the customer's ship-tos filtered by queryState, queryAddress and queryCity, sorted
     * by address1, city, state and address2. Along the way it records the unfiltered count and the
     * sorted unique states and cities for the filter lists; with a state filter the cities come
     * only from that state. No customer gives an empty list and leaves the counts alone.
     */
    public List getShipTos() throws GenericEntityException {
        CustomerValue customer = this.getCustomer();
        if (customer == null) return new LinkedList();
        Map m = new HashMap();
        m.put("customerCode", customer.getString("customerCode"));
        List l = this.getDelegator().findByAnd("ShipTo", m);
        totalShipToCount = l.size();
        Iterator it = l.iterator();
        Map states = new HashMap();
        Map cities = new HashMap();
        while (it.hasNext()) {
            ShipToValue shipTo = (ShipToValue)it.next();
            String state = shipTo.getString("state");
            if (state != null && state.trim().length() > 0) states.put(state, shipTo); 
            String city = shipTo.getString("city");
            if (city != null && city.trim().length() > 0) cities.put(city, shipTo);             
        }   
        if (queryState != null && queryState.trim().length() > 0) {
            cities = new HashMap();
            m.put("state", queryState);
            l = this.getDelegator().findByAnd("ShipTo", m);
            it = l.iterator();
            while (it.hasNext()) {
                ShipToValue shipTo = (ShipToValue)it.next();
                String city = shipTo.getString("city");
                if (city != null && city.trim().length() > 0) cities.put(city, shipTo);             
            }   
             
        }
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("customerCode", EntityComparisonOperator.EQUALS, customer.getString("customerCode")));
        if (queryState != null && queryState.trim().length() > 0) 
            conditions.add(new EntityExpr("state", EntityComparisonOperator.EQUALS, queryState));
        if (queryAddress != null && queryAddress.trim().length() > 0) {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
            // The address filter is wrapped in % and matched with LIKE against all four address
            // lines, OR-ed, so a match in any line keeps the ship-to.
            String tmpAddress = dbUtil.getString("%" + queryAddress.trim() + "%");
            List orList = new LinkedList();
            orList.add(new EntityExpr("address1", EntityComparisonOperator.LIKE, tmpAddress));
            orList.add(new EntityExpr("address2", EntityComparisonOperator.LIKE, tmpAddress));
            orList.add(new EntityExpr("address3", EntityComparisonOperator.LIKE, tmpAddress));
            orList.add(new EntityExpr("extraAddressLine", EntityComparisonOperator.LIKE, tmpAddress));
            conditions.add(new EntityConditionList(orList,EntityJoinOperator.OR));
        }
        if (queryCity != null && queryCity.trim().length() > 0) {
            conditions.add(new EntityExpr("city", EntityComparisonOperator.EQUALS, queryCity));
        }
        l = (List)this.getDelegator().findByAnd("ShipTo", conditions);
        
        uniqueCities = new LinkedList(cities.keySet());
        uniqueStates = new LinkedList(states.keySet());
        Collections.sort(uniqueCities);
        Collections.sort(uniqueStates);
        
        try {
            MapComparator comparator = new MapComparator();
            List sortFields = new LinkedList();
            sortFields.add(new SortField("address1", (short) 1));
            sortFields.add(new SortField("city", (short) 1));
            sortFields.add(new SortField("state", (short) 1));
            sortFields.add(new SortField("address2", (short) 1));
            comparator.setFieldList(sortFields);
            Collections.sort(l,comparator);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return l;
    } 

    
    /**
     * Keeps the card form's values on the page so the form can be shown again; the request's
     * "action" is stored under "creditCardAction".
     */
    public void saveEditCreditCardData(HttpServletRequest request) {
        this.put("nameOnCard", request.getParameter("nameOnCard"));
        this.put("creditCardAction", request.getParameter("action"));
        this.put("creditCompanyCode", request.getParameter("creditCompanyCode"));
        this.put("securityCode", request.getParameter("securityCode"));
        this.put("creditCardNumber", request.getParameter("creditCardNumber"));
        this.put("expireMonth", request.getParameter("expireMonth"));
        this.put("expireYear", request.getParameter("expireYear"));        
    }
    
    public double getOrderQuantity() throws GenericEntityException {
        if (this.header == null) return 0.0;
        return this.getHeader().getOrderQuantity();
    }
    
    public boolean getCanSkipPayment() throws GenericEntityException {
        // Needs a header; payment can be skipped unless the order's terms require web orders to be
        // paid in full.
        return !this.header.getTerms().webOrdersMustPayInFull();
    }
        
    public boolean getIsCreditCardNull() {
        return this.creditCard == null;
    }

    private void Address(ShipToValue shipTo) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    public String getSortOrder() {
        return sortOrder;
    }
    
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    // marks the order for local delivery when the ship-to zip matches a local postal code
    public void checkForLocalDelivery() throws GenericEntityException {
        if(this.header != null) {
            this.header.setLocalDelivery(false);
        }
        List<GenericValue> zipCodes = this.getDelegator().findAll("LocalPostalCode");
        for(int i=0;i<zipCodes.size();i++) {
            String localZip = zipCodes.get(i).getString("localPostalCode");
            if(this.formattedAddress.getZip().equals(localZip) || this.formattedAddress.getZip().startsWith(localZip)) {
                this.header.setLocalDelivery(true);
                break;
            }
        }
    }

    public boolean getIsShippable() {
        return this.header.getIsShippable();
    }
    
    /**
     * Builds a catalog path for an item: its first category row by item code, else the first
     * category of its attribute group; then that category's catalog node. Returns null when the
     * item does not exist, "" when no category or node is found, and an error text when anything
     * throws.
     */
    public String getItemURLPieces(String itemCode) throws GenericEntityException {
        try{
            Map m = new HashMap();
            m.put("itemCode",itemCode);
            List l = this.getDelegator().findByAnd("Item", m);
            if(l == null || l.isEmpty())
                return null;
            ItemValue item = (ItemValue)l.get(0);
            String ret ="";
            
            //look thru the item categories to get the category for this item
            m.clear();
            m.put("itemCode", item.getString("itemCode"));
            CatalogNodeValue catalogNode = null;
            Long cartCategoryId = null;
            l = this.getDelegator().findByAnd("ItemCategory", m);
            GenericValue itemCategory = null;
            m.clear();
            if(l.size() >0) {
                itemCategory = (GenericValue)l.get(0);
            } else {
                m.clear();
                m.put("itemId", item.getLong("itemId"));
                l = this.getDelegator().findByAnd("ItemGroup", m);
                if(l.size() > 0) {            
                    GenericValue itemGroup = (GenericValue)l.get(0);
                    m.clear();
                    m.put("itemAttributeGroupId", itemGroup.getLong("itemAttributeGroupId"));
                    l = this.getDelegator().findByAnd("ItemCategory", m);
                    if(l.size() > 0) {
                        itemCategory = (GenericValue)l.get(0);
                    }
                }
            }
            
            if(itemCategory != null) {
                m.clear();
                cartCategoryId = itemCategory.getLong("cartCategoryId");
                m.put("cartCategoryId", cartCategoryId);
                l = this.getDelegator().findByAnd("CatalogNode", m);
                if(l.size() >0) {
                    catalogNode = (CatalogNodeValue)l.get(0);
                }
               if(catalogNode != null) {
                List<String> retList = catalogNode.getURLPiecesUpToRoot();
                ret = "";
                // Each piece is put in front of the text so far, reversing the list; e.g. pieces
                // ["widgets", "tools", "root"] give "/root/tools/widgets".
                for (int i = 0; i < retList.size(); i++) {
                    ret = "/" + retList.get(i) + ret;
                }
              }
            }
            return ret;
        }catch(Exception e) {
            e.printStackTrace();
        }
        return "Error occured in calc of URL";        
    }
    
    /**
     * HTML fragment with the order code, each line's item code and ordered quantity, and the
     * invoice total in bold. Needs an active header.
     */
    public String getOrderSummaryAsHtml() throws GenericEntityException{
        String summary="";
        summary +="<br/>Order Code "+this.header.getString("orderCode");
        summary +="<br/>Ordered Items ";
        for(int i=0;i<this.getLines().size();i++)
        {
            SalesOrderDetailValue detailValue = (SalesOrderDetailValue)this.getLines().get(i);
            summary +="<br/>Item Number:"+detailValue.getString("itemCode")+"--- Ordered Qty"+detailValue.getString("quantityOrdered");
        }
        summary +="<br/><b>Total Order Value:"+this.header.getInvTotal()+"</b>";
        return summary;
    }
    
    public List getCreditCardCompanies() throws GenericEntityException {
        return this.getDelegator().findAllCache("CreditCompany");
    }
    
    /** USE THE GIVEN HEADER AS THE CURRENT ORDER AND RELOAD ITS LINES */
    public void reloadHeader(SalesOrderHeaderValue headerValue) throws GenericEntityException {
        header = headerValue;
        //re-calc the tax flag from the customer
        header.copyFromCustomer(true);
        header.setString("taxFlag", header.getDefaultTaxFlag());
        this.reloadDetail();
    }

    /** RELOAD THE LINES OF THE HEADER AND RE-SYNC THE LINE NUMBER */
    public void reloadDetail() throws GenericEntityException {
        List details = header.getDetail();
        this.lines = new LinkedList();
        int nextLineNumber = 1;
        for (int i = 0; i < details.size(); i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue)details.get(i);
            detail.setString("itemCode", detail.getString("itemCode").trim());
            int lineNumber = detail.getLong("lineNumber").intValue();
            if (nextLineNumber < lineNumber) nextLineNumber = lineNumber;
            lines.add(detail);            
        }
        this.lineNumber = nextLineNumber + 1;
    }

    /** Warehouse changed.... cancel current order and recrate and re-send all lines (actually just items; will recalc) */
    public void calculateOnWarehouseChange() throws GenericEntityException {
        
        List newLines = new LinkedList();
    	newLines.addAll(this.getLines());
        
        this.cancelCurrentOrder();
        this.startNewOrder();
        this.warehouse = null;
        
        //create a header with the new warehouse
        this.header=this.getHeader();

        for (int i = 0; i < newLines.size(); i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue)newLines.get(i);
            this.addItemToCart(detail.getString("itemCode"), detail.getAsDouble("quantityDue"));
        }

    
    }

    /**
     * Sets the ship-via and zeroes freight, creating the header if there is none yet.
     */
    public void setWillCallOrder(String shipViaCode) throws GenericEntityException {
        this.getHeader().set("shipViaCode", shipViaCode);
        this.getHeader().set("freightAmount", Integer.valueOf(0));
        this.getHeader().store();
    }

    public boolean getHasLocalDelivery() throws GenericEntityException {
        if (this.header == null) return false;
        return this.getHeader().isLocalDelivery(); 
    }
    
    public int getNumberOfPackages() throws GenericEntityException {
        int count=0;
        if(this.header!=null)
            count = this.header.getPackages().size();
        return count;
    }
 
    public boolean isAnonymous() {
        // Read from the value stored on this page under "isAnonymous"; absent means anonymous.
        if(this.get("isAnonymous") != null) {
            return (Boolean)this.get("isAnonymous");
        } else return true;
    }
    
    public boolean getHazardousShippingMessage() {
        // Needs a header that already holds shipping rates.
        return this.header.getShippingRates().getHazardousShippingMessage();
    }
    
    public String getServiceCode(String shipViaCode) {
        Map m = new HashMap();
        m.put("shipViaCode",shipViaCode);
        // Returns null when no ship-via row has this code.
        ShipViaValue shipVia = (ShipViaValue)DatabaseUtil.getDatabaseUtil(this.getDelegator()).getJustOne("ShipVia", m);
        if(shipVia != null) {
            return shipVia.getString("serviceCode");
        }
        return null;
    }
    
    public ManufacturerValue getManufacturer(ItemValue item) {
        if(item == null) return null;
        //get the 'manufacturer' column of item if there is one..
        String manufacturerCode = item.getString("manufacturer");
        return this.getManufacturer(manufacturerCode);
    }
    
    /**
     * A null or empty manufacturer code returns null without a lookup.
     */
    public ManufacturerValue getManufacturer(String manufacturerCode) {
        if(manufacturerCode!= null && !manufacturerCode.isEmpty()) {            
            return (ManufacturerValue)this.getDatabaseUtil().getJustOne("Manufacturer", "manufacturerCode",manufacturerCode);                     
        }
        return null;
    }
   
    /* SEARCH PAGE RELATED METHODS */
    public void setSearchSortField(String sortField) {
        // Any failure, including a missing search bean, is printed and ignored, leaving the sort
        // unchanged.
        try {
            this.getWebSearchBean().setSortField(sortField);
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }
    
    
    public void setCatalog(ServletRequest request, HttpSession session, long cartCatalogId) throws GenericEntityException {
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());        
        CartCatalogValue cartCatalog = (CartCatalogValue)databaseUtil.getJustOne("CartCatalog", "cartCatalogId", Long.valueOf(cartCatalogId));
        this.setCatalog(request,session,cartCatalog);        
    }
    
    /**
     * Selects a catalog and publishes it, its root node and that node's category on the request
     * and in the session; the category hierarchy goes on the request only. A catalog with a
     * positive altCartCatalogId is replaced by that alternate before anything else is read.
     */
    public void setCatalog(ServletRequest request, HttpSession session, CartCatalogValue cartCatalog) throws GenericEntityException {
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());        
        
        Long altCartCatalogId = cartCatalog.getAsLong("altCartCatalogId");
        if(altCartCatalogId > 0L) {
            cartCatalog = (CartCatalogValue)databaseUtil.getJustOneNullIfAbsent("CartCatalog", MapMaker.get("cartCatalogId",new Long(altCartCatalogId.longValue())));
        }        
        
        CatalogNodeValue catalogNode = (CatalogNodeValue)databaseUtil.getJustOne("CatalogNode", "catalogNodeId", cartCatalog.getLong("catalogNodeId"));
        CartCategoryValue cartCategory = (CartCategoryValue)databaseUtil.getJustOne("CartCategory", "cartCategoryId", catalogNode.getLong("cartCategoryId"));
        request.setAttribute("cartCatalog", cartCatalog);
        request.setAttribute("catalogNode", catalogNode);
        request.setAttribute("cartCategory", cartCategory);
        session.setAttribute("currentCartCatalog", cartCatalog);
        session.setAttribute("currentCatalogNode", catalogNode);
        session.setAttribute("currentCartCategory", cartCategory);        
        request.setAttribute("categoryHierarchy", cartCatalog.getCategoryHierarchyList(catalogNode));       
    }
    
    //PROMOTIONS RELATED METHODS------------------------------------------------------------------
    public Promotion getPromotion(String identifier) throws GenericEntityException {
        // The promotion is found by identifier within this website only.
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
        PromotionValue pv = (PromotionValue)dbUtil.getJustOne("Promotion", "identifier", identifier, "websiteId",this.getWebsite().getLong("websiteId"));
        Promotion promotion = pv.getPromotion(this);
        return promotion;
    }
    
    /**
     * The promotion type is looked up by its identifier, then promotions of that type for this
     * website are returned.
     */
    public List<Promotion> getPromotions(String promotionType) throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
        PromotionTypeValue ptv = (PromotionTypeValue)dbUtil.getJustOne("PromotionType", "identifier", promotionType);
        return this.getPromotions(ptv);
    }
    
    /** Return a list of promotions valid for this website */
    public List<Promotion> getPromotions() throws GenericEntityException {
        return this.getPromotions((PromotionTypeValue)null);
    }
    
    /** Return a list of promotions valid for this website */
    public List<Promotion> getPromotions(PromotionTypeValue promotionType) throws GenericEntityException {
        Map m = new HashMap();
        m.put("websiteId", this.getWebsite().getLong("websiteId"));
        if (promotionType != null)
            m.put("promotionTypeId", promotionType.get("promotionTypeId"));
        List l = this.getDelegator().findByAnd("Promotion",m);
        List<Promotion> promotions = new LinkedList();
        Iterator it = l.iterator();
        while(it.hasNext()) {
            PromotionValue pv = (PromotionValue)it.next();
            promotions.add(pv.getPromotion(this));
        }    
        return promotions;
    }
    
    /**
     * Collects the "promotionId" of each promotion of this website.
     */
    public List getPromotionIdList() throws GenericEntityException {
        List l= getPromotions();
        List returnList= new LinkedList();
        Iterator it = l.iterator();
        while(it.hasNext()) {
            BaseValue bv = (BaseValue) it.next();        
            returnList.add(bv.get("promotionId"));
        }        
        return returnList;
    }
    //END PROMOTIONS RELATIVE METHODS-------------------------------------------------------------
    
    public boolean isCheckoutMode() {
        boolean isit = false;
        try{
            Boolean checkoutMode = (Boolean)this.get("checkoutMode");
            if(checkoutMode == null)
                isit = false;
            else
                isit = checkoutMode;
        }catch(Exception e) {
            e.printStackTrace();
        }finally{
            return isit;    
        }    
    }
}
