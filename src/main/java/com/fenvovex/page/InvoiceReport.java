/*
 * Builds the parameters and row source for printing an invoice, credit memo or debit memo as a
 * Jasper report. setFormatFromMultipage picks the layout from the website's historical multi-page
 * list. setCurrentList then derives the header parameters from the invoice, its division, the
 * company, the addresses and the terms. getCurrentList loads the invoice detail lines through
 * setCurrentList when none are stored. The invoice must be set first, since the multi-page lookups
 * and setCurrentList read it without a null check.
 */
package com.fenvovex.page;

import com.fenvovex.page.fm.MultiPage;
import com.fenvovex.report.FullPageDataSource;
import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.report.MapCollectionPlusOneDataSource;
import com.fenvovex.rules.InvoiceHeaderValue;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.rules.TermsValue;
import com.fenvovex.util.Address;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class InvoiceReport extends TotalPage {

	InvoiceHeaderValue currentInvoice;
	/**
	 * Layout picked by setFormatFromMultipage; null when no hard-copy entry was found, which sends
	 * getDataSource to the plus-one source.
	 */
	MultiPageValue multiPageObject = null;

	public void setCurrentInvoice(InvoiceHeaderValue currentInvoice) {
		this.setLandscape(false);
		this.currentInvoice = currentInvoice;
	}
	
	public void setInvoiceReport() {
		this.setLandscape(false);
	}
	
	public InvoiceHeaderValue getCurrentInvoice() {
		return currentInvoice;
	}
	
	/**
	 * Each assignment of a delegator also sets reportType to invoiceReprint, outputType to B and
	 * faxOk to Y.
	 */
	public void setDelegator(GenericDelegator del) {
		super.setDelegator(del);
		reportType="invoiceReprint";
		outputType = "B";
		faxOk = "Y";
	}
	/**
	 * Returns the first hard-copy entry for the invoice's isCartOrder value; when none is hard
	 * copy, mpv is left at the last entry examined, or null for an empty list.
	 */
	public MultiPageValue getMultiPageValue() throws GenericEntityException {
		MultiPage mp = new MultiPage();
		mp.setWebsiteId(currentInvoice.getString("isCartOrder"));
		MultiPageValue mpv = null;
		mp.setDelegator(this.getDelegator());
		
		System.out.println("historical mp size: " + mp.getHistoricalInvoiceList().size());
		
		for (Object o : mp.getHistoricalInvoiceList()) {
			mpv = (MultiPageValue) o;
			
			if (mpv.getIsHardCopy() == false) {
				continue;
			}
			
			return mpv;
		}
		
		return mpv;
	}
	/**
	 * Same lookup as getMultiPageValue, but applies the first hard-copy entry: its report
	 * definition, its description (also as referenceThree with a "1 " prefix), its logo and the
	 * printSoldToPhoneFax flag that setCurrentList reads, so call this first. Without a match the
	 * default laser report is used.
	 */
	public void setFormatFromMultipage(boolean dummy) throws GenericEntityException {
		MultiPage mp = new MultiPage();
		mp.setWebsiteId(currentInvoice.getString("isCartOrder"));
		MultiPageValue mpv = null;
		mp.setDelegator(this.getDelegator());
		
		System.out.println("historical mp size: " + mp.getHistoricalInvoiceList().size());
		
		for (Object o : mp.getHistoricalInvoiceList()) {
			mpv = (MultiPageValue) o;
			
			if (mpv.getIsHardCopy() == false) {
				continue;
			}
			
			this.multiPageObject = mpv;
			String def = mpv.getReportDefFromArgs();
			if (def != null) this.setReportFileName(def);
			
			String description = mpv.getDescription();
			if (description != null) {
				this.addParameter("multiDescription", description);
				this.referenceThree = "1 " + description;
				}
			if (mpv.getIsPrintPhoneFaxInSoldToAddress()) {
				put("printSoldToPhoneFax", Boolean.TRUE);
			}
			this.addParameter("companyLogoURL", mpv.getLogoImageURL());

			// Returning here keeps the default report name below from overwriting the chosen one.
			return;
		}
		
		
		this.setReportFileName("invoicemasterLaser.jasper");
	}
	
	/**
	 * Plus-one source when no layout was chosen or the layout asks for it; otherwise a full-page
	 * source sized by the layout's detail line count, or a plain map collection. Each call wraps
	 * getCurrentList, which may trigger loading.
	 */
	public JRRewindableDataSource getDataSource() {
		if (multiPageObject != null && !multiPageObject.usePlusOneDataSource()) {
			if (multiPageObject.useFullPageDataSource()) {
				return new FullPageDataSource(getCurrentList(), multiPageObject.getDetailLineCount().intValue());
			} else {
				return new MapCollectionDataSource(getCurrentList());
			}
		} else {
			return new MapCollectionPlusOneDataSource(getCurrentList());
		}
	}
	
	/**
	 * A GenericEntityException at any step is only logged, so parameters added before it stay and
	 * later ones are missing.
	 */
	public void setCurrentList(List l) {
		try {
			super.setCurrentList(l);
			SimpleDateFormat dateformat = new SimpleDateFormat ("MM/dd/yy hh:mm:ss");
			this.addParameter("completeList", l);
			this.addParameter("companyInfo", getCompanyInfo());
			this.addParameter("dateAndTime", dateformat.format(new Date()));
			this.addParameter("invoiceHeader", currentInvoice);
			this.addParameter("header", currentInvoice);
			this.addParameter("orderDate", currentInvoice.getDate("orderDate"));
			this.addParameter("divisionCode", currentInvoice.getString("divisionCode"));
			this.addParameter("orderCode", currentInvoice.getString("orderCode"));		
			
			// Missing terms give a single space, not an absent parameter.
			TermsValue terms = currentInvoice.getTerms();
			if (terms != null) 
				this.addParameter("termsDescription", currentInvoice.getTerms().getString("description"));
			else 
				this.addParameter("termsDescription", " ");
			this.setReferenceOne(currentInvoice.getString("divisionCode"));
			this.setReferenceTwo(currentInvoice.getString("invoiceCode"));
			this.addParameter("reprint", "**" + getLocalizationUtils().getMessage("reprintOption")+ "**");
			// Used for the address layouts below; when no entry is hard copy this is the last
			// entry examined, not the layout held in multiPageObject.
			MultiPageValue mpv = getMultiPageValue();

			Address address = currentInvoice.getDivision().getAddress();
			address.setPhoneFaxPosition(Address.NEXT_LINE);
			address.addPhoneFaxToAddress();
			this.addParameter("divAdd1", address.getLine0());
			this.addParameter("divAdd2", address.getLine1());
			this.addParameter("divAdd3", address.getLine2());
			this.addParameter("divAdd4", address.getLine3());
			this.addParameter("divAdd5", address.getLine4());
			
			
			Address coinAddress = new Address(getCompanyInfo());
			this.addParameter("companyAddress", coinAddress);
			coinAddress.setPhone((getCompanyInfo().getPhone()));
			coinAddress.setFax((getCompanyInfo().getFax()));
			coinAddress.addPhoneFaxToAddress();
			address = currentInvoice.getSoldToAddress();
			
			//if printSoldToPhoneFax has been added to the multi page, make sure it still equals true
			if ((get("printSoldToPhoneFax") != null) && (get("printSoldToPhoneFax").equals(Boolean.TRUE))) {
				System.out.println("PRINT SOLD TO FAX");
				
				address.addPhoneFaxToAddressImp(false);
			} 
			// Layout arguments are applied before the six lines are read; the ship-to address gets
			// the same treatment below.
			address.applyMultipageArgs(mpv, "soldTo");
			this.addParameter("soldToAddress", address);
				this.addParameter("soldTo1", address.getLine0());
				this.addParameter("soldTo2", address.getLine1());
				this.addParameter("soldTo3", address.getLine2());
				this.addParameter("soldTo4", address.getLine3());
				this.addParameter("soldTo5", address.getLine4());
				this.addParameter("soldTo6", address.getLine5());
			this.addParameter("taxID", currentInvoice.getCustomer().getString("federalTaxId"));
			
			
			address = currentInvoice.getShipToAddress();
			address.applyMultipageArgs(mpv, "shipTo");
			this.addParameter("shipToAddress", address);
				this.addParameter("shipTo1", address.getLine0());
				this.addParameter("shipTo2", address.getLine1());
				this.addParameter("shipTo3", address.getLine2());
				this.addParameter("shipTo4", address.getLine3());
				this.addParameter("shipTo5", address.getLine4());
				this.addParameter("shipTo6", address.getLine5());
			
			// A missing warehouse yields a null warehouseAddress parameter instead of an error.
			Address warehouseAddress = currentInvoice.getWarehouse() == null ? null : currentInvoice.getWarehouse().getAddress();
			if (warehouseAddress != null) warehouseAddress.addPhoneFaxToAddress();
			this.addParameter("warehouseAddress",warehouseAddress);
			
			this.addParameter("customerCode", currentInvoice.getString("customerCode"));

			// Without a salesman the localized not-found text is used; the salesman name, not a
			// code, goes into salesmanCode.
			String salesmanName = getLocalizationUtils().getMessage("generic.notFound");
			if (currentInvoice.getSalesman() != null) {
				salesmanName = currentInvoice.getSalesman().getString("name");
			}
			System.out.println("InvoiceReport.setCurrentList() salesman name: " + salesmanName);
			this.addParameter("salesmanCode", salesmanName);
			this.addParameter("poNumber", currentInvoice.getString("poNumber"));
			String code = "";
			if (currentInvoice.getShipVia() != null) code = currentInvoice.getShipVia().getString("description");
			this.addParameter("shipViaDescription",code);
			if (currentInvoice.getFob() != null) {
				this.addParameter("fobDescription", currentInvoice.getFob().getString("description"));
			}
			this.addParameter("invoiceDate", currentInvoice.getDate("invoiceDate"));
			this.addParameter("invoiceCode", currentInvoice.getString("invoiceCode"));
			this.addParameter("wantedDate", currentInvoice.getDate("wantedDate"));
			this.addParameter("routeCode",currentInvoice.getString("routeCode"));
			this.addParameter("sequence",currentInvoice.getString("sequence"));

			this.addParameter("title", getDocumentTitle());
			
		} catch (GenericEntityException e) {
			System.out.println("InvoiceReport.setCurrentList() : Error setting up the report."); 
		}
		
	}
	
	/**
	 * Credit memo wins over debit memo when both flags are set; a null invoice gets the plain
	 * invoice title.
	 */
	public String getDocumentTitle() {
		if (currentInvoice != null && currentInvoice.getIsCreditMemo()) {
			return getLocalizationUtils().getMessage("upperCaseCreditMemo");
		} else if (currentInvoice != null && currentInvoice.getIsDebitMemo()) {
			return getLocalizationUtils().getMessage("upperCaseDebitMemo");
		} else {
			return getLocalizationUtils().getMessage("upperCaseInvoice");
		}
	}
	
	/**
	 * Loads the detail lines when the stored list is null or empty and passes them through
	 * setCurrentList so the header parameters are built too; after a failed load it is still
	 * called with the old list. The result is re-read from the superclass.
	 */
	public List getCurrentList() {
		List l = super.getCurrentList();
		
		if ((l == null || l.size() == 0) && currentInvoice != null) {
			
			try {
				l = currentInvoice.findDisplayInvoiceDetail();
			} catch (GenericEntityException e) {
				System.out.println("ERROR: " + e.getMessage());
				e.printStackTrace();
			}
			setCurrentList(l);
		}
		
		return super.getCurrentList();
	}
	
}
