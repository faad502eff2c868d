/*
 * Prints finance charge invoices in a batch, one open item at a time. processOrders walks the
 * header list and makes each item current through setCurrentInvoice. That call wraps the item in a
 * one-element list and calls setCurrentList, which loads customer, division and address
 * parameters. processAndPrintOrder then sends the item to a printer, and the loop stores the
 * header with its ReportInfo row in reportComboList. The header list must be set through
 * setHeaderList or theList before processOrders, and currentInvoice is the state shared by the
 * print steps. Mode switches the page between its query and results views.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.TotalPage;
import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.ArOpenItemViewValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.ofbiz.entity.GenericEntityException;

public class FinanceChargeInvoicePage extends TotalPage {

	public final static int QUERY_MODE = 1;
	public final static int RESULTS_MODE = 2;

	public static final String UNDEFINED = "U";
	public static final String SHIPPER = "S";
	public static final String INVOICE = "I";
	private int mode = FinanceChargeInvoicePage.QUERY_MODE;
	// set default value for summary all invoices to true
	private boolean resultSummary = true;
	public List reportComboList = null;
	private List headerList = null;
	public String printDescription = "";
	public String documentOption = UNDEFINED;
	public String summaryField = "";
	public String summaryTable = "";
	private Date invoiceDate = null;
	private boolean printOk = false;

	private ArOpenItemValue currentInvoice;

	public FinanceChargeInvoicePage() {
	}

	public void setResultSummary(boolean val) {
		resultSummary = val;
	}

	public boolean getResultSummary() {
		return resultSummary;
	}

	/**
	 * Sets up the portrait finance charge invoice report, its title parameter and the report type.
	 */
	public void setDocumentOption(String docOpt) {
		setLandscape(false);
		setGfxReportFileName("financechargeinvoice.jasper");
		addParameter("title", getDocumentTitle());
		setLandscape(false);
		setReportType("financeChargePrint");

	}

	public String getDocumentOption() {
		return documentOption;
	}

	public String getDocumentTitle() {
		return "Finance Charge Invoice";
	}

	public boolean getQueryMode() {
		return getMode() == QUERY_MODE;
	}

	private Date dateOfInvoice = null;

	public boolean getResultsMode() {
		return getMode() == RESULTS_MODE;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	private String printerCode = null;

	public void setPrinterCode(String printerCode) {
		this.printerCode = printerCode;
	}

	public String getPrinterCode() {
		return printerCode;
	}

	/**
	 * Falls back to the company business date when getAsDate yields null, so the invoice date is
	 * never left unset by this setter.
	 */
	public void setInvoiceDate(String value) {

		Date tempDate = getDatabaseUtil().getAsDate(value);

		if (tempDate != null) {
			this.invoiceDate = tempDate;
		} else {
			this.invoiceDate = getCompanyInfo().getBusinessDate();
		}

	}

	/**
	 * Without a header list it returns before any batch setup. Each header must be an
	 * ArOpenItemViewValue, or the cast fails. If a print step throws, the method exits with batch
	 * run still on.
	 */
	public void processOrders() throws GenericEntityException, JRException {

		System.out.println("PROCESS AND PRINT ORDERS...");

		if (getHeaderList() == null) {
			System.out.println("\n\n ERROR: OrderPrintPage.processOrders() : Order header list is not set.");
			return;
		}

		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

		reportComboList = new ArrayList();

		setReportType("financeChargePrint");

		// For example, five headers give "5 Docs".
		setBatchReferenceThree(getHeaderList().size() + " Docs");

		setBatchRun(true);
		put("resultBatch", "" + getBatchCode());
		put("resultCount", getHeaderList().size());

		for (int i = 0; i < getHeaderList().size(); i++) {
			Map elements = new HashMap();

			ArOpenItemViewValue hdr = (ArOpenItemViewValue) getHeaderList().get(i);

			setCurrentInvoice(hdr);

			processAndPrintOrder(false);

			// Looked up after printing, using whatever report info code the page holds at that
			// point.
			ReportInfoValue reportInfo = (ReportInfoValue) dbUtil.getJustOne("ReportInfo", "reportInfoCode",
					getReportInfoCode());

			elements.put("header", hdr);
			elements.put("reportInfo", reportInfo);

			reportComboList.add(elements);

			// don't increment report file sequence for the last one
			if (i < getHeaderList().size() - 1) {
				super.incrementReportFileSequence();
			}
		}

		setBatchRun(false);
	}

	/**
	 * Dereferences currentInvoice throughout, so it must be set first. Any exception is logged and
	 * rethrown as an IllegalStateException carrying the cause.
	 */
	public void setCurrentList(List l) {
		try {
			super.setCurrentList(l);

			// generate the current date and time for the report
			SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

			// add values to report
			addParameter("title", getDocumentTitle());
			addParameter("termsDescription", currentInvoice.getCustomer().getTermsDescription());

			addParameter("completeList", l);
			addParameter("companyInfo", getCompanyInfo());
			addParameter("dateAndTime", dateformat.format(new java.util.Date()));

			Address address = null;

			// Division address lines are only added when the related Division row exists; phone
			// and fax are merged into that address before its lines are read.
			DivisionValue div = (DivisionValue) currentInvoice.getRelatedOne("Division");

			if (div != null) {
				address = div.getAddress();
				address.addPhoneFaxToAddress();
				addParameter("divAdd1", address.getLine0());
				addParameter("divAdd2", address.getLine1());
				addParameter("divAdd3", address.getLine2());
				addParameter("divAdd4", address.getLine3());
				addParameter("divAdd5", address.getLine4());

			}

			// ADD ADDRESS TO HEADER

			address = currentInvoice.getCustomer().getAddress();

			// Order Sold to Address
			addParameter("soldTo1", address.getLine0());
			addParameter("soldTo2", address.getLine1());
			addParameter("soldTo3", address.getLine2());
			addParameter("soldTo4", address.getLine3());
			addParameter("soldTo5", address.getLine4());
			addParameter("soldTo6", address.getLine5());

			// shipTo
			address = currentInvoice.getCustomer().getAddress();

			// Order Ship to Address
			addParameter("shipTo1", address.getLine0());
			addParameter("shipTo2", address.getLine1());
			addParameter("shipTo3", address.getLine2());
			addParameter("shipTo4", address.getLine3());
			addParameter("shipTo5", address.getLine4());
			addParameter("shipTo6", address.getLine5());

			addParameter("taxID", currentInvoice.getCustomer().getString("federalTaxId"));

			addParameter("invoiceHeader", currentInvoice);
			addParameter("customerCode", currentInvoice.getString("customerCode"));
			addParameter("reference", currentInvoice.getString("reference"));

			addParameter("invoiceDate", getInvoiceDate());

		}

		catch (Exception e) {
			System.out.println("OrderPrintPage.setCurrentList() : Error setting up the report: " + e.toString());
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

	}

	public void processAndPrintOrder(boolean printToQueueOnly) throws GenericEntityException, JRException {

		// Every output format is enabled for each invoice before printing.
		pdfOk = "Y";
		htmlOk = "Y";
		faxOk = "Y";
		textOk = "Y";

		String reprint = "";

		if (currentInvoice == null) {
			System.out.println("\n\n ERROR: OrderPrintPage.processOrder() : Error, order header is not set.");
			return;
		}

		// Only the field on the in-memory value is set here; nothing is stored by this method.
		currentInvoice.set("status", "I");

		addParameter("title", getDocumentTitle());

		System.out.println("DOING FINANCE CHARGE");
		reportType = "financeChargePrint";

		referenceOne = currentInvoice.getString("divisionCode");
		referenceTwo = currentInvoice.getString("reference");

		setBatchReferenceOne(currentInvoice.getString("divisionCode"));
		setBatchReferenceTwo(currentInvoice.getString("reference"));
		setBatchReferenceThree("");

		setLandscape(false);
		setGfxReportFileName("financechargeinvoice.jasper");

		List currentList = getCurrentList();

		if (currentList != null) {
			System.out.println("SEND TO PRINTER");

			// Rebuilds the report parameters for the current single-invoice list after the title
			// and report file are set.
			setCurrentList(currentList);
			addParameter("multiDescription", " ");

			getReportPath();

		}

		// Without a printer code, the report type route with "1" is used. Otherwise a
		// GenericEntityException is ignored, and a JRException only logs that the printer was not
		// found.
		if (getPrinterCode() == null) {
			sendToPrinterByReportType("1");
		} else {
			try {
				sendToPrinter(getPrinterCode());
			}

			catch (GenericEntityException e) {
			}

			catch (JRException e) {
				System.out.println(" Printer: " + getPrinterCode() + " Not found ");
			}
		}

	}

	public ArOpenItemValue getCurrentInvoice() {
		return currentInvoice;
	}

	/**
	 * Registers divisionCode and reference as CSV fields and makes a one-element list the current
	 * list. That triggers setCurrentList, so a null invoice ends in an IllegalStateException.
	 */
	public void setCurrentInvoice(ArOpenItemValue currentInvoice) throws GenericEntityException {

		this.currentInvoice = currentInvoice;

		List curList = new LinkedList();
		curList.add(currentInvoice);

		List l = new ArrayList();
		l.add(setCsvField("divisionCode"));
		l.add(setCsvField("reference"));

		setCsvFields(l);
		setCurrentList(curList);

	}

	/**
	 * The data source covers the current list, which holds only the current invoice.
	 */
	public JRRewindableDataSource getDataSource() {

		return new MapCollectionDataSource(getCurrentList());
	}

	public List getReportComboList() {

		return reportComboList;
	}

	/**
	 * Same effect as setHeaderList.
	 */
	public void theList(List l) {
		this.setHeaderList(l);

	}

	public List getHeaderList() {
		return headerList;
	}

	public void setHeaderList(List headerList) {
		this.headerList = headerList;
	}

	public int getResultCount() {
		// Throws NullPointerException while no header list is set.
		return getHeaderList().size();
	}

	public boolean getPrintOk() {
		return printOk;
	}

	public void setPrintOk(boolean printOk) {
		this.printOk = printOk;
	}

}
