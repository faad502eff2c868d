/*
 * Builds and prints sales-order documents (shippers, quotes, invoices and cash-sale receipts) as
 * Jasper reports through the TotalPage base. For each header, setHeader installs the order and its
 * detail lines, and every setCurrentList call rebuilds the header-level report parameters.
 * setPrintMultiPage then loads the multipage configurations and counts how many copies will be
 * produced. processAndPrintOrder calls processOrder to update status, invoice code and totals and
 * store the header, then applies each multipage with setMultiPageValues and routes output through
 * sendToPrinterByReportType. setDocumentOption must come before setHeader, and setPrintMultiPage
 * before processAndPrintOrder, because the later calls read documentOption and multiPageList.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.TotalPage;
import com.fenvovex.page.fm.MultiPage;
import com.fenvovex.report.FullPageDataSource;
import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.report.MapCollectionPlusOneDataSource;
import com.fenvovex.rules.BomHeaderValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.FobValue;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.rules.OrderOrInvoiceDetailValue;
import com.fenvovex.rules.OrderOrInvoiceHeaderValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.SalesmanValue;
import com.fenvovex.rules.ShipViaValue;
import com.fenvovex.rules.ShipmentTrackingValue;
import com.fenvovex.rules.TermsValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.SalesOrderUtil;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.util.SimpleChecks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceValidationException;

public class OrderPrintPage extends TotalPage {
    
    // Document Types
    public static final int INVOICE_PRINT = 1;
    public static final int SHIPPER_PRINT = 2;

    //  Modes
    public static final int QUERY_MODE = 1;
    public static final int RESULTS_MODE = 2;
    
    //  Document Types
    public static final String UNDEFINED = "U";
    public static final String SHIPPER = "S";
    public static final String INVOICE = "I";
    public static final String CASHSALE = "C";
    public static final String QUOTE = "Q";
    private int mode = QUERY_MODE;
    
    // if true, this was called from sales order add/change and should only print the one sales order
    private boolean singleOrderMode = false;

    /**
     * setPrintMultiPage sets this to true when more than one multipage will produce a copy. It
     * switches processOrders to "Batches" references and makes processAndPrintOrder loop over
     * every multipage instead of printing a single copy.
     */
    private boolean useSubBatch = false;
    
    private boolean resultSummary = true;
    
    /**
     * Current order header, replaced by setHeader. Most methods dereference it without a null
     * check; processOrder is an exception and returns false when it is null.
     */
    private OrderOrInvoiceHeaderValue salesOrder = null;
    public List queryMapList = new ArrayList();
    /**
     * Lazily filled by getDetailList from findShipperDetail. processOrder sets it back to null so
     * that the next read reloads lines after the header has been stored.
     */
    public List detailList = null;

    /**
     * Rebuilt by processOrders with one map per header under the key "header", whether or not that
     * order printed.
     */
    public List reportComboList = null;
    /**
     * Set through theList; processOrders does nothing but log when it is still null.
     */
    public List headerList = null;

    public List printList = null;
    
    // maps a multipage code to the printer code to use for it; consulted in sendToPrinterByReportType()
   private Map multiPagePrinterCodes = new HashMap();

    public String printDescription ="";
    /**
     * Starts as UNDEFINED, so until setDocumentOption runs, isReprint uses the invoice rule and
     * getDocumentTitle falls through to the inquiry or empty-title branches.
     */
    public String documentOption = UNDEFINED;
    public String summaryField = "";
    public String summaryTable = "";
    public Map orderPrintView = null;
    public Double depositReceived = null;
    /**
     * Only the exact string "Y" counts as a reprint for getIsReprint; a lowercase "y" or null does
     * not.
     */
    public String reprintOption = "N";
    /**
     * Stays null until setInvoiceDate runs. processOrder writes it into invoiceDate for invoices
     * and into shippedDate for order type B.
     */
    private Date invoiceDate = null;
    /**
     * processAndPrintOrder fills the keys "email", "fax" and "currentCopy" with getReportInfoCode
     * values after a report has been produced, so callers can find the generated output.
     */
    private Map reportInfoCodeMap = new HashMap();
    public int reportOption = 1;
    public boolean salesOrderInquiry = false;

    /**
     * Running line number handed out by getReportLineCounter; it is never reset in this class.
     */
    private int reportLineCounter = 0;

    /**
     * Loaded by setPrintMultiPage and read by size in processOrders and processAndPrintOrder, so
     * those calls need it loaded first.
     */
    public List multiPageList = null;
    /**
     * Number of multipages that will produce a hard, email or fax copy for the current order after
     * the skip rules, recomputed on each setPrintMultiPage call.
     */
    public int printMultiPageCount = 0;

    private String orderTypeReport = null;

    //INVOICE and DEBIT/CREDIT MEMO MESSAGES
    private boolean useModifiedInvoiceMessages = false;
    /**
     * When useModifiedInvoiceMessages is set and the document option is "I", setCurrentList copies
     * these two messages onto the company info object before passing it to the report.
     */
    private String modifiedInvoiceMessage1 = "";
    private String modifiedInvoiceMessage2 = "";
    
    public String getModifiedInvoiceMessage1() {
        return modifiedInvoiceMessage1;
    }
    
    public void setModifiedInvoiceMessage1(String modifiedInvoiceMessage1) {
        this.modifiedInvoiceMessage1 = modifiedInvoiceMessage1;
    }
    
    public String getModifiedInvoiceMessage2() {
        return modifiedInvoiceMessage2;
    }
    
    public void setModifiedInvoiceMessage2(String modifiedInvoiceMessage2) {
        this.modifiedInvoiceMessage2 = modifiedInvoiceMessage2;
    }
    
    public boolean canUseModifiedInvoiceMessages() {
        return useModifiedInvoiceMessages;
    }
    
    public void setUseModifiedInvoiceMessages(boolean useModifiedInvoiceMessages) {
        this.useModifiedInvoiceMessages = useModifiedInvoiceMessages;
    }
    
    private List groupList = null;
    /**
     * Increments before reading when asked. Starting from 0, three calls with true return 1, 2 and
     * 3, and a following call with false returns 3 again without changing the counter.
     */
    public Integer getReportLineCounter(boolean increment) {
        if (increment) reportLineCounter++;
        return new Integer(reportLineCounter);
    }
    
    public void setResultSummary(boolean val) {
        resultSummary = val;
    }
    
    public boolean getResultSummary() {
        return resultSummary;
    }
 
    public void setSingleOrderMode(boolean singleOrderMode) {
        this.singleOrderMode = singleOrderMode;
    }

   
    /**
     * Chooses the Jasper file and report type for the option, then refreshes the title.
     * getDocumentTitle also resets the shipperMemo parameter as a side effect. An unrecognised
     * code still sets the title and portrait orientation.
     */
    public void setDocumentOption(String docOpt) {
        documentOption = docOpt;
        if (documentOption.equals(SHIPPER)) {
            setGfxReportFileName("shippermasterText.jasper");
            setReportType("shipperPrint");
        } else if (documentOption.equals(INVOICE)) {
            setGfxReportFileName("invoicemasterText.jasper");
            setReportType("invoicePrint");
        }else if (documentOption.equals(CASHSALE)) {
            setGfxReportFileName("invoicemasterText.jasper");
            setReportType("cashSalesReceipt");
        } else if (documentOption.equals(QUOTE)) {
            setGfxReportFileName("quotemasterText.jasper");
            setReportType("quotePrint");
        }
        this.addParameter("title", getDocumentTitle());
        this.setLandscape(false);
    }
    

    /**
     * Getter for property documentOption.
     * @return Value of property documentOption.
     */
    public String getDocumentOption() {
        return documentOption;
    }
    

    public boolean getIsReprint() {
        return (reprintOption != null && reprintOption.equals("Y"));
    }
    
    /**
     * The status counts as a reprint depending on the option: shippers and quotes match when the
     * status is P or S, cash sales when it is S, and every other option, invoice included, when it
     * is I. String.matches tests the whole string, so "PS" matches nothing. processAndPrintOrder
     * asks this before processOrder changes the status.
     */
    public boolean isReprint(OrderOrInvoiceHeaderValue hdr) {
        String status = hdr.getString("status");
        System.out.println("CHECKING IF REPRINT: " + status);
        if (documentOption.equals(SHIPPER)) {
            System.out.println("IT IS A SHIPPER");
            if (status.matches("[PS]")) return true;
        } else if (documentOption.equals(QUOTE)) {
            System.out.println("IT IS A QUOTE");
            if (status.matches("[PS]")) return true;
        } else if (documentOption.equals(CASHSALE)) {
            System.out.println("IT IS A CASH SALES");
            if (status.matches("[S]")) return true;
        }else{   
            System.out.println("IT IS NOT A SHIPPER");    
            if (status.equals("I")) return true;
        } 
        return false;
    }
    
    /**
     * Resets shipperMemo to true on every call and sets it false only for shipper or quote credit
     * and debit memos. The documentOption branches are tested first, so the sales-order-inquiry
     * branch, which also adds the reprint banner, is reached only for other options such as
     * UNDEFINED. Anything else yields an empty title.
     */
    public String getDocumentTitle() {
        addParameter("shipperMemo", new Boolean(true));
        if (documentOption.equals(SHIPPER)  || documentOption.equals(QUOTE) ) {
        	if(salesOrder != null && (salesOrder.getIsCreditMemo() || salesOrder.getIsDebitMemo())) {
        		addParameter("shipperMemo", new Boolean(false));
                 return getLocalizationUtils().getMessage("creditMemo.title");
        	}
        	
            if(documentOption.equals(SHIPPER)  ) {
            return getLocalizationUtils().getMessage("shippingPaper.title");
        } else {
               return getLocalizationUtils().getMessage("quotePaper.title"); 
        }
        } else if (documentOption.equals(CASHSALE)){
               return getLocalizationUtils().getMessage("upperCaseCashSale");
        } else if (documentOption.equals(INVOICE)) {
            if (salesOrder != null && salesOrder.getIsCreditMemo()) {
                return getLocalizationUtils().getMessage("upperCaseCreditMemo");
            } else if (salesOrder != null && salesOrder.getIsDebitMemo()) {
                return getLocalizationUtils().getMessage("upperCaseDebitMemo");
            } else {
                return getLocalizationUtils().getMessage("upperCaseInvoice");
            }
        } else if (salesOrderInquiry) {

          // Printed from Sales Order Inquiry, so it is marked as a reprint.
          this.addParameter("reprint", "**"+getLocalizationUtils().getMessage("reprintOption")+"**");

          if ( salesOrder != null && salesOrder.getIsCreditMemo()){
              return   getLocalizationUtils().getMessage("upperCaseCreditMemo");
          }else if (salesOrder != null && salesOrder.getIsDebitMemo()) {
              return getLocalizationUtils().getMessage("upperCaseDebitMemo");
          }else {
              return getLocalizationUtils().getMessage("upperCaseSalesOrder");
          }
        } else {
            return "";
        }
    }
    

    /**
     * Null-safe, and true only for the invoice option, unlike the shipper, quote and cash-sale
     * getters below, which also return true when documentOption is null.
     */
    public boolean getIsInvoicePrint() {
        return (documentOption != null && documentOption.equals(INVOICE));
    }

    /**
     * Plain complement of isShipperPrint. A quote or cash-sale option with a status other than P
     * or W therefore counts as an invoice print here.
     */
    public boolean isInvoicePrint(OrderOrInvoiceHeaderValue hdr) {
        return ! (isShipperPrint(hdr));
    }

    /**
     * Depends on the order status rather than on documentOption being S. With any option other
     * than "I", a status of P or W makes this true; for example, a quote whose status is W takes
     * the shipper branch in processOrder.
     */
    public boolean isShipperPrint(OrderOrInvoiceHeaderValue hdr) {
        if (getDocumentOption().equals("I")) return false;
        String status = hdr.getString("status");
        return (status.equals("P") || status.equals("W"));
    }
    
    /**
     * A null documentOption makes this, getIsQuotePrint and getIsCashSale all true;
     * setPrintMultiPage tests the shipper getter first, so null resolves to shipperPrint there.
     */
    public boolean getIsShipperPrint() {
        return (documentOption == null || documentOption.equals(SHIPPER));
    }
  
     public boolean getIsQuotePrint() {
        return (documentOption == null || documentOption.equals(QUOTE));
    }
     
    public boolean getIsCashSale(){
        return (documentOption == null || documentOption.equals(CASHSALE));
    }

    
    public String getReprintOption() {
         return reprintOption;
    }
    
    public void setReprintOption(String reprint) {
         reprintOption = reprint;
    }
   
    
    /**
     * A null list clears the cached details but leaves the report's current list as it was.
     */
    public void setDetailList(List dl) {
        detailList = dl;
        if (dl != null) setCurrentList(dl);
    }

    /**
     * May trigger the lazy load in getDetailList, which queries shipper detail for the current
     * order.
     */
    public boolean getHasDetail() throws GenericEntityException {
        return (getDetailList() != null && getDetailList().size() > 0);
    }
       
    /**
     * Scans shipper detail lines and stops at the first line whose print-drop-ship flag is set;
     * null entries are skipped, and an empty or null list gives false.
     */
    public boolean getPrintReportFlag() throws  GenericEntityException {
          boolean printReportFlag = false;
          if (getDetailList() != null && getDetailList().size() > 0) {
              for (int count = 0; count < getDetailList().size(); count++) {
                  SalesOrderDetailValue value = (SalesOrderDetailValue)getDetailList().get(count) ;
                  if(value != null && value.getPrintDropShip() ) {
                      printReportFlag = true;
                      break;
                  }
              }
          }
        return printReportFlag;
    }

    public boolean getQueryMode() {
        return (getMode() == QUERY_MODE);
    }

    public boolean getResultsMode() {
        return (getMode() == RESULTS_MODE);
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
        return this.printerCode;
    }

    /**
     * Parses the text with the database utility; an empty or unparsable value falls back to the
     * company business date, so the field is non-null after this call.
     */
    public void setInvoiceDate(String value) {
        Date tempDate = getDatabaseUtil().getAsDate(value);
        if ( tempDate != null) {
               invoiceDate = tempDate;
        } else {
               invoiceDate = getCompanyInfo().getBusinessDate();
        }
    }

    /**
     * Prints every header in headerList as one batch run. It first sets the batch references, then
     * for each order installs the header, recomputes its multipages and prints it. An order that
     * throws is reported to feedBack as division-order and logged, and the loop goes on. With 5
     * headers and one failure, resultCount ends at 4 while reportComboList holds 5 entries.
     */
    public void processOrders(FeedBack feedBack) throws GenericEntityException, JRException {
        System.out.println("PROCESS AND PRINT ORDERS...");

        if (headerList == null) {
            System.out.println("\n\n ERROR: OrderPrintPage.processOrders() : Order header list is not set.");
            return;
        }
        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

        reportComboList = new ArrayList();
        
        // useSubBatch here still holds the value from the last setPrintMultiPage call made before
        // this method, because the per-order recomputation happens inside the loop below.
        if (useSubBatch ) {
            setBatchReferenceOne( "" );
            setBatchReferenceTwo( "" );
            setBatchReferenceThree(headerList.size() + " Batches");
        } else {
            if (multiPageList.size() == 1) {
                setBatchReferenceOne( "" );
                setBatchReferenceTwo( "" );
            }
            setBatchReferenceThree(headerList.size() + " Docs");
        }

        this.setBatchRun(true);

        put("resultBatch", "" + getBatchCode());

        // Holds the total number of headers while the batch runs; it is overwritten with the
        // printed count once the loop ends.
        put("resultCount", headerList.size());
        int printedCount = 0;

        for (int i=0; i<headerList.size(); i++) {
            Map elements = new HashMap();
            OrderOrInvoiceHeaderValue hdr = (OrderOrInvoiceHeaderValue) headerList.get(i);
            // setHeader must come first, since setPrintMultiPage reads the order's division and
            // website to choose and skip multipages.
            setHeader(hdr);
            setPrintMultiPage();
            
            System.out.println("PROCESS AND PRINT ORDER: " + hdr.getString("orderCode"));
            
            try {
                // false means hard copies really go to printers; the no-argument overload prints
                // to the queue only.
                processAndPrintOrder(false);
                printedCount++;
            } catch (Exception e) { 
                feedBack.addHeaderMessage(new FeedBackMessage("sop.error.order.print.failed",  
                    FeedBackMessage.ERROR, hdr.getString("divisionCode").trim()+ "-" +hdr.getString("orderCode")));
                e.printStackTrace();
            }

            elements.put("header", hdr);

            reportComboList.add(elements);
            
            // Advances the report file sequence between orders but not after the last one, so N
            // orders use N-1 increments and each order's files get distinct numbers.
            if (i < headerList.size() - 1) {
                super.incrementReportFileSequence();    // prevent number conflicts
            }
        }
       
        this.put("resultCount", printedCount);
        this.setBatchRun(false);
    }
    
    /**
     * Passes true, so hard copies go to the print queue rather than to a printer; processOrders
     * uses the false variant instead.
     */
    public void processAndPrintOrder() throws GenericEntityException, JRException {
        processAndPrintOrder(true);
    }

    /**
     * Multipage currently being applied. processAndPrintOrder resets it to null at the start, and
     * getDataSource reads it to choose the data source type.
     */
    MultiPageValue multiPageObject = null;

    public MultiPageValue getMultiPageObject() {
        return multiPageObject;
    }
    
    /**
     * Starts from the current list and swaps in the non-core lines when the customer does not
     * print cores. It then picks the source: a plus-one source when there is no multipage or the
     * multipage asks for one, a full-page source padded to the multipage's detail line count, or
     * otherwise a plain map collection.
     */
    @Override
    public JRRewindableDataSource getDataSource() {
        List detailList = getCurrentList();
        
        if ((salesOrder != null) && (salesOrder.getCustomer() != null)) {
            if (!salesOrder.getCustomer().getDoPrintCores()) {
                detailList = salesOrder.getNonCoreDetail();
            }
        }

        
        if (multiPageObject != null && ! multiPageObject.usePlusOneDataSource()) {
            if (multiPageObject.useFullPageDataSource()) {
                return new FullPageDataSource(detailList, multiPageObject.getDetailLineCount().intValue());
            } else {
                return new MapCollectionDataSource(detailList);
            }
        } else {
            return new MapCollectionPlusOneDataSource(detailList);
        }
    }    

    /**
     * Applies one multipage's settings to the report: reference text, graphics file override,
     * logo, greyscale, duplex, orientation, pricing, line sort, drop-ship filtering, sold-to and
     * ship-to address lines, and the BOM flag. A null multipage changes nothing. count is
     * zero-based, so count 0 with description "Customer" gives reference three "1 Customer".
     */
    public void setMultiPageValues(MultiPageValue mpv, int count) throws GenericEntityException {
        if (mpv != null) {

             setReferenceThree(count+1 + " " + mpv.getDescription());

            addParameter("multiDescription", mpv.getDescription());
            System.out.println("************ footer ******" + mpv.getDescription());
            String format = mpv.getReportDefFromArgs();
            System.out.println("Setting graphics: " + format);

            // A non-blank report definition in the multipage arguments replaces the graphics file
            // chosen earlier for this copy; processAndPrintOrder resets the file before each call
            // so the override does not carry over to the next multipage.
            if (format != null && format.trim().length() > 0)
                setGfxReportFileName(format);
           
            addParameter("companyLogoURL", mpv.getLogoImageURL());


            // Greyscale is on only when the multipage flag equals "Y" in any case.
            addParameter("printGreyscale", new Boolean(mpv.getDoPrintGreyscale().equalsIgnoreCase("Y")));
            
            // Fall back to simplex printing if the duplex document id given by REPEATED_DUPLEX_DOCID cannot be used
            try{
                // Long.parseLong throws when the document id is null or not numeric; the catch
                // then stores 0, the same value used for a non-duplex report.
                if (mpv.getIsReportDuplex())
                {
                    String docId = mpv.getRepeatedDuplexDocIdFromArgs();
                    setDuplexPageDocId(Long.parseLong(docId));
                    System.out.println("Duplex print true for this report");
                }
                else{                        
                 System.out.println("Not a duplex print");
                 setDuplexPageDocId( new Long(0L) );
                }
            }catch(Exception ex){
                   System.out.println("No Document found in doc store for the duplex printing - hence continuing simplex print");
                   setDuplexPageDocId( new Long(0L) );
            }
            
            this.setLandscape(mpv.getIsLandscape());
            
            // pass down override values from multipage to the report
            addParameter("printBinLocation", mpv.getDoPrintBin());
            // For shippers and quotes, print pricing according to the sales order's pricePickFlag.
            if (documentOption.equals(SHIPPER) || documentOption.equals(QUOTE)) {
                // Any value other than a single Y or N in either case becomes "N"; for example
                // "YES" or null both give "N" before the multipage decides pricing.
                String pricePickFlag = salesOrder.getString( "pricePickFlag");
                if (pricePickFlag == null || ! pricePickFlag.matches("[YyNn]")) {
                    pricePickFlag = "N";
                }
                addParameter("printPricing", mpv.getDecidePrintPricing(pricePickFlag));
            }            
            // If display order values in ascending sort order criteria is selected, then 
            // we can use the display order of the detail lines as appears on the order screen.      
              addParameter("displayOrderSort", Boolean.FALSE);
              if (mpv.getDisplayOrderSort()) {
                  List detailByDisplayOrder = salesOrder.getDetailByDisplayOrder();
                  setRowShadeMap(detailByDisplayOrder);
                  addParameter("displayOrderSort", Boolean.TRUE);
                  setCurrentList(salesOrder.findDisplayDetail(documentOption, true));
              }   else if (mpv.getItemSort()) {
                  setCurrentList(salesOrder.findItemSortDetail());
              }   else if (mpv.getDoBinSort()  ) {
                  setCurrentList(salesOrder.findBinSortDetail());
              } else if (documentOption.equals(QUOTE) ) {
 	       		setCurrentList(salesOrder.findDisplayDetail("Q"));
 	    		} else {
                  setCurrentList(salesOrder.findDisplayDetail());
            }

            // the PRINT_DROPSHIP arg on a Shipper multipage overrides the company setting.
            if (documentOption.equals(SHIPPER)) {
                   // The drop-ship exclusion runs after sorting, so it filters the sorted list. A
                   // multipage argument of "Y" keeps drop-ship lines even when the company setting
                   // is "N"; the company value is read only when the argument is absent.
                   String printDropShip = mpv.getArgValue("PRINT_DROPSHIP");
                   String printDropShipFromCompany = getCompanyInfo().getPrintDropShipItemsOnShippingPapers();
                   if (    (printDropShip != null && printDropShip.equalsIgnoreCase("N"))
                               ||
                            ( printDropShip == null  &&  printDropShipFromCompany.equalsIgnoreCase("N"))
                             ){
                        setCurrentList(excludeDropShipItems()); 
                    }
            }         
                         
                                  
             // The sold-to address gets its phone and fax position from the multipage before the
             // six lines are read into soldTo1 to soldTo6.
             Address address = salesOrder.getSoldToAddress(true);

               if (mpv.getPrintPhoneFaxOnNextLine()) {
                   address.setPhoneFaxPosition(Address.NEXT_LINE);
                   
               } else {
                   address.setPhoneFaxPosition(Address.LAST_LINE);
               }

               // True only when the sixth sold-to line is blank, the multipage asks for phone and
               // fax in the sold-to address with "Y", and a non-empty phone line exists. It is
               // computed before applyMultipageArgs changes the address.
               boolean isPhoneIncluded = false;
               if(address.getLine5().trim().isEmpty() && mpv.getPrintPhoneFaxInSoldToAddress().equals("Y") && address.getPhoneLine() != null && !address.getPhoneLine().isEmpty() ){
               		isPhoneIncluded = true;
               }

              address.applyMultipageArgs(mpv, "soldTo");
             addParameter("soldToAddress", address);
              addParameter("soldTo1", address.getLine0());
              addParameter("soldTo2", address.getLine1());
              addParameter("soldTo3", address.getLine2());
              addParameter("soldTo4", address.getLine3());
              addParameter("soldTo5", address.getLine4());
              addParameter("soldTo6", address.getLine5());

             // Ship-to lines follow the same phone and fax positioning, and the multipage
             // arguments are applied before lines shipTo1 to shipTo6 are read.
             address = salesOrder.getShipToAddress();
             
               if (mpv.getPrintPhoneFaxOnNextLine()) {
                  address.setPhoneFaxPosition(Address.NEXT_LINE);
               } else {
                  address.setPhoneFaxPosition(Address.LAST_LINE);
               }
             
             addParameter("shipToAddress", address);
			
              address.applyMultipageArgs(mpv, "shipTo");
              addParameter("shipTo1", address.getLine0());
              addParameter("shipTo2", address.getLine1());
              addParameter("shipTo3", address.getLine2());
              addParameter("shipTo4", address.getLine3());
              addParameter("shipTo5", address.getLine4());
              addParameter("shipTo6", address.getLine5());
              addParameter("isPhoneIncluded", isPhoneIncluded);
			  // Only the phone is printed here, not the fax.
			  String phone = address.getPhone() != null ? address.getPhone() : "";
       	      addParameter("soldToPhone", ( address.getPhone() != null && !address.getPhone().isEmpty() ? "Phone:  ":"") + phone );
             
             // get printBom flag: true as soon as any detail line has a BOM header.

             if (documentOption.equals(SHIPPER)) { 
                  // Checks shipper detail from getDetailList, not the filtered current list. Each
                  // line costs one BomHeader lookup by item code, and the loop stops at the first
                  // match; when the multipage does not ask for BOMs the flag stays false.
                  boolean printBom = false; 
                 if (mpv.getPrintBOM()) {
                    for ( int index = 0;  ! printBom && index < this.getDetailList().size(); index++ ) {
                        SalesOrderDetailValue detail = (SalesOrderDetailValue) this.getDetailList().get(index);
                        BomHeaderValue bomVal = (BomHeaderValue) getDatabaseUtil().getJustOneNullIfAbsent("BomHeader", UtilMisc.toMap("itemCode", detail.getString("itemCode")));
                        if (bomVal != null) {
                           printBom = true;
                        } 
                    }
                }
               addParameter("printBom", printBom);
             }
          }
    }

    /**
     * Adds report parameters for the warehouses with codes "2" and "4" and for the company
     * address, each with phone and fax appended. A warehouse that is not found adds no parameter,
     * and companyAddress is always set, using whatever tmpAddress holds at that point.
     */
    public void addressSetS640() throws Exception {
      
      Address tmpAddress = null;
      WarehouseValue warehouseVal_2 = null;
      WarehouseValue warehouseVal_4 = null;

      GenericValue tmpVal = (GenericValue)getDelegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", "2"));
      if(tmpVal != null) {
              warehouseVal_2 = (WarehouseValue)tmpVal ;
               tmpAddress = warehouseVal_2.getAddress();
               tmpAddress.addPhoneToAddress();
              tmpAddress.addFaxToAddress();
	           addParameter("warehouseTwoAddress", tmpAddress);
           }

     tmpVal = (GenericValue)getDelegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", "4"));
     if (tmpVal != null) {
              warehouseVal_4 = (WarehouseValue)tmpVal ;
              tmpAddress = warehouseVal_4.getAddress();
              tmpAddress.addPhoneToAddress();
              tmpAddress.addFaxToAddress();
              addParameter("warehouseFourAddress", tmpAddress);
      }

      // Company Address
      CompanyInfo companyInfo = this.getCompanyInfo() ;
      if(companyInfo != null) {
            tmpAddress = new Address(companyInfo);
             tmpAddress.setPhone(companyInfo.getPhone());
             tmpAddress.setFax(companyInfo.getFax());
             tmpAddress.addPhoneToAddress();
             tmpAddress.addFaxToAddress();
      }
      addParameter("companyAddress", tmpAddress);
    }

    /**
     * Hook points passed to runCustomRoutine from processAndPrintOrder to mark where in the print
     * flow it is being called.
     */
    static final int INIT_SECTION = 0;
    
    static final int SINGLE_COPY_START = 1;
    
    static final int MULTI_LOOP_INVOICE = 2;
    
    static final int MULTI_LOOP_SHIPPER = 3;
    
    /**
     * Runs extra setup that depends on the company's internal customer code and the hook point. It
     * returns at once when that code is empty, and it logs and swallows any exception so that
     * printing continues. MULTI_LOOP_INVOICE currently falls to the default case.
     */
    public void runCustomRoutine(int functionLocation) {

      if (SimpleChecks.isZeroLength ( this.getCompanyInfo().getInternalCustomerCode() ) ) return;
      
      try {
          switch (functionLocation) {
              
              // initialization, before entering any loops or anything.
              case INIT_SECTION:
                  if (getCompanyInfo().getInternalCustomerCode().equals("S640")) {
                      addressSetS640();
                  } else if (getCompanyInfo().getInternalCustomerCode().equals("A123")) {
                      
                  }
                  break;
                  
              case SINGLE_COPY_START:
                  if (getCompanyInfo().getInternalCustomerCode().equals("S640")) {
                      addressSetS640();
                  }
                  break;
                  
              case MULTI_LOOP_SHIPPER:
                  if (getCompanyInfo().getInternalCustomerCode().equals("S640")) {
                      addressSetS640();
                  }
                  break;
              default:
                  break;
          }
      } catch (Exception ex) {
          System.out.println("Custom order/invoice print routines failed: " + ex.getMessage());
          ex.printStackTrace();
      }
      
    }
    
    /**
     * Prints the current order. It decides whether this is a reprint, updates and stores the order
     * through processOrder, sets report file, references and printer code for the document type,
     * then prints one copy or one per multipage and, for integrated-shipper shippers, runs the
     * shipping export. multiPageList must already be loaded.
     */
    public void processAndPrintOrder(boolean printToQueueOnly) throws GenericEntityException, JRException {
        System.out.println("PROC AND PRINT ORDER: " + getHeader().getString("orderCode") + "  status: " + getHeader().getString("status") + "  to queue: " +  printToQueueOnly);
        
        // Every output format is re-enabled for each order, so restrictions set while printing an
        // earlier order do not carry over.
        this.pdfOk = "Y";
        this.htmlOk = "Y";
        this.faxOk = "Y";
        this.textOk = "Y";
        
        multiPageObject = null;
        String pricePickFlag ="";
        String printerAssignment = "";
        String reprint = "";
         // The reprint test must come before processOrder, which moves status forward. A new
         // shipper with status W gets no banner, processOrder sets it to P, and the next print of
         // the same order shows the reprint banner.
         if (isReprint(salesOrder)) {
            reprint = "**"+getLocalizationUtils().getMessage("reprintOption")+"**";
            
            System.out.println("IT IS A REPRINT: " + reprint + " printMultiPageCount is: " + printMultiPageCount);
            addParameter("reprint", reprint);
        } else {
           System.out.println("IT IS NOT A REPRINT"); 
           addParameter("reprint", "");
        }

        processOrder(); // update fields and assign invoice number if needed
        // The title is recomputed after processOrder has stored the updated header, so it reflects
        // the order's current memo flags.
        addParameter("title", getDocumentTitle());
        
         addParameter("printBinLocation", getCompanyInfo().getDoPrintBinLocationOnShipper());
         
        // Single-order mode prints outside a multipage batch and detaches from any parent batch by
        // using parent batch code 0.
        boolean multiPage = true;
        if (this.singleOrderMode) {
            multiPage = false;
            setParentBatchCode(0L);
        }
      
       MultiPageValue mpv = null;
       
       int multiPageCount = multiPageList.size();

       referenceOne = salesOrder.getString("divisionCode");

       setBatchReferenceOne( salesOrder.getString("divisionCode"));
       // printMultiPageCount comes from the preceding setPrintMultiPage call for this order.
       setBatchReferenceThree(printMultiPageCount + " Docs");

        this.setLandscape(false);

         // Each document type sets its report type, Jasper file and the printer assignment code
         // later passed to sendToPrinterByReportType. Shippers and quotes are referenced by order
         // code; invoices and cash sales by the invoice code that processOrder has just assigned.
         // The invoice branch leaves reportType as it was.
         if ( documentOption.equals(SHIPPER) ) {
            System.out.println("DOING SHIPPER");
            ((SalesOrderHeaderValue)getHeader()).setPrintColumnFooter(true);
	    reportType = "shipperPrint";
            setGfxReportFileName("shippermasterText.jasper");
            printerAssignment = "3";
	 
             referenceTwo = salesOrder.getString("orderCode");
             setBatchReferenceTwo(salesOrder.getString("orderCode"));
         } else if (documentOption.equals(QUOTE) ) {
             System.out.println("DOING QUOTE");
             ((SalesOrderHeaderValue)getHeader()).setPrintColumnFooter(true);
	    reportType = "quotePrint";
            setGfxReportFileName("quotemasterText.jasper");
            printerAssignment = "2";
	
             referenceTwo = salesOrder.getString("orderCode");
             setBatchReferenceTwo(salesOrder.getString("orderCode"));
         }  else if ( documentOption.equals(CASHSALE) )  {
               System.out.println("DOING CASH SALE");
               reportType = "cashSalesReceipt";
               setGfxReportFileName("invoicemasterText.jasper");
               printerAssignment = "7";
               
               referenceTwo = salesOrder.getString("invoiceCode");
               setBatchReferenceTwo(salesOrder.getString("invoiceCode"));
        }   else if (documentOption.equals(INVOICE)) {
            System.out.println("DOING INVOICE");
            setGfxReportFileName("invoicemasterText.jasper");
            printerAssignment = "4";
            

            referenceTwo = salesOrder.getString("invoiceCode");
           setBatchReferenceTwo(salesOrder.getString("invoiceCode"));
            
            System.out.println("inv: " + salesOrder.get("invoiceCode"));

            System.out.println("is integrated shipper..." + (salesOrder.getShipVia() != null && salesOrder.getShipVia().isIntegratedShipper()));

            //if the shipvia is an integrated shipper, we need to add this invoice code to all the shipments
            if (salesOrder.getShipVia() != null && salesOrder.getShipVia().isIntegratedShipper()) {
              List<ShipmentTrackingValue> shipments = (List<ShipmentTrackingValue>)salesOrder.getShipments();
              System.out.println("shipments: " + shipments.size());
              for (ShipmentTrackingValue shipment : shipments) {
                  System.out.println("shipment: " + shipments.size());
                  try {
                      shipment.set("invoiceCode", salesOrder.get("invoiceCode"));
                      shipment.store();
                  } catch (Exception e) { }
              }
            }
        } 

         runCustomRoutine(INIT_SECTION);

        // "Q" tells sendToPrinterByReportType to queue the report instead of choosing a printer.
        if (printToQueueOnly) {
            printerAssignment = "Q";
        }
      
        // With no current detail list nothing is printed and the shipping export is not run.
        List currentList = getCurrentList();
        if (currentList != null) {

             
                // For shippers and quotes, print pricing according to the sales order's pricePickFlag.
            if (documentOption.equals(SHIPPER) || documentOption.equals(QUOTE)) {
                pricePickFlag = salesOrder.getString( "pricePickFlag");
                if (pricePickFlag == null || ! pricePickFlag.matches("[YyNn]")) {
                    pricePickFlag = "N";
                }
                System.out.println("PricePickFlag in Orderprint :" + pricePickFlag);
            }            

            System.out.println("SEND TO PRINTER useSubBatch: " + useSubBatch);
            if (useSubBatch) {
                
                this.setMultiPageReport(multiPage);
                this.setBatchRun(true);

                System.out.println("Multipage count is: " + multiPageCount);
                // Skipped multipages (wrong division or website) produce nothing. For the rest,
                // the graphics file is reset before setMultiPageValues because a multipage can
                // override it.
                for (int count=0; count < multiPageCount; count++ ) {
                    mpv = (MultiPageValue)multiPageList.get(count);
                    multiPageObject = mpv;

                    if (skipThisMultipage(mpv)) {
                       continue;
                    }

                    if (documentOption.equals(SHIPPER) ) {
                        setGfxReportFileName("shippermasterText.jasper");
                        addParameter("printPricing", mpv.getDecidePrintPricing(pricePickFlag));
                        runCustomRoutine(MULTI_LOOP_SHIPPER);
                    } else if (documentOption.equals(QUOTE)) {
                        setGfxReportFileName("quotemasterText.jasper");
                        addParameter("printPricing", mpv.getDecidePrintPricing(pricePickFlag));
                        runCustomRoutine(MULTI_LOOP_SHIPPER);
                    } else if (documentOption.equals(INVOICE)) {
                        setGfxReportFileName("invoicemasterText.jasper");
                        runCustomRoutine(MULTI_LOOP_INVOICE);
                    } else if (documentOption.equals(CASHSALE)) {
                        setGfxReportFileName("invoicemasterText.jasper");
                    } 

                    setMultiPageValues(mpv, count);

                    // When only queueing, hard-copy multipages are not sent at all; only email or
                    // fax multipages regenerate the report, through getReportPath.
                    if(mpv.getIsHardCopy() && !printToQueueOnly) { 
                        sendToPrinterByReportType(printerAssignment, mpv);
                    } else if (mpv.getIsEmailCopy() || mpv.getIsFaxCopy()) {
                        getReportPath();    // re-cache the report, so we can email it, but don't send to printer.
                    }
                    // These entries are overwritten on every matching multipage, so the map ends
                    // up with the info codes of the last email and fax copies in the list.
                    if (mpv.getIsEmailCopy()) reportInfoCodeMap.put("email", getReportInfoCode());
                    if (mpv.getIsFaxCopy()) reportInfoCodeMap.put("fax", getReportInfoCode());
                }        
                
                this.setBatchRun(false);
                this.setMultiPageReport(false);
            } else {
              
                // Re-setting the same list rebuilds the header parameters before the single copy
                // is produced.
                setCurrentList(currentList);
                addParameter("multiDescription", " ");

                runCustomRoutine(SINGLE_COPY_START);

                System.out.println("non subBatch multiPageCount: " + multiPageCount);
                
                if (multiPageCount > 0) {
                    // Stops at the first hard-copy multipage; if none qualifies, mpv is left as
                    // the last entry in the list, and that multipage's settings are applied.
                    for(int i=0; i < multiPageList.size(); i++) {
                       mpv = (MultiPageValue)multiPageList.get(i);
                       if(mpv != null && mpv.getIsHardCopy() ) {
                            break;
                       }
                    }

                    multiPageObject = mpv;
                    setMultiPageValues(mpv, 0); // not dynamic multipage; use zero for number
                    reportInfoCodeMap.put("email", getReportInfoCode());
                    reportInfoCodeMap.put("fax", getReportInfoCode());
                    reportInfoCodeMap.put("currentCopy", getReportInfoCode());
                    if (mpv.getIsHardCopy() && !printToQueueOnly) {
                        sendToPrinterByReportType(printerAssignment, mpv);
                    } else {
                         getReportPath();    // re-cache the report, so we can email it, but don't send to printer.
                    }
                }  else {
                    this.referenceThree="";
                    reportInfoCodeMap.put("email", getReportInfoCode());
                    reportInfoCodeMap.put("fax", getReportInfoCode());
                    reportInfoCodeMap.put("currentCopy", getReportInfoCode());
                     sendToPrinterByReportType(printerAssignment);
                }
            }

            //if a shipper, and shipvia is integrated, we have to push this information to the integration table so the shipping can be sent out
            if (documentOption.equals(SHIPPER)) {
                 if (salesOrder.getShipVia() != null && salesOrder.getShipVia().isIntegratedShipper()) {
                       try {
                            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
                            Map m = new HashMap();
                            m.put("salesOrder", salesOrder);
                            dbUtil.getDispatcher().runSync("shippingExport", m);
                       } catch (ServiceValidationException ex) { 
                            ex.printStackTrace();
                       } catch (GenericServiceException ex) {
                            ex.printStackTrace();
                       }
                 }
            }
        }
      }

  
     

       /**
        * A null header is ignored. Otherwise the header is installed and printed to the queue
        * only; multiPageList is not reloaded here, so it must already be loaded.
        */
       public void processAndPrintOrder(OrderOrInvoiceHeaderValue header) throws Exception {
        if (header != null) {
            setHeader(header);
            processAndPrintOrder();
        }
      }


   /**
    * Updates and stores the header before printing. Shipper prints set status P unless this is a
    * reprint. Quote prints always set status P. All other prints get an invoice code, status S or
    * I, and ship dates unless this is a reprint. Then every total is recomputed, the header is
    * stored, and deposits get the invoice code. It returns false only when no header is set.
    */
   public boolean processOrder() throws GenericEntityException {
        if (salesOrder == null) {
            System.out.println("\n\n ERROR: OrderPrintPage.processOrder() : Error, order header is not set.");
            return false;
        }

      // This local cast shadows the field, so the rest of the method works on the order through
      // its sales-order header type.
      SalesOrderHeaderValue salesOrder = (SalesOrderHeaderValue)this.salesOrder;

       SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
       String dtStr = dateformat.format(new java.util.Date());

      if (isShipperPrint(this.salesOrder)) {
            if ( !isReprint(salesOrder)) {
               salesOrder.set("status", "P");
			}
             salesOrder.set("orderValue", this.salesOrder.getCalculatedOrderValue());
             salesOrder.store();
			 

      } else if (getIsQuotePrint()) {
			
                salesOrder.set("orderValue", this.salesOrder.getCalculatedOrderValue());
                salesOrder.set("status", "P");
                salesOrder.store();
			
      } else {

            salesOrder.getCalculateFigures();

            if ( !isReprint(salesOrder)) {
              // With an existing invoice code and the company's retain-invoice setting "Y", the
              // code is kept. Otherwise order types O and B copy the order code when the company
              // makes invoice numbers equal order numbers, for example order 1234 gives invoice
              // 1234. Failing both, a new number is drawn only if the code is blank.
              if( !SimpleChecks.isZeroLength(salesOrder.getString("invoiceCode")) &&  
                      getCompanyInfo().getRetainInvoiceNumberWhenOrderIsReleased().equals("Y")) {
                    
// do nothing;
              } else {
                if ( salesOrder.getString("orderType").matches("[OB]") && getCompanyInfo().getDoInvoiceEqualOrder() ) {
                   salesOrder.set("invoiceCode", salesOrder.getString("orderCode"));
                } else {
                   String tmp = salesOrder.getString("invoiceCode");
                   if ( tmp == null || tmp.trim().length() == 0) {
                        salesOrder.set("invoiceCode", SalesOrderUtil.getNextInvoiceNumber(salesOrder.getString("divisionCode"), salesOrder.getString("orderType"), getDelegator()));                  
                   }
                }
              
              }
            
               // The option is trimmed before comparing; a quote or undefined option reaching here
               // keeps its status.
               if (documentOption != null && documentOption.trim().equals(CASHSALE)) {
                  salesOrder.set("status", "S");
                } else if (documentOption != null && documentOption.trim().equals(INVOICE)) {
                        salesOrder.set("status", "I");
                        salesOrder.set("invoiceDate", getInvoiceDate());
                   }
               // A missing ship date defaults to the business date, but order type B always takes
               // the invoice date, overwriting any earlier value.
               if (salesOrder.get("shippedDate") == null) {
                   salesOrder.set("shippedDate", getCompanyInfo().getBusinessDate());
               } 
              
              // for bills of lading, the ship date is the invoice date
              if (salesOrder.getString("orderType").equals("B") ) {
                   salesOrder.set("shippedDate", getInvoiceDate());
              }
           }

          // The totals are recomputed and stored in every branch, including reprints, so they
          // match the current detail lines.
          salesOrder.set("orderValue", salesOrder.getCalculatedOrderValue());
          
          salesOrder.set( "totalMerchandiseAmount", salesOrder.getInvMerchandiseGross(true) );
          salesOrder.set( "discountAmount", salesOrder.getInvLineDiscount(true) );
          salesOrder.set( "commissionAmount", salesOrder.getInvCommission(true) );    
          salesOrder.set( "taxableAmount", salesOrder.getInvTaxable(true)  );
          salesOrder.set( "nonTaxableAmount", salesOrder.getInvNonTaxable(true) );
          salesOrder.set( "salesTax", salesOrder.getInvSalesTax(true) );
          salesOrder.set( "merchandiseCost", salesOrder.getInvCostTotal(true) );
          salesOrder.set( "otherCharges", salesOrder.getInvOtherCharges(true) );

          salesOrder.set( "tradeDiscAmount", salesOrder.getInvTradeDiscount(true) );
          salesOrder.set( "shipWeight", salesOrder.getInvWeight() );

          salesOrder.store();
          // Runs after store so that the deposits receive the invoice code that was just saved.
          salesOrder.setInvoiceCodeOnDeposits();
       }   
     
       detailList = null;      // force reload
       return true;
   }

  public OrderOrInvoiceHeaderValue getHeader() {
        return salesOrder;
   }

  /**
   * Loads shipper detail for the current order on first use and caches it until processOrder or
   * setDetailList clears it.
   */
  public List getDetailList() throws GenericEntityException {
            if (detailList == null)  setDetailList(salesOrder.findShipperDetail());
            return detailList;
      }
  
  
    public List getHeaderList() {
        return headerList;
    }

    public List getReportComboList() {
        return reportComboList;
    }

  /**
   * Sets the batch of headers that processOrders walks through.
   */
  public void theList(List l) {
        headerList = l;
    }


  private boolean reprintFlag = false;

  public void setReprintFlag(boolean value)         { reprintFlag = value; }    
  public boolean getReprintFlag()                   { return reprintFlag; }

  Map rowShadeMap = null;
  
  public Map getRowShadeMap() { return rowShadeMap; }
  /**
   * Builds a displayOrder to shade flag map for alternating group shading. Only changes between
   * consecutive lines are recorded, and the first group gets false because the flag flips before
   * its first use. Display orders 1,1,2,3,3 give {1:false, 2:true, 3:false}. A first line whose
   * display order is -1 adds no entry.
   */
  public void setRowShadeMap(List detailByDisplayOrder) {
      Map tmpMap = new HashMap();
      long displayOrder = -1;
      boolean shadeRow = true;
      for (int i=0; i < detailByDisplayOrder.size(); i++) {
          OrderOrInvoiceDetailValue d = (OrderOrInvoiceDetailValue) detailByDisplayOrder.get(i);
          long newDisplayOrder = d.getAsLong("displayOrder");
          if (newDisplayOrder != displayOrder) {
              shadeRow = ! shadeRow;
              displayOrder = newDisplayOrder;
              tmpMap.put(new Long(displayOrder), shadeRow ? Boolean.TRUE : Boolean.FALSE);
          }
      }
     rowShadeMap = tmpMap;
     addParameter("rowShadeMap", tmpMap); 
  }
  
  
  /**
   * After the base class stores the list, this rebuilds every header-level report parameter from
   * the current order: dates, codes, addresses, terms, salesman, PO, ship via, FOB, tax, pricing
   * and row shading. Any exception, including a null tax flag, is logged and rethrown as
   * IllegalStateException.
   */
  @Override
  public void setCurrentList(List l) {


       try {
            super.setCurrentList(l);

            SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
            java.util.Date currentTime = new java.util.Date();
            String dtStr = dateformat.format(currentTime);

           addParameter("detail", salesOrder.getDetail());
           addParameter("completeList", l);

           CompanyInfo company = this.getCompanyInfo();

            // The modified messages are written onto the company info object itself, before it is
            // passed to the report.
            if(getDocumentOption().equals("I") && canUseModifiedInvoiceMessages()) {
                company.setInvoiceMessage1(getModifiedInvoiceMessage1());
                company.setInvoiceMessage2(getModifiedInvoiceMessage2());
            }
            addParameter("companyInfo", company);

            addParameter("dateAndTime", dtStr);
            System.out.println(" Print Report Flag >>>>>>>>>>>>>>> "+ getPrintReportFlag());
            addParameter("printReportFlag", getPrintReportFlag());
            addParameter("title",  getDocumentTitle());
            addParameter("instructionMessage", salesOrder.getSpecialInstructions());

            addParameter("specialMessage", salesOrder.getCustomer().getOrderMessage() );
            addParameter("orderDate", salesOrder.getDate("orderDate"));
			addParameter("orderType", salesOrder.getString("orderType"));
            
            // Cash sales show the order date as the invoice date.
            if ( salesOrder.getIsCashSale() ) {
                addParameter("invoiceDate", salesOrder.getDate("orderDate"));
            } else {
                addParameter("invoiceDate", salesOrder.getDate("invoiceDate"));
            }

            addParameter("divisionCode", salesOrder.getString("divisionCode"));
            addParameter("orderCode", salesOrder.getString("orderCode"));
            addParameter("invoiceCode", salesOrder.getString("invoiceCode"));
            addParameter("pageObject" , this);

            TermsValue terms = (TermsValue)salesOrder.getTerms();
            if (terms != null) {
                addParameter("termsDescription", terms.getString("description"));
            } else {
                addParameter("termsDescription", " ");
            }

            //  DIVISION - forcing phone/fax to next line
            Address address = salesOrder.getDivision().getAddress();
		 	address.setPhoneFaxPosition(Address.NEXT_LINE);
            address.addPhoneFaxToAddress();
            addParameter("divAdd1", address.getLine0());
            addParameter("divAdd2", address.getLine1());
            addParameter("divAdd3", address.getLine2());
            addParameter("divAdd4", address.getLine3());
            addParameter("divAdd5", address.getLine4());
            addParameter("divAdd6", address.getLine5());
			address.setPhoneFaxPosition(Address.LAST_LINE);
                   
            //  COMPANY - with phone/fax
            Address coinAddress = new Address(getCompanyInfo());
             addParameter("companyAddress", coinAddress);
            coinAddress.setPhone(getCompanyInfo().getPhone());
            coinAddress.setFax(getCompanyInfo().getFax());
            coinAddress.addPhoneFaxToAddress();
        
            //  WAREHOUSE - with phone/fax
            Address warehouseAddress = salesOrder.getWarehouse() == null ? null : salesOrder.getWarehouse().getAddress();
            // the order may have no warehouse.
            if(warehouseAddress != null) {
            warehouseAddress.addPhoneFaxToAddress();
           }
           addParameter("warehouseAddress", warehouseAddress);

            //  SOLD TO and SHIP TO - do not print phone/fax
           addParameter("soldToNoPhone",  salesOrder.getCustomer().getAddress());
		 	String phone = address.getPhone() != null ? address.getPhone() : "";
          addParameter("shipToPhone", ( address.getPhone() != null && !address.getPhone().isEmpty() ? "Phone:  ":"") + phone );
		   addParameter("taxID", salesOrder.getCustomer().getString("federalTaxId"));
		   addParameter("taxExcempt", salesOrder.getCustomer().getString("taxExemptNumber"));
            addParameter("shipToNoPhone", salesOrder.getShipToAddress());  

            //  SHIP TO - displaying separate phone and fax
               address = salesOrder.getShipToAddress(); 
               address.addPhoneToAddress();
               address.addFaxToAddress();
            addParameter("shipToSeparatePhoneFax", address);

            addParameter("customerCode",  salesOrder.getString("customerCode"));

            SalesmanValue salesman = salesOrder.getSalesman();
            if (salesman != null) {
                addParameter("salesmanCode", salesman.getString("salesmanCode"));
            } else {
                addParameter("salesmanCode", " ");
            }

           // Only the first 10 characters are kept for this parameter; "ABCDEFGHIJKL" becomes
           // "ABCDEFGHIJ". The full PO is passed separately as poNumber.
           String poNumberAnsDistributing =salesOrder.getString("poNumber") ;
           if(poNumberAnsDistributing != null &&  poNumberAnsDistributing.length() > 10) {
                poNumberAnsDistributing = poNumberAnsDistributing.substring(0, 10);
           }
            addParameter("poNumberAnsDistributing", poNumberAnsDistributing);
            addParameter("poNumber", salesOrder.getString("poNumber")); 

            ShipViaValue shipVia = salesOrder.getShipVia();
            if (shipVia != null) {
                addParameter("shipViaDescription",  salesOrder.getShipVia().getString("description"));
            } else {
                addParameter("shipViaDescription", "");
            };

            FobValue fob = salesOrder.getFob();
            if (fob != null) {
                addParameter("fobDescription", salesOrder.getFob().getString("description"));
            } else {
                addParameter("fobDescription", "");
            }

            SimpleChecks sc = null;

            addParameter("wantedDate", salesOrder.getDate("wantedDate")); 
            addParameter("routeCode", salesOrder.getString("routeCode")); 
            addParameter("sequence", salesOrder.getString("sequence")); 
            // Y, N and Z map to display words; any other value is logged and shown as "Unknown".
            String taxFlag = salesOrder.getString("taxFlag");
            if (taxFlag.equals("Y")) {
                addParameter("taxable", "Yes");
            } else if (taxFlag.equals("N")) {
                addParameter("taxable", "No");
            } else if (taxFlag.equals("Z")) {
                addParameter("taxable", "Force No");
            } else {
                System.out.println("\nIs this WRONG? tax flag value is unknow: " + taxFlag + " for order #" + 
                  salesOrder.getString("orderCode"));
                addParameter("taxable", "Unknown");
            }

            addParameter("salesOrderHeader", salesOrder);
            addParameter("invoiceHeader", salesOrder);
            addParameter("fromHistory", new Boolean("false"));
            
            // Only an exact "Y" turns printPricingFlag on; a lowercase "y" or a missing flag
            // leaves it off.
            if (documentOption.equals(INVOICE)) {
		String pricePickFlag = salesOrder.getString( "pricePickFlag");
                if (pricePickFlag == null) pricePickFlag = "N" ;
               
                 addParameter("printPricing",  pricePickFlag);
                 if ( pricePickFlag.equals("Y") ) {
                  addParameter("printPricingFlag", new Boolean("true"));
                } else {
                  addParameter("printPricingFlag", new Boolean("false"));
               }   
            }
            
           // Quotes receive the company's address-to-print setting and row shading by display
           // order.
           if (getIsQuotePrint() ) {
              String addressToPrint =  getCompanyInfo().getQuoteControl().getString("addressToPrint").trim(); 
              addParameter("addressToPrint", addressToPrint);
              System.out.println("\nIn quote print, the addressToPrint COIN flag is: " + addressToPrint);
              // shade groups of rows by displayOrder
              List detailByDisplayOrder = salesOrder.getDetailByDisplayOrder();
              setRowShadeMap(detailByDisplayOrder);
           }

           // Row shading for shippers and invoices applies only when the company's internal
           // customer code equals C101.
           if ((this.getIsShipperPrint() || this.getIsInvoicePrint()) &&
             getCompanyInfo().getInternalCustomerCode().equals("C101")) {
                
               List detailByDisplayOrder = salesOrder.getDetailByDisplayOrder();
               setRowShadeMap(detailByDisplayOrder);
           }
      } catch (Exception e) {
          System.out.println("OrderPrintPage.setCurrentList() : Error setting up the report: " + e.toString());
          e.printStackTrace();
          throw new IllegalStateException(e);
      }
     return;
  }

   /**
    * Writes six parameters named AddressType plus 1 to 6 from the address lines. The
    * city/state/zip line is replaced by a truncated version, and the country and phone are placed
    * after it. The line is found by prefix: city if present, else state, else a space plus the
    * zip.
    */
   public void setTruncatedAddressPrameters(String AddressType, Address address) {
      
      String cityStateZip = "";
      //look for the line in the address that has the cityStateZip on it by looking at the beginning of each line
       
      int lineNumber = -1;
      String checkCityStateZip = address.getCity();
      if (checkCityStateZip == null) {
           checkCityStateZip = address.getState();
           if (checkCityStateZip == null) {
               checkCityStateZip = address.getZip();
               if (checkCityStateZip == null)
                   checkCityStateZip = "";
               else
                   checkCityStateZip = " " + checkCityStateZip;
           }
      }

      // An empty search key leaves lineNumber at -1, so every line passes through unchanged.
      if (!checkCityStateZip.isEmpty()) {

          //if checkCityStateZip is empty, there's no point looking at the other lines
          if (address.getLine0().startsWith(checkCityStateZip)) {
              lineNumber = 0;
              cityStateZip = address.getLine0();
          } else if (address.getLine1().startsWith(checkCityStateZip)) {
              lineNumber = 1;
              cityStateZip = address.getLine1();
          } else if (address.getLine2().startsWith(checkCityStateZip)) {
              lineNumber = 2;
              cityStateZip = address.getLine2();
          } else if (address.getLine3().startsWith(checkCityStateZip)) {
              lineNumber = 3;
              cityStateZip = address.getLine3();
          } else if (address.getLine4().startsWith(checkCityStateZip)) {
              lineNumber = 4;
              cityStateZip = address.getLine4();
          } else if (address.getLine5().startsWith(checkCityStateZip)) {
              lineNumber = 5;
              cityStateZip = address.getLine5();
          }
      }
      
      // Rebuilds the line with the city cut to 30 characters, the state to 2 and the zip to 11.
      // City "Springfield", state "Illinois" and zip "62701-1234" give "Springfield, Il
      // 62701-1234".
      if (!cityStateZip.isEmpty()) {
          cityStateZip = ""; //lose the found line, so we can build the truncated one
          String tmp = address.getCity();
          boolean goodCityStateZip = false;
          
          if (tmp != null && tmp.trim().length() > 0) {
               if (tmp.length() > 30) {
                   tmp = tmp.substring(0,30);
               }
              cityStateZip += tmp;
              goodCityStateZip = true;
           }
   
           tmp = address.getState();
           if (tmp != null && tmp.trim().length() > 0) {
               if (tmp.length() > 2) {
                   tmp = tmp.substring(0,2);
               }
   
               if (goodCityStateZip)
                   cityStateZip += ", " + tmp;
               else
                   cityStateZip += tmp;
   
               goodCityStateZip = true;
           }
   
           tmp = address.getZip();
           if (tmp != null && tmp.trim().length() > 0) {
               if (tmp.length() > 11) {
                   tmp = tmp.substring(0,11);
               }
   
               cityStateZip += (goodCityStateZip ? " " : "") + tmp;
           }
      }
             
     // Parameter suffixes are line index plus one, so a match on line index 2 replaces parameter
     // 3.
     addParameter(AddressType+"1", lineNumber == 0 ? cityStateZip : address.getLine0() );
     addParameter(AddressType+"2",  lineNumber == 1 ? cityStateZip : address.getLine1() );
     addParameter(AddressType+"3", lineNumber == 2 ? cityStateZip : address.getLine2() );
     addParameter(AddressType+"4", lineNumber == 3 ? cityStateZip : address.getLine3() );
     addParameter(AddressType+"5", lineNumber == 4 ? cityStateZip : address.getLine4() );
     addParameter(AddressType+"6", lineNumber == 5 ? cityStateZip : address.getLine5() );

    //country and phone: placed after the country line if there is one, otherwise after the
    //city/state/zip line, otherwise on the 6th line
      String country = address.getCountry();
      int countryLineNumber = -1;
      
      // The country line is found by prefix in the same way; countryLineNumber stays -1 when no
      // line starts with the country.
      if (country != null && !country.isEmpty()) {
          if (address.getLine0().startsWith(country)) {
              countryLineNumber = 0;
          } else if (address.getLine1().startsWith(country)) {
              countryLineNumber = 1;
          } else if (address.getLine2().startsWith(country)) {
              countryLineNumber = 2;
          } else if (address.getLine3().startsWith(country)) {
              countryLineNumber = 3;
          } else if (address.getLine4().startsWith(country)) {
              countryLineNumber = 4;
          } else if (address.getLine5().startsWith(country)) {
              countryLineNumber = 5;
          }

      }
      if(country == null) country = "";
      String countryAndPhone = country;

        // The country is cut to 18 characters and the phone to 20; the phone prefix is "Phone:  "
        // when there is no country, otherwise "  Phone: " after the country.
        if (country != null && country.length() > 18) {
              countryAndPhone = country.substring(0,18);
        }

      String phone = address.getPhone();
      if (phone == null) {
          phone = "";
      }else if (phone != null && phone.length() > 0) {
         
           if (phone.length() > 20) 
               phone = phone.substring(0,20);
           phone = (country.isEmpty() ? "Phone:  ":"  Phone: ") + phone;
           countryAndPhone += phone;
    }

      // Without a country line, the city/state/zip position decides placement. If that line is at
      // index 3 or less, the country goes on the next parameter and the phone line on the one
      // after; for example index 2 puts them on suffixes 4 and 5. At index 4 the combined text
      // goes on suffix 6. With no such line, the combined text goes on suffix 6.
      if (countryAndPhone.isEmpty() || countryLineNumber == -1 ) {

          if (countryAndPhone.isEmpty() || lineNumber == -1 ) {
            addParameter(AddressType+"6", countryAndPhone);
          } else {
              //check if there is room for country and phone on separate lines after the city/state/zip line
              if (lineNumber <= 3) {
                  addParameter(AddressType+(new Integer(lineNumber+2)).toString(), country);
                  addParameter(AddressType+(new Integer(lineNumber+3)).toString(), address.getPhoneLineImp(false));
              } else {
                   addParameter(AddressType+(new Integer(lineNumber+2)).toString(), countryAndPhone);
              }
          }

      } else {
          //we know we have a country line and it's in a certain spot, so lets see whether we can print phone after it
          if (countryLineNumber <= 4) {
            addParameter(AddressType+(new Integer(countryLineNumber+1)).toString(), country);
            addParameter(AddressType+(new Integer(countryLineNumber+2)).toString(), address.getPhoneLineImp(false));
          }
          else {
              //there is no line left, so country and phone share the 6th line
                addParameter(AddressType+(new Integer(countryLineNumber+1)).toString(), countryAndPhone);
          }
      }
        
    }
  public void setSalesOrderInquiry(boolean value)          { salesOrderInquiry = value; }
  public boolean getSalesOrderInquiry()                    { return salesOrderInquiry; }
  
  public OrderOrInvoiceHeaderValue getCurrentOrder()          { return salesOrder; }

  
  /**
   * Besides storing the header, this defines the CSV export columns and loads the detail lines for
   * the current document option, which rebuilds all report parameters. The key column is the
   * invoice code only when the option is already "I", so setDocumentOption must come first.
   */
  public void setHeader(OrderOrInvoiceHeaderValue salesOrder) throws GenericEntityException {
      this.salesOrder = salesOrder;
      List l = new ArrayList();

      l.add(setCsvField("divisionCode"));
      if ( getIsInvoicePrint() ) {
        l.add(setCsvField("invoiceCode"));
      } else {
         l.add(setCsvField("orderCode"));
      }

      l.add(setCsvField("lineNumber"));
      l.add(setCsvField("itemCode"));
      l.add(setCsvField("itemDescription", "description", null, null));
      l.add(setCsvField("sellingUomCode"));
      l.add(setCsvField("quantityOrdered", "quantityOnOrder", null, JspFunctions.QUANTITY));
      l.add(setCsvField("quantityShipped", "quantityOnOrder", null,JspFunctions.QUANTITY));
      l.add(setCsvField("quantityBackOrdered", "quantityOnOrder", null, JspFunctions.QUANTITY));
      l.add(setCsvField("unitPrice", null, null, JspFunctions.PRICE));
      l.add(setCsvField("pricingUomCode"));

      setCsvFields(l);
      setCurrentList(this.salesOrder.findDetail(documentOption));
  }

  /**
   * Splits at the first comma: "01,12345" gives division "01" and order "12345", and "A,B,C" gives
   * order "B,C". A value without a comma makes substring fail and is rethrown as
   * IllegalStateException.
   */
  public void setDivisionAndOrderCode(String comboCode) {
     String div = "";
     String orderCode = "";
      try {
               div = comboCode.substring(0, comboCode.indexOf(","));
               orderCode = comboCode.substring(comboCode.indexOf(",")+1, comboCode.length());
       } catch (Exception e) {
           throw new IllegalStateException("Unable to parse combination division/order code; " +  comboCode);
      }
      setOrderCode(div, orderCode);
  }
  
  // this loads by primary key the salesOrder.
  public void setOrderCode(String divisionCode, String orderCode) {
      // Any failure, including the not-found exception thrown just below, is only printed, so the
      // caller gets no exception and the previous header stays in place.
      try {
          Map m = new HashMap();
          m.put("divisionCode", divisionCode);
          m.put("orderCode", orderCode);
          OrderOrInvoiceHeaderValue header = (OrderOrInvoiceHeaderValue)getDelegator().findByPrimaryKey("SalesOrderHeader", m);
          if (header == null) {
              throw new IllegalStateException("Trying to get a sales order that does not exist " + divisionCode + " " + orderCode);
          }
          setHeader(header);
          
      } catch ( Exception e ) {
           e.printStackTrace();
      }

  }  
  
    /**
     * Picks the multipage document format from the option (shipper, then quote, then cash sale,
     * otherwise invoice) and loads the matching multipages for the order's division and website.
     * It counts those producing a hard, email or fax copy that are not skipped. Example: hard copy
     * for division 01, an email copy, and hard copy for 02 on a division-01 order gives 2, so
     * useSubBatch becomes true.
     */
    public void setPrintMultiPage() throws GenericEntityException {

        System.out.println("\nsetPrintMultiPage report type: " + getReportType()
                + "    report type code: " + getReportTypeCode() + "  ...\n");

        printMultiPageCount = 0;

        Map qHash = new HashMap();

        String docFormat = "";

        if (getIsShipperPrint()) {
            docFormat = "shipperPrint";
        } else if (getIsQuotePrint()) {
            docFormat = "quotePrint";
        } else if (getIsCashSale()) {
            docFormat = "cashSalesReceipt";
        } else {
            docFormat = "invoicePrint";
        }
        
        MultiPage mp = null;

        mp = new MultiPage();
        
        mp.setDelegator(getDelegator());

        if (salesOrder != null) {
            mp.setDivisionCode(salesOrder.getStringBlankIfNull("divisionCode"));
            if (salesOrder.getWebsiteId() != null) { // get website ID and pass along to multipage
                mp.setWebsiteId(salesOrder.getWebsiteId().toString());
            }
        }
        
        multiPageList = mp.getReportList(docFormat);

        if (multiPageList != null || multiPageList.size() > 1) {
            //  count the multipages that will produce a copy of this document.
            for (int i=0; i<multiPageList.size(); i++) {
                MultiPageValue mpv = (MultiPageValue)multiPageList.get(i);
                if(mpv != null && (mpv.getIsHardCopy()  ||
                                                mpv.getIsEmailCopy() ||
                                                mpv.getIsFaxCopy()   )) {

					//  break down by web site and division
					if (salesOrder == null || !skipThisMultipage(mpv)) {

                        printMultiPageCount++;
                    }

                }
              }
          }
         useSubBatch = (printMultiPageCount > 1);
   }          
 
   
   public void setDescription(String value) {printDescription = value;}
   public String getDescription() {return printDescription;}
   
   /**
    * Shipper and quote options use their own printer checks; every other option, cash sale
    * included, uses the invoice check.
    */
   public boolean getHasQuestionPrinters() {
       if (getDocumentOption().equals(SHIPPER)) {
          return getSessionInfo().getHasQuestionShipperPrinters();
        } else if (getDocumentOption().equals(QUOTE)){
            return getSessionInfo().getHasQuestionQuotePrinters();
        } else  {
            return getSessionInfo().getHasQuestionInvoicePrinters();
        }
   }
   
   /**
    * Looks up the session printer with the same assignment codes processAndPrintOrder uses for
    * shippers, quotes and invoices; any other option uses the invoice code.
    */
   public String getValidPrinterCode() {
       if (getDocumentOption().equals(SHIPPER)) {
           return getSessionInfo().getPrinterCode("3");
       } else if (getDocumentOption().equals(QUOTE)) {
           return getSessionInfo().getPrinterCode("2");
       } else {
           return getSessionInfo().getPrinterCode("4");
       }
   }

    @Override
    public void sendToPrinterByReportType(String reportType)  throws JRException, GenericEntityException { 
        System.out.println("\nSENT TO PRINTER WITH NO MULTIPAGE");
        sendToPrinterByReportType(reportType, (MultiPageValue)null );
    }

    /**
     * Resolves the printer in order. "Q" without a multipage goes to the queue. With a multipage,
     * a printer mapped to its code is used first, then the user's printer for its report group,
     * then its forced printer, which is sent at once. After that come "Q" to the queue, the
     * session printer for the assignment code, and the page's own printer code. A null or "?"
     * result throws IllegalStateException.
     */
    public void sendToPrinterByReportType(String reportType, MultiPageValue multiPage)  throws JRException, GenericEntityException { 
        
        System.out.println("\nsendToPrinterByReportType() reportType: " + reportType);
        SessionInfo sessionInfo = getSessionInfo();
        
        String printerCode = "";
        
        if (sessionInfo == null) throw new IllegalStateException("SessionInfo is null for sendToPrinterByReportType");
        
        if (multiPage == null && reportType.equals("Q")) {
            System.out.println("PRINT TO QUEUE ONLY...");
            this.sendToPrinter(null);
        } else {
            System.out.println("CHECKING MULTIPPAGE" );
            String printer = "";
            if (multiPage != null) {
                // printer precedence: a printer already mapped for this multipage code, then the
                // user's printer for the multipage's REPORT_GROUP, then the multipage's FORCE_PRINTER.

                String multiPageCode = "" + multiPage.getString("multiPageCode");
                printer = (String)getMultiPagePrinterCodes().get(multiPageCode);
                
                if ( printer == null ) {
                    boolean checkForcePrinter = true;
                    String reportGroup = multiPage.getReportGroup();
                    if (reportGroup != null) {
                        // A failed report-group lookup is ignored and treated as no printer, so
                        // the forced printer is tried next.
                        try {
                            printer = sessionInfo.getPrinterCode(reportGroup);
                        } catch (Exception e) {
                        }
                        System.out.println("GOT A REPORT_GROUP: " + reportGroup + "   with printer asignment: " + printer);
                        if (printer != null && printer.length() > 0) {
                            printer = printer.trim();
                            checkForcePrinter = false; // we found a REPORT_GROUP printer for this user 
                        }
                    }

                    if (checkForcePrinter) {
                        
                        //use FORCE_PRINTER if it exists
                        printerCode = multiPage.getPrinterCode();
                        System.out.println("CHECKING FORCE_PRINTER printerCode: " + printerCode);
                        if (printerCode != null) {
                            System.out.println("PRINTING TO FORCE_PRINTER: " + printerCode);
                            this.sendToPrinter(printerCode);
                            return;
                        }
                    }
                }
                
            }
                        
            if (printer == null || printer.length() < 1) {
                
                // when sending to queue, there is no printer code.
                if (reportType.equals("Q")) {
                    System.out.println("PRINT TO QUEUE ONLY...");
                    this.sendToPrinter(null);
                    return;
                }
                
                printer = sessionInfo.getPrinterCode(reportType).trim();
                System.out.println("PRINTER IS NOW: " + printer);
            }

           // The page-level printer code is the last fallback when the session gives nothing
           // usable or only "?".
           if (printer == null || printer.length() < 1 || printer.equals("?") ) {
                System.out.println("Getting User Set Printer Code");
                printer = this.getPrinterCode();
            }
            
            if ( printer == null || printer.equals("?")) {
                throw new IllegalStateException("Printer not set");
            }

           System.out.println("PRINTING TO : " + printer);
            
            this.sendToPrinter(printer);
        }
        
    }
    
    public Map getReportInfoCodeMap() {
        return reportInfoCodeMap;
    }
    
    public void setReportInfoCodeMap(Map reportInfoCodeMap) {
        this.reportInfoCodeMap = reportInfoCodeMap;
    }
    
     public Map getMultiPagePrinterCodes() {
        return multiPagePrinterCodes;
    }
    
    public void setMultiPagePrinterCodes(Map multiPagePrinterCodes) {
        this.multiPagePrinterCodes = multiPagePrinterCodes;
    }

   
    /**
     * Filters the current list, dropping drop-ship and non-stocked drop-ship lines along with the
     * comment lines directly under them. The flag is cleared by the first non-comment line. For
     * lines A, D (drop ship), C1, C2 (comments), B, the result is A, B.
     */
    public List excludeDropShipItems() { 
        List currentList = this.getCurrentList();
        List newList = new LinkedList();
		boolean excludeDropShipCommentLine = false;
         for (int i=0; i < currentList.size(); i++) {
             OrderOrInvoiceDetailValue detail = (OrderOrInvoiceDetailValue)currentList.get(i);
			 if (	excludeDropShipCommentLine == true && !detail.getIsCommentLine()) {
				excludeDropShipCommentLine = false;
			 } 
             if (detail.getIsDropShipLine() || detail.getIsNonStockedDropShipLine() || excludeDropShipCommentLine) {
                 //comment lines directly below a drop ship line are excluded too.
				excludeDropShipCommentLine = true;
             } else {
                 newList.add(detail); 
             }
         }

         return newList;
   } 

    /**
     * Requires a current order. A multipage is skipped when the company separates cart multipages
     * and it does not print for this order's cart flag, or when it names a division other than the
     * order's. An empty multipage division applies to every division, so "" prints for division 01
     * while "02" is skipped.
     */
    public boolean skipThisMultipage(MultiPageValue mpv) throws GenericEntityException {
          if (mpv.getIsEmailCopy() || mpv.getIsFaxCopy()) {
                    // email and fax copies are never skipped.
                    return false;
          }
        
          // must be the correct DIV or a special general purpose multipage
          if ( getCompanyInfo().getWebControl() != null && getCompanyInfo().getWebControl().getDoSeparateCartMultipages()
                && ! mpv.getDoPrintForThisWebsite(salesOrder.getStringBlankIfNull("isCartOrder")) ) {
              System.out.println("SKIP based on WEBSITE rules");
              return true; 
          }
                    
          System.out.println("mpv div: " + mpv.getDivisionCode() + "   s.o. div: " + salesOrder.getStringBlankIfNull("divisionCode"));
          if (  !mpv.getDivisionCode().isEmpty()
                &&  !mpv.getDivisionCode().equals(salesOrder.getStringBlankIfNull("divisionCode"))  ) {
              System.out.println("SKIP based on DIV rules");
              return true; 
          }
       return false;
    }

} // end OrderPrintPage
