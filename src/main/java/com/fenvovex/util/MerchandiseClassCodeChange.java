/*
 * Sets merchandiseClassCode to a new value in each entity named in a colon-separated list, limited
 * to rows matching the given item, old class and vendor, all inside one user transaction. It
 * returns one updated-row count per entity, in list order. If anything fails after the transaction
 * starts, it rolls back and returns instead a one-element array holding a negative marker for the
 * entity being processed.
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
import org.ofbiz.entity.transaction.TransactionFactory;

public class MerchandiseClassCodeChange {
	public static int[] updateField(GenericDelegator delegator, String itemNumber, String merchandiseClassNumber, String vendorNumber, String newMerchandiseClassCode, String toUpdate) throws IllegalStateException, SecurityException, SystemException {
		int[] output;
		int entityNumber;
		
		System.out.println("TABLES TO UPDATE           : "+toUpdate);
		System.out.println("ITEM NUMBER                : "+itemNumber);
		System.out.println("VENDOR NUMBER              : "+vendorNumber);
		System.out.println("OLD MERCHANDISE CLASS VALUE: "+merchandiseClassNumber);
		System.out.println("NEW MERCHANDISE CLASS VALUE: "+newMerchandiseClassCode);
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		
		// "A:B" yields two entities and a two-slot result; a null toUpdate throws here, before the
		// transaction begins.
		String tables[] = toUpdate.split(":");
		output = new int[tables.length];
		
		System.out.println("TABLES: "+tables.toString());
		
		UserTransaction transaction = TransactionFactory.getUserTransaction();
		entityNumber = 0;
		
		// The same single-field change map is applied to every entity in the list.
		Map m = new HashMap();
		m.put("merchandiseClassCode",newMerchandiseClassCode);
		
		try {
			transaction.begin();
		
			//update the merchandise class code in every listed table
			for(int i=0;i<tables.length;i++)
            {
	            List conditions = new LinkedList();
	            dbUtil.addToConditionString(tables[i],"itemCode",itemNumber,conditions,false,true);
	            dbUtil.addToConditionString(tables[i],"merchandiseClassCode",merchandiseClassNumber,conditions,false,true);
	            dbUtil.addToConditionString(tables[i],"vendorCode",vendorNumber,conditions,false,true);
				int val = 0;
				// When none of the three filters added a condition, an expression comparing "1"
				// with 1 is used so the AND list has at least one member.
				if (conditions.size() == 0) conditions.add(new EntityExpr("1",EntityComparisonOperator.EQUALS,1));
				System.out.println("CONDITIONS: "+conditions);
				// Set before the store, so a failure while updating tables[i] reports -(i+1), e.g.
				// -2 for the second entity; a failure before the first entity's store reports 0.
				entityNumber = -(i+1);
                EntityCondition ec = new EntityConditionList(conditions, EntityJoinOperator.AND);
                val = delegator.storeByCondition(tables[i],m,ec);
				output[i]= val;
				System.out.println("Record Affected: "+val);
            }
			
			transaction.commit();
		} catch (Exception e) {
			transaction.rollback();
			output = new int[1];
			output[0] = entityNumber;
			
		} 
		finally{
			return output;
		}
	}
}
