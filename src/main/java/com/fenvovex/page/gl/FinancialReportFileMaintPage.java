/*
 * Loads and edits financial report definitions, where each header owns a list of report group
 * rows. setDelegator triggers the load of every header in reportId order, with its rows, and puts
 * the page in list mode. The current header and current row are found by integer positions in
 * financialReports and in that header's row list, so those positions must be set before the
 * current-item methods run. Saves and deletes go through the delegator. Cloning and copying insert
 * a new header and row copies under another reportId, then rebuild the whole list, which can move
 * entries under the stored positions.
 */
package com.fenvovex.page.gl;

import com.fenvovex.page.Page;
import com.fenvovex.rules.GlFinancialReportHeaderValue;
import com.fenvovex.rules.GlFinancialReportValue;
import com.fenvovex.util.SunbeltMap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class FinancialReportFileMaintPage extends Page {
	
	/**
	 * Exactly one of these is held in pageMode at a time, and each getIs...Mode getter compares
	 * pageMode against one of them.
	 */
	public final static int FINANCIALREPORTFILEMAINT_LIST_MODE 					= 1;
	public final static int FINANCIALREPORTFILEMAINT_VIEW_SPEC_MODE 			= 2;
	public final static int FINANCIALREPORTFILEMAINT_UPDATE_SPEC_MODE 			= 3;
	public final static int FINANCIALREPORTFILEMAINT_VIEW_HEADER_MODE 			= 4;
	public final static int FINANCIALREPORTFILEMAINT_UPDATE_HEADER_MODE 		= 5;
	
	/**
	 * A -1 sentinel that only the two getIs...RowValid getters check; getCurrentReportHeader does
	 * not, so calling it with -1 ends in an IndexOutOfBoundsException from List.get.
	 */
	public final static int INVALID_REPORTGROUP_ROW = -1;
	public final static int INVALID_REPORTHEADER_ROW = -1;

	//Holds all report headers, each with its report group rows
	private List<GlFinancialReportHeaderValue> financialReports;

	/**
	 * Position in financialReports that getCurrentReportHeader, getCurrentReportGroup and
	 * deleteCurrentReportHeader all index with.
	 */
	private int selectedReportHeader;
	private int selectedReportGroup;
	/**
	 * Position in the current header's row list, or INVALID_REPORTGROUP_ROW when no row is chosen.
	 */
	private int selectedReportGroupRow;
	private int pageMode;

	/**
	 * Inputs to copyHeader: the id and title the copy gets, and the criteria applied to the
	 * seqNumber of the source rows.
	 */
	private String copiedReportId;
	private String copiedReportName;
	private String copiedReportSpecCriteria;

	
	//Used to hold intermediate value when user is adding new or editing
	private com.fenvovex.rules.GlFinancialReportValue tempRepValue = null;
	
	private SunbeltMap currentReportSpecValues = new SunbeltMap();
	
	/** Creates a new instance of FinancialReportFileMaintPage */
	public FinancialReportFileMaintPage() {
	 
	}
    
    /**
     * Sets the Delegator for database access
     * @param delegator <code>GenericDelegator</code>
     */
	public void setDelegator(GenericDelegator delegator){
		
		// The parent must receive the delegator first, because init reads it back through
		// getDelegator.
		super.setDelegator(delegator);
		
		try{
			init();
		}
		catch(GenericEntityException gee){
			// Wraps the checked exception so the setter keeps its signature; on failure the list
			// is not loaded and the mode is not set.
			throw new IllegalStateException(gee);
		}
	}
	
	
    /**
     * Initialize the page
     * 
     * @throws GenericEntityException
     */
    public void init() throws GenericEntityException {
    	
    	initReportHeaders();
    	pageMode = FINANCIALREPORTFILEMAINT_LIST_MODE;
    }
    /**
     * Retrieve all report headers ordered by report id and load their report groups
     * 
     * @throws GenericEntityException
     */    
    private void initReportHeaders() throws GenericEntityException {
    	List orderBy = new LinkedList();
    	orderBy.add("reportId");
    	// The list is replaced outright, and the loop then has each header load its own rows so
    	// the row accessors need no further query.
    	financialReports = getDelegator().findAll("GlFinancialReportHeader", orderBy);
    	for(int i = 0; i < financialReports.size(); i++) {
    		financialReports.get(i).initReportGroups();
    	}
    }


	/**
	 * @return Returns the currentReportSpecValues.
	 */
	public SunbeltMap getCurrentReportSpecValues() {
		return currentReportSpecValues;
	}
	/**
	 * @param currentReportSpecValues The currentReportSpecValues to set.
	 */
	public void setCurrentReportSpecValues(SunbeltMap currentReportSpecValues) {
		this.currentReportSpecValues = currentReportSpecValues;
	}

	
	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}
	
	public boolean getIsListMode() {
		return pageMode == FINANCIALREPORTFILEMAINT_LIST_MODE;
	}

	public boolean getIsViewHeaderMode() {
		return pageMode == FINANCIALREPORTFILEMAINT_VIEW_HEADER_MODE;
	}
	
	public boolean getIsUpdateHeaderMode() {
		return pageMode == FINANCIALREPORTFILEMAINT_UPDATE_HEADER_MODE;
	}
	
	public boolean getIsViewSpecMode() {
		return pageMode == FINANCIALREPORTFILEMAINT_VIEW_SPEC_MODE;
	}
	
	public boolean getIsUpdateSpecMode() {
		return pageMode == FINANCIALREPORTFILEMAINT_UPDATE_SPEC_MODE;
	}
	
	public boolean getIsReportGroupRowValid() {
		return selectedReportGroupRow != INVALID_REPORTGROUP_ROW;
	}
	
	public boolean getIsReportHeaderRowValid() {
		return selectedReportHeader != INVALID_REPORTHEADER_ROW;
	}
		
	public List<GlFinancialReportHeaderValue> getFinancialReports() {
		return financialReports;
	}
	
	public void setFinancialReports(List<GlFinancialReportHeaderValue> financialReports) {
		this.financialReports = financialReports;
	}
	
	public int getSelectedReportHeader() {
		return selectedReportHeader;
	}
		
	public void setSelectedReportHeader(int selectedReportHeader) {
		this.selectedReportHeader = selectedReportHeader;
	}
	
 	public int getSelectedReportGroup() {
		return selectedReportGroup;
	}

	public void setSelectedReportGroup(int selectedReportGroup) {
		this.selectedReportGroup = selectedReportGroup;
	}

	public String getCopiedReportId() {
		return copiedReportId;
	}

	public void setCopiedReportId(String copiedReportId) {
		this.copiedReportId = copiedReportId;
	}

	public String getCopiedReportName() {
		return copiedReportName;
	}

	public void setCopiedReportName(String copiedReportName) {
		this.copiedReportName = copiedReportName;
	}

	public String getCopiedReportSpecCriteria() {
		return copiedReportSpecCriteria;
	}

	public void setCopiedReportSpecCriteria(String copiedReportSpecCriteria) {
		this.copiedReportSpecCriteria = copiedReportSpecCriteria;
	}

	public GlFinancialReportValue getTempRepValue() {
		return tempRepValue;
	}
	
	public void setTempRepValue(GlFinancialReportValue tempRepValue) {
		// Stores a new GlFinancialReport value built from the argument's fields rather than the
		// argument itself; saveCurrentReportGroupRow later removes exactly this value. A null
		// argument throws NullPointerException.
		GenericValue value = getDelegator().makeValue("GlFinancialReport",tempRepValue.getAllFields());
		this.tempRepValue = (GlFinancialReportValue)value;
	}
	
	/**
	 * Get the current report group that is selected
	 * 
	 * @return
	 */	
	public List<GlFinancialReportValue> getCurrentReportGroup() {
		// Returns the header's own row list, so addNewReportGroupRow's add changes what the header
		// holds.
		return (financialReports.get(getSelectedReportHeader())).getFinancialReportGroups();
	}

	/**
	 * Get the current report group header that is selected
	 * 
	 * @return
	 */	
	public GlFinancialReportHeaderValue getCurrentReportHeader() {
		return financialReports.get(getSelectedReportHeader());
	}
	/**
	 * Get rid of the current header and all its report group rows
	 */	
	public void deleteCurrentReportHeader() throws GenericEntityException{

		// Each row is removed from the database first; the header is then taken out of the list,
		// and List.remove hands the removed header to removeValue. The header's in-memory row list
		// is not cleared, and afterwards selectedReportHeader points at the next header or past
		// the end.
		for(int i = 0; i < getCurrentReportHeader().getFinancialReportGroups().size(); i++){
			getDelegator().removeValue((GenericValue) getCurrentReportHeader().getFinancialReportGroups().get(i));
		}
		getDelegator().removeValue(financialReports.remove(getSelectedReportHeader()));
	}
	/**
	 * Get the current report group row that is selected
	 * 
	 * @return
	 */	
	public GlFinancialReportValue getCurrentReportGroupRow() {
		
		// Gives null when no row is selected, so callers such as saveCurrentReportGroupRow pass
		// null on.
		if(getIsReportGroupRowValid())
			return (getCurrentReportHeader().getFinancialReportGroups().get(getSelectedReportGroupRow()));
		
		return null;
	}
	
	public int getSelectedReportGroupRow() {
		return selectedReportGroupRow;
	}
	
	public void setSelectedReportGroupRow(int selectedReportGroupRow) {
		this.selectedReportGroupRow = selectedReportGroupRow;
	}
	
	public void saveCurrentReportGroup() throws GenericEntityException {
		
		// createOrStore inserts rows that are new and updates the rest, so every row of the group
		// is written, not just the changed ones.
		for(int i = 0; i < getCurrentReportGroup().size(); i++)
			getDelegator().createOrStore((GenericValue) getCurrentReportGroup().get(i));
	
	}
	
	/**
	 * If the edit changed key fields, the stored original would otherwise stay beside the edited
	 * row; removing it first leaves only one record.
	 */
	public void saveCurrentReportGroupRow() throws GenericEntityException {
		
		//Delete the old report group row before saving the new one.
		if(getTempRepValue() != null)
			getDelegator().removeValue(getTempRepValue());
			
		getDelegator().createOrStore(getCurrentReportGroupRow());
	
	}	
	public void saveCurrentReportHeader() throws GenericEntityException {
		
		// store only updates, so the header must already exist in the database.
		getDelegator().store(getCurrentReportHeader());
	
	}	
	
	public void addNewReportGroupHeader(GlFinancialReportHeaderValue reportGroupHeader) 
		throws GenericEntityException {
	
        // The new header goes at the end of the list, so it is out of reportId order until the
        // next reload.
        getDelegator().createOrStore(reportGroupHeader);
		reportGroupHeader.initReportGroups();
        financialReports.add(reportGroupHeader);
        
	}
	
	public void addNewReportGroupRow(GlFinancialReportValue reportGroupRow) 
		throws GenericEntityException {
	
        // Saving after the add rewrites every row of the current group, including the new one.
        getCurrentReportGroup().add(reportGroupRow);
        saveCurrentReportGroup();
        
	}

	/*
	 * Creates a backup copy of the header that is being edited.
	 * In otherwords, it creates a new Header with the a new report id (incremental),
	 * named (Backup Copy), and clones all of the report rows. 
	 */
	public void cloneHeader(GlFinancialReportHeaderValue reportGroupHeader) throws GenericEntityException {
		// The header that is written is made by makeValue from all the source's fields.
		// initReportGroups runs while it still has the source reportId, and the rows it holds are
		// copied under the new id below.
		GlFinancialReportHeaderValue newReportGroupHeader = new GlFinancialReportHeaderValue();
		java.util.Map m = new HashMap();
		m = (Map) reportGroupHeader.getAllFields();
		newReportGroupHeader = (GlFinancialReportHeaderValue)getDelegator().makeValue("GlFinancialReportHeader",m);
		newReportGroupHeader.initReportGroups();
		
		String reportId = newReportGroupHeader.getString("reportId");
		// The new id replaces the last character of the old one with that digit plus one, or with
		// 2 if it is not a digit: "INC1" becomes "INC2", "INC9" becomes "INC10", and "INCA"
		// becomes "INC2". An empty reportId makes substring throw.
		int backupNumber = 2;

		try{
			backupNumber = Integer.parseInt(reportId.substring(reportId.length() - 1)) + 1;			
		}
		catch(NumberFormatException nfe){};
			
		reportId = reportId.substring(0, reportId.length() - 1) + backupNumber;

		newReportGroupHeader.setString("reportId", reportId);
		newReportGroupHeader.setString("reportTitle", newReportGroupHeader.getString("reportTitle") + " (Backup Copy)");
		// create inserts, so an existing header with the derived id fails here; cloning "INC1"
		// twice gives "INC2" both times.
		getDelegator().create(newReportGroupHeader);
		System.out.println("Saved Backup for header " + reportId);

		//Create all the report rows and insert NEW report Id
		List<GlFinancialReportValue> l = newReportGroupHeader.getFinancialReportGroups();

		for(int i = 0; i < l.size(); i++) {			
			System.out.println("Saving backup report group " + i);
			
			// Each row is rebuilt from its fields with only reportId changed; createOrStore
			// overwrites any row already stored under the same key.
			GenericValue reportValue = getDelegator().makeValue("GlFinancialReport",l.get(i).getAllFields());
			reportValue.setString("reportId", reportId);
			getDelegator().createOrStore(reportValue);				
		}
		// The reload brings the new header into the list in order; the selected positions are not
		// adjusted.
		initReportHeaders();		
	}

	/*
	 * Copies a header and the report groups matching the copy criteria
	 */
	public void copyHeader(GlFinancialReportHeaderValue reportGroupHeader) throws GenericEntityException {
		GlFinancialReportHeaderValue newReportGroupHeader = new GlFinancialReportHeaderValue();
		java.util.Map m = new HashMap();
		m = (Map) reportGroupHeader.getAllFields();
		// Every field comes from the argument header except the id and title, which are
		// overwritten from the copied values just below.
		newReportGroupHeader = (GlFinancialReportHeaderValue)getDelegator().makeValue("GlFinancialReportHeader",m);
				
		newReportGroupHeader.setString("reportId", getCopiedReportId());
		newReportGroupHeader.setString("reportTitle", getCopiedReportName());
		getDelegator().create(newReportGroupHeader);


		// Rows are chosen from the currently selected header's reportId, not the argument's, with
		// seqNumber filtered by the copied criteria string.
		List conditions = new LinkedList();
		getDatabaseUtil().addToConditionString("GlFinancialReport", "seqNumber", "seqNumber",
				getCopiedReportSpecCriteria()	, conditions, false);		
		getDatabaseUtil().addToConditionString("GlFinancialReport", "reportId", "reportId",
				getCurrentReportHeader().getString("reportId"), conditions, false);		
		List l = getDatabaseUtil().getList("GlFinancialReport", conditions);
		
		System.out.println("conditions for finrep" + conditions + "List sized " + l.size());

		for(int i = 0; i < l.size(); i++) {			
			System.out.println("Saving backup report group " + i);
			GenericValue value = (GenericValue)l.get(i);
	
			GenericValue reportValue = getDelegator().makeValue("GlFinancialReport",value.getAllFields());
			reportValue.setString("reportId", getCopiedReportId());
			getDelegator().createOrStore(reportValue);				
		}
		// The reload brings the copied header into the list; the selected positions are left as
		// they were.
		initReportHeaders();		
	}	
	
}
