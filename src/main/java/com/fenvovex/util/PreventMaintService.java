/*
 * Generates preventive-maintenance service calls from scheduled events, each with a follow-up task
 * and, when the event asks for it, a sales order header. generateServiceCallRecords loads every
 * PreventMaintEvent joined to its PreventMaintMaster and decides which events are due. For each
 * due event it creates a PreventMaintServiceCall row, then calls createTask to make a Task linked
 * by RecordLink rows, and may call createQuote. It then stamps the event with today as its last
 * run and the due date as its next run, so later passes skip it until that date has come.
 */
package com.fenvovex.util;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PreventMaintEventValue;
import com.fenvovex.rules.PreventMaintMasterValue;
import com.fenvovex.rules.RecordLinkValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipToValue;
import com.fenvovex.rules.sp.SopRules;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

public class PreventMaintService {

	/**
	 * Runs one generation pass as the operator whose loginName is given. getJustOne is expected to
	 * return that operator, since its id and division are used for every task and quote.
	 */
	public static void generateServiceCallRecords(GenericDelegator delegator,String loginName) throws ParseException, GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		
		System.out.println("------LogIn NAME: --------------" +loginName );
		OperatorValue operator = (OperatorValue)dbUtil.getJustOne("Operator", "loginName", loginName);
		Long operatorId = operator.getAsLong("operatorId");
		
		// Today is read once, with its time of day, and is shared by every due check, due date and
		// run stamp in this pass.
		Calendar cal = Calendar.getInstance();
		Date today = cal.getTime();
		DynamicViewEntity dve = dbUtil.getStarterDve( "PreventMaintEvent", "PreventMaintEvent", "PME" );
		dve.addMemberEntity( "PMCM", "PreventMaintMaster");

		// The link is not optional, so an event only appears in the list if the join on
		// preventMaintMasterId gives it a master row.
		dve.addViewLink( "PME", "PMCM", false, UtilMisc.toList( new ModelKeyMap( "preventMaintMasterId", "preventMaintMasterId" ) ) );

		Map getListMap = new HashMap();
		getListMap.put( "dve", dve );
		
		List eventList = dbUtil.getList(getListMap);
		System.out.println("Event List: " +eventList.size());
		
		for (int i=0; i<eventList.size();i++){
			PreventMaintEventValue eventVal = (PreventMaintEventValue)eventList.get(i);
			
			Long frequencyDays = eventVal.getAsLong("frequencyDays");
			Date lastExcecutedDate = eventVal.getDate("lastExecutedDate") ;
			Date nextRunDate = eventVal.getDate("nextRunDate");
			Date creationDate = eventVal.getDate("creationDate");
			Date eventDate = null;
			
			// An event that has run before is due only when nextRunDate is set and is today or
			// earlier. An event that has never run is due at once, through its creationDate.
			if (lastExcecutedDate != null){
				System.out.println("nextRunDate " + nextRunDate );
				if(nextRunDate != null && (nextRunDate.before(today) || nextRunDate.equals(today))){
					eventDate = lastExcecutedDate;
				}
			}else{
				System.out.println("creationDate " + creationDate );
				eventDate = creationDate;
			}
			
			// eventDate only decides whether the event is due; its value is not used after this
			// test. A never-run event with a null creationDate is also skipped.
			if (eventDate != null){
				Calendar dueDateCal = Calendar.getInstance();
				dueDateCal.setTime(today);
				// The due date counts from today, not from the last run. With frequencyDays 30, a
				// run today sets the due date and the next run date 30 days ahead. frequencyDays
				// must be present and fit in an int, or this conversion throws.
				dueDateCal.add( Calendar.DATE, new Integer(frequencyDays.toString()));
				Date dueDate = dueDateCal.getTime(); 

				Map m = new HashMap();
				m.put("preventMaintMasterId", eventVal.getAsLong("preventMaintMasterId"));
		        // The master is expected to exist here, because its customerCode is read directly
		        // for the new call.
		        PreventMaintMasterValue master = (PreventMaintMasterValue)dbUtil.getJustOneNullIfAbsent("PreventMaintMaster", m);
		        m.clear();
		        
		        System.out.println("Adding new Record: ");
		        // A fresh id is drawn from the PreventMaintServiceCall sequence for every call, so
		        // repeated passes add new rows rather than updating an existing one.
		        m.put("preventMaintServiceCallId", delegator.getNextSeqIdLong("PreventMaintServiceCall"));
		        m.put("preventMaintEventId", eventVal.getAsLong("preventMaintEventId"));
		        m.put("customerCode", master.get("customerCode"));
		        java.sql.Date notifcDate = new java.sql.Date(dueDate.getTime());
		        m.put("dueDate", notifcDate);
		        java.sql.Date creatnDate = new java.sql.Date(today.getTime());
		        m.put("creationDate", creatnDate );
		        m.put("status", "N");
				BaseValue newServiceVal = (BaseValue)delegator.create("PreventMaintServiceCall",m);
				
				// createTask catches its own failures and only prints them, so a task problem does
				// not stop the remaining events.
				if (newServiceVal != null){
					createTask(delegator, newServiceVal, operatorId);
				}
				String autoGenerateQuote = eventVal.getString("autoGenerateQuote");
				System.out.println("AUTO GENERATE QUOTE: " +autoGenerateQuote );
				// Any non-empty autoGenerateQuote other than N turns quote creation on, so Y or
				// any other code counts as yes.
				if (autoGenerateQuote != null && !autoGenerateQuote.isEmpty() && !autoGenerateQuote.equals("N")){
					createQuote(delegator, newServiceVal, eventVal, operator);
				}
				// The event is read again by its own id before the update, because the row from
				// the list belongs to the joined view and not to the PreventMaintEvent entity
				// itself.
				m.clear();
				m.put("preventMaintEventId", eventVal.getAsLong("preventMaintEventId"));
				PreventMaintEventValue event = (PreventMaintEventValue) dbUtil.getJustOne("PreventMaintEvent", m);
				java.sql.Date lastExeDate = new java.sql.Date(today.getTime());
				event.set("lastExecutedDate", lastExeDate);
				event.set("nextRunDate", dueDate);
				event.store();
			}
		}
		
	}
	
	/**
	 * Creates one Task for the operator, dated today. The task is linked to the call's customer
	 * and to the first contact whose cvCode matches that customer code, and then to the event and
	 * to the service call. Each link is a RecordLink row from Task to the other entity.
	 */
	private static void createTask(GenericDelegator delegator, BaseValue serviceVal, Long operatorId) throws ParseException {

		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		Date followUpDate = null;
		Date creationDate = null;
		String customerCode = null;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date today = Calendar.getInstance().getTime();
		// Formatting and then parsing as yyyy-MM-dd drops the time of day, so creationDate and
		// followUpDate both hold midnight of today.
		creationDate = df.parse(df.format(today));
		followUpDate = creationDate;
				
		System.out.println("CREATING TASK AND RECORD LINK");
		try {
			Map m = new HashMap();
			
			Long taskId = delegator.getNextSeqIdLong("Task");
			m.clear();
			m.put("taskId", taskId);

			BaseValue task = (BaseValue)delegator.makeValue("Task", m);
			task.set("description", "Contact the customer");
			task.set("followUpDate", followUpDate);
			task.set("creationDate", creationDate);
			task.set("taskStatusId",1);
			task.set("operatorId", operatorId);

			task.create();
			System.out.println("Task Created: ");
			
			CustomerValue customer = null;
			customerCode = serviceVal.getString("customerCode");
			// A null customer here only skips the customer link; the other links are still
			// attempted.
			customer = (CustomerValue)dbUtil.getJustOne("Customer", "customerCode", customerCode, true);

			// Now create the record links
			RecordLinkValue recordLink = null;
			Long recordLinkId = null;
			
			System.out.println("customerCode: " + customerCode );
			
			if (customer != null) {
				recordLinkId = delegator.getNextSeqIdLong("RecordLink");
				m.clear();
				m.put("recordLinkId", recordLinkId);
				recordLink = (RecordLinkValue) delegator.makeValue("RecordLink", m);
				
				if (recordLink != null) {
					recordLink.set("entityName", "Task");
					recordLink.set("referenceId", taskId);
					recordLink.set("linkEntityName", "Customer");
					recordLink.set("linkReferenceId", customer.getLong("customerId"));
					recordLink.create();
				}
				System.out.println("CUSTOMER RecordLink Created");
			}

			m.clear();
			m.put("cvCode", customerCode);
			// When several contacts share the customer code, only the first one returned is
			// linked. When there are none, no contact link is made.
			List contactList = delegator.findByAnd("Contact", m);// retrieve from the DB
			ContactValue contactVal = null;
			String contactId = null;
			if (contactList.size() > 0) {
				contactVal = (ContactValue) contactList.get(0);
				contactId = contactVal.getString("contactId");
			}

			if (contactVal != null) {
				System.out.println("contactId " + contactId);
				System.out.println("contactId " + contactVal.getAsLong("contactId"));
				recordLinkId = delegator.getNextSeqIdLong("RecordLink");
				m.clear();
				m.put("recordLinkId", recordLinkId);
				recordLink = (RecordLinkValue) delegator.makeValue("RecordLink", m);

				if (recordLink != null) {
					recordLink.set("entityName", "Task");
					recordLink.set("referenceId", taskId);
					recordLink.set("linkEntityName", "Contact");
					recordLink.set("linkReferenceId", contactId);
					recordLink.create();
				}
				System.out.println("CONTACT RecordLink Created");

			}
			
			//Event
			recordLinkId = delegator.getNextSeqIdLong("RecordLink");
			m.clear();
			m.put("recordLinkId", recordLinkId);

			recordLink = (RecordLinkValue) delegator.makeValue("RecordLink", m);

			if (recordLink != null) {
				recordLink.set("entityName", "Task");
				recordLink.set("referenceId", taskId);
				recordLink.set("linkEntityName", "PreventMaintEvent");
				// The event and call references are read as strings from the service call row,
				// while the customer link uses a Long.
				recordLink.set("linkReferenceId", serviceVal.getString("preventMaintEventId"));
				recordLink.create();
			}
			System.out.println("EVENT RecordLink Created");
			
			//Service Call
			recordLinkId = delegator.getNextSeqIdLong("RecordLink");
			m.clear();
			m.put("recordLinkId", recordLinkId);
			
			recordLink = (RecordLinkValue) delegator.makeValue("RecordLink", m);

			if (recordLink != null) {
				recordLink.set("entityName", "Task");
				recordLink.set("referenceId", taskId);
				recordLink.set("linkEntityName", "PreventMaintServiceCall");
				recordLink.set("linkReferenceId", serviceVal.getString("preventMaintServiceCallId"));
				recordLink.create();
			}
			System.out.println("Service Call RecordLink Created");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds and saves a SalesOrderHeader for the service call's customer, with default values
	 * taken from the operator and the customer record.
	 */
	private static void createQuote(GenericDelegator delegator, BaseValue serviceVal, PreventMaintEventValue eventVal, OperatorValue operator) throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		new SopRules((String) null, delegator);

		System.out.println("CREATING QUOTE HEADER");
		eventVal.getString("shipToCode");
		
		Map m = new HashMap();
		System.out.println("DivisionCode::: " +operator.getString("divisionCode"));
		m.put("divisionCode", operator.getString("divisionCode"));
		SalesOrderHeaderValue header = null;

		// The order number is drawn from the division with code BR, while the header's
		// divisionCode is the operator's.
		DivisionValue division = (DivisionValue)dbUtil.getJustOne("Division", "divisionCode", "BR");
		// The new order code, together with the operator's division, forms the header key that is
		// used below to clear ship-to rows.
		String orderCode = SalesOrderUtil.getNextSalesOrderNumber(division.getString("divisionCode"), "O", delegator);
		System.out.println("Order Code::: " +orderCode);
		m.put("orderCode", orderCode);
		m.put("affectInventory", "N");
		LocalizationUtils.getLocalizationUtils(delegator);

		m.put("orderTime", LocalizationUtils.getTimeHHMM());
		m.put("freightAmount", new Double("0"));
		m.put("shipToCode", eventVal.get("shipToCode"));
		m.put("status", "W");
		m.put("timesInvoiced", new Long("0"));
		m.put("nextLineNumber",new Double("0") );
		m.put("orderValue", new Double("0"));
		m.put("deposit", new Double("0"));
		m.put("tradeDiscAmount", new Double("0"));
		m.put("discountAmount", new Double(0));
		Date date = new Date();
		m.put("entryDate", new java.sql.Date(date.getTime()));
		m.put("entryOperatorCode", operator.get("loginName"));
		m.put("terminal", operator.get("printerAssignmentCode"));
		m.put("jobCode", " ");
		m.put("printedBooking", "N");
		m.put("dropShipStatus", "N");
		
		//Get Customer Info
		CustomerValue customer = (CustomerValue)dbUtil.getJustOne("Customer", "customerCode", serviceVal.get("customerCode"));
		m.put("pricePickFlag", customer.getString("pricePickFlag"));
		header = (SalesOrderHeaderValue)delegator.makeValue("SalesOrderHeader", m);
		
		header.set("specialInstructionsFlag", "N");
		header.set("salesmanCode", customer.getString("salesman1"));
		header.set("shipViaCode", customer.getString("shipViaCode"));
		header.set("termsCode", customer.getString("termsCode"));
		header.set("fobCode", customer.getString("fobCode"));
		header.set("warehouseCode", customer.getString("warehouseCode"));
		header.set("taxFlag", customer.getString("defaultTaxableFlag"));
		header.set("freightAmount", new Double("0"));
		header.set("headerDiscRate", new Double("0"));
		header.set("headerCommisRate", new Double("0"));
		header.set("tradeDiscount1", new Double(customer.getAsDouble("tradeDiscount1")));
		header.set("tradeDiscount2", new Double(customer.getAsDouble("tradeDiscount2")));
		header.set("tradeDiscount3", new Double(customer.getAsDouble("tradeDiscount3")));
		header.set("customerCode", customer.getString("customerCode"));
		header.set("routeCode", customer.getString("routeCode"));
		header.set("sequence",customer.getString("sequence"));
		Map m2 = new HashMap();
		m2.put("divisionCode", header.getString("divisionCode"));
		m2.put("orderCode", header.getString("orderCode"));
		// Tax codes come from the customer when the order ships to the customer's own address.
		// They come from the matching ShipTo row when it ships to one of the customer's ship-to
		// addresses. In both cases any SalesOrderShipTo rows for this order key are removed first.
		// Otherwise the tax codes stay unset.
		if (header.getIsSameShipTo()) {
			delegator.removeByAnd("SalesOrderShipTo",m2);
			CustomerValue customerVal = header.getCustomer();
			header.set("cityTaxCode", customerVal.get("cityTaxCode"));
			header.set("countyTaxCode", customerVal.get("countyTaxCode"));
			header.set("stateTaxCode", customerVal.get("stateTaxCode"));
		} else if (header.getIsCustomerShipTo()) {
			delegator.removeByAnd("SalesOrderShipTo",m2);
			Map tmpMap = new HashMap();
			tmpMap.put("customerCode", header.get("customerCode"));
			tmpMap.put("shipToCode", header.get("shipToCode"));
			ShipToValue shipTo = (ShipToValue) dbUtil.getJustOne("ShipTo", tmpMap);
			if (shipTo != null) {
				header.set("cityTaxCode", shipTo.get("cityTaxCode"));
				header.set("countyTaxCode", shipTo.get("countyTaxCode"));
				header.set("stateTaxCode", shipTo.get("stateTaxCode"));
			}
		}
		// createOrStore inserts the header, or updates the existing one with the same key.
		delegator.createOrStore(header);
	}

}
