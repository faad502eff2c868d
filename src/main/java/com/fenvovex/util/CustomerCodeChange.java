/*
 * Replaces an old customer code with a new one in every entity of the "com.fenvovex" group, or
 * counts the rows that refer to it. For each entity that is not a view, not Customer and not on
 * the exclusion list, rows are matched on customerCode, on cvCode where cvFlag is "C", on c_cid,
 * and on CID for FSOHIS, FSORDER and FSPMITEM only. Customer is then handled on its own, by
 * customerCode and by masterAccountCode. updateField writes these changes inside one user
 * transaction, while checkField runs the same conditions as reads. Both return entries of the form
 * "table:entity:  n" ending in a total entry, or a two-element ERROR array.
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
 * <P class="intro">This class holds methods related to customer code change
 */
public class CustomerCodeChange {
	
	/**
	 * This method is used for updating the customerCode or cvCode in database
	 * @param delegator
	 * @param oldValue
	 * @param newValue
	 * @return the per-table update counts, or an error message
	 * @throws IllegalStateException
	 * @throws SecurityException
	 * @throws SystemException
	 */
	public static String[] updateField(GenericDelegator delegator, String oldValue, String newValue) throws IllegalStateException, SecurityException, SystemException {
        System.out.println("TABLE: " + "Customer");
        System.out.println("COULMN: " + "customerCode OR cvCode");
        System.out.println("OLD VALUE: " + oldValue);
        System.out.println("NEW VALUE: " + newValue);
        
        DatabaseUtil.getDatabaseUtil(delegator);
        
        // The transaction is taken before the loop and begun inside the try, so every
        // storeByCondition call below runs in it and the whole rename commits or rolls back as one
        // unit.
        UserTransaction transaction = TransactionFactory.getUserTransaction();
        List conditions = new LinkedList();
        int count = 0;
        String entityName = "";
        int totalRecords = 0;
        // Stays null only if an error escapes both the work and the rollback before a result is
        // built; the outer catch then returns null.
        String[] output = null;
        String ouputStr = "";
	    // Every model entity in the "com.fenvovex" group is scanned, so a new entity that has
	    // one of the matched fields is updated without any change here.
	    List entityList = delegator.getModelEntitiesByGroup("com.fenvovex");
	    try {
	    try {
			transaction.begin();	
			
            // One single-column map per matched column kind; each sets that column to newValue and
            // is reused for every entity that has the column.
            Map fieldMap = new HashMap();
            fieldMap.put("customerCode", newValue);
            Map cvCodeMap = new HashMap();
            cvCodeMap.put("cvCode", newValue);
            Map c_cidMap = new HashMap();
            c_cidMap.put("c_cid", newValue);
            Map CIDMap = new HashMap();
            CIDMap.put("CID", newValue);
            // Built once from oldValue and shared by every customerCode update, including the
            // Customer update after the loop.
            EntityExpr expr = new EntityExpr("customerCode",EntityComparisonOperator.EQUALS,oldValue);
            
            // Entities named here are skipped by every rule in the loop; checkField holds the same
            // list, so both must change together for its counts to match what this method writes.
            String excludedTablesStr="MonthlyInvoiceRegister,SalesmanSplitComission,Vendor,CustomerItem";
            String[] excludedTables = excludedTablesStr.split(",");
            
            for (int i = 0; i < entityList.size(); i++) {
            	ModelEntity entity = (ModelEntity) entityList.get(i);
            	boolean excludeEntity=false;
            	//Skip the tables listed as excluded
                for(int j=0;j<excludedTables.length;j++)
                {
                	// The entity name is the regular-expression pattern and the listed name is the
                	// input, so for names made only of letters this is an exact, case-sensitive
                	// comparison.
                	if(excludedTables[j].trim().matches(entity.getEntityName()))
                	{
                		excludeEntity=true;
                		System.out.println("EXCLUDING THE ENTITY: "+entity.getEntityName());		
                		break;
                	}
                }
                if(!excludeEntity)
                {
                // Customer is left out here because it is updated separately after the loop; view
                // entities are skipped because only plain tables are written.
                if (entity.getField("customerCode") != null && !entity.getEntityName().equalsIgnoreCase("Customer") && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
                	entityName = entity.getEntityName();
                    int val = delegator.storeByCondition(entity.getEntityName(), fieldMap, expr, true);
                    totalRecords+=val;
                    //Collect the output message
                    if(val>0){
                    	// Only tables with changed rows are reported; for example, a table X of
                    	// entity Y with 3 updated rows adds "X:Y:  3," to the message.
                    	ouputStr+=entity.getPlainTableName()+":"+entity.getEntityName()+":  "+val+",";
                    }
                    // Counts update statements rather than tables, so an entity holding both
                    // customerCode and cvCode adds two.
                    count++;                    
                    System.out.println("No of records updated in " + entity.getEntityName() + " : " + val);
                }
                
                // cvCode is changed only where cvFlag equals "C", so rows whose cvCode refers to
                // something other than a customer keep the old value.
                if (entity.getField("cvCode") != null && !entity.getEntityName().equalsIgnoreCase("Customer") && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
                	entityName = entity.getEntityName();

                	// The shared list is emptied before reuse; otherwise the expressions from an
                	// earlier block would be ANDed into this condition.
                	conditions.clear();
                	EntityExpr exprCVCode = new EntityExpr("cvCode",EntityComparisonOperator.EQUALS,oldValue);
                    conditions.add(exprCVCode);
                    exprCVCode = new EntityExpr("cvFlag",EntityComparisonOperator.EQUALS,"C");
                    conditions.add(exprCVCode);
                	EntityCondition entityCondition = new EntityConditionList(conditions,EntityJoinOperator.AND);
                	
                    int val = delegator.storeByCondition(entity.getEntityName(), cvCodeMap, entityCondition, true);
                    totalRecords+=val;
                    //Collect the output message
                    if(val>0){
                    	ouputStr+=entity.getPlainTableName()+":"+entity.getEntityName()+":  "+val+",";
                    }
                    count++;                	
                    System.out.println("No of records updated in " + entity.getEntityName() + " : " + val);
                }

                if (entity.getField("c_cid") != null && !entity.getEntityName().equalsIgnoreCase("Customer") && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
                	entityName = entity.getEntityName();
                    
                	conditions.clear();
                	EntityExpr exprC_CID = new EntityExpr("c_cid",EntityComparisonOperator.EQUALS,oldValue);
                	conditions.add(exprC_CID);
                	// A one-element AND list, so only c_cid must equal oldValue.
                	EntityCondition entityCondition = new EntityConditionList(conditions,EntityJoinOperator.AND);

                	int val = delegator.storeByCondition(entity.getEntityName(), c_cidMap, entityCondition, true);
                    totalRecords+=val;
                    //Collect the output message
                    if(val>0){
                    	ouputStr+=entity.getPlainTableName()+":"+entity.getEntityName()+":  "+val+",";
                    }
                    count++;
                    System.out.println("No of records updated in " + entity.getEntityName() + " : " + val);
                    
                }

                // Unlike the other columns, CID is changed only in these three entities, even if
                // other entities in the group have a CID field.
                if (entity.getField("CID") != null && !entity.getEntityName().equalsIgnoreCase("Customer") && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity") && (entity.getEntityName().equalsIgnoreCase("FSOHIS") || entity.getEntityName().equalsIgnoreCase("FSORDER") || entity.getEntityName().equalsIgnoreCase("FSPMITEM"))) {
                	entityName = entity.getEntityName();
                    
                	conditions.clear();
                	EntityExpr exprCID = new EntityExpr("CID",EntityComparisonOperator.EQUALS,oldValue);
                	conditions.add(exprCID);
                	EntityCondition entityCondition = new EntityConditionList(conditions,EntityJoinOperator.AND);
                	
                    int val = delegator.storeByCondition(entity.getEntityName(), CIDMap, entityCondition, true);
                    totalRecords+=val;
                    //Collect the output message
                    if(val>0){
                    	ouputStr+=entity.getPlainTableName()+":"+entity.getEntityName()+":  "+val+",";
                    }
                    count++;
                    System.out.println("No of records updated in " + entity.getEntityName() + " : " + val);
                    
                }
                
              
                // Leaves the shared list empty for the next entity.
                conditions.clear();
            }
            }
            // Set first so that an error message from here on names the Customer table.
            entityName = "Customer";
            // Its row count is not kept, so the message reports Customer only through the
            // masterAccountCode update below.
            delegator.storeByCondition("Customer", fieldMap, expr, true);

            fieldMap = new HashMap();
            fieldMap.put("masterAccountCode", newValue);
            
            // Customers whose master account is the old code are pointed at the new code; these
            // rows are reported under the fixed name "CUSMAS".
            expr = new EntityExpr("masterAccountCode",EntityComparisonOperator.EQUALS,oldValue);
            int val = delegator.storeByCondition("Customer", fieldMap, expr, true);
            totalRecords+=val;
            //Collect the output message
            if(val>0){
            	ouputStr+="CUSMAS"+":"+"Customer"+":  "+val+",";
            }
            ouputStr+="Total Records: : "+totalRecords+",";
            // The total entry is always appended, so the string is never empty when the trailing
            // comma is cut. For example, "X:Y:  3,Total Records: : 3," becomes the two entries
            // "X:Y:  3" and "Total Records: : 3".
            output=ouputStr.substring(0, ouputStr.length()-1).split(",");
            transaction.commit();
            // The extra one stands for the Customer table updated after the loop.
            System.out.println("Tables Updated: " + (count + 1));
    	} catch (Exception e) {
			// Any failure, including a failed commit, undoes every update and replaces the result
			// with "ERROR" plus an HTML message naming the last entity that was attempted.
			transaction.rollback();	
			output=new String[2];
			output[0]="ERROR";
			output[1]="Error found while updating <B>"+entityName+"</B> table.<BR />Cannot proceed further.";
		}
	    } catch (Throwable e) {
	    	// Failures such as a failed rollback are swallowed; the current output is returned
	    }
    	return output;
    }


	/**
	 * This method is used for counting the records that refer to the given customerCode or cvCode
	 * @param delegator
	 * @param oldValue
	 * @param newValue
	 * @return the per-table record counts, or an error message
	 * @throws IllegalStateException
	 * @throws SecurityException
	 * @throws SystemException
	 */
    public static String[] checkField(GenericDelegator delegator, String oldValue, String newValue) throws IllegalStateException, SecurityException, SystemException {
        System.out.println("TABLE: " + "Customer");
        System.out.println("COULMN: " + "customerCode OR cvCode");
        System.out.println("OLD VALUE: " + oldValue);
        System.out.println("NEW VALUE: " + newValue);
        
        DatabaseUtil.getDatabaseUtil(delegator);
        
        // The same matching as updateField, but read-only: no transaction is opened, nothing is
        // written, and newValue is only printed.
        List conditions = new LinkedList();
        int count = 0;
        String entityName = "";
        int totalRecords = 0;
        String[] output = null;
        String outputStr = "";
	    List entityList = delegator.getModelEntitiesByGroup("com.fenvovex");
	    try {
	    try {
            EntityExpr expr = new EntityExpr("customerCode",EntityComparisonOperator.EQUALS,oldValue);
                        
            //Skip the tables listed as excluded
            String excludedTablesStr="MonthlyInvoiceRegister,SalesmanSplitComission,Vendor,CustomerItem";
            // Must match the exclusion list in updateField, so that both methods cover the same
            // tables.
            String[] excludedTables = excludedTablesStr.split(",");

            for (int i = 0; i < entityList.size(); i++) {
            	ModelEntity entity = (ModelEntity) entityList.get(i);
            	// Reset for each entity, so a count from one entity never carries into the next.
            	List tempList=new LinkedList();
                boolean excludeEntity=false;
                for(int j=0;j<excludedTables.length;j++)
                {
                	if(excludedTables[j].trim().matches(entity.getEntityName()))
                	{
                		excludeEntity=true;
                		System.out.println("EXCLUDING THE ENTITY: "+entity.getEntityName());		
                		break;
                	}
                }
                if(!excludeEntity)
                {
                if (entity.getField("customerCode") != null && !entity.getEntityName().equalsIgnoreCase("Customer") && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
                	entityName = entity.getEntityName();
                	// Loads the matching rows and uses the list size as the count. The null
                	// arguments select all fields with no ordering.
                	tempList = delegator.findByCondition(entity.getEntityName(), expr, null, null);
                	if(tempList!=null && tempList.size()>0){
	                	outputStr+=entity.getPlainTableName()+":"+entity.getEntityName()+":  "+tempList.size()+",";
	             	   	totalRecords+=tempList.size();                	
                	}
                    System.out.println("No of records updated in " + entity.getEntityName() + " : " + tempList.size());
                    count++;
                }
                
                if (entity.getField("cvCode") != null && !entity.getEntityName().equalsIgnoreCase("Customer") && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
                	entityName = entity.getEntityName();
                	conditions.clear();
                	EntityExpr exprCVCode = new EntityExpr("cvCode",EntityComparisonOperator.EQUALS,oldValue);
                    conditions.add(exprCVCode);
                    
                    // The same cvFlag "C" restriction as the update, so the preview counts only
                    // the rows that updateField would change.
                    exprCVCode = new EntityExpr("cvFlag",EntityComparisonOperator.EQUALS,"C");
                    conditions.add(exprCVCode);
                    
                	EntityCondition entityCondition = new EntityConditionList(conditions,EntityJoinOperator.AND);
                	
                	tempList = delegator.findByCondition(entity.getEntityName(), entityCondition, null, null);
                	count++;
                	if(tempList!=null && tempList.size()>0){
	                	outputStr+=entity.getPlainTableName()+":"+entity.getEntityName()+":  "+tempList.size()+",";
	              	   totalRecords+=tempList.size();                	
                	}
                    System.out.println("No of records updated in " + entity.getEntityName() + " : " + tempList.size());
                }

                if (entity.getField("c_cid") != null && !entity.getEntityName().equalsIgnoreCase("Customer") && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity")) {
                	entityName = entity.getEntityName();
                	conditions.clear();
                	EntityExpr exprC_CID = new EntityExpr("c_cid",EntityComparisonOperator.EQUALS,oldValue);
                	conditions.add(exprC_CID);
                	
                	EntityCondition entityCondition = new EntityConditionList(conditions,EntityJoinOperator.AND);
                    
                	tempList = delegator.findByCondition(entity.getEntityName(), entityCondition, null, null);
                	count++;
                	if(tempList!=null && tempList.size()>0){
	                 	outputStr+=entity.getPlainTableName()+":"+entity.getEntityName()+":  "+tempList.size()+",";
	               	 	totalRecords+=tempList.size();                	
                	}
                    System.out.println("No of records updated in " + entity.getEntityName() + " : " + tempList.size());
                    
                }

                if (entity.getField("CID") != null && !entity.getEntityName().equalsIgnoreCase("Customer") && !entity.getClass().getSimpleName().equalsIgnoreCase("ModelViewEntity") && (entity.getEntityName().equalsIgnoreCase("FSOHIS") || entity.getEntityName().equalsIgnoreCase("FSORDER") || entity.getEntityName().equalsIgnoreCase("FSPMITEM"))) {
                	entityName = entity.getEntityName();
                	conditions.clear();
                	EntityExpr exprCID = new EntityExpr("CID",EntityComparisonOperator.EQUALS,oldValue);
                	conditions.add(exprCID);
                	
                	EntityCondition entityCondition = new EntityConditionList(conditions,EntityJoinOperator.AND);
                    
                	tempList = delegator.findByCondition(entity.getEntityName(), entityCondition, null, null);
                	count++;
                	if(tempList!=null && tempList.size()>0){
	                	outputStr+=entity.getPlainTableName()+":"+entity.getEntityName()+":  "+tempList.size()+",";
	              	  totalRecords+=tempList.size();                	
                	}
                    System.out.println("No of records found in " + entity.getEntityName() + " : " + tempList.size());
                    
                }
                conditions.clear();
            }
            }
            entityName = "Customer";
            expr = new EntityExpr("masterAccountCode",EntityComparisonOperator.EQUALS,oldValue);
            // Counts customers whose masterAccountCode is the old code. Customer rows with a
            // matching customerCode are not queried.
            List tempList = delegator.findByCondition("Customer", expr, null, null);
           	if(tempList!=null && tempList.size()>0){
           		outputStr+="CUSMAS"+":"+"Customer"+":  "+tempList.size()+",";
           		totalRecords+=tempList.size();                	
       		}

            // One is added beyond the rows found. For example, 2 rows in one table plus 1
            // masterAccountCode match give "Total Records: : 4".
            totalRecords +=1;
            outputStr+="Total Records: : "+totalRecords+",";
            // The trailing comma is cut before splitting. The total entry is always present, so
            // the string is never empty here.
            output=outputStr.substring(0, outputStr.length()-1).split(",");
            
            
    	} catch (Exception e) {
			// Nothing was written, so there is nothing to roll back; the result becomes "ERROR"
			// plus a message naming the entity that was being checked.
			output=new String[2];
			output[0]="ERROR";
			output[1]="Error found while checking <B>"+entityName+"</B> table.<BR />Cannot proceed further.";
		}
	    } catch (Throwable e) {
	    	// Any other failure is swallowed; the current output is returned
	    }
    	return output;
    }
}
