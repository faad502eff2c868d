/*
 * Backs a work-instruction screen that pairs a header record with one of its revisions, plus the
 * detail lines of that revision. Queries run through a cached dynamic view joining headers to
 * revisions, and results are capped at the company's maximum list size. Choosing or creating a
 * revision sets the shared header and rev fields, and setting rev always drops any selected detail
 * line. The class also hands out revision numbers and instruction numbers, accumulates report
 * totals, and tracks query, update or new mode.
 */
package com.fenvovex.page.cal;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CalibrationControlValue;
import com.fenvovex.rules.WorkInstructionDetailValue;
import com.fenvovex.rules.WorkInstructionHeaderValue;
import com.fenvovex.rules.WorkInstructionRevValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SimpleChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * Holds the working header, revision and detail for one user's session, inheriting list, condition
 * and report handling from Page.
 */
public class WorkInstructionPage extends Page {

	public WorkInstructionHeaderValue header = null;
	public WorkInstructionRevValue rev = null;
	public WorkInstructionDetailValue detail = null;
	/**
	 * Flat map of header and revision fields, refreshed whenever setCurrentInstruction succeeds.
	 */
	public Map workInstruction = null;
	/**
	 * Built lazily by getDve and then reused for every query made through this instance.
	 */
	public DynamicViewEntity dve = null;

	// --------------------------------------------------------------------------------
	// Process logic variables
	public static final int QUERY_MODE = 1;
	public static final int UPDATE_MODE = 2;
	public static final int NEW_MODE = 3;

	/**
	 * Flipped by changeHeaderDetailMode; getDetailMode is always its opposite.
	 */
	public boolean isHeaderMode = true;
	
	/** Indicates the mode of the bean */
	private int mode = QUERY_MODE;
	/**
	 * Starts null, so clearTotals must run before any addToTotal call.
	 */
	public Map totals = null;

	/**
	 * Selects the report file in setReportFile; only 1, 2 and 3 are recognised.
	 */
	public int reportOption = 1;
	
	private List groupList = null;
	
	/**
	 *  Clears the current Work Instruction if there is one.
	 */
	public void clearInstruction() {
		header = null;
		rev = null;
	}

	public boolean getHeaderMode() {
		return isHeaderMode;
	}
	
	public boolean getDetailMode() {
		return ! isHeaderMode;
	}
	
	public void changeHeaderDetailMode() {
		isHeaderMode = ! isHeaderMode;
	}
	
	/** 
	 * Gets the current Dynamic View Entity from the local cache.
	 * If there isn't one cached, a new one is created.
	 */
	public DynamicViewEntity getDve() { 
		// The view joins each header (WIH) to its revisions (WIR) on workInstCode; the FALSE link
		// flag makes the join non-optional, so a header with no revision never appears in the
		// results.
		if(dve == null) {
			dve = getDatabaseUtil().getStarterDve("WIV", "WorkInstructionHeader", "WIH");
			dve.addMemberEntity("WIR", "WorkInstructionRev");
			dve.addViewLink("WIR", "WIH", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("workInstCode", "workInstCode")));
			dve.addAlias("WIR", "revision", null, null, null, Boolean.FALSE, null);
			dve.addAlias("WIR", "statusFlag", null, null, null, Boolean.FALSE, null);
			dve.addAlias("WIR", "authorOperator", null, null, null, Boolean.FALSE, null);
			dve.addAlias("WIR", "approvalOperator", null, null, null, Boolean.FALSE, null);
			dve.addAlias("WIR", "creationDate", null, null, null, Boolean.FALSE, null);
		}
		return dve;
	}
	
	public List runHeaderRevQuery(List conditions) {
		GenericDelegator delegator = getDelegator();
		List l = new LinkedList();
    	List orderBy = new LinkedList();
    	orderBy.add("workInstCode");
    	orderBy.add("revision");
        // All supplied conditions are ANDed together; an empty list still gives a valid condition
        // list.
        EntityConditionList ecl = new EntityConditionList(conditions, EntityJoinOperator.AND);
        EntityListIterator eli = null;
        try {
            eli = delegator.findListIteratorByCondition(getDve(), ecl, null, null, orderBy, null);
            int count = 0;
            Map rec = new HashMap();
            // next() is called before the count test, so with a maximum of 2 the counts 0 and 1
            // each add a row and the test 2 < 2 stops the loop after two rows.
            while((rec = (Map) eli.next()) != null && count++ < getCompanyInfo().getMaxListSize()) {
            	 l.add(rec);
            }
        	eli.close();
        }
        catch (Exception e) {
        	// Errors are only printed, and the caller receives whatever rows were collected before
        	// the failure.
        	System.out.println("workinstruction-c.jsp Exception:" + e.getMessage());
        }
        return l;
    }
	
	/**
	 * Copies only the header columns out of a combined view row, so the map can be used to build a
	 * WorkInstructionHeader value.
	 */
	public Map getHeaderFields(Map rec) {
		Map hdrMap = new HashMap();
		hdrMap.put("workInstCode", rec.get("workInstCode"));
		hdrMap.put("title", rec.get("title"));
		hdrMap.put("description", rec.get("description"));
		hdrMap.put("imageId", rec.get("imageId"));
		hdrMap.put("intervalDays", rec.get("intervalDays"));
		return hdrMap;
	}
	
	/**
	 * Copies only the revision columns, with workInstCode kept as part of the revision key.
	 */
	public Map getRevFields(Map rec) {
		Map revMap = new HashMap();
		revMap.put("workInstCode", rec.get("workInstCode"));
		revMap.put("revision", rec.get("revision"));
		revMap.put("authorOperator", rec.get("authorOperator"));
		revMap.put("approvalOperator", rec.get("approvalOperator"));
		revMap.put("statusFlag", rec.get("statusFlag"));
		revMap.put("creationDate", rec.get("creationDate"));
		return revMap;
	}
	
	public boolean setCurrentInstruction(Map rec) {
		String code = (String) rec.get("workInstCode");
		String rev = (String) rec.get("revision");
		return setCurrentInstruction(code,rev);
	}
	
	public boolean setCurrentInstruction(String code, String rev) {
		// Both the code and the revision must be non-empty; otherwise nothing is loaded and false
		// is returned.
		if(code != null && code.length() != 0 && rev != null && rev.length() != 0) {
			GenericDelegator delegator = getDelegator();
	    	HashMap map = new HashMap();
	    	try {
	    		map.put("workInstCode", code );
	    		setHeader((WorkInstructionHeaderValue) delegator.findByPrimaryKey("WorkInstructionHeader", map));
	    		// The same map is reused, so the header is looked up by code alone and the
	    		// revision by code plus revision.
	    		map.put("revision", rev);
	    		setRev((WorkInstructionRevValue) delegator.findByPrimaryKey("WorkInstructionRev", map));
	    		// A missing record leaves header or rev null while still returning true, and
	    		// getWorkInstruction then yields an empty map.
	    		workInstruction = getWorkInstruction();
	    		return true;
	    	} catch (Exception ee) {
	    		System.out.println("\n\n WorkInstructionPage.setCurrentInstruction(" + code + ", " + rev + ") caused: \n" + ee.getMessage()); 
	    		return false;
	    	}
    	}
    	return false;
	}
	
    public Map getWorkInstruction() {
    	Map allFields = new HashMap();
    	// Header fields go in first and revision fields second, so a key present in both takes the
    	// revision's value.
    	if (getHeader() != null && getRev() != null ) {  // should have one of each
    		allFields.putAll(getHeader().getAllFields());
    		allFields.put("imageName", getHeader().getImageName()); // force this entry to always exist for reports.
    		allFields.putAll(getRev().getAllFields());
    	}
    	return allFields;
    }
	/**
	 * @return Returns the header.
	 */
	public WorkInstructionHeaderValue getHeader() {
		return header;
	}
	
	/**
	 * @return Returns the rev.
	 */
	public WorkInstructionRevValue getRev() {
		return rev;
	}
	
	
	/**
	 * @param header the header to set, containing current WorkInstructionHeaderValue
	 */
	public void setHeader(WorkInstructionHeaderValue header) {
		this.header = header;
	}
	
	/**
	 * @param rev the rev to set.
	 */
	public void setRev(WorkInstructionRevValue rev) {
		// Clearing detail here stops a line picked under the previous revision from staying
		// selected.
		this.detail = null;
		this.rev = rev;
	}
	
	public Map getTotals() { return totals; }
	
	/**
	 * Builds unsaved values from one combined field map; nothing is written to the database.
	 */
	public void makeValue(Map values) {
    	try {
    		GenericDelegator delegator = getDelegator();
    		setHeader((WorkInstructionHeaderValue) delegator.makeValue("WorkInstructionHeader", getHeaderFields(values)) );
    		setRev((WorkInstructionRevValue) delegator.makeValue("WorkInstructionRev", getRevFields(values)) );

    	}
    	catch (Exception ee) {
    		System.out.println("WorkInstructionPage.makeValue(): Exception: " + ee.getMessage());
   	    }
    }
	
	public void createValue(Map values) {
    	try {
    		GenericDelegator delegator = getDelegator();
    		Map fields = new HashMap();
    		fields.put("workInstCode", (String) values.get("workInstCode"));
    		
    		// The header is inserted only when no header has that code yet. When one exists, the
    		// header field keeps whatever it held before.
    		if (delegator.findByPrimaryKey("WorkInstructionHeader",  fields) == null) {
    			setHeader((WorkInstructionHeaderValue) delegator.create("WorkInstructionHeader", getHeaderFields(values)) );
    		}   		
    		// The revision is always inserted, so a duplicate key shows up as a printed
    		// GenericEntityException and rev stays unchanged.
    		setRev((WorkInstructionRevValue) delegator.create("WorkInstructionRev", getRevFields(values)) );
    	}
    	catch (GenericEntityException ee) {
    		System.out.println("WorkInstructionPage.createValue(): GenericEntityException: " + ee.getMessage());
   	    }
    }
	
	
	public boolean getHasResults() { if (super.getCurrentList() != null && super.getCurrentList().size() > 0) return true; else return false; }

	public boolean getHasDetail() { return rev != null && rev.getDetail().size() != 0;	 }
	
	
	/** returns a list of current detail lines */
	public List getCurrentDetailList() {
		return rev == null ? new LinkedList() : rev.getDetail();
	}
	
	/** finds the highest line number on the current detail lines and returns the next available */
	public String getNextLineNumber() {
		int highLine = 0;
		List<WorkInstructionDetailValue> detail = getCurrentDetailList();
		for(int i = 0; i < detail.size(); i++ ) {
			WorkInstructionDetailValue widVal = detail.get(i);
			Long line = widVal.getLong("line");
			if(line == null) line = new Long("0");
			if(line.intValue() > highLine) {
				highLine = line.intValue();
			}
		}
		highLine += 1;
		return "" + highLine;
	}
	
	/** reads a detail document from the database and sets it as the currentDetail */
	public boolean setCurrentDetail(String lineNumber) {
		boolean isFound = false;
		
		// Without a current revision there is no key to search under, so the method returns false.
		if(rev != null) {
			WorkInstructionDetailValue widVal = findDetailLine(lineNumber);
			
			if(widVal != null ) {
				isFound = true;
				setCurrentDetail(widVal);
			}
		}
		return isFound;
	}
	
	public WorkInstructionDetailValue findDetailLine(String lineNumber) {
		WorkInstructionDetailValue widVal = null;
		try {
			GenericDelegator delegator = getDelegator();
			// A non-numeric line number throws here; the exception is caught, printed, and the
			// method returns null.
			Long line = new Long(lineNumber);
			HashMap map = new HashMap();
			// The detail key is the current revision's code and revision plus the line number, so
			// rev must be non-null.
			map.put("workInstCode", rev.getString("workInstCode"));
			map.put("revision", rev.getString("revision"));
			map.put("line", line);
			widVal = (WorkInstructionDetailValue) delegator.findByPrimaryKey("WorkInstructionDetail", map);	
			
		} catch (Exception ee) {
			System.out.println("\n\n WorkInstructionPage.setCurrentDetail() to line: " + lineNumber);
		}
		return widVal;
	}
	
	public void deleteCurrentDetail() {
		if(detail != null) {
			try {
				// Deletes the row from the database, but the detail field still refers to the
				// removed value afterwards.
				detail.remove();
			} catch (Exception ee) {
				System.out.println("\n\n WorkInstructionPage.deleteCurrentDetail() ");
			}
		}
	}
	
	public void clearCurrentDetail() { detail = null; }
	

	/** Sets the passed value as the current Work Instruction Detail. */
	public void setCurrentDetail(WorkInstructionDetailValue widVal) {
		detail = widVal;
	}

	/** Returns the current Work Instruction Detail value object */
	public WorkInstructionDetailValue getCurrentDetail() { return detail; }

	public void clearTotals() { totals = new HashMap(); }
	
	/** Accumulates a total */
	public void addToTotal(String field, Double amount) { 
		if(amount != null) addToTotal(field, amount.doubleValue());
	}
	
	/** Accumulates a total for a double */
	public void addToTotal(String field, double amount) { 
		// A field must always be accumulated as doubles; adding a long to the same field makes
		// this cast fail.
		Double d = (Double) totals.get(field); 
		if(d == null ) {
			d = new Double(amount);
		} else {
			d = new Double(amount + d.doubleValue());
		}
		totals.put(field, d); 
	}
	
	/** Accumulates a total */
	public void addToTotal(String field, Long amount) {
		if(amount != null) addToTotal(field, amount.longValue()); 
	}
	
	/** Accumulates a total for a long */
	public void addToTotal(String field, long amount) { 
		// Running sums are rebuilt on each call; adding 2 and then 3 to "qty" stores 5.
		Long d = (Long) totals.get(field); 
		if(d == null ) {
			d = new Long(amount);
		} else {
			d = new Long(amount + d.longValue());
		}
		totals.put(field, d);
	}
	
	// --------------------------------------------------------------------------------
	// Mode logic

	/** Indicates whether the bean is in query mode */ 
    public boolean getQueryMode() { return getMode() == QUERY_MODE; }

	/** Indicates whether the bean is in update mode */ 
    public boolean getUpdateMode() { return getMode() == UPDATE_MODE; }

	/** Indicates whether the bean is in new mode */ 
    public boolean getNewMode() { return getMode() == NEW_MODE; }

    /**
	 * @return Returns the mode.
	 */
	public int getMode() {
		return mode;
	}
	
	/**
	 * @param mode The mode to set.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
 
	public boolean readyToSave() {
		return readyToSave(header);
	}
	
	public boolean readyToSave(WorkInstructionHeaderValue hdr) {
		// Without a header the method returns false straight away and never touches the detail.
		if(hdr == null) return false;
		
		try {
			hdr.getRelated("WorkInstructionDetail");
		} catch (Exception e) {
			Debug.logError(e, "readyToSave(): Error getting related detail.", module);
		}
		
		if(this.detail.size() > 0) return true;
		
		return false;
			
	}
    
	
	// --------------------------------------------------------------------------------
	// Generate next work instruction number
	
	public static String getNextWorkInstructionNumber(GenericDelegator delegator) { return getNextWorkInstructionNumber(true, delegator); }
	
	public void newRev() {
		GenericDelegator delegator = getDelegator();
		// With no header nothing happens, and the current rev and detail are left as they are.
		String workInstCode = "";
		if(header != null) {
			try { 
				workInstCode = header.getString("workInstCode");
				Map fields = new HashMap();
				fields.put("workInstCode", workInstCode);
				fields.put("revision", getNextRev(workInstCode, getDelegator()));
				// The new revision starts with status "I", today's date and the next revision
				// number. It stays unsaved until created elsewhere.
				fields.put("statusFlag", "I");
				fields.put("creationDate", SimpleChecks.getCurrentDateString());
				setRev((WorkInstructionRevValue) delegator.makeValue("WorkInstructionRev", fields));
			} catch (Exception e) {
				Debug.logError(e, "newRev(): Error getting next rev for work instruction number: " + workInstCode, module);
			}
		}
	}
	
	public void copyDetailLines(String copyRev) {
		System.out.println("copyDetailLines copyRev: " + copyRev);
		GenericDelegator delegator = getDelegator();
		// Details are copied only when a header, a current revision and a source revision are all
		// present.
		if(header != null && rev != null && copyRev != null) {
			try { 
				Map fields = new HashMap();
				fields.put("revision", copyRev);
				List tmp = header.getRelatedByAnd("WorkInstructionRev", fields);
				System.out.println("copyDetailLines rev list size: " + tmp.size());
				// If the header has no revision matching copyRev, get(0) throws and the whole copy
				// is logged and skipped.
				WorkInstructionRevValue tmpRev = (WorkInstructionRevValue) tmp.get(0);
				List dtlList = tmpRev.getRelatedByAnd("WorkInstructionDetail", fields);
					
				System.out.println("copyDetailLines detail size: " + dtlList.size());
				for(int i = 0; i < dtlList.size(); i++) {
					WorkInstructionDetailValue dtl = (WorkInstructionDetailValue) dtlList.get(i);
					System.out.println("copyDetailLines detail record: " + dtl.getString("line"));
					Map newRecord = dtl.getAllFields();
					// Each copied line keeps its code and line number but takes the current
					// revision, so copying into a revision that already has those lines fails on
					// the first duplicate.
					newRecord.put("revision", rev.getString("revision"));
					delegator.create("WorkInstructionDetail", newRecord);
					System.out.println("copyDetailLines added record...");
				}
			} catch (Exception e) {
				Debug.logError(e, "copyDetailLines(): Error getting copying detail from " + copyRev, module);
			}
		}
	}
	
	public static String getNextRev(String wiCode, GenericDelegator delegator) {
		String newRev = "1.0";
		String currentRev = "";
		try {
			Map fields = new HashMap();
			fields.put("workInstCode", wiCode);		
			List results = delegator.findByAnd("WorkInstructionRev", fields);
			
			// The revision of the last row in the result order wins. With no rows currentRev stays
			// empty and "1.0" is returned.
			for(int i = 0; i < results.size(); i++) {
				WorkInstructionRevValue revVal = (WorkInstructionRevValue) results.get(i);
				currentRev = revVal.getString("revision");
			}
			
			// Only revisions of the form digit, dot, digit are advanced. "2.3" becomes "2.4" and
			// "1.9" rolls over to "2.0", while any other length keeps "1.0".
			if(currentRev != null && currentRev.length() == 3) {
				// A non-digit in either position throws, is logged, and leaves the default "1.0".
				int position1 = new Long(currentRev.substring(0,1)).intValue();
				int position3 = new Long(currentRev.substring(2,3)).intValue();
				position3++;
				if(position3 == 10) {
					position3 = 0;
					position1++;
				}
				newRev = position1 + "." + position3;
			}
			
		} catch (Exception e) {
			Debug.logError(e, "Error getting next rev for work instruction number: " + wiCode, module);
		}
		
		return newRev;
	}
	
	public static String getNextWorkInstructionNumber(boolean forUse, GenericDelegator delegator) {
		// The counter lives on the CalibrationControl row for division "1". It is incremented and
		// then stored, so every successful call uses up one number.
		CalibrationControlValue empVal = (CalibrationControlValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("CalibrationControl", "divisionCode", "1");
		
		Long newNumber = empVal.addTo("lastWorkInstructionNumber", Long.valueOf(1));
		try {
			empVal.store();
			// The new number is formatted to width 6 by SimpleChecks.getFmtCodeNumber.
			return SimpleChecks.getFmtCodeNumber(newNumber.toString(), 6);
		} catch (GenericEntityException e) {
			Debug.logError(e, "Error getting next calibration item number.", module);
			// If the store fails, callers get the literal "ERROR" instead of a number.
			return "ERROR";
		}
	}
	
	
    /** Refresh the list of rows */
    @Override
    public void refreshList() throws GenericEntityException {
    	List l = getCurrentConditions();
		// Null conditions are replaced with an empty list so the query still runs.
		if(l == null) {
			l = new ArrayList();
		}
		// Goes through the override below, so the report parameters are refreshed as well.
		setCurrentList(runHeaderRevQuery(l));
    }

    @Override
    public void setCurrentList(List l) {
    	super.setCurrentList(l);
    	// Each new list reattaches company info and a fresh timestamp for the report.
    	addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", SimpleChecks.getCurrentDateString());
    }
	
    /** Sets the name of the jasper file for the report */
    public void setReportFile() {
    	// Any other option leaves the previously set report file name unchanged.
    	if (reportOption == 1) setReportFileName("stockhistory.jasper");
    	else if (reportOption == 2) setReportFileName("stockhistory_serial.jasper");
    	else if (reportOption == 3) setReportFileName("stockhistory_po.jasper");
    }
}
