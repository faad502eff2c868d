/*
 * Reads and writes the report options of one multi-page print definition, kept as MultiPageArg
 * rows keyed by argument name and this record's multiPageCode. getArg finds the row through the
 * delegator, and getArgValue turns boolean-like words into "Y" or "N". Every typed getter passes
 * through getArgValue and then applies its own default or company-wide fallback. setArg updates a
 * row or creates one. Each getter call runs a new lookup, so a method that combines several
 * getters queries several times.
 */
package com.fenvovex.rules;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.util.SimpleChecks;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;

public class MultiPageValue extends BaseValue
{

	/**
	 * Same as getForcePrinter: the trimmed FORCE_PRINTER value, or null when unset.
	 */
	public String getPrinterCode() throws GenericEntityException {
		return (getForcePrinter());
	}

	/**
	 * Trims only after getArgValue has normalized, so a stored " yes " comes back as "yes" and not
	 * "Y"; null when the argument is absent.
	 */
	public String getReportDefFromArgs() throws GenericEntityException {
		String reportDef = getArgValue("REPORT_DEF");
		
		if ( reportDef != null) {
			return reportDef.trim();
		}
		else {
			return reportDef;
		}
	}

	/**
	 * Follows the same trim-or-null rule as REPORT_DEF, for REPEAT_DUP_DOC.
	 */
	public String getRepeatedDuplexDocIdFromArgs() throws GenericEntityException {
		String reportDef = getArgValue("REPEAT_DUP_DOC");
		
		if ( reportDef != null) {
			return reportDef.trim();
		}
		else {
			return reportDef;
		}
	}

	/**
	 * With no PRINT_BIN row the company setting decides; otherwise only a value normalized to "Y"
	 * (such as "true", "T", "yes") turns it on.
	 */
	public boolean getDoPrintBin() throws GenericEntityException {
		String printBin = getArgValue("PRINT_BIN");
		if (printBin == null) {
			return getCompanyInfo().getDoPrintBinLocationOnShipper();
		} else {
			return (printBin.equalsIgnoreCase("Y"));
		}
	}

	/**
	 * Returns the BIN_SORT argument, or 'C' when it is not set.
	 */
	public String getBinSort() throws GenericEntityException {
		String binSort = getArgValue("BIN_SORT");
		if (binSort == null) {
			binSort = "C";
		}
		return binSort;
	}
	
	/**
	 * && binds tighter than ||, so this is Y || (C && company). For example, with BIN_SORT unset
	 * the value is "C", and an invoice asks the company about option "I". Any other value, such as
	 * "N", gives false.
	 */
	public boolean getDoBinSort() throws GenericEntityException {
		String binSort = getBinSort();		
		String docOption = "S";
		if (getIsInvoice()) {
			docOption = "I";
		}
		return ((binSort.equals("Y")
				|| binSort.equals("C")
						&& getCompanyInfo()
								.getDoBinLocationSort(docOption)));
	}

	/**
	 * Tests presence only: a stored "N" or "false" still returns true. Only a missing row or a
	 * null value gives false.
	 */
	public boolean getIsReportDuplex() throws GenericEntityException {
		String reportDef = getArgValue("DUPLEX");
		
		if ( reportDef != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Checks the first letter after upper-casing, so "yes" (already "Y") and "Truck" both count,
	 * while blank or missing is false.
	 */
	public boolean getIsRetailInvoice() throws GenericEntityException {
		String retailInvoice = getArgValue("RETAIL_INVOICE");
		if (retailInvoice == null || retailInvoice.trim().length() == 0)
			return false;
		else {
			retailInvoice = retailInvoice.toUpperCase();
			if (retailInvoice.startsWith("Y") || retailInvoice.startsWith("T"))
				return true;
			else
				return false;
		}			
	}

	public String getWebsiteId() throws GenericEntityException {
		String mpWebsitId = getArgValue("WEBSITE");
		if (mpWebsitId != null) {
			return mpWebsitId;
		}
		return "";
	}

	public String getDivisionCode() throws GenericEntityException {
		String div = getArgValue("DIV");
		
		if (div != null) {
			return div;
		}
		return "";
	}

	/**
	 * A null order website becomes "", so it matches exactly when no WEBSITE argument is set and
	 * getWebsiteId falls back to "".
	 */
	public boolean getDoPrintForThisWebsite(String orderWebsiteId) throws GenericEntityException {
		String mpWebsitId = getWebsiteId();
		if (orderWebsiteId == null)
			orderWebsiteId = "";
		return (orderWebsiteId.equals(mpWebsitId));
	}
	
	/**
	 * A LOGO document id wins and is resolved through the document store. Otherwise the company
	 * graphics path is turned into a file URL. Any exception is logged at info level and yields
	 * null.
	 */
	public URL getLogoImageURL()
	{
		try
		{
			String logoDocIdentifier = getArgValue("LOGO");
			if (logoDocIdentifier != null)
			{
				URL url = DocumentStore.getDocumentStore(getDelegator()).getURL(logoDocIdentifier);  
				return url;
			}
			
			if (SimpleChecks.isZeroLength(getCompanyInfo().getGraphicsPath()))
				return null;
			
			File f = new File(getCompanyInfo().getGraphicsPath());
			return f.toURI().toURL();
		}
		catch(Exception e)
		{
			Debug.logInfo(e, module);
			return null;
		}
	}
	
	public String getReportGroup() throws GenericEntityException {
		String reportGroup = getArgValue("REPORT_GROUP");
		if (reportGroup != null) {
			return reportGroup.trim();
		}
		return reportGroup;
	}

	public String getForcePrinter() throws GenericEntityException {
		String forcePrinter = getArgValue("FORCE_PRINTER");
		if (forcePrinter != null) {
			return forcePrinter.trim();
		}
		return forcePrinter;
	}

	public void setReportGroup(String val) throws GenericEntityException {
		setArg("REPORT_GROUP",val);
	}

	/**
	 * Matches on both argument and multiPageCode. Only a single hit is returned; zero hits or two
	 * or more give null.
	 */
	public MultiPageArgValue getArg(String arg) throws GenericEntityException {
		Map m = new HashMap();
		m.put("argument", arg);
		m.put("multiPageCode", get("multiPageCode"));
		List l = getDelegator().findByAnd("MultiPageArg", m);
		if (l.size() == 1)
		{
			MultiPageArgValue multiPageArg = (MultiPageArgValue)l.get(0);
			return multiPageArg;
		}

		return null;
	}

	/**
	 * Matching is case-insensitive with no trimming: true/T/YES/Y become "Y", and false/F/NO/N
	 * become "N". Any other text is returned unchanged. A row with a null value reads the same as
	 * a missing row.
	 */
	public String getArgValue(String arg) throws GenericEntityException {
		MultiPageArgValue multiPageArg = getArg(arg);
		if (multiPageArg != null)
		{
			if (multiPageArg.getString("value") != null)
			{
				if (multiPageArg.getString("value").equalsIgnoreCase("true")
						|| multiPageArg.getString("value").equalsIgnoreCase("T")
						|| multiPageArg.getString("value").equalsIgnoreCase("YES")
						|| multiPageArg.getString("value").equalsIgnoreCase("Y"))
				{
					return "Y";
				}
				else if (multiPageArg.getString("value").equalsIgnoreCase("false")
						|| multiPageArg.getString("value").equalsIgnoreCase("F")
						|| multiPageArg.getString("value").equalsIgnoreCase("NO")
						|| multiPageArg.getString("value").equalsIgnoreCase("N"))
				{
					return "N";
				}
				else
				{
					return multiPageArg.getString("value");
				}	
			}
		}
		return null;
	}

	/**
	 * Updates the matching row in place or creates a new one. When duplicate rows make getArg
	 * return null, this call adds yet another row.
	 */
	public void setArg(String arg, String value)
			throws GenericEntityException {
		MultiPageArgValue argVal = getArg(arg);
		if (argVal != null) {
			argVal.set("value", value);
			argVal.store();
		} else {
			Map m = new HashMap();
			m.put("multiPageCode", getString("multiPageCode"));
			m.put("argument", arg);
			m.put("value", value);
			getDelegator().create("MultiPageArg", m);
		}
	}

	/**
	 * LINE_COUNT is parsed as an Integer. A non-numeric value, including "yes" after it becomes
	 * "Y", is caught, printed and reported as null.
	 */
	public Integer getDetailLineCount() {
		try
		{
			String arg = getArgValue("LINE_COUNT");
			if (arg == null) 
			{
				return null;
			}
			else 
			{
				return new Integer(arg);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Full-page mode is on exactly when LINE_COUNT parses to a number.
	 */
	public boolean useFullPageDataSource() 
	{
		return (getDetailLineCount() != null);
	}
	
	/**
	 * Full-page mode always excludes plus-one. Otherwise an unset PLUS_ONE_DATASOURCE defaults to
	 * true, and a set value must normalize to "Y".
	 */
	public boolean usePlusOneDataSource()
	{
		if (useFullPageDataSource())
		{
			return false;
		}
		else
		{
			try
			{
				String arg = getArgValue("PLUS_ONE_DATASOURCE");
				if (arg == null) 
				{
					return true;
				}
				else
				{		
					if (arg.equalsIgnoreCase("Y"))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Lets callers tell an unset PLUS_ONE_DATASOURCE from an explicit "N". A failed lookup counts
	 * as unset.
	 */
	public boolean nullPlusOneDataSource()
	{
		try
		{
			String arg = getArgValue("PLUS_ONE_DATASOURCE");
			return arg == null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return true;
		}
	}

	public void setPrintPricing(String val) throws GenericEntityException {
		setArg("PRINT_PRICING",val);
	}

	public boolean getIsFaxCopy() throws GenericEntityException {
		String faxCopy = getArgValue("FAX_COPY");
		return (faxCopy != null && faxCopy.equalsIgnoreCase("Y"));
	}

	/**
	 * Hard copy defaults to on; only a value normalized to "N" (false, F, no, N) turns it off.
	 */
	public boolean getIsHardCopy() throws GenericEntityException {
		String hardCopy = getArgValue("HARD_COPY");
		return (hardCopy == null || !hardCopy.equalsIgnoreCase("N"));
	}

	public boolean getIsEmailCopy() throws GenericEntityException {
		String emailCopy = getArgValue("EMAIL_COPY");
		return (emailCopy != null && emailCopy.equalsIgnoreCase("Y"));
	}

	/**
	 * Defaults to "Y" when PRINT_PRICING is unset or empty. Other values, such as "S", pass
	 * through for the pricing deciders below.
	 */
	public String getPrintPricing() throws GenericEntityException {
		String printPricing = getArgValue("PRINT_PRICING");
		if (printPricing == null || printPricing.length() == 0)
			return "Y";
		else
			return printPricing;
	}

	/**
	 * Each phone/fax address option defaults to "N" when unset or empty. Its boolean partner is
	 * true only for an exact "Y", which getArgValue produces from "y", "yes", "true" or "T".
	 */
	public String getPrintPhoneFaxInSoldToAddress() throws GenericEntityException {
		String printPhoneFax = getArgValue("PRINT_SOLDTO_PHONEFAX");
		if (printPhoneFax == null || printPhoneFax.isEmpty())
		{
			return "N";
		}
		else
		{
			return printPhoneFax;
		}
	}

	/**
	 * The null test cannot fire, because the string getter above never returns null.
	 */
	public boolean getIsPrintPhoneFaxInSoldToAddress() throws GenericEntityException {
		String printPhoneFax = getPrintPhoneFaxInSoldToAddress();
		if (printPhoneFax == null || !printPhoneFax.equals("Y"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public String getPrintPhoneFaxInShipToAddress() throws GenericEntityException {
		String printPhoneFax = getArgValue("PRINT_SHIPTO_PHONEFAX");
		if (printPhoneFax == null || printPhoneFax.isEmpty())
		{
			return "N";
		}
		else
		{
			return printPhoneFax;
		}
	}

	public boolean getIsPrintPhoneFaxInShipToAddress() throws GenericEntityException {
		String printPhoneFax = getPrintPhoneFaxInShipToAddress();
		if (printPhoneFax == null || !printPhoneFax.equals("Y"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public String getPrintPhoneInShipToAddress() throws GenericEntityException {
		String printPhoneFax = getArgValue("PRINT_SHIPTO_PHONE");
		if (printPhoneFax == null || printPhoneFax.isEmpty())
		{
			return "N";
		}
		else
		{
			return printPhoneFax;
		}
	}

	public boolean getIsPrintPhoneInShipToAddress() throws GenericEntityException {
		String printPhoneFax = getPrintPhoneInShipToAddress();
		if (printPhoneFax == null || !printPhoneFax.equals("Y"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public String getPrintPhoneInSoldToAddress() throws GenericEntityException {
		String printPhoneFax = getArgValue("PRINT_SOLDTO_PHONE");
		if (printPhoneFax == null || printPhoneFax.isEmpty())
		{
			return "N";
		}
		else
		{
			return printPhoneFax;
		}
	}

	public boolean getIsPrintPhoneInSoldToAddress() throws GenericEntityException {
		String printPhoneFax = getPrintPhoneInSoldToAddress();
		if (printPhoneFax == null || !printPhoneFax.equals("Y"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public String getPrintFaxInSoldToAddress() throws GenericEntityException {
		String printPhoneFax = getArgValue("PRINT_SOLDTO_FAX");
		if (printPhoneFax == null || printPhoneFax.isEmpty())
		{
			return "N";
		}
		else
		{
			return printPhoneFax;
		}
	}
	
	public boolean getIsPrintFaxInSoldToAddress() throws GenericEntityException {
		String printPhoneFax = getPrintFaxInSoldToAddress();
		if (printPhoneFax == null || !printPhoneFax.equals("Y"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public String getPrintFaxInShipToAddress() throws GenericEntityException {
		String printPhoneFax = getArgValue("PRINT_SHIPTO_FAX");
		if (printPhoneFax == null || printPhoneFax.isEmpty())
		{
			return "N";
		}
		else
		{
			return printPhoneFax;
		}
	}

	public boolean getIsPrintFaxInShipToAddress() throws GenericEntityException {
		String printPhoneFax = getPrintFaxInShipToAddress();
		if (printPhoneFax == null || !printPhoneFax.equals("Y"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * getPageOrientation returns "PORTRAIT" when unset, so only a PAGE_ORIENTATION of "landscape"
	 * in any case gives true.
	 */
	public boolean getIsLandscape() throws GenericEntityException {
		return (getPageOrientation().equalsIgnoreCase("landscape"));
	}

	public String getPageOrientation() throws GenericEntityException {
		String orientation = getArgValue("PAGE_ORIENTATION");
		if (orientation == null || orientation.length() == 0)
			return "PORTRAIT";
		else
			return orientation;
	}

	public boolean getDoPrintPricing() throws GenericEntityException {
		return (getPrintPricing().equalsIgnoreCase("Y"));
	}

	/**
	 * pickFlag is read only when PRINT_PRICING is "S", and must then be non-null. Example: with
	 * PRINT_PRICING "S" and pickFlag "y" the result is "Y"; with "N" it is "N" whatever pickFlag
	 * holds.
	 */
	public String getDecidePrintPricing(String pickFlag) throws GenericEntityException 
	{
		String decidePrice;
		if (getDoPrintPricing() || (getSalesOrderPrintPricing() && pickFlag.equalsIgnoreCase("Y")))
		{
			decidePrice = "Y";	
		}
		else
		{
			decidePrice = "N";
		}
		
		return decidePrice;
	}

	public boolean getSalesOrderPrintPricing() throws GenericEntityException {
		return (getPrintPricing().equalsIgnoreCase("S"));
	}

	/**
	 * matches needs the whole value to be exactly "S" or "Y" in upper case. The unset default "Y"
	 * passes.
	 */
	public boolean getDoPoPrintPricing() throws GenericEntityException {
		if(getPrintPricing().matches("[SY]"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * An empty or missing PRINT_GREYSCALE defaults to "Y"; other values are returned as normalized
	 * by getArgValue.
	 */
	public String getDoPrintGreyscale() throws GenericEntityException
	{
		String arg = getArgValue("PRINT_GREYSCALE");
		if (SimpleChecks.isZeroLength(arg))
		{
			arg = "Y";
		}
		return arg;
	}

	public String getDescription() {
		return getString("description");
	}

	public boolean getIsShipper() {
		return isReportType("shipperPrint");
	}

	public boolean getIsInvoice() {
		return isReportType("invoicePrint");
	}

	public boolean getCashSale() {
		return isReportType("cashSalesReceipt");
	}

	/**
	 * A case-sensitive comparison against the record's reportType field; a null reportType matches
	 * nothing.
	 */
	public boolean isReportType(String type) {
		String reportType = getString("reportType");
		if (reportType != null && reportType.equals(type))
			return true;
		else
			return false;
	}

	public boolean getPrintBOM() throws GenericEntityException {
		String printBom = getArgValue("PRINT_BOM");
		return (printBom != null && printBom.equalsIgnoreCase("Y"));
	}
	
	public boolean getItemSort() throws GenericEntityException {
		String itemSort = getArgValue("ITEM_SORT");
		return (itemSort != null && itemSort.equalsIgnoreCase("Y"));
	}

	/**
	 * SEND_COVER_DFLT defaults to "N", and getDoPrintCover compares it exactly against "Y".
	 */
	public String getPrintCover() throws GenericEntityException 
	{
		String sendCover = getArgValue("SEND_COVER_DFLT");
		
		if (sendCover == null)
		{
			sendCover = "N";
		}
		return sendCover;
	}

	
	public boolean getDoPrintCover() throws GenericEntityException 
	{
		return getPrintCover().equals("Y");
	}

	public boolean getSendCoverDefault() throws GenericEntityException {
		String coverDefault = getArgValue("SEND_COVER_DFLT");
		return (coverDefault != null && coverDefault.equalsIgnoreCase("Y"));
	}

	public boolean getPrintDropShip() throws GenericEntityException {
		String coverDefault = getArgValue("PRINT_DROPSHIP"); 
		return (coverDefault != null && coverDefault.equalsIgnoreCase("Y")) ? true : false;
	}

	public boolean getPrintPhoneFaxOnNextLine() throws GenericEntityException {
		String onNextLine = getArgValue("PRINT_PHONEFAX_ON_NEXT_LINE"); 
		return (onNextLine != null && onNextLine.equalsIgnoreCase("Y")) ? true : false;
	}
	
	/**
	 * Like the other flags here, DISPLAYORDER_SORT is on only when it normalizes to "Y"; unset
	 * means off.
	 */
	public boolean getDisplayOrderSort() throws GenericEntityException {
		String itemSort = getArgValue("DISPLAYORDER_SORT"); 
		return (itemSort != null && itemSort.equalsIgnoreCase("Y")) ? true : false;
	}

}
