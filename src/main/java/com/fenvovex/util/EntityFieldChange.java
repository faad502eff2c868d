/*
 * Replaces oldValue with newValue in one named column across every non-view entity in the
 * "com.fenvovex" group that has that column. The named table itself is updated last, and
 * everything runs inside one user transaction.
 */
package com.fenvovex.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.transaction.TransactionFactory;

public class EntityFieldChange {
	
	 public static void updateField(GenericDelegator delegator, String tableName, String columnName, String oldValue, String newValue) throws IllegalStateException, SecurityException, SystemException {
	        System.out.println("TABLE: " + tableName);
	        System.out.println("COULMN: " + columnName);
	        System.out.println("OLD VALUE: " + oldValue);
	        System.out.println("NEW VALUE: " + newValue);
	        
	        DatabaseUtil.getDatabaseUtil(delegator);

		    List entityList = delegator.getModelEntitiesByGroup("com.fenvovex");
            UserTransaction transaction = TransactionFactory.getUserTransaction();
            try {
    			transaction.begin();
                int count = 0;
        		Map fieldMap = new HashMap();
                fieldMap.put(columnName, newValue);
	            EntityExpr expr = new EntityExpr(columnName,EntityComparisonOperator.EQUALS,oldValue);
	
	            for (int i = 0; i < entityList.size(); i++) {
	            	ModelEntity entity = (ModelEntity) entityList.get(i);
	                // The named table is skipped here by a case-insensitive name match, because it
	                // is updated separately after the loop.
	                if (entity.getField(columnName) != null && !entity.getEntityName().equalsIgnoreCase(tableName) && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
	                    int val = delegator.storeByCondition(entity.getEntityName(), fieldMap, expr, true);
	                    count++;                    
	                    System.out.println("No of records updated in " + entity.getEntityName() + " : " + val);
	                }
	            }

                delegator.storeByCondition(tableName, fieldMap, expr, true);
	            System.out.println("Updating the old Record to New Value");
	            transaction.commit();
	            System.out.println("Tables Updated: " + (count + 1));
        	} catch (Exception e) {
    			// The exception is not rethrown, so a caller sees a normal return whether the
    			// change was committed or rolled back.
    			transaction.rollback();			
    		}
	    }
	    
}
