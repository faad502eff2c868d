/*
 * Prints purchase orders as Jasper reports. printAndProcessPoList sets the batch references, and
 * in backorder-only mode it first drops POs with no quantity due. It then calls
 * printAndProcessOnePo for each PO and stores the PO as printed when that call succeeds.
 * printAndProcessOnePo fills report parameters with addresses, terms and a reprint marker, and
 * loads the PO's detail lines as the current list. It then produces one report for each MultiPage
 * row of report type purchaseOrderPrint, or one standard report when there are none. The flags
 * ifPrintBOQuantityOnly, useSubBatch, abortPrint and printEmailCheckedMultipageOnly are shared
 * page state, read by both methods.
 */
package com.fenvovex.page;

import com.fenvovex.report.MapCollectionPlusOneDataSource;
import com.fenvovex.report.ReportLineCounter;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.rules.PurchaseOrderHeaderValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.SessionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;

public class PurchaseOrderPrintPage extends Page {
    /**
     * Report used when a MultiPage row names no report definition, and when there are no MultiPage
     * rows.
     */
    private String defaultReportFileName = "pomasterLaser.jasper";
    /**
     * Report info of the last fax copy produced; getFaxReportInfoId turns it into an int code.
     */
    private ReportInfoValue faxReportInfo = null;
    /**
     * Report info of the last email copy produced.
     */
    private ReportInfoValue emailReportInfo = null;
    private String printerCode=null;
    /**
     * Backorder-only mode; every check treats null like false.
     */
    private Boolean ifPrintBOQuantityOnly=null;
    /**
     * Set when a PO list faces more than one MultiPage row; it switches on multipage reporting per
     * PO and is reset after the list.
     */
    private Boolean useSubBatch=false;
    /**
     * Checked before each PO of a list; once true, the remaining POs are skipped and the flag is
     * set back to false.
     */
    private Boolean abortPrint = false;
    /**
     * When true, only MultiPage rows marked as email copies are produced.
     */
    private Boolean printEmailCheckedMultipageOnly = false;

    
    public Boolean getPrintEmailCheckedMultipageOnly() {
        return printEmailCheckedMultipageOnly;
    }

    public void setPrintEmailCheckedMultipageOnly(Boolean printEmailCheckedMultipageOnly) {
        this.printEmailCheckedMultipageOnly = printEmailCheckedMultipageOnly;
    }

    public PurchaseOrderPrintPage() {
        super();
        setReportType("purchaseOrderPrint");
        setLandscape(false);
        setFaxOk("Y");
        setTextOk("Y");
    }

    /**
     * Unlike the no-argument constructor, this one also sets the delegator and session and adds
     * the company info parameter at once.
     */
    public PurchaseOrderPrintPage(GenericDelegator delegator, SessionInfo sessionInfo){
        super();
        setDelegator(delegator);
        setSessionInfo(sessionInfo);
        addParameter("companyInfo", CompanyInfo.getCompanyInfo(delegator));
        setReportType("purchaseOrderPrint");
        setLandscape(false);
        setFaxOk("Y");
        setTextOk("Y");
    }
    
    /**
     * Process a list of POs for printing according to the MultiPage list entities set up
     * for this report type (purchaseOrderPrint).
     * @param poList
     * @param multiPagePrinterMap
     * @return      count of POs printed
     * @throws JRException
     * @throws GenericEntityException 
     */
      public int printAndProcessPoList(List poList, Map multiPagePrinterMap)
      throws JRException, GenericEntityException {
        
          int successCount = 0;
          // An empty or null list returns 0 without changing any batch state.
          if (poList == null || poList.size() == 0) return 0; 
          
          else if (poList.size() == 1) {
              //setting parentBatchCode at batch level...
              setParentBatchCode(0L);
              System.out.println("\nPO Batch print has only one PO to print");
          } else {
              setBatchReferenceOne("");
              setBatchReferenceTwo("");
              //determine finally how many PO will be printed
              Map m = new HashMap();
              m.put("reportType", "purchaseOrderPrint"); //reportType
              // These rows are only counted here, to pick the batch label; printing reads them
              // again per PO.
              List<MultiPageValue> multiPageList = getDelegator().findByAnd("MultiPage", m,null);
              int finalPrintedNum = 0;
          
              if (getIfPrintBOQuantityOnly() != null && getIfPrintBOQuantityOnly()==true) {
                  // Removes POs with no quantity due from the caller's list. The i-- keeps the
                  // element that shifts into the freed slot. With [A(0), B(5)], A is removed, i
                  // returns to 0, and B is then counted.
                  for(int i=0; i < poList.size(); i++) {
                      PurchaseOrderHeaderValue po = (PurchaseOrderHeaderValue) poList.get(i);
                      Double  totalQuantityDue = po.getTotalQuantityDue();
                      if (totalQuantityDue > 0) {
                          finalPrintedNum++;
                      } else {
                          poList.remove(i);
                          i--;
                      }
                      
                  }
              } 
              else {
                  finalPrintedNum = poList.size();
              }
      
              System.out.println("\nin Batch print...., Numb of PO finally will print is: " +finalPrintedNum );
              // Zero or one MultiPage row gives a label like "3 Docs". More rows give "3 Batches"
              // and turn on sub-batch mode.
              if ((multiPageList == null) || (multiPageList.size() == 0) || (multiPageList.size() == 1)){
                  setBatchReferenceThree(finalPrintedNum+" "+"Docs");

              } else {
                  setBatchReferenceThree(finalPrintedNum+" "+"Batches");
                  setUseSubBatch(true);
            
              }
            
              setParentBatchCode(0L);
          }
          // With sub-batch mode on, the whole list runs as one batch.
          if (getUseSubBatch()) setBatchRun(true);
      
          System.out.println("\n\n\nin printAndProcessPoList(), START: BATCH CODE: "+getBatchCode()+" "+" PARENT BATCH START: " +getParentBatchCode()+"\n\n\n");
          for(int i=0; i < poList.size(); i++) {
              
              // abortPrint is set from outside through setAbortPrint; the loop ends before the
              // next PO is printed.
              if (abortPrint== true) {
                  System.out.println("\n\n ******UI timeout, stop the rest of the Print job******");
                  break;  
              }
            
              System.out.println("The "+i+" th"+" PO to print in this batch.."); 
              PurchaseOrderHeaderValue po = (PurchaseOrderHeaderValue) poList.get(i);
            
          
              boolean ifPrintSuccess = printAndProcessOnePo(po, multiPagePrinterMap);
              if (ifPrintSuccess == true) {
                  // Only successful prints are marked printed and stored. Status W is moved to N,
                  // and any other status is kept.
                  po.set("poPrinted", "Y");
                  if(po.getString("status").equals("W")) {
                      po.set("status", "N");
                  }
             
                  po.store();
                  successCount++;
              }
          }//end for loop
          // Sub-batch mode and the batch run last only for this list.
          if (getUseSubBatch()) {
              setUseSubBatch(false);
              setBatchRun(false);
          }
          setClearMultiPageList();  
      
          if (abortPrint==true) {
              abortPrint = false; // reset the flag....
          }
          
          return successCount;
          

      }

    public void setPrinterCode(String printerCode) {
        this.printerCode = printerCode;
    }

    public String getPrinterCode() {
        return printerCode;
    }
    
      /**
       * Prints with printers from the given map, or from the session when the map is null.
       */
      public boolean printAndProcessOnePo(PurchaseOrderHeaderValue po,Map multiPagePrinterMap)
          throws GenericEntityException, JRException {
          return printAndProcessOnePo(po, false, multiPagePrinterMap);
      }
      
      /**
       * Without a map, printers come from the session unless produceOnly is true.
       */
      public boolean printAndProcessOnePo(PurchaseOrderHeaderValue po, boolean produceOnly)
        throws GenericEntityException, JRException {
            return printAndProcessOnePo(po,produceOnly,null);
    }
    
    /**
     * @param produceOnly when true, the report is produced and sent without a printer code
     */
    public boolean printAndProcessOnePo(PurchaseOrderHeaderValue po, boolean produceOnly,Map multiPagePrinterMap)
      throws GenericEntityException, JRException {
        // Parameters are set on the page itself, so each PO sets the same keys again before its
        // reports are produced.
        addParameter("po", po );
        addParameter("companyInfo", CompanyInfo.getCompanyInfo(getDelegator()));
        setReferenceOne(po.getString("divisionCode"));
        setReferenceTwo(JspFunctions.fmtPoNumberD(po.getString("poCode"),getDelegator()));
        setReferenceThree("");
        setBatchReferenceOne(po.getString("divisionCode"));
        setBatchReferenceTwo(JspFunctions.fmtPoNumberD(po.getString("poCode"),getDelegator()));
        setBatchReferenceThree("");
        // One counter is shared with every copy of this PO and is reset before each copy.
        ReportLineCounter reportLineCounter = new ReportLineCounter();
        addParameter("reportLineCounter", reportLineCounter);
        // An exception anywhere in this block is only printed and the PO still prints; parameters
        // after the failing step are not set for this PO.
        try{
            Address tmpAddress = po.getUseVendorAddress();
            tmpAddress.addPhoneFaxToAddress();
            addParameter("vendorAddress", tmpAddress );

            tmpAddress = po.getVendorAddress();
            tmpAddress.addPhoneFaxToAddress();
            addParameter("vendorRemitAddress", tmpAddress);
            
            
            // The vendor address is cleared and fetched again before each further variant. The
            // variants are phone and fax at position 1 on separate lines, then an abbreviated
            // phone and fax.
            po.clearUseVendorAddress();
            tmpAddress = po.getUseVendorAddress();
            tmpAddress.setPhoneFaxPosition(1);
            tmpAddress.addPhoneToAddress();
            tmpAddress.addFaxToAddress();
            addParameter("vendorAddressSeparatePhoneFax", tmpAddress);
            po.clearUseVendorAddress();
            tmpAddress = po.getUseVendorAddress();
            tmpAddress.addAbbreviatedPhoneFaxToAddress();
            addParameter("vendorAddressAbbreviatedPhoneFax", tmpAddress);
            
        
            tmpAddress = po.getBillToAddress();
            tmpAddress.addPhoneFaxToAddress();
            addParameter("billToAddress", tmpAddress);
        
            // The bill-to address is fetched again and given phone and fax on the next line, for
            // the five-line layout.
            Address tmpAddress5Lines = po.getBillToAddress();
            tmpAddress5Lines.setPhoneFaxPosition(Address.NEXT_LINE);
            tmpAddress5Lines.addPhoneFaxToAddress();
            addParameter("billToAddressNextLinePhone", tmpAddress5Lines);
        
            tmpAddress = po.getCompanyAddress();
            tmpAddress.addPhoneFaxToAddress();
            addParameter("companyAddress", tmpAddress);
            
            po.clearCompanyAddress();
            tmpAddress = po.getCompanyAddress();
            System.out.println("companyAddressSeparatePhoneFax BEFORE adding phone, fax is: " + tmpAddress);
            tmpAddress.addPhoneToAddress();
            tmpAddress.addFaxToAddress();
            addParameter("companyAddressSeparatePhoneFax",tmpAddress);
            System.out.println("companyAddressSeparatePhoneFax after adding phone, fax is: " + tmpAddress);
            
        
            String termsDisplay = po.getVendorTermsDisplay();
            addParameter("termsDisplay", termsDisplay);

            addParameter("vendorCustomerCode", po.getVendorCustomerCode());
        
            tmpAddress = po.getDivisionAddress();
            tmpAddress.addPhoneFaxToAddress();
            addParameter("divisionAddress", tmpAddress);
            // Only for internal customer code S640 are the addresses of warehouses "2" and "4"
            // added, each one only when its row exists.
            if (getCompanyInfo().getInternalCustomerCode().equals("S640")) {
            WarehouseValue warehouseVal_2 = null;
            WarehouseValue warehouseVal_4 = null;
    
            GenericValue tmpVal = getDelegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", "2"));
            if (tmpVal != null) {
                warehouseVal_2 = (WarehouseValue) tmpVal;
                tmpAddress = warehouseVal_2.getAddress();
                tmpAddress.addPhoneToAddress();
                tmpAddress.addFaxToAddress();
                
                addParameter("warehouseTwoAddress", tmpAddress);
            }
            
            tmpVal = getDelegator().findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", "4"));
            if (tmpVal != null) {
                warehouseVal_4 = (WarehouseValue) tmpVal;
                tmpAddress = warehouseVal_4.getAddress();
                tmpAddress.addPhoneToAddress();
                tmpAddress.addFaxToAddress();
                addParameter("warehouseFourAddress", tmpAddress);
            }
            
            }
             if ( getIfPrintBOQuantityOnly() != null && getIfPrintBOQuantityOnly()==true ) {
                 addParameter("ifPrintBOQuantityOnly", true);
             } else {
                 addParameter("ifPrintBOQuantityOnly", false);
             }

        } catch (Exception e) {
            System.out.println("vendor related address exception" + e);
        } 
        
        String reprint = null;
        System.out.println("This po printed already: "+po.getAlreadyPrintedPo()+"   var: "+po.getString("poPrinted"));
        if (po.getAlreadyPrintedPo() == true) {
            // Already-printed POs get the localized reprintOption text wrapped in "**"; otherwise
            // the parameter is null.
            reprint = "**" + getLocalizationUtils().getMessage("reprintOption") + "**"; 
        }
          System.out.println("reprint: " + reprint); 
        addParameter("reprint", reprint);

        
      List orderBy = new ArrayList();
      // Detail lines are always ordered by poLineNumber.
      orderBy.add("poLineNumber");

      // In backorder-only mode, only lines of this PO and division with quantityDue above 0 and
      // lineType other than C are loaded. The four conditions are joined by AND.
      if (getIfPrintBOQuantityOnly() != null && getIfPrintBOQuantityOnly()==true) {
          Double poCode = po.getDouble("poCode"); 
          String divisionCode = po.getString("divisionCode");
          List conditions = new ArrayList();
          getDatabaseUtil().addToConditionString("PurchaseOrderDetail",  "poCode", poCode.toString(), conditions, false, true);
          getDatabaseUtil().addToConditionString("PurchaseOrderDetail",  "divisionCode", divisionCode, conditions, false, true);
          getDatabaseUtil().addToConditionString("PurchaseOrderDetail",  "quantityDue", ">0", conditions, false, true);
          getDatabaseUtil().addToConditionString("PurchaseOrderDetail",  "lineType", "!=C", conditions, false, true);
          EntityCondition entityCondition = new EntityConditionList(conditions,EntityJoinOperator.AND);
          List poDetailList = null;
          try {
                poDetailList = getDelegator().findByCondition("PurchaseOrderDetail", entityCondition, null, orderBy);
          } catch (GenericEntityException gee) {
                System.out.println("\nEXCEPTION!! in printAndProcessOnePo(), cannot find poDetailList by condition: " +conditions);
          }
         
          System.out.println("\nprint BO Qty only for PO: " +poCode+" # of detail lines will print: "+poDetailList.size());
          setCurrentList(poDetailList);
       } else {
        setCurrentList(po.getRelated("PurchaseOrderDetail", orderBy));
       }

       //in backorder-quantity-only mode, skip the PO when no detail line qualifies
       if (getIfPrintBOQuantityOnly() != null && getIfPrintBOQuantityOnly()==true && ( getCurrentList() == null || getCurrentList().size() == 0) ) {  
             System.out.println("\n#####NOTE, No detail line meet the criteria in printBOQuantityOnly mode, will NOT print this po: " +po.getDouble("poCode")+"####");
       
       //return false so that the "poPrinted" flag will not be set to "Y"
          return false;
       
       }       
        
        System.out.println("Send this po to printer...po #: " + po.getString("poCode") + " currentList size: "+this.getCurrentList().size());
         
        // Defaults for the standard report; each MultiPage copy overrides both from its own row.
        addParameter("printPricing", new Boolean(true));
        addParameter("printGreyscale", new Boolean(true));
    
        Map m = new HashMap();
        m.put("reportType", "purchaseOrderPrint"); //reportType
        orderBy = new LinkedList();
      
        orderBy.add("sequenceNumber");
      
        // MultiPage rows are processed in sequenceNumber order.
        List<MultiPageValue> multiPageList = getDelegator().findByAnd("MultiPage", m,orderBy);
      
        if((multiPageList!=null) && (multiPageList.size() != 0)) {

            // count the multipage entries producing a hard, email or fax copy
            int printCounter=0;
            
            // Two iterators are used: the first counts producing rows, the second produces the
            // copies.
            Iterator it, it2;
            it= multiPageList.iterator();
            it2 = multiPageList.iterator();
            
      
            while(it.hasNext()) {
                MultiPageValue mp = (MultiPageValue) it.next();

                // A row counts when it yields a hard, email or fax copy. With hard, email and
                // none, printCounter is 2.
                if ((mp.getIsHardCopy()) || (mp.getIsEmailCopy()) || (mp.getIsFaxCopy())) {
                    printCounter++;
                  
                }
            }
         
            // More than one producing row gives a "2 Docs" label and a batch run; multipage
            // reporting is added only in sub-batch mode.
            if(printCounter > 1) {
                setBatchReferenceThree(printCounter+" "+"Docs");
                if (getUseSubBatch()) setMultiPageReport(true);
                setBatchRun(true);
           
         }  else if (this.multiPageList.size() > 0)
            {
                  setBatchCode((Long) this.multiPageList.get(0));
                  System.out.println("Only 1 multipage record, after setBatchCode, batchCode is: "+ getBatchCode());
            }
            
            // Numbers only the copies actually produced, for reference three, e.g. "1 " plus the
            // row description.
            int mpCounter = 0;  
           
            System.out.println("\n\n\nONE: BATCH CODE: "+getBatchCode()+" "+" PARENT BATCH: " +getParentBatchCode()+" PO CODE: "+po.getDouble("poCode")+"\n\n\n");
             while (it2.hasNext()) {
             
            // do it per multi page
            MultiPageValue mp = (MultiPageValue) it2.next();
            setLandscape(mp.getIsLandscape());
            
            boolean printMp = false;
            
            // When the flag is true, only email rows are produced; when it is false, every row is
            // produced.
            if (getPrintEmailCheckedMultipageOnly() && mp.getIsEmailCopy() == true)
                printMp = true;
            else if ((getPrintEmailCheckedMultipageOnly() == null) || (getPrintEmailCheckedMultipageOnly() == false)){
                printMp = true;
            }
            
            if (printMp) {
            
            
                try{
                    // A duplex row takes its document id from the row's arguments. Non-duplex
                    // rows, and any parse failure, use 0.
                    if (mp.getIsReportDuplex()) {
                        setDuplexPageDocId( Long.parseLong(mp.getRepeatedDuplexDocIdFromArgs()));
                        System.out.println("Duplex print true for this report");
                    }
                    else
                        setDuplexPageDocId(  new Long(0));
                    }
                    catch(Exception ex) {
                        setDuplexPageDocId(  new Long(0));
                    }
        

                    mpCounter++;
                    // Each copy gets a reset line counter and a new data source over the same
                    // current list.
                    reportLineCounter.reset();

                    setDataSource(new MapCollectionPlusOneDataSource(getCurrentList()));
                    addParameter("multiDescription", mp.getDescription());
                    // A non-blank report definition on the row replaces the default report file.
                    String format = mp.getReportDefFromArgs();
                    if (format!=null && format.trim().length() > 0) {
                        setReportFileName(format);
                    }
                    else {
                        setReportFileName(defaultReportFileName);
                    }
                    addParameter("printPricing", new Boolean(mp.getDoPoPrintPricing()));
                    // Greyscale is on when the row's value is "Y" in any case.
                    addParameter("printGreyscale", new Boolean(mp.getDoPrintGreyscale().equalsIgnoreCase("Y")));
                    setReferenceThree(mpCounter+" "+mp.getDescription());
              
                    // With produceOnly, every row is sent with a null printer code.
                    if (!produceOnly) {
              
                        String printerCode=null;
                        // Printer codes come from the session by MultiPage row, or from the map
                        // keyed by the row's Long multiPageCode.
                        if (multiPagePrinterMap==null) {
                            printerCode=getSessionInfo().getPrinterCode(mp);
                        }
                        else {
                            //need get MultiPageCode before look printerCode ...
                            Long multiPageCode=mp.getLong("multiPageCode");
                            printerCode=(String) multiPagePrinterMap.get(multiPageCode);
                        }          
                        // Hard copies go to the chosen printer, and email or fax rows to a null
                        // printer code. A row with none of the three copy types is not sent.
                        if(mp.getIsHardCopy()) {
                            sendToPrinter(printerCode);
                        } else if(mp.getIsEmailCopy() || mp.getIsFaxCopy()){
                            
                            sendToPrinter((String)null);
                        }
                    } else {
                        System.out.println("\nprocudeOnly = true, will send to printer with NULL printer code");
                        sendToPrinter((String) null);
                    }
                    // record the last report info for email and fax copies
                    if (mp.getIsEmailCopy()) {
                        // The last report info is kept before clearReportInfo, so the email and
                        // fax ids can still be read afterwards.
                        emailReportInfo = getLastReportInfo();
                    }
                    if (mp.getIsFaxCopy()) {
                        faxReportInfo = getLastReportInfo();
                    }
                    clearReportInfo();
              
                }//end if printMp
     
            }
          
            // The batch flags are turned off whenever there is more than one row, whatever
            // printCounter was.
            if(multiPageList.size() >1) {
                setBatchRun(false);
                if (getUseSubBatch()) setMultiPageReport(false);
            }
          
            
            
        } else  {
            addParameter("multiDescription", "Standard Purchase Order Print");
            setReportFileName(defaultReportFileName);
    
            setDataSource(new MapCollectionPlusOneDataSource( getCurrentList()));
           
            getReportPath();
          
            // Without MultiPage rows, the page's printer code is used; when that is null, the
            // session printer for "8" is used.
            String printerCode=getPrinterCode();
            if (printerCode==null)
                printerCode=getSessionInfo().getPrinterCode("8");
              
            sendToPrinter(printerCode);
            
            System.out.println("\nNO multiPage setting is for PO Print, will use the workstation assigned printer or user selected printer as: "+  printerCode);
            
            clearReportInfo();
        }
        // True means the PO was processed, not that every MultiPage row produced output.
        return true;
    }

    @Override
    public ReportInfoValue getFaxReportInfo() {
        return faxReportInfo;
    }

    @Override
    public ReportInfoValue getEmailReportInfo() {
        return emailReportInfo;
    }

    @Override
    public int getFaxReportInfoId() {
        if (faxReportInfo != null) {
            // reportInfoCode is narrowed to int; 0 means no fax copy was recorded.
            return (int)faxReportInfo.getAsLong("reportInfoCode");
        }
        return 0;
    }

    @Override
    public int getEmailReportInfoId() {
        if (emailReportInfo != null) {
            // 0 means no email copy was recorded.
            return (int)emailReportInfo.getAsLong("reportInfoCode");
        }
        return 0;
    }
    
    public void setIfPrintBOQuantityOnly(Boolean ifPrint) {
       ifPrintBOQuantityOnly = ifPrint;
    }
    
     public Boolean getIfPrintBOQuantityOnly() {
         return ifPrintBOQuantityOnly;
     }
    
    public void setUseSubBatch(Boolean ifUse) {
        this.useSubBatch = ifUse;
    }

    public Boolean getUseSubBatch() {
        return useSubBatch;
    }

    /**
     * Read between POs by printAndProcessPoList, which resets it to false after the loop.
     */
    public void  setAbortPrint(Boolean ifAbort) {
        this.abortPrint = ifAbort;
    }
}
