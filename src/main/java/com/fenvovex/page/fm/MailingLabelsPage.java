/*
 * Prints mailing labels for customers or vendors, where the page value mailingOption "2" selects
 * vendors and any other value selects customers. The labels go either to a dot-matrix printer as
 * plain text or through a Jasper report. dotMatrixPrint fills a text template for each entry of
 * completeList, so callers must call setCompleteList first. It writes all labels to one temp file
 * and passes that file to the printJob service. graphicsPrint instead fills the inherited report
 * settings from the current list and sends the report to the session's printer "0"; on success
 * both methods report the printed count in a JSON message. setIncludeExclude works on its own,
 * adding entity conditions that filter orders by the cart and quote options.
 */
package com.fenvovex.page.fm;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.page.Page;
import com.fenvovex.report.MapCollectionPlusOneDataSource;
import com.fenvovex.rules.PrinterValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapMaker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JRException;

import org.json.JSONObject;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.service.GenericDispatcher;

public class MailingLabelsPage extends Page
{
   /**
    * Entries printed by dotMatrixPrint, each cast to HashMap and keyed by the names in
    * replaceFields; it stays null until setCompleteList is called.
    */
   private List completeList = null;

    public  List getCompleteList() {
        return completeList;
    }

    public  void setCompleteList(List completeList) {
        this.completeList = completeList;
    }

    /**
     * The request must carry a columns parameter of comma-separated field names such as
     * name1,city,zip, and only fields named there appear on the labels.
     */
    public JSONObject dotMatrixPrint(HttpServletRequest request,GenericDispatcher dispatcher)
    {
        JSONObject json = new JSONObject();
        
        String printerCode = getSessionInfo().getPrinterCode("0");
        PrinterValue printer = null;
        int labelPrintCount = 0;

        DocumentStore.getDocumentStore(this.getDelegator());
        String labelTemplateIdentifier = "";
        String labelTemplateTxt = "";
        String labelTxt = "";
        FeedBack feedBack = new FeedBack();
        feedBack.reset();
        // The name comes from the current time in milliseconds and the path is plain concatenation
        // onto the company temp folder, so the folder string must supply any trailing separator.
        String labelFileName = "label_" + new Date().getTime();
        File labelFile = new File(this.getCompanyInfo().getTempFolder() + labelFileName);

        String columnsString = request.getParameter("columns");               
        String [] columns = columnsString.split(",");
        List<String> columnsToDisplay = Arrays.asList(columns);
                
        // Field names double as placeholders replaced in place by their values, so the line city,
        // state zip becomes Springfield, IL 62701.
        labelTxt = "name1 \nname2 \naddress1\naddress2 \ncity, state zip"; // default

        // Customer Labels
        List<String> replaceFields = Arrays.asList("customerCode", "name1","name2", "address1", "address2", "city", "state", "zip");

        // Vendor Labels
        if (get("mailingOption").toString().equals("2"))
        {
            // Vendors get a single name line, so this template has four lines instead of the
            // customer's five.
            replaceFields = Arrays.asList("vendorCode", "name", "address1", "address2", "city", "state", "zip");
            labelTxt = "name \naddress1 \naddress2 \ncity, state zip";
        }

        if (!feedBack.getHasErrors()){

            int numberOfLabels = 1;

             List labelList = this.getCompleteList();
             LocalizationUtils.getLocalizationUtils(this.getDelegator());
             String textTemplate = "";             

             /* GET PRINTER INFO */
            try{
                // A failed lookup is only logged; printer stays null and is still passed to the
                // print job.
                printer = (PrinterValue) this.getDelegator().findByPrimaryKey("Printer", MapMaker.get("printerCode", printerCode));
            } catch (Exception ex) {
                Logger.getLogger(MailingLabelsPage.class.getName()).log(Level.SEVERE, null, ex);
            }

            for (int i = 0; i < labelList.size(); i++) {
                Map valueMap = new HashMap();
                if (get("mailingOption").toString().equals("1")){
                    valueMap = (HashMap) labelList.get(i);
                }
                else {
                    valueMap = (HashMap) labelList.get(i);
                }

                // Each entry starts from the untouched template so that replacements from the
                // previous label never carry over.
                String tempTemplate = labelTxt;

                for (int k = 0; k < replaceFields.size(); k++) 
                {
                    // If the dotMatrix label should not include the column then remove it
                    String field = (String) replaceFields.get(k);
                    // A field is printed only if its value is non-blank and it was requested in
                    // columns; otherwise its placeholder is removed.
                    if (valueMap.get(field) != null && !valueMap.get(field).toString().trim().isEmpty() && columnsToDisplay.contains(field)) {
                        tempTemplate = tempTemplate.replace(field, valueMap.get(field).toString().trim());
                    } else {
                        // Removing the preceding line break first drops the whole line: with name2
                        // blank, "name1 \nname2 \naddress1" becomes "name1  \naddress1". The
                        // second replace catches placeholders with no line break before them, such
                        // as name1 on the first line.
                        tempTemplate = tempTemplate.replace("\n"+field, "");
                        tempTemplate = tempTemplate.replace(field, "");
                    }

                }
                // Maintain current formatting to push to the next label  (Keep the truncated lines filled.)
                String[] lineArray = labelTxt.split("\n");
                String[] tempArray = tempTemplate.split("\n");
                // Adds one line break per removed line so every label takes as many lines as its
                // template. For example, a customer label with name2 and address2 removed has
                // three lines and gets two added, which keeps the following labels aligned on the
                // stock.
                if (tempArray.length < lineArray.length)
                {
                   int addBlankLineCount = lineArray.length - tempArray.length;       
                   for (int j = 0; j < addBlankLineCount; j++){
                       tempTemplate = tempTemplate +"\r\n";
                   }
                }

                // Separator between labels: two line breaks for customers, three for vendors.
                String appendBlankLines = "\r\n\r\n";
                if (get("mailingOption").toString().equals("2")) {
                    appendBlankLines = "\r\n\r\n\r\n";
                }

                textTemplate += tempTemplate + appendBlankLines;
                // numberOfLabels is fixed at 1, so the count equals the number of list entries.
                labelPrintCount += numberOfLabels;
            }// for

            // Drops the final \r\n of the trailing separator. This needs at least one label, since
            // with an empty text the end index would be -2 and substring throws.
            textTemplate = textTemplate.substring(0, textTemplate.length() - 2);

            // Write the labels to a temp file and print it
            try {
                    // createNewFile returns false when the file already exists, and in that case
                    // nothing is written or printed.
                    if (labelFile.createNewFile()) {
                        BufferedWriter bw = new BufferedWriter(new FileWriter(labelFile));
                        bw.write(textTemplate);
                        bw.flush();

                    	Map args = new HashMap();
                        args.put("textFile",labelFile.getAbsolutePath());
                        args.put("printer",printer);
                    	// runSync waits for printJob to return, so the temp file is deleted only
                    	// after the service has used the path.
                    	dispatcher.runSync("printJob", args);
                        if (labelFile != null && labelFile.exists()) {
                            try {
                                System.out.println("DELETING TEMP LABEL FILE...\n");
                                labelFile.delete();
                            } catch (Exception exc) {
                            }
                        }
                    }

                    json.put("success", true);
                    json.put("msg", "Successfully printed " + labelPrintCount + " Labels");
                } catch (Exception ex) {
                    Logger.getLogger(MailingLabelsPage.class.getName()).log(Level.SEVERE, null, ex);
                }

        } else {
            json = feedBack.getExtErrorJSON();
            System.out.println("ERRORS: " + feedBack.getExtErrorJSON());
        }

        return json;
    }

    /**
     * Requires the same columns parameter as dotMatrixPrint and passes the requested names to the
     * report as columnsToDisplay.
     */
    public JSONObject graphicsPrint(HttpServletRequest request,GenericDispatcher dispatcher)
    {
        JSONObject json = new JSONObject();

        String printerCode = getSessionInfo().getPrinterCode("0");
        PrinterValue printer = null;
        int labelPrintCount = 0;

        DocumentStore.getDocumentStore(this.getDelegator());
        String labelTemplateIdentifier = "";
        String labelTemplateTxt = "";
        String labelTxt = "";
        FeedBack feedBack = new FeedBack();
        feedBack.reset();
        String labelFileName = "label_" + new Date().getTime();

        String columnsString = request.getParameter("columns");
        String [] columns = columnsString.split(",");
        List<String> columnsToDisplay = Arrays.asList(columns);

        labelTxt = "name1 \nname2 \naddress1\naddress2 \ncity, state zip"; // default

        // Customer Labels
        List<String> replaceFields = Arrays.asList("customerCode", "name1","name2", "address1", "address2", "city", "state", "zip");

        // Vendor Labels
        if (get("mailingOption").toString().equals("2"))
        {
            // Passes the customer or vendor choice to the report as the vendorOption parameter.
            addParameter("vendorOption",true);
            replaceFields = Arrays.asList("vendorCode", "name", "address1", "address2", "city", "state", "zip");
            labelTxt = "name \naddress1 \naddress2 \ncity, state zip";
        }
        else {
            addParameter("vendorOption",false);
        }

        if (!feedBack.getHasErrors()){

            int numberOfLabels = 1;

             this.getCompleteList();
             LocalizationUtils.getLocalizationUtils(this.getDelegator());
             String textTemplate = "";

             /* GET PRINTER INFO */
            try{
                printer = (PrinterValue) this.getDelegator().findByPrimaryKey("Printer", MapMaker.get("printerCode", printerCode));
            } catch (Exception ex) {
                Logger.getLogger(MailingLabelsPage.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Graphics Print
            setReportFileName(request.getParameter("printOption"));
            setReportType("mailingLabel");
            setLandscape(false);
            addParameter("columnsToDisplay", columnsToDisplay);
            // listSize and the plus-one data source both come from the current list, which must be
            // set before this call.
            addParameter("listSize", getCurrentList().size());
            setDataSource(new MapCollectionPlusOneDataSource(getCurrentList()));
            try {
                sendToPrinter(printerCode);
                // Set only after sendToPrinter returns; if it throws, the error is logged and the
                // message reports 0 labels.
                labelPrintCount = getCurrentList().size();
            } catch (JRException ex) {
                Logger.getLogger(MailingLabelsPage.class.getName()).log(Level.SEVERE, null, ex);
            } catch (GenericEntityException ex) {
                Logger.getLogger(MailingLabelsPage.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Runs whether or not printing succeeded.
            clearReportInfo();


            try {
                json.put("success", true);
                json.put("msg", "Successfully printed " + labelPrintCount + " Labels");
            } catch (Exception ex) {
                Logger.getLogger(MailingLabelsPage.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            json = feedBack.getExtErrorJSON();
            System.out.println("ERRORS: " + feedBack.getExtErrorJSON());
        }

        return json;
    }


    /**  Add fields to the condition string to include or exclude cart and quote orders.
     * @param cartOrders
     * @param quotes
     * @param orderType
     * @param conditions
     * @param tableName
     * @return conditions (a list)
     * @throws GenericEntityException
    */
    public  List setIncludeExclude(String cartOrders, String quotes, String orderType, List conditions, String tableName)throws GenericEntityException {
        DatabaseUtil dbUtil = getDatabaseUtil();
        // First, set up EntityExpr for exclude quotes unless quotes are included
        if (quotes.isEmpty()) { quotes = "E"; } // If quotes is empty assume they are to be excluded
        // cartOrders takes precedence over quotes. "O" here adds only the two isCartOrder
        // conditions, not 0 and not null, and ignores every quote option, so cartOrders O with
        // quotes O yields cart orders only.
        if (cartOrders.equals("O")) { // include only cart orders (equals "O")
            conditions.add(new EntityExpr("isCartOrder", EntityOperator.NOT_EQUAL, new Long("0")));
            conditions.add(new EntityExpr("isCartOrder", EntityOperator.NOT_EQUAL, null));
        } else if (quotes.equals("O") ) { // include only quotes (cart option to include or exclude cart orders is ignored)
            dbUtil.addToConditionString(tableName, "orderType", "Q", conditions, false, true);
        } else {
        // Both cart orders and quotes are included or excluded
        // We now know that:  quotes  is "E" (exclude quotes) or "I" (include quotes)  and cartOrders is  E (exclude cart) or I (include)
        // but a combination of the options:
                if (cartOrders.equals("E")) { // exclude cart orders
                    // Worked case: cartOrders E with quotes empty (treated as E) adds (isCartOrder
                    // is null OR isCartOrder = 0), then orderType != Q, then the orderType filter
                    // below.
                    EntityExpr exprA = new EntityExpr("isCartOrder", EntityOperator.EQUALS, null);
                    EntityExpr exprB = new EntityExpr("isCartOrder", EntityOperator.EQUALS, new Long("0"));
                    conditions.add(new EntityExpr(exprA, EntityJoinOperator.OR, exprB));
                }
                if (quotes.equals("E")) { // exclude quotes
                    conditions.add(new EntityExpr("orderType", EntityOperator.NOT_EQUAL, "Q"));
                }
                // "I,I" falls through as all orders are included and no additional conditions are required
                // but note that specific orderType will be included so this  works for invoice posting, etc.
                dbUtil.addToConditionString(tableName, "orderType", orderType, conditions, false, true);
        } // end else where both cart and quotes are   E | I
        System.out.println("\n\nsetIncludeExclude() ending conditions are: " +  conditions);
        return conditions;
    } // end setIncludeExclude
}
