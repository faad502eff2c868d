/*
 * A report page that starts in shipment query mode, in landscape, with a fixed report file. init
 * runs again whenever a delegator is set. Each new current list adds company info, database util
 * and delegator as report parameters.
 */
package com.fenvovex.shipping;

import com.fenvovex.page.Page;

import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class ShipmentHistoryPage extends Page {

	public final int SHIPMENT_QUERY_MODE = 25;
	public final int SHIPMENT_RESULTS_MODE = 26;

	
	
	/**
	 * super runs first so the delegator is stored before init. Each new delegator resets the mode
	 * back to query mode.
	 */
	@Override
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		init();
	}
	
	
	public void init() {
		setPageMode(SHIPMENT_QUERY_MODE);
		setLandscape(true);
		setReportFileName("insuranceReport.jasper");
	}
	
	public void setCurrentList(List l)
	{
		super.setCurrentList(l);
		
		addParameter("companyInfo", getCompanyInfo());
		addParameter("databaseUtil", getDatabaseUtil());
		addParameter("delegator", getDelegator());
	}
	
	private int pageMode;


	public int getPageMode() {
		return pageMode;
	}
	
	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}
	
	
	public boolean getIsShipmentQueryMode() {
		return getPageMode() == SHIPMENT_QUERY_MODE;
	}
	
	public boolean getIsShipmentResultsMode() {
		return getPageMode() == SHIPMENT_RESULTS_MODE;
	}
}
