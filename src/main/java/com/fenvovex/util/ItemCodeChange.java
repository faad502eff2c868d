/*
 * Replaces one item code with another across the entity group. It either rewrites every reference
 * in place or, in merge mode, folds the old item's history into the new code and deletes the old
 * item's remaining rows. updateField does the work inside one user transaction: it calls
 * mergeRecords first when merging, and calls addVendorMessage after the commit. checkField scans
 * the same entities with counting queries only. Both build their report in the static totalRecords
 * and entityName fields, which every call shares. Each public method resets those fields at its
 * start, and mergeRecords writes to them too.
 */
package com.fenvovex.util;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CvNotesValue;
import com.fenvovex.rules.ItemHistoryValue;
import com.fenvovex.rules.ItemVendorValue;
import com.fenvovex.rules.OperatorValue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.transaction.TransactionFactory;

/**
 * Renames or merges an item code across every entity in the com.fenvovex group. checkField is
 * the read-only preview that reports the same per-table counts.
 */
public class ItemCodeChange {

	/**
	 * Name of the entity being read or written at that moment. The error branches put it into
	 * their message, so it is set before each database call.
	 */
	private static String entityName = "";
	/**
	 * Running row count for the report. updateField and checkField reset it to zero, and all three
	 * counting methods add to it.
	 */
	private static int totalRecords = 0;
	
	/**
	 * Returns one string per table changed, in the form plain-table:entity:  count, then a final
	 * Total Records entry. After a rollback it returns a two-element array starting with ERROR
	 * instead. For example, 2 rows in one entity and 3 in another give three strings, the last
	 * being Total Records: : 6. A null mergeOnly throws when it is first tested inside the try,
	 * and the catch turns that into the ERROR result.
	 */
	public static String[] updateField(GenericDelegator delegator, String oldValue, String newValue, Boolean mergeOnly, OperatorValue operator) throws IllegalStateException, SecurityException,
		SystemException {
		System.out.println("TABLE: Item");
		System.out.println("OLD VALUE: " + oldValue);
		System.out.println("NEW VALUE: " + newValue);
		System.out.println("MERGE ONLY: " + mergeOnly);

		// The returned helper is discarded here; mergeRecords fetches its own instance.
		DatabaseUtil.getDatabaseUtil(delegator);
		// Every model entity in the group, including view entities, which the loop filters out by
		// class.
		List l = delegator.getModelEntitiesByGroup("com.fenvovex");
		// All store, remove and merge calls below run between this transaction's begin and commit.
		UserTransaction transaction = TransactionFactory.getUserTransaction();
		totalRecords = 0;
		entityName = "";
		int recordsUpdated = 0;
		String[] output = null;
		String outputStr = "";
		try
		{
			try
			{
				transaction.begin();
				// Each map sets one item-code column to the new value and pairs with the
				// expression below that matches the old value in that column.
				Map m = new HashMap();
				m.put("itemCode", newValue);
				Map finishedItemCodeMap = new HashMap();
				finishedItemCodeMap.put("finishedItemCode", newValue);
				Map componentItemCodeMap = new HashMap();
				componentItemCodeMap.put("componentItemCode", newValue);
				Map suggestedItemCodeMap = new HashMap();
				suggestedItemCodeMap.put("suggestedItemCode", newValue);

				EntityExpr expr = new EntityExpr("itemCode", EntityComparisonOperator.EQUALS, oldValue);
				EntityExpr exprFinishedItemCode = new EntityExpr("finishedItemCode", EntityComparisonOperator.EQUALS, oldValue);
				EntityExpr exprComponentItemCode = new EntityExpr("componentItemCode", EntityComparisonOperator.EQUALS, oldValue);
				EntityExpr exprSuggestedItemCode = new EntityExpr("suggestedItemCode", EntityComparisonOperator.EQUALS, oldValue);

				// mergeRecords must run before the loop. It moves InvoiceDetail, StockHistory and
				// PoDetailHistory rows to the new code and merges ItemHistory. Those four entities
				// are then excluded from the deletions below.
				if(mergeOnly) {
					outputStr = mergeRecords(delegator, oldValue, newValue);
					System.out.println("OUTPUT STR: " + outputStr);
				}
				System.out.println("TOAL REC: " + totalRecords);

				// An entity with several item-code columns matches several of the blocks below.
				// Each block that changes rows adds its own output entry, so one entity can appear
				// more than once.
				for(int i = 0; i < l.size(); i++) {
					recordsUpdated = 0;
					ModelEntity me = (ModelEntity) l.get(i);

					// The Item entity is handled after the loop, and WarehouseItemCalc is left out
					// of the itemCode column only. View entities are skipped, so rows are changed
					// through their base entities.
					if(me.getField("itemCode") != null && !me.getEntityName().equalsIgnoreCase("Item") && !me.getEntityName().equalsIgnoreCase("WarehouseItemCalc") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						// In merge mode the old code's rows are deleted, except in the four
						// entities mergeRecords already handled. In rename mode the column is
						// rewritten to the new code instead.
						if(mergeOnly && !entityName.equalsIgnoreCase("InvoiceDetail") && !entityName.equalsIgnoreCase("StockHistory") && !entityName.equalsIgnoreCase("PoDetailHistory") && !entityName.equalsIgnoreCase("ItemHistory")) {
							recordsUpdated = delegator.removeByCondition(entityName, expr, true);
							System.out.println("Removed " + recordsUpdated + " records From: " + entityName);
						}
						else if(!mergeOnly){
							recordsUpdated = delegator.storeByCondition(me.getEntityName(), m, expr, true);
							System.out.println("No of records updated in " + me.getEntityName() + " : " + recordsUpdated);
						}
						if (recordsUpdated > 0) {
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + recordsUpdated + ",");
							totalRecords += recordsUpdated;
						}
					}
					// finishedItemCode, componentItemCode and suggestedItemCode get the same merge
					// or rename handling as itemCode, but without the WarehouseItemCalc exclusion.
					if(me.getField("finishedItemCode") != null && !me.getEntityName().equalsIgnoreCase("Item") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						if(mergeOnly && !entityName.equalsIgnoreCase("InvoiceDetail") && !entityName.equalsIgnoreCase("StockHistory") && !entityName.equalsIgnoreCase("PoDetailHistory") && !entityName.equalsIgnoreCase("ItemHistory")) {
							recordsUpdated = delegator.removeByCondition(entityName, exprFinishedItemCode, true);
							System.out.println("Removed " + recordsUpdated + " records From: " + entityName);
						}
						else if(!mergeOnly){
							recordsUpdated = delegator.storeByCondition(me.getEntityName(), finishedItemCodeMap, exprFinishedItemCode, true);
							System.out.println("No of records updated in " + me.getEntityName() + " : " + recordsUpdated);
						}
						if (recordsUpdated > 0) {
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + recordsUpdated + ",");
							totalRecords += recordsUpdated;
						}
					}
					if(me.getField("componentItemCode") != null && !me.getEntityName().equalsIgnoreCase("Item") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						if(mergeOnly && !entityName.equalsIgnoreCase("InvoiceDetail") && !entityName.equalsIgnoreCase("StockHistory") && !entityName.equalsIgnoreCase("PoDetailHistory") && !entityName.equalsIgnoreCase("ItemHistory")) {
							recordsUpdated = delegator.removeByCondition(entityName, exprComponentItemCode, true);
							System.out.println("Removed " + recordsUpdated + " records From: " + entityName);
						}
						else if(!mergeOnly){
							recordsUpdated = delegator.storeByCondition(me.getEntityName(), componentItemCodeMap, exprComponentItemCode, true);
							System.out.println("No of records updated in " + me.getEntityName() + " : " + recordsUpdated);
						}
						if (recordsUpdated > 0) {
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + recordsUpdated + ",");
							totalRecords += recordsUpdated;
						}
					}

					if(me.getField("suggestedItemCode") != null && !me.getEntityName().equalsIgnoreCase("Item") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						if(mergeOnly && !entityName.equalsIgnoreCase("InvoiceDetail") && !entityName.equalsIgnoreCase("StockHistory") && !entityName.equalsIgnoreCase("PoDetailHistory") && !entityName.equalsIgnoreCase("ItemHistory")) {
							recordsUpdated = delegator.removeByCondition(entityName, exprSuggestedItemCode, true);
							System.out.println("Removed " + recordsUpdated + " records From: " + entityName);
						}
						else if(!mergeOnly){
							recordsUpdated = delegator.storeByCondition(me.getEntityName(), suggestedItemCodeMap, exprSuggestedItemCode, true);
							System.out.println("No of records updated in " + me.getEntityName() + " : " + recordsUpdated);
						}
						if (recordsUpdated > 0) {
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + recordsUpdated + ",");
							totalRecords += recordsUpdated;
						}
					}
					// The three blocks from here target single named entities whose item column
					// has another name. In merge mode they delete matching rows with no exclusion
					// list.
					if(me.getField("IID") != null && me.getEntityName().equalsIgnoreCase("FSODTL") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						Map itemMap = new HashMap();
						itemMap.put("IID", newValue);
						EntityExpr itemCodeExpr = new EntityExpr("IID", EntityComparisonOperator.EQUALS, oldValue);
						if(mergeOnly) {
							recordsUpdated = delegator.removeByCondition(entityName, itemCodeExpr, true);
							System.out.println("Removed " + recordsUpdated + " records From: " + entityName);
						}
						else if(!mergeOnly){
							recordsUpdated = delegator.storeByCondition(me.getEntityName(), itemMap, itemCodeExpr, true);
							System.out.println("No of records updated in " + me.getEntityName() + " : " + recordsUpdated);
						}
						if (recordsUpdated > 0) {
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + recordsUpdated + ",");
							totalRecords += recordsUpdated;
						}
					}

					if(me.getField("ITEM") != null && me.getEntityName().equalsIgnoreCase("FSPMITEM") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						Map itemMap = new HashMap();
						itemMap.put("ITEM", newValue);
						EntityExpr itemCodeExpr = new EntityExpr("ITEM", EntityComparisonOperator.EQUALS, oldValue);
						if(mergeOnly) {
							recordsUpdated = delegator.removeByCondition(entityName, itemCodeExpr, true);
							System.out.println("Removed " + recordsUpdated + " records From: " + entityName);
						}
						else if(!mergeOnly){
							recordsUpdated = delegator.storeByCondition(me.getEntityName(), itemMap, itemCodeExpr, true);
							System.out.println("No of records updated in " + me.getEntityName() + " : " + recordsUpdated);
						}
						if (recordsUpdated > 0) {
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + recordsUpdated + ",");
							totalRecords += recordsUpdated;
						}
					}

					if(me.getField("IID") != null && me.getEntityName().equalsIgnoreCase("FSHDTL") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						Map itemMap = new HashMap();
						itemMap.put("IID", newValue);
						EntityExpr itemCodeExpr = new EntityExpr("IID", EntityComparisonOperator.EQUALS, oldValue);
						if(mergeOnly) {
							recordsUpdated = delegator.removeByCondition(entityName, itemCodeExpr, true);
							System.out.println("Removed " + recordsUpdated + " records From: " + entityName);
						}
						else if(!mergeOnly){
							recordsUpdated = delegator.storeByCondition(me.getEntityName(), itemMap, itemCodeExpr, true);
							System.out.println("No of records updated in " + me.getEntityName() + " : " + recordsUpdated);
						}
						if (recordsUpdated > 0) {
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + recordsUpdated + ",");
							totalRecords += recordsUpdated;
						}
					}
				}
				// Adds one to the total whatever was found, before the Item row itself is touched.
				// For example, 5 rows changed above are reported as Total Records: : 6.
				totalRecords++;
				if(!mergeOnly) {
					outputStr += ("Total Records: : " + totalRecords + ",");
					// outputStr always ends with the total entry and a comma, so the final comma
					// is dropped and the rest split into one entry per table plus the total.
					output = outputStr.substring(0, outputStr.length()-1).split(",");
					entityName = "Item";
					// The Item row itself is renamed last, after every row that refers to it has
					// been rewritten.
					delegator.storeByCondition("Item", m, expr, true);
					System.out.println("Updated the old Item value to New Value");
				}
				else {
					outputStr += ("Total Records: : " + totalRecords + ",");
					output = outputStr.substring(0, outputStr.length()-1).split(",");
					System.out.println("OUTPUT STR: " + outputStr);
					System.out.println("Removed old Item ");
					entityName = "Item";
					// In merge mode the old Item row is removed, and the new code's Item row is
					// kept.
					delegator.removeByCondition("Item", expr, true);
					System.out.println("Changes done successfully");
				}
				transaction.commit();
				
				// Vendor notes are written after the commit, so they are outside the unit of work
				// that a rollback would undo.
				addVendorMessage(delegator, oldValue, newValue, operator, mergeOnly);
				return output;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Undoes every store, remove, create and merge done so far in this transaction,
				// including the work of mergeRecords.
				transaction.rollback();

				output = new String[2];
				output[0] = "ERROR";
				// entityName still holds the last entity set before the failure, so the HTML
				// message names the table being processed.
				output[1] = "Error found while updating <B>" + entityName + "</B> table. <BR /> Cannot proceed further.";
			}
		}
		catch(Throwable e) {}

		// Reached only after a failure. If the rollback itself throws, the outer catch discards it
		// before output is assigned, and null is returned.
		return output;
	}

	/**
	 * Returns report entries in the same format as updateField and adds its counts to
	 * totalRecords. updateField calls it inside its open transaction.
	 */
	private static String mergeRecords(GenericDelegator delegator, String oldValue, String newValue) throws GenericEntityException {
		String outputStr = "";
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		int recordsUpdated = 0;
		String[] output = null;
		Map m = new HashMap();
		m.put("itemCode", oldValue);
		// The old history rows are read before any write, so the merge loop works from their
		// original values.
		List oldList = delegator.findByAnd("ItemHistory", m);

		m = new HashMap();
		m.put("itemCode", newValue);
		// entityName is set before each write so that a failure is reported against this table in
		// updateField's message.
		entityName = "InvoiceDetail";
		recordsUpdated = delegator.storeByCondition("InvoiceDetail", m, new EntityExpr("itemCode", EntityComparisonOperator.EQUALS, oldValue), true);
		if (recordsUpdated > 0) {
			// The plain table names in these entries are fixed strings, not read from the entity
			// model.
			outputStr += ("INVDTH" + ":" + "InvoiceDetail" + ":  " + recordsUpdated + ",");
			totalRecords += recordsUpdated;
			System.out.println("No of records updated in InvoiceDetail : " + recordsUpdated);
		}

		entityName = "StockHistory";
		recordsUpdated = delegator.storeByCondition("StockHistory", m, new EntityExpr("itemCode", EntityComparisonOperator.EQUALS, oldValue), true);
		if (recordsUpdated > 0) {
			outputStr += ("STKHIS" + ":" + "StockHistory" + ":  " + recordsUpdated + ",");
			totalRecords += recordsUpdated;
			System.out.println("No of records updated in StockHistory : " + recordsUpdated);
		}

		entityName = "PoDetailHistory";
		recordsUpdated = delegator.storeByCondition("PoDetailHistory", m, new EntityExpr("itemCode", EntityComparisonOperator.EQUALS, oldValue), true);
		if (recordsUpdated > 0) {
			outputStr += ("PORDTH" + ":" + "PoDetailHistory" + ":  " + recordsUpdated + ",");
			totalRecords += recordsUpdated;
			System.out.println("No of records updated in PoDetailHistory : " + recordsUpdated);
		}

		// Reset so the ItemHistory count covers only rows merged into or created under the new
		// code.
		recordsUpdated = 0;
		entityName = "ItemHistory";
		for(int i = 0; i < oldList.size(); i++) {
			ItemHistoryValue oldItemHistory = (ItemHistoryValue) oldList.get(i);
			System.out.println("OLD ITEM HIS: "  + oldItemHistory);
			// Key of the matching row under the new code: same warehouse, year and month as the
			// old row.
			m = new HashMap();
			m.put("itemCode", newValue);
			m.put("warehouseCode", oldItemHistory.getString("warehouseCode"));
			m.put("year", new Long(oldItemHistory.getAsLong("year")));
			m.put("month", new Long(oldItemHistory.getAsLong("month")));
			Double quantitySold = new Double(oldItemHistory.getAsDouble("quantitySold"));
			Double salesAmount = new Double(oldItemHistory.getAsDouble("salesAmount"));
			Double quantityBackOrdered = new Double(oldItemHistory.getAsDouble("quantityBackOrdered"));
			Double quantityReturned = new Double(oldItemHistory.getAsDouble("quantityReturned"));
			Double endOfMonthBalance = new Double(oldItemHistory.getAsDouble("endOfMonthBalance"));

			// Null when the new code has no row for that warehouse and period, which selects the
			// create branch.
			ItemHistoryValue newItemHistory = (ItemHistoryValue) dbUtil.getJustOneNullIfAbsent("ItemHistory", m);
			if(newItemHistory != null) {
				System.out.println("Updating the Item History. ");
				// The five figures are summed; for example, quantitySold 5 on the old row and 7 on
				// the new row becomes 12. cost, rank, the period fields and merchandiseClassCode
				// keep the new row's values.
				newItemHistory.set("quantitySold", new Double(newItemHistory.getAsDouble("quantitySold") + quantitySold.doubleValue()));
				newItemHistory.set("salesAmount", new Double(newItemHistory.getAsDouble("salesAmount") + salesAmount.doubleValue()));
				newItemHistory.set("quantityBackOrdered", new Double(newItemHistory.getAsDouble("quantityBackOrdered") + quantityBackOrdered.doubleValue()));
				newItemHistory.set("quantityReturned", new Double(newItemHistory.getAsDouble("quantityReturned") + quantityReturned.doubleValue()));
				newItemHistory.set("endOfMonthBalance", new Double(newItemHistory.getAsDouble("endOfMonthBalance") + endOfMonthBalance.doubleValue()));
				newItemHistory.store();
				recordsUpdated++;
				System.out.println("Updated Item History: " + newItemHistory);
			}
			else {
				System.out.println("Creating the new Item history");
				// No matching row exists, so a new row under the new code copies every figure and
				// attribute from the old row.
				newItemHistory = (ItemHistoryValue) delegator.makeValue("ItemHistory", m);
				newItemHistory.set("quantitySold", quantitySold);
				newItemHistory.set("salesAmount", salesAmount);
				newItemHistory.set("cost", new Double(oldItemHistory.getAsDouble("cost")));
				newItemHistory.set("rank", new Long(oldItemHistory.getAsLong("rank")));
				newItemHistory.set("endOfPeriodType", oldItemHistory.get("endOfPeriodType"));
				newItemHistory.set("endOfPeriodDate", oldItemHistory.getDate("endOfPeriodDate"));
				newItemHistory.set("endOfMonthBalance", endOfMonthBalance);
				newItemHistory.set("quantityBackOrdered", quantityBackOrdered);
				newItemHistory.set("quantityReturned", quantityReturned);
				newItemHistory.set("merchandiseClassCode", oldItemHistory.get("merchandiseClassCode"));
				newItemHistory.create();
				recordsUpdated++;
				System.out.println("Created New Item History: " + newItemHistory);
			}
		}
		// ItemHistory gets one entry counting both merged and created rows, e.g. 2 merged and 1
		// created give 3.
		if(recordsUpdated > 0) {
			outputStr += ("ITMHIS" + ":" + "ItemHistory" + ":  " + recordsUpdated + ",");
			totalRecords += recordsUpdated;
			System.out.println("No of records updated in ItemHistory : " + recordsUpdated);
		}
		
		return outputStr;
	}

	/**
	 * Creates one vendor note for each ItemVendor row that carries the new code. The note text
	 * says merged or changed depending on mergeOnly.
	 */
	private static void addVendorMessage(GenericDelegator delegator, String oldValue, String newValue, OperatorValue operator, boolean mergeOnly) throws GenericEntityException {
		DatabaseUtil.getDatabaseUtil(delegator);
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		Map m = new HashMap();
		m.put("itemCode", newValue);
		// Queried by the new code, so it finds rows that already used the new code as well as any
		// rewritten from the old code.
		List itemVendorList = delegator.findByAnd("ItemVendor", m);
		Map values = null;
		CvNotesValue cvNote = null;
		for(int i = 0; i < itemVendorList.size(); i++){
			values = new HashMap();
			ItemVendorValue itemVendor = (ItemVendorValue) itemVendorList.get(i);
			try{
				// Each note is keyed by the next CvNotes sequence id.
				Long sequenceId = delegator.getNextSeqIdLong("CvNotes");
				values.put("cvCode", itemVendor.getString("vendorCode"));
				values.put("sequence", sequenceId);
				values.put("cvFlag", "V");
				cvNote = (CvNotesValue) delegator.makeValue("CvNotes", values);
				cvNote.set("operatorCode", operator.getString("operatorCode"));
				cvNote.set("noteType", "U");
				// Notes are dated with the company business date.
				cvNote.set("noteDate", companyInfo.getBusinessDate());
				
				if(mergeOnly){
					cvNote.set("noteText", "Item " + oldValue + " has been merged with " + newValue);
				}
				else{
					cvNote.set("noteText", "Item " + oldValue + " has been changed to " + newValue);
				}
				
				cvNote.create();
				System.out.println("NOTE CREATED: " + cvNote);
			}
			catch (Exception e){
				// A failure for one vendor is printed and the loop moves on to the next vendor.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read-only counterpart of updateField. It uses the same entity selection and returns the same
	 * result format, counting rows that match the old code without opening a transaction.
	 * newValue, mergeOnly and operator are only printed, so the counts are the same in both modes.
	 */
	public static String[] checkField(GenericDelegator delegator, String oldValue, String newValue, Boolean mergeOnly, OperatorValue operator) throws IllegalStateException, SecurityException,
		SystemException {
		System.out.println("TABLE: Item");
		System.out.println("OLD VALUE: " + oldValue);
		System.out.println("NEW VALUE: " + newValue);
		System.out.println("MERGE ONLY: " + mergeOnly);

		DatabaseUtil.getDatabaseUtil(delegator);
		List l = delegator.getModelEntitiesByGroup("com.fenvovex");
		totalRecords = 0;
		entityName = "";
		int recordsUpdated = 0;
		String[] output = null;
		String outputStr = "";
		try
		{
			try
			{
				EntityExpr expr = new EntityExpr("itemCode", EntityComparisonOperator.EQUALS, oldValue);
				EntityExpr exprFinishedItemCode = new EntityExpr("finishedItemCode", EntityComparisonOperator.EQUALS, oldValue);
				EntityExpr exprComponentItemCode = new EntityExpr("componentItemCode", EntityComparisonOperator.EQUALS, oldValue);
				EntityExpr exprSuggestedItemCode = new EntityExpr("suggestedItemCode", EntityComparisonOperator.EQUALS, oldValue);

				System.out.println("TOAL REC: " + totalRecords);

				for(int i = 0; i < l.size(); i++) {
					recordsUpdated = 0;
					ModelEntity me = (ModelEntity) l.get(i);
					List tempList = new LinkedList();

					if(me.getField("itemCode") != null && !me.getEntityName().equalsIgnoreCase("Item") && !me.getEntityName().equalsIgnoreCase("WarehouseItemCalc") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						// Only the size of the returned list is used, as the row count for this
						// entity.
						tempList = delegator.findByCondition(entityName, expr, null, null, null, null);
						if(tempList != null && tempList.size() > 0){
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + tempList.size() + ",");
							totalRecords += tempList.size();
						}
					}
					if(me.getField("finishedItemCode") != null && !me.getEntityName().equalsIgnoreCase("Item") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						tempList = delegator.findByCondition(entityName, exprFinishedItemCode, null, null);
						if(tempList != null && tempList.size() > 0){
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + tempList.size() + ",");
							totalRecords += tempList.size();
						}
					}
					if(me.getField("componentItemCode") != null && !me.getEntityName().equalsIgnoreCase("Item") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						tempList = delegator.findByCondition(entityName, exprComponentItemCode, null, null);
						if(tempList != null && tempList.size() > 0){
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + tempList.size() + ",");
							totalRecords += tempList.size();
						}
					}

					if(me.getField("suggestedItemCode") != null && !me.getEntityName().equalsIgnoreCase("Item") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						tempList = delegator.findByCondition(entityName, exprSuggestedItemCode, null, null);
						if(tempList != null && tempList.size() > 0){
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + tempList.size() + ",");
							totalRecords += tempList.size();
						}
					}
					if(me.getField("IID") != null && me.getEntityName().equalsIgnoreCase("FSODTL") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						EntityExpr itemCodeExpr = new EntityExpr("IID", EntityComparisonOperator.EQUALS, oldValue);

						tempList = delegator.findByCondition(entityName, itemCodeExpr, null, null);

						if(tempList != null && tempList.size() > 0){
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + tempList.size() + ",");
							totalRecords += tempList.size();
						}
					}
					if(me.getField("ITEM") != null && me.getEntityName().equalsIgnoreCase("FSPMITEM") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						EntityExpr itemCodeExpr = new EntityExpr("ITEM", EntityComparisonOperator.EQUALS, oldValue);

						tempList = delegator.findByCondition(entityName, itemCodeExpr, null, null);

						if(tempList != null && tempList.size() > 0){
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + tempList.size() + ",");
							totalRecords += tempList.size();
						}
					}
					if(me.getField("IID") != null && me.getEntityName().equalsIgnoreCase("FSHDTL") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
						entityName = me.getEntityName();
						EntityExpr itemCodeExpr = new EntityExpr("IID", EntityComparisonOperator.EQUALS, oldValue);
						tempList = delegator.findByCondition(entityName, itemCodeExpr, null, null);
						if(tempList != null && tempList.size() > 0){
							outputStr += (me.getPlainTableName() + ":" + me.getEntityName() + ":  " + tempList.size() + ",");
							totalRecords += tempList.size();
						}
					}
				}
				// Adds the same unconditional extra one as updateField before building the report.
				totalRecords++;
				outputStr += ("Total Records: : " + totalRecords + ",");
				output = outputStr.substring(0, outputStr.length()-1).split(",");
				return output;
			}
			catch (Exception e)
			{
				e.printStackTrace();

				output = new String[2];
				output[0] = "ERROR";
				// entityName names the entity whose query was running when the exception was
				// thrown.
				output[1] = "Error found while fetching <B>" + entityName + "</B> table. <BR /> Cannot proceed further.";
			}
		}
		catch(Throwable e) {}

		// Reached only after an exception; on success the inner return has already run.
		return output;
	}
}
