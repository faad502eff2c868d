/*
 * Wraps a work instruction revision: links to author and approval operators, status tests on
 * statusFlag, its detail rows, and a store override that retires other active revisions of the
 * same code. Lookups catch errors, print them and return null or an empty list.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class WorkInstructionRevValue extends BaseValue {
	
	public OperatorValue getAuthorOp(){
		OperatorValue op = null;
		try {
			op = (OperatorValue) getRelatedOne("AuthorOperator");
		} catch (Exception ee) {
			System.out.println("\n\n WorkInstructionRevValue.getAuthorEmp(): Exception: " + ee.getMessage());
		}
		return op;
	}
	
	public OperatorValue getApprovalOp(){
		OperatorValue op = null;
		try {
			op = (OperatorValue) getRelatedOne("ApprovalOperator");
		} catch (Exception ee) {
			System.out.println("\n\n WorkInstructionRevValue.getApprovalEmp(): Exception: " + ee.getMessage());
		}
		return op;
	}
	
	/**
	 * Saving with status A first sets each other A row sharing this workInstCode but with a
	 * different revision to R; with rows 1 and 2 active, saving 3 as A stores 1 and 2 as R, then
	 * 3. Those nested saves carry R, so they skip this branch. A failure is printed, not rethrown,
	 * and an error before super.store skips the save, so callers cannot tell it did not happen.
	 */
	@Override
	public void store() {
		String status = this.getString("statusFlag");
		
		try{
		
			// an active revision retires every other active revision of the same work instruction
			if("A".equals(status)){
                GenericDelegator delegator = this.getDelegator();
    			
    			
	            String newRev = this.getString("revision");
	            Map fields = new HashMap();
				fields.put("workInstCode", this.getString("workInstCode"));
				fields.put("statusFlag", "A");
	            List revList = delegator.findByAnd("WorkInstructionRev", fields);
	           
	            
	            for(int i=0; i < revList.size(); i++){
					WorkInstructionRevValue wir = (WorkInstructionRevValue) revList.get(i);
					
	        		String rev = wir.getString("revision");
	        		
	                
	        		// Rows with a null revision are left as they are.
	        		if(rev != null){
	        			if(!rev.equals(newRev)){
	        				wir.put("statusFlag", "R");
	        				wir.store();
	        			}
	        		}
	        	}
	        	
			}
			super.store();
		}catch (Exception e) {
			System.out.println("WorkInstructionsRevValue.store(): Error setting other statuses to inactive. ");
			e.printStackTrace();
		}
	}
	
	public boolean getIsInactive(){
		return this.isInactive();
	}
	public boolean isInactive(){
		String status = this.getString("statusFlag");
	    // A null statusFlag counts as neither inactive nor active.
	    if(status != null){
	        if(status.equals("I")){
	            return true;
	        }
	    }
	    return false;
	}
	
	public boolean getIsActive(){
		return this.isActive();
	}
	public boolean isActive(){
		String status = this.getString("statusFlag");
	    if(status != null){
	        if(status.equals("A")){
	            return true;
	        }
	    }
	    return false;
	}
	
	public boolean getHasDetail(){
		return this.hasDetail();
	}
	public boolean hasDetail(){
		return (getDetail().size() > 0)? true : false;
	}
	
	/**
	 * Starting from an empty list means a failed lookup still yields a usable list, so hasDetail
	 * returns false instead of throwing.
	 */
	public List getDetail(){
		List detail = new ArrayList();
		try {
			detail = getRelated("WorkInstructionDetail");
		} catch (Exception ee) {
			System.out.println("\n\n WorkInstructionDetailValue.getDetail(): Exception: " + ee.getMessage());
		}
		return detail;
	}
}
