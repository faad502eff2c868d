/*
 * Reads and updates the WorkInstructionRev rows related to a work instruction header, plus its
 * related Image. Status lives in each revision's statusFlag: getActiveRev looks for A,
 * getHasInactive looks for I, and setActive writes R. The read methods catch all errors and return
 * null, false, an empty string or a possibly partial list instead of throwing.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;

public class WorkInstructionHeaderValue extends BaseValue {

	public String getImageName(){
		String imageName = "";
		ImageValue iv = getImage();
		if(iv != null){
			imageName = iv.getString("imageName");
		}
		return imageName;
	}
	
	public ImageValue getImage(){
		ImageValue img = null;
		try {
			img = (ImageValue) getRelatedOne("Image");
		} catch (Exception ee) {
			System.out.println("\n\n WorkInstructionHeaderValue.getImage(): Exception: " + ee.getMessage());
		}
		return img;
	}
	
	/**
	 * Sets every related revision whose revision differs from rev to R and stores it, leaving the
	 * matching one unchanged; with revisions 1, 2, 3 and rev 2, only 1 and 3 become R. Each save
	 * goes through WorkInstructionRevValue.store, whose retiring step runs only for status A, so
	 * it does not cascade. A null rev throws on the first comparison, and the catch prints it.
	 */
	public void setActive(String rev){
		
		List revs;
		
		try {
			revs = getRelated("WorkInstructionRev");
		
			for(int i=0 ; i < revs.size() ; i++)
		    {
				WorkInstructionRevValue wirVal = (WorkInstructionRevValue) revs.get(i);
				if(wirVal != null){
					String currRev = wirVal.getString("revision");
					System.out.println("passed rev: " + rev + "  iterator rev: " + currRev);
					
					if(!rev.equals(currRev)){
						wirVal.put("statusFlag", "R");
						wirVal.store();
					}
				}
		    }
		} catch (Exception ee) {
			System.out.println("\n\n WorkInstructionRevValue.setActive(): Exception: " + ee.getMessage());
		}
		
	}
	
	
	/**
	 * Returns the first related revision with statusFlag A, or null when none exists or the query
	 * fails; if several are active, list order decides.
	 */
	public WorkInstructionRevValue getActiveRev(){
		this.getDelegator();
		
		if (this != null) {
			try {
				Map fields = new HashMap();
				fields.put("statusFlag", "A");
				List results = this.getRelatedByAnd("WorkInstructionRev", fields);
			
				if (results.size() > 0) {	
					return (WorkInstructionRevValue) results.get(0);
				} else {
					return null;
				}
			}catch (Exception e) {
					Debug.logError(e, "Error getting active rev for work instruction: " + this.getString("workInstCode"), module);
					return null;
			}
		} else return null;
	}

	public boolean getHasInactive(){
		
		if (this != null) {
			try {
				Map fields = new HashMap();
				fields.put("statusFlag", "I");
				List results = this.getRelatedByAnd("WorkInstructionRev", fields);
			
				if (results.size() > 0) {	
					return true;
				} else {
					return false;
				}
			}catch (Exception e) {
					Debug.logError(e, "Error getHasInactive for work instruction: " + this.getString("workInstCode"), module);
					return false;
			}
		} else return false;
	}
	
	public int getRevListSize(){
		return getRevList().size();
	}
	
	/**
	 * Collects the revision strings of all related revisions, skipping null entries; on failure it
	 * returns what was gathered so far, so getRevListSize gives 0 or a partial count.
	 */
	public List getRevList(){
		
		List l = new ArrayList();
		
		if (this != null) {
			try {
				List results = this.getRelated("WorkInstructionRev");
			
				WorkInstructionRevValue rev;
				
				for(int i=0 ; i < results.size() ; i++)
			    {
					rev = (WorkInstructionRevValue) results.get(i);
					if(rev != null){
						l.add(rev.getString("revision"));
					}
			    }
			}catch (Exception e) {
					Debug.logError(e, "Error getting active rev for work instruction: " + this.getString("workInstCode"), module);
			}
		}
		
		return l;
	}
}
