package com.fenvovex.rules;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.shipping.ShippingServiceFactory;
import com.fenvovex.util.JSONUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.entity.GenericEntityException;

public abstract class OrderOrInvoiceHeaderValue extends BaseValue {

	/**
	 * Cache filled by calculateFigures and read by the total getters; it is computed only while
	 * the key it asks for is missing.
	 */
	Map totals = new HashMap();


	/**
	 * Prints every document of the shipment with the given sequence number to the label printer
	 * and marks the shipment as printed after each one. Errors are logged and end the printing
	 * early; the result is true if at least one document was printed.
	 */
	public boolean printShipmentLabel(String labelPrinterCode,Long sequenceNumber) {
		System.out.println("\n\nprintShipmentLabel()...seq: "+sequenceNumber+"....prt: "+labelPrinterCode+".......................\n\n");
		DocumentStore ds = DocumentStore.getDocumentStore(getDelegator());
		boolean printed = false;
  		try {

			ShipmentTrackingValue shipment = getTrackingRecord(sequenceNumber);

			for (DocumentValue doc : shipment.getAllMyDocuments()) {
				System.out.println("Printing doc: "+doc.get("identifier"));
				ds.print(doc, labelPrinterCode);
				printed = true;
				shipment.set("addressLabelPrinted","Y");
				shipment.store();
			}

		} catch (Exception e) {
  			System.out.println("ERROR OCCURED IN SHIPPING LABEL PRINT: "+e.getMessage());
			e.printStackTrace();
		}

		return printed;
	}

	/**
	 * Looks up through the entity cache by division, order, invoice and sequence. Returns null
	 * unless exactly one record matches, so duplicates are treated the same as no match.
	 */
	public ShipmentTrackingValue getTrackingRecord(Long sequenceNumber) {
		ShipmentTrackingValue tracking = null;
		try {
			List existing = new ArrayList();
			Map m = new HashMap();
			m.put("divisionCode", getString("divisionCode"));
			m.put("reference", getString("orderCode"));
			m.put("invoiceCode", getString("invoiceCode"));
			m.put("sequenceNumber", sequenceNumber);
			existing = getDelegator().findByAndCache("ShipmentTracking",m);
			if (existing.size() == 1) {
				tracking = (ShipmentTrackingValue)existing.get(0);
			} else {
				System.out.println("Failed to find tracking record, seq: "+sequenceNumber);
			}
		} catch (Exception e) {
			System.out.println("\tError: "+e.getMessage());
			e.printStackTrace();
		}
		return tracking;
	}

	/**
	 * The first element of getDepositPayments is taken to be the latest; null when there are no
	 * deposits.
	 */
	public CreditTransactionValue getLastDepositPayment() {
		List l = getDepositPayments();
		if (l.size()>0)
			return (CreditTransactionValue) l.get(0);
		else
			return null;
	}

	/**
	 * A customer rate that is null or zero falls back to the salesman's commission, and to 0 when
	 * both are missing.
	 */
	public Double getCommissionRate() throws GenericEntityException {
		Double commRate = getCustomer().getDouble("commissionRate");
		if (commRate == null || commRate.doubleValue() == 0) {
			SalesmanValue salesman = getSalesman();
			if (salesman != null) commRate = salesman.getDouble("commission");
		}
		return commRate == null ? new Double("0") : commRate;
	}

	/**
	 * Returns null, not an empty list, when either argument is null. Otherwise returns the sales
	 * lines whose item carries this core type and which come from the given warehouse.
	 */
	public List <SalesOrderDetailValue>getCoreItemLines(CoreTypeValue coreType,String warehouseCode) throws GenericEntityException {
		if (coreType == null || warehouseCode == null)
			return null;

		List <SalesOrderDetailValue> l1 = getDetail(true);
		List <SalesOrderDetailValue>l2 = new ArrayList<SalesOrderDetailValue>();

		for (SalesOrderDetailValue dtl : l1 ) {
			String lineType = dtl.getStringBlankIfNull("lineType");
			if (dtl.getItem() != null && lineType.equals("S") && (dtl.getItem().getHasCore()) &&
					 (dtl.getItem().getCore().equals(coreType)) && (dtl.getString("warehouseCode").equals(warehouseCode)))
				l2.add(dtl);
		}

		return l2;
	}

	/**
	 * A core line is matched on item, warehouse and the description "CORE". When several match,
	 * the first one is returned after a log message.
	 */
	public SalesOrderDetailValue getCoreLine(CoreTypeValue coreType,String warehouseCode) throws GenericEntityException {
		if (coreType == null) return null;
		String coreItemCode = coreType.getString("itemCode");

		Map m = new HashMap();
		m.put("itemCode", coreItemCode);
		m.put("warehouseCode", warehouseCode);
		m.put("itemDescription", "CORE");

		List tmpList = getRelatedByAnd("SalesOrderDetail", m);

		if (tmpList.size() > 1) {
			System.out.println("getCoreLine() ERROR: Should be unique per item,wh,descrip. type: " + coreType.toString()
					 + "  wh: " + warehouseCode + "  size: " + tmpList.size());
		}

		if (tmpList.size() > 0) {
			return (SalesOrderDetailValue) tmpList.get(0);
		} else
			return null;
	}

	public Double getLoadedCommissionRate() throws GenericEntityException {
		Double commRate = getDouble("headerCommisRate");
		if (commRate == null || commRate.doubleValue() == 0) {
			SalesmanValue salesman = getSalesman();
			if (salesman != null) commRate = salesman.getDouble("commission");
		}
		return commRate == null ? new Double("0") : commRate;
	}

	/**
	 * The rate is a percentage: a profit of 200 at a rate of 5 gives a commission of 10.
	 */
	public Double getLoadedCommissionAmount() throws GenericEntityException {
		return getLoadedProfit()*getLoadedCommissionRate()/100;
	}  

	public Double getTotalPackagedWeight() throws GenericEntityException {
		double totalWeight = 0;
		for (ShipmentTrackingValue shipment : getShipments()) {
			totalWeight = totalWeight + shipment.getAsDouble("weight");
		}

		System.out.print("Total Packaged Weight : "+totalWeight+"\n");

		return totalWeight;
	}

	public Double getTotalShippingWeight() throws GenericEntityException {
		return getTotalShippingWeight(this.getDetail());
	}

	public Double getTotalShippingWeight(List details) throws GenericEntityException {
		double totalWeight = 0;
		for (Iterator i = details.iterator();i.hasNext();) {
			SalesOrderDetailValue detail = (SalesOrderDetailValue) i.next();

			System.out.println("In Detail Shipping Weight : "+detail.getAsDouble("shippingWeight"));
			totalWeight = totalWeight + detail.getWeightForFreight();
		}

		System.out.print("Total Order Weight : "+totalWeight+"\n");

		return totalWeight;
	}

	public Map getDetailForSop() throws JSONException, GenericEntityException  {
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());

		boolean allZero = true;
		companyInfo.getHasCoreItems();

		List l = getDetailByDisplayOrder();
		for (int i = 0; i < l.size(); i++) {
			OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
			if (dd.getAsLong("displayOrder") != 0) allZero = false;
			System.out.println("LINE " + i + " " + dd.get("lineNumber") + " [" + dd.get("displayOrder") + "] "
					 + dd.getString("lineType") + " " + dd.getString("itemCode"));
		}
		// When every line has displayOrder 0, the lines are renumbered and stored before the JSON
		// is built; each line is removed and recreated because lineNumber is part of what is
		// written back, so a plain store would not move it.
		if (allZero) {
			System.out.println("NEED TO FIX");
			int displayOrder = 1;
			int lineNumber = 100;
			// Starting base line number: the smallest multiple of 100, from 100 up, not less than
			// the line count, capped once it passes 1000. For 250 lines this gives 300.
			while (lineNumber < l.size()) {
				lineNumber = lineNumber + 100;
				if (lineNumber > 1000) break;
			}
			// If the first line is an item line, the base and display order are set back one step,
			// because the loop below bumps both on every item line, so that line ends up at
			// display order 1 on the first base.
			if (l.size() > 0) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(0);
				if (dd.getString("lineType").matches("[NDSdM]")) {
					displayOrder = 0; // first detail line becomes display order 1
					lineNumber = lineNumber-100;
				} else {
					displayOrder = 1;
				}
			}
			int lastBaseLineNumber = lineNumber;
			// Item lines (types N, D, S, d, M) open a new group at the next multiple of 100 and
			// the next display order; comment lines that follow take consecutive numbers after
			// their item. With base 300 the order "S, comment, S" becomes 400, 401, 500 with
			// display orders 1, 1, 2.
			for (int i = 0; i < l.size(); i++) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
				if (dd.getString("lineType").matches("[NDSdM]")) {
					displayOrder++;
					lineNumber = lastBaseLineNumber+100;
					lastBaseLineNumber = lineNumber;
				}
				System.out.println("FIXING " + dd.get("lineNumber") + " " + dd.get("displayOrder"));
				dd.set("displayOrder", new Long(displayOrder));
				// The record is removed and then recreated under the new lineNumber, so a failure
				// between remove and create leaves that line deleted.
				dd.remove();
				dd.set("lineNumber", new Long(lineNumber++));
				dd.create();
			}
			for (int i = 0; i < l.size(); i++) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
				System.out.println("FIXED? " + i + " " + dd.get("lineNumber") + " [" + dd.get("displayOrder") + "] "
						 + dd.getString("lineType") + " " + dd.getString("itemCode"));
			}

		}

		JSONArray json = new JSONArray();
		JSONArray jsonCoreTypeItems = new JSONArray();
		JSONObject lineObject = null;
		long currentDisplayOrder = 0;

		for (int i = 0; i < l.size(); i++) {
			BaseValue bv = (BaseValue) l.get(i);
			long displayOrder = bv.getAsLong("displayOrder");
			// Lines are grouped by displayOrder; a change of value starts a new output object
			// carrying seven empty comment slots, one for each comment type 1 to 7. This relies on
			// the list coming in display order.
			if (displayOrder != currentDisplayOrder) {
				currentDisplayOrder = displayOrder;

				JSONArray comments = new JSONArray();
				for (int ct = 1; ct <= 7; ct++) {
					JSONObject j = new JSONObject();
					j.put("comments", new JSONArray());
					j.put("hasComments", Boolean.FALSE);
					j.put("commentType", new Long(ct));
					comments.put(j);
				}

				if (bv.getString("lineType").matches("[NDSdM]")) {
					lineObject = bv.getJSONObject();
					String description = bv.getString("itemDescription");
					if (description != null)
						description = description.replaceAll("\u0097", "\u2014");
					lineObject.put("itemDescription",description);
				} else {
					lineObject = new JSONObject();
					lineObject.put("commentSet", Boolean.TRUE);
					lineObject.put("displayOrder", bv.getLong("displayOrder"));
					lineObject.put("itemDescription", "Header Comments");
					lineObject.put("itemCode", "Comments");
					lineObject.put("lineNumber", bv.getLong("lineNumber"));
				}

				lineObject.put("comments", comments);

				// Automatic core lines of type S go to the separate core list; every other group
				// goes to the main list.
				if(lineObject.has("lineType") && lineObject.getString("lineType").matches("[S]") && lineObject.getBoolean("autoCoreLine"))
					jsonCoreTypeItems.put(lineObject);
				else
					json.put(lineObject);
			}

			if (!bv.getString("lineType").matches("[NDSdM]")) {
				JSONArray comments = lineObject.getJSONArray("comments");
				String lineType = bv.getString("lineType");
				if(lineType.equals("B")) lineType = "6"; else if (lineType.equals("O")) lineType = "4";else if (lineType.equals("I")) lineType = "2";
				JSONObject commentsOfType = comments.getJSONObject(Integer.parseInt(lineType) - 1);
				commentsOfType.put("hasComments", Boolean.TRUE);
				JSONArray commentLines = (JSONArray) commentsOfType.get("comments");
				commentLines.put(bv.getJSONObject());
			}
		}

		Map returnMap = new HashMap();
		returnMap.put("coreTypeItems", jsonCoreTypeItems);
		returnMap.put("nonCoreTypeItems", json);

		return returnMap;
	}


	public JSONArray getDetailForSopV2() throws JSONException, GenericEntityException  {
		List l = getDetail();
		boolean allZero = true;
		for (int i = 0; i < l.size(); i++) {
			OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
			if (dd.getAsLong("displayOrder") != 0) allZero = false;
			System.out.println("LINE " + i + " " + dd.get("lineNumber") + " [" + dd.get("displayOrder") + "] "
					 + dd.getString("lineType") + " " + dd.getString("itemCode"));
		}
		if (allZero) {
			System.out.println("NEED TO FIX");
			// Display order starts at 2 because the header comment object built below takes
			// display order 1. Only item lines are renumbered here, and the comment lines keep 0.
			int displayOrder = 2;
			for (int i = 0; i < l.size(); i++) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
				if (dd.getString("lineType").matches("[NDSdM]")) {
					dd.set("displayOrder", new Long(displayOrder++));
					dd.store();
					System.out.println("FIXING " + dd.get("lineNumber") + " " + dd.get("displayOrder"));
				}
			}
			for (int i = 0; i < l.size(); i++) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
				System.out.println("FIXED? " + i + " " + dd.get("lineNumber") + " [" + dd.get("displayOrder") + "] "
						 + dd.getString("lineType") + " " + dd.getString("itemCode"));
			}

		}

		JSONArray json = new JSONArray();
		String lineType = null;
		JSONObject lineObject = new JSONObject();

		lineObject.put("commentSet", Boolean.TRUE);
		lineObject.put("displayOrder", new Long(1));
		lineObject.put("itemDescription", "Header Comments");
		lineObject.put("itemCode", "Comments");

		Map commentLists = new HashMap();
		List<JSONObject> ccListA = new LinkedList<JSONObject>();
		List<JSONObject> ccListB = new LinkedList<JSONObject>();
		List<JSONObject> ccListI = new LinkedList<JSONObject>();
		List emptyList = new LinkedList();

		// Comments gather into lists by type until the next item line; that line then closes the
		// object before it, which is the header object for the first item, so comments are
		// attached to the item they follow.
		for (int i = 0; i < l.size(); i++) {
			BaseValue bv = (BaseValue) l.get(i);
			lineType = bv.getString("lineType");
			if (lineType.matches("[NDSdM]")) {
				JSONArray comments = new JSONArray();
				lineObject.put("comments", comments);
				// process comments
				for (int ct = 1; ct <= 7; ct++) {
					List commentList = (List) commentLists.get(new Long(ct));
					if (commentList == null)
						commentList = emptyList;
					System.out.println("COMMENT LIST: " + ct + " " + commentList.size());
					JSONObject j = new JSONObject();
					j.put("comments", JSONUtil.getJSONArray(commentList));
					j.put("hasComments", new Boolean(commentList.size() > 0));
					j.put("commentType", new Long(ct));
					comments.put(j);
				}
				// put lineObject in array
				json.put(lineObject);
				// get new lineObject
				lineObject = bv.getJSONObject();
				lineObject.put("commentSet", Boolean.FALSE);
				// clear map/s
				commentLists.clear();
			} else {
				System.out.println("Before LINE TYPE: " + lineType);
				if(lineType.equals("B")) lineType = "6"; else if (lineType.equals("O")) lineType = "4";else if (lineType.equals("I")) lineType = "2";
				System.out.println("After LINE TYPE: " + lineType);
				Long longLineType = new Long(lineType);
				List tmpList = (List) commentLists.get(longLineType);
				if (tmpList == null) {
					tmpList = new LinkedList();
					commentLists.put(longLineType, tmpList);
				}
				tmpList.add(bv);
				System.out.println("LISTS: " + commentLists.size());
			}
		}

		// pick up last group
		JSONArray comments = new JSONArray();
		lineObject.put("comments", comments);
		// process comments
		for (int ct = 1; ct <= 7; ct++) {
			List commentList = (List) commentLists.get(new Long(ct));
			if (commentList == null)
				commentList = emptyList;
			JSONObject j = new JSONObject();
			j.put("comments", JSONUtil.getJSONArray(commentList));
			j.put("hasComments", new Boolean(commentList.size() > 0));
			j.put("commentType", ct);
			comments.put(j);
		}
		// put lineObject in array
		json.put(lineObject);

		return json;
	}

	public JSONArray getDetailForSopNOTUSED() throws JSONException, GenericEntityException {
		List l = getDetail();
		JSONArray json = new JSONArray();
		// "X" means no comment group is open. A run of lines of one comment type forms one group,
		// and it is flushed when the type changes or an item line arrives.
		String currentCommentType = "X";
		List commentList = null;
		JSONObject commentObject = null;
		String lineType = null;
		for (int i = 0; i < l.size(); i++) {
			BaseValue bv = (BaseValue) l.get(i);
			lineType = bv.getString("lineType");
			if (lineType.matches("[NDSd]")) {
				if (!currentCommentType.equals("X")) {
					commentObject.put("commentList", JSONUtil.getJSONArray(commentList));
					json.put(commentObject);
					commentList = new LinkedList();
					commentObject = null;
					currentCommentType = "X";
				}
				json.put(bv.getJSONObject());
			} else {
				// it is a comment line
				// a new comment sequence?
				if (!lineType.equals(currentCommentType)) {
					// the old comment set
					if (!currentCommentType.equals("X")) {
						commentObject.put("commentList", JSONUtil.getJSONArray(commentList));
						json.put(commentObject);
					}
					commentList = new LinkedList();
					commentObject = null;
					currentCommentType = lineType;
				}
				if (commentObject == null) {
					commentObject = bv.getJSONObject();
				}
				commentList.add(bv);
			}
		}

		// take care of the last comment set
		if (!currentCommentType.equals("X")) {
			commentObject.put("commentList", JSONUtil.getJSONArray(commentList));
			json.put(commentObject);
		}
		return json;
	}


	public static List getSortOrderOptionMenu() throws GenericEntityException {
		// make the dynamic menu list of sort order
		List l = new ArrayList(5);
		HashMap m = new HashMap(2);
		m.put("key", "1");
		m.put("optionString", "Cus#, Order date (descend), invoice date (descend)");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "2");
		m.put("optionString", "Div,Order # (descend)");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "3");
		m.put("optionString", "Whs,Order # (descend)");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "4");
		m.put("optionString", "Whs,Item #");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "5");
		m.put("optionString", "Order Date (descend),Div,Order # (descend)");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "6");
		m.put("optionString", "Customer,Div,Order # (descend)");
		l.add(m);
		return l;
	}

	public String getTaxableFlag() {
		return getString("taxFlag");
	}

	/**
	 * True only when a shipping service exists and accepts this header's credentials; the header
	 * is cast to SalesOrderHeaderValue, so other subclasses throw here.
	 */
	public boolean getIsConfiguredToShip() {
		ShippingService shippingService = ShippingServiceFactory.getShippingService(this);
		if (shippingService != null) {
			return shippingService.setCredentials((SalesOrderHeaderValue) this);
		} else {
			return false;
		}
	}

	public boolean getCanValidateAddress() {
		return getIsConfiguredToShip();
	}

	@Override
	public List getJSONElementList() throws GenericEntityException {
		List l = super.getJSONElementList();
		l.add("taxableFlag");
		l.add("specialInstructions");
		l.add("orderOpenAmount");
		l.add("isConfiguredToShip");
		l.add("hasShipments");
		l.add("canValidateAddress");
		return l;
	}

	/**
	 * Orders match on trimmed division and order code; a null code on either side means no match.
	 */
	public boolean sameOrder(OrderOrInvoiceHeaderValue header) {
		if (header == null)
			return false;
		if (header.getString("divisionCode") == null)
			return false;
		if (header.getString("orderCode") == null)
			return false;
		if (this.getString("divisionCode") == null)
			return false;
		if (this.getString("orderCode") == null)
			return false;
		if (header.getString("divisionCode").trim().equals(this.getString("divisionCode").trim()) && header.getString("orderCode").trim().equals(this.getString("orderCode").trim()) ) {
			return true;			
		}
		return false;
	}

	public boolean getIsCartOrder() {
		Long isCartOrder = getLong("isCartOrder");
		return isCartOrder != null && isCartOrder.longValue() != 0;
	}

	/**
	 * The website id is stored in the isCartOrder field, so any nonzero value marks a cart order.
	 */
	public Long getWebsiteId() {
		return getLong("isCartOrder");
	}

	public WebsiteValue getWebsite() throws GenericEntityException {
		if (this.getIsCartOrder()) 
			return (WebsiteValue)this.getRelatedOne("Website");
		else 
			return null;
	}

	public Double getDropShipMerchandiseGross() throws GenericEntityException {
		if (totals == null || totals.get("dropShipMerchandiseGross") == null)
			calculateFigures();
		return (Double) totals.get("dropShipMerchandiseGross");
	}

	public CreditCompanyValue getCreditCompany() throws GenericEntityException {
		try {
			// Any lookup failure returns null.
			return (CreditCompanyValue) getDelegator().findByPrimaryKey("CreditCompany",MapMaker.get("creditCompanyCode",getStringBlankIfNull("creditCompanyCode")));
		} catch (Exception e) {
			return null;
		}
	}

	public String getDocumentPaymentDescription() {
		String descrip = "";
		try {
			String creditCompanyCode = getStringBlankIfNull("creditCompanyCode");
			String creditCardNumber = getStringBlankIfNull("creditCardNumber");
			// Only cash sales that have a credit company code get a description. CA means cash and
			// CK means check; any other code uses the company name. A failure yields an empty or
			// partial string.
			if (this.getIsCashSale() && !(creditCompanyCode.isEmpty())) {

				descrip = "PAID BY ";

				if (creditCompanyCode.equals("CA")){
					descrip = descrip + "CASH";
				} else if (creditCompanyCode.equals("CK")){
					descrip = descrip + "CHECK, #" + creditCardNumber.trim();						
				} else {
					descrip = descrip + getCreditCompany().getStringBlankIfNull("name");					
				}

			}
		} catch (Exception e) {

		}

		return descrip;
	}

	/**
	 * The discount date is the invoice date plus 10 days when shipping to CA, otherwise plus 14.
	 * Calendar rolls past the month end, so Jan 25 + 10 gives Feb 4. If the address lookup fails,
	 * the invoice date itself is returned.
	 */
	public String getInvDateForDiscount1(){
	    Date invoiceDate = getDate("invoiceDate");
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(invoiceDate);
	    try {
			String shipToState = this.getShipToAddress().getState();
			if(shipToState!= null && shipToState.equalsIgnoreCase("CA")){
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 10);
			}else{
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 14);	
			}
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
	    return JspFunctions.fmtDate8CharsD((cal.getTime()), getDelegator());
	}
	
	/**
	 * The invoice date plus the terms' daysAllowed; if the terms lookup fails, the invoice date
	 * itself is returned.
	 */
	public String getInvDateForDiscount2(){
	    Date invoiceDate = getDate("invoiceDate");
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(invoiceDate);
	    try {
	    	// get days allowed from terms
			long daysAllowed = getTerms().getAsLong("daysAllowed");
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) + new Long(daysAllowed).intValue());	
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
	    return JspFunctions.fmtDate8CharsD((cal.getTime()), getDelegator());		
	}
}
