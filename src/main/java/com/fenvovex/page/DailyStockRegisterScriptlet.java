/*
 * JasperReports scriptlet for the daily stock register. After each detail row it fills
 * transactionTypeFmt from the row's one-letter transaction code, and fills
 * generalLedgerDescription from the general ledger related to the current stock register record.
 * The group hooks only print both variables.
 */
package com.fenvovex.page;

import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.StockRegisterValue;

import net.sf.jasperreports.engine.JRScriptletException;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;

public class DailyStockRegisterScriptlet extends Scriptlet {

	/**
	 * Used as the tag for error logging.
	 */
	public static final String module = DailyStockRegisterScriptlet.class.getName();

	public void afterDetailEval() throws JRScriptletException {
		String transactionType = (String)getFieldValue("transactionType");
		if (transactionType != null) {
			if (transactionType.equals("R"))
				setVariableValue("transactionTypeFmt", "Receipt");
			else if (transactionType.equals("T"))
				setVariableValue("transactionTypeFmt", "Transfer");
			else if (transactionType.equals("H"))
				setVariableValue("transactionTypeFmt", "Adjust O/H");
			else if (transactionType.equals("I"))
				setVariableValue("transactionTypeFmt", "Issue");
			else if (transactionType.equals("V"))
				setVariableValue("transactionTypeFmt", "Vdr Order");
			else
				setVariableValue("transactionTypeFmt", "Unknown");
				
		} else
			setVariableValue("transactionTypeFmt", "Unknown");
			
		
		System.out.println("after VAR: " + getVariableValue("transactionTypeFmt"));
		
        // The data source parameter must be a MapCollectionDataSource whose current record is a
        // StockRegisterValue, otherwise the casts fail.
        MapCollectionDataSource dataSource = (MapCollectionDataSource)getParameterValue("REPORT_DATA_SOURCE");
        StockRegisterValue stockRegister = (StockRegisterValue)dataSource.getCurrentRecord();
        String glCode = (String)getFieldValue("glCode");
        try {
        	// If no ledger is found, the description becomes a single space.
        	GeneralLedgerValue generalLedger = (GeneralLedgerValue)stockRegister.getRelatedOne("GeneralLedger");
        	if (generalLedger != null) {
        		setVariableValue("generalLedgerDescription", generalLedger.get("description"));
        	} else 
        		setVariableValue("generalLedgerDescription", " ");
        } catch (GenericEntityException e) {
        	Debug.logError(e, "Problem getting general ledger", module);
        	// Wrapped so that an entity lookup failure stops the report fill instead of printing a
        	// blank description.
        	throw new JRScriptletException(e);
        }
	    
	}
	
	
	
	public MapCollectionDataSource getMapDataSource() throws JRScriptletException {
		System.out.println("GETTING DATASOURCE: ");
		return (MapCollectionDataSource)getParameterValue("REPORT_DATA_SOURCE");
	}
	
	public void beforeGroupInit(String groupName) throws JRScriptletException {
		System.out.println("BEFORE GROUP INIT: " + groupName + " " + getVariableValue("transactionTypeFmt") + " " + getVariableValue("generalLedgerDescription"));
	}

	public void afterGroupInit(String groupName) throws JRScriptletException {
		System.out.println("AFTER GROUP INIT: " + groupName + " " + getVariableValue("transactionTypeFmt") + " " + getVariableValue("generalLedgerDescription"));
	}

}
