/*
 * Rewrites a vendor code from an old value to a new one in each non-view entity of the
 * "com.fenvovex" group that has a vendorCode or cvCode field, then in the Vendor entity itself.
 * updateField does this inside one user transaction, while checkField only counts the rows such a
 * change would touch. Both methods walk the same entity list with the same selection rules and
 * return the same shape: one "plainTable:entity:  n" string per entity with matches and a final
 * "Total Records: : n" string, or a two-element array beginning with "ERROR".
 */
package com.fenvovex.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.transaction.TransactionFactory;

/**
 * Rewrites a vendor code across every entity in the "com.fenvovex" group; updateField writes
 * inside one transaction and checkField only counts matching rows.
 */
public class VendorCodeChange {

	/**
	 * Entities with a vendorCode field match on vendorCode alone, and entities with only cvCode
	 * match on cvCode plus cvFlag "V". Vendor is skipped inside the loop and updated last with the
	 * same vendorCode condition, so its code changes only after the rows that refer to it.
	 */
	public static String[] updateField(GenericDelegator delegator,String old,String newVendor) throws IllegalStateException, SecurityException, SystemException {

		System.out.println("TABLE: " + "Vendor");
		System.out.println("COULMN: " + "VendorCode OR cvCode");
		System.out.println("OLD VALUE: " + old);
		System.out.println("NEW VALUE: " + newVendor);
		DatabaseUtil.getDatabaseUtil(delegator);

		List l = delegator.getModelEntitiesByGroup("com.fenvovex");

		UserTransaction transaction = TransactionFactory.getUserTransaction();
		List conditions = new LinkedList();
		int count=0,val=0,tot=0;
		String tableName="";
		int totalRec=0;
		String[] out=null;
		String ou="";

		try {
			try {
				transaction.begin();

				Map m = new HashMap();
				m.put("vendorCode", newVendor);
				Map m1 = new HashMap();
				m1.put("cvCode", newVendor);

				// This one condition object serves every vendorCode entity and the final Vendor
				// update.
				EntityExpr expr = new EntityExpr("vendorCode",
						EntityComparisonOperator.EQUALS, old);

				for (int i = 0; i < l.size(); i++) {

					ModelEntity me = (ModelEntity) l.get(i);					

					// View entities are recognised by their class name and skipped. An entity that
					// has both fields takes only this branch, so its cvCode stays as it is.
					if (me.getField("vendorCode") != null && !me.getEntityName().equalsIgnoreCase("Vendor") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity") ) {
						tableName = me.getEntityName();
						val = delegator.storeByCondition(me.getEntityName(), m, expr, true);
						count++;
						tot +=val;	
						if(val>0){
							// For example, 3 rows updated in a table appends "TBL:Ent:  3,", and
							// an entity with zero updates adds nothing.
							ou=ou+me.getPlainTableName()+":"+me.getEntityName()+":  "+val+",";
						}
						System.out.println("No of records updated in "+me.getEntityName()+" : " + val);						

					} else if (me.getField("cvCode") != null && !me.getEntityName().equalsIgnoreCase("Vendor") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {

						EntityExpr expr1 = new EntityExpr("cvCode",
								EntityComparisonOperator.EQUALS, old);

						conditions.add( expr1 );

						expr1 = new EntityExpr("cvFlag",EntityComparisonOperator.EQUALS, "V");

						conditions.add( expr1 );

						EntityCondition entityCondition = new EntityConditionList( conditions, EntityJoinOperator.AND);

						tableName = me.getEntityName();

						val = delegator.storeByCondition(me.getEntityName(), m1, entityCondition, true);
						count++;
						tot +=val;
						if(val>0){
							ou=ou+me.getPlainTableName()+":"+me.getEntityName()+":  "+val+",";
						}
						System.out.println("No of records updated in "+me.getEntityName()+" : " + val);		    
					}

					// Cleared on every pass so that the cvCode and cvFlag pair built for one
					// entity never joins the next entity's condition.
					conditions.clear();			    			    
				}

				// one more for the Vendor record itself
				totalRec = tot+1;
				ou=ou+"Total Records: : "+totalRec+",";

				// Drops the trailing comma and splits into entries, so "A:B:  3,Total Records: :
				// 4," becomes two strings. The total is always appended, so ou is never empty at
				// this point.
				out=ou.substring(0, ou.length()-1).split(",");

				// Set before the Vendor write so that a failure there is reported against Vendor.
				tableName = "Vendor";

				val = delegator.storeByCondition("Vendor", m, expr, true);

				System.out.println("Updating the old Record to New Value");

				// The commit comes only after the Vendor row is stored, and any exception before
				// it reaches the rollback below.
				transaction.commit();

				System.out.println("Tables Updated: " + (count+1));
				return out;

			}catch (Exception e) {
				// tableName still holds the entity being written when the failure happened, and
				// the HTML-formatted message reports it.
				transaction.rollback();
				out =new String[2];
				out[0]="ERROR";
				out[1]="Error found while updating <B>" + tableName + "</B> table.<BR /> Cannot proceed further.";
				return  out;
			}
		}catch (Throwable e) {
			// Reached when the rollback itself throws, in which case out is returned as it stands:
			// null unless the summary array had already been built.
			return out;
		}
	}

	/**
	 * Uses the same entity selection as updateField but calls findByCondition with no transaction,
	 * so nothing is written and newVendor is only printed. As in updateField, one is added to the
	 * total for the Vendor row.
	 */
	public static String[] checkField(GenericDelegator delegator,String old,String newVendor) throws IllegalStateException, SecurityException, SystemException {

		System.out.println("TABLE: " + "Vendor");
		System.out.println("COULMN: " + "VendorCode OR cvCode");
		System.out.println("OLD VALUE: " + old);
		System.out.println("NEW VALUE: " + newVendor);
		DatabaseUtil.getDatabaseUtil(delegator);

		List l = delegator.getModelEntitiesByGroup("com.fenvovex");

		List conditions = new LinkedList();
		int count=0,tot=0;
		String tableName="";
		int totalRec=0;
		String[] out=null;
		String ou="";

		try {
			try {
				EntityExpr expr = new EntityExpr("vendorCode",
						EntityComparisonOperator.EQUALS, old);

				for (int i = 0; i < l.size(); i++) {

					ModelEntity me = (ModelEntity) l.get(i);
					List rs=new LinkedList();

					if (me.getField("vendorCode") != null && !me.getEntityName().equalsIgnoreCase("Vendor") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity") ) {
						tableName = me.getEntityName();
						rs = delegator.findByCondition(me.getEntityName(), expr,null, null);
						count++;
						// A null or empty result adds neither an entry nor anything to tot.
						if(rs!=null && rs.size()>0){
							ou=ou+me.getPlainTableName()+":"+me.getEntityName()+":  "+rs.size()+",";
							tot +=rs.size();
						}

					} else if (me.getField("cvCode") != null && !me.getEntityName().equalsIgnoreCase("Vendor") && !me.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {

						EntityExpr expr1 = new EntityExpr("cvCode",
								EntityComparisonOperator.EQUALS, old);

						conditions.add( expr1 );

						expr1 = new EntityExpr("cvFlag",EntityComparisonOperator.EQUALS, "V");

						conditions.add( expr1 );

						EntityCondition entityCondition = new EntityConditionList( conditions, EntityJoinOperator.AND);

						tableName = me.getEntityName();

						rs = delegator.findByCondition(me.getEntityName(), entityCondition,null, null);
						count++;
						if(rs!=null && rs.size()>0){
							ou=ou+me.getPlainTableName()+":"+me.getEntityName()+":  "+rs.size()+",";
							tot +=rs.size();
						}
					}

					// Cleared for the same reason as in updateField, so conditions never pile up
					// across entities.
					conditions.clear();	
				}

				// one more for the Vendor record itself
				totalRec = tot+1;
				ou=ou+"Total Records: : "+totalRec+",";

				out=ou.substring(0, ou.length()-1).split(",");

				System.out.println("Tables Updated: " + (count+1));
				return out;

			}catch (Exception e) {
				// No rollback is needed here because nothing has been written.
				out =new String[2];
				out[0]="ERROR";
				out[1]="Error found while updating <B>" + tableName + "</B> table.<BR /> Cannot proceed further.";
				return  out;
			}
		}catch (Throwable e) {
			return out;
		}
	}



}
