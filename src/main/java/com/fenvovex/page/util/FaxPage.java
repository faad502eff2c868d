package com.fenvovex.page.util;

import com.fenvovex.fax.FaxService;
import com.fenvovex.fax.HylaFaxServer;
import com.fenvovex.page.Page;
import com.fenvovex.page.Report;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.FaxQueueValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JasperXmlLoader;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.util.SimpleChecks;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.DynamicViewEntity;

/**
 * Handles pages having to do with Faxes
 */
public class FaxPage extends Page {

    // declarations of constants for various modes
    public static final int DISPLAY = 0;
    public static final int EDIT    = 1;

    // string containing the customers name
    public String company;
    // string containing the customers fax number
    public String faxNumber;
    // string containing the customers phone number
    public String phoneNumber;
    // string to store the recipient type
    public String recipientType = "C";
    // the customer that corresponds to the customerCode
    private CustomerValue customer;
    // string containing the reportInfoCode
    private String reportInfoCode;
    // list of faxes to send
    public List    faxList;
    // integer state variable that holds the mode (display/edit) of this page.
    private int    mode = DISPLAY;
    // switch indicating that a cover sheet should be generated for this fax
    private String includeCover = "Y";
    // the entity to edit
    private FaxQueueValue editFax;


    /**
     * Sets the mode of the page
     * @param m
     */
    public void setMode(int m) {
        mode = m;
    }

    /**
     * Gets the mode of the page
     * @return
     */
    public int getMode() {
        return mode;
    }

    public String getRecipientType() {
        if (editFax != null) {
            recipientType = editFax.getString("recipientType");
        }

        return recipientType;
    }

    public void setRecipientType(String typ) {
        recipientType = typ;

        if (editFax != null) {
            editFax.put("recipientType", typ);
        }
    }

    public boolean getVendorRecipient() {
        String recipientType = getRecipientType();
        return ((recipientType != null) && recipientType.equals("V"));
    }

    public boolean getCustomerRecipient() {
        String recipientType = getRecipientType();
        return ((recipientType == null) || recipientType.equals("C"));
    }

    public boolean getOtherRecipient() {
        String recipientType = getRecipientType();
        return ((recipientType == null) || recipientType.equals("O"));
    }

    /**
     * Returns true if we are in edit mode
     * @return
     */
    public boolean getEditMode() {
        return (mode == EDIT);
    }

    /**
     * Returns true if we are in display mode
     * @return
     */
    public boolean getDisplayMode() {
        return (mode == DISPLAY);
    }

    /**
     * Sets the mode to DISPLAY
     * @param bogus
     */
    public void setDisplayMode(String bogus) {
        mode = DISPLAY;
    }

    /**
     * Opens the edit screen for the requested entity
     * @param faxQueueId  value of the primary key for the entity to edit
     */
    public void setEditFax(String faxQueueId) {
        setEditFaxSuccess(faxQueueId);
    }

    public boolean setEditFaxSuccess(String faxQueueId) {
        if (faxQueueId == null) {
            editFax = null;
        } else {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            editFax = (FaxQueueValue) dbUtil.getJustOne("FaxQueue", "faxQueueId", faxQueueId);

            if (getCompanyInfo().getIsServerFaxingMethod()) {
                if (!editFax.getIsFailed() && !editFax.getIsOnHold()) {
                    try {
                        HylaFaxServer hfs = new HylaFaxServer(getCompanyInfo());

                        if (!hfs.suspendFax(editFax)) {
                            return false;
                        }
                    } catch (Exception e) {
                        FaxService.sendFaxFailureNotification(editFax, 1, e);

                        return false;
                    }
                }
            }

            mode = EDIT;

            putAll(editFax.getAllFields());    // copy all fields to easy access
        }

        return true;
    }

    public void setCancelFaxEdit(String dummy) throws GenericEntityException {
        if (editFax != null) {
            if (getCompanyInfo().getIsServerFaxingMethod()) {
                String currentStatus = editFax.getString("status");

                try {
                    HylaFaxServer hfs = new HylaFaxServer(getCompanyInfo());

                    if (currentStatus.equals("H")) {
                        hfs.unSuspendFax(editFax);
                    }
                } catch (Exception e) {
                    FaxService.sendFaxFailureNotification(editFax, 1, e);
                }
            }
        }
    }

    /**
     * Cancels a queued fax and deletes its cover sheet
     * @param faxQueueId  The unique ID of the entity to delete
     */
    public void setCancelFax(String faxQueueId) throws GenericEntityException {
        if (!SimpleChecks.isZeroLength(faxQueueId)) {
            DatabaseUtil    dbUtil     = DatabaseUtil.getDatabaseUtil(getDelegator());
            FaxQueueValue cancelFax = (FaxQueueValue) dbUtil.getJustOne("FaxQueue", "faxQueueId", new Long(faxQueueId));

            if (cancelFax == null) {
                return;
            }

            if (getCompanyInfo().getIsServerFaxingMethod()) {
                try {
                    HylaFaxServer hfs = new HylaFaxServer(getCompanyInfo());

                    hfs.removeFax(cancelFax);
                } catch (Exception e) {
                    FaxService.sendFaxFailureNotification(cancelFax, 1, e);
                }
            }

            ReportInfoValue coverReport = cancelFax.getCover();    // get the associated cover sheet report

            if (coverReport != null) {
                coverReport.remove();
            }

            cancelFax.remove();    // delete this fax
            faxList = null;
        } else {
            System.out.println("FaxPag.setCancelFax(): returning NULL ReportInfo..." + "from code: " + faxQueueId);
        }
    }

    public void setToggleStatus(String faxQueueId) throws GenericEntityException {
        if (faxQueueId != null) {
            DatabaseUtil    dbUtil   = DatabaseUtil.getDatabaseUtil(getDelegator());
            FaxQueueValue holdFax = (FaxQueueValue) dbUtil.getJustOne("FaxQueue", "faxQueueId", faxQueueId);
            String newStatus = "";

            if (holdFax != null) {

                String currentStatus = holdFax.getString("status");

                if ((currentStatus != null) && (currentStatus.length() != 0) &&!currentStatus.equalsIgnoreCase("F")) {
                    if (currentStatus.equalsIgnoreCase("H")) {    // if on Hold then go to -> pending
                        newStatus = "P";
                    } else if (currentStatus.equalsIgnoreCase("P")) {    // if Pending then go to -> on Hold
                        newStatus = "H";
                    }
                } else {
                    holdFax.set("attempts", new Long("0"));
                    holdFax.set("busyCount", new Long("0"));

                    newStatus = "P";
                }

                if (getCompanyInfo().getIsServerFaxingMethod()) {
                    try {
                        HylaFaxServer hfs = new HylaFaxServer(getCompanyInfo());

                        if (newStatus.equals("H")) {
                            if (!hfs.suspendFax(holdFax)) {
                                return;
                            }
                        } else if (newStatus.equals("P")) {
                            hfs.sendFaxSmart(holdFax);
                        }
                    } catch (Exception e) {
                        FaxService.sendFaxFailureNotification(holdFax, 1, e);
                    }
                }

                holdFax.setString("status", newStatus);
                holdFax.store();
                setFaxList(null);    // reset, will be retrieved again from db.
            }
        } else {
            System.out.println("FaxPag.setHoldFax(): returning NULL ReportInfo..." + "from code: " + faxQueueId);
        }
    }

    /**
     * Saves a fax edit
     * @param bogus
     * @throws GenericEntityException
     */
    public void setSaveFax(boolean bogus) throws GenericEntityException {
        editFax.store();    // Save the edit.
    }

    public FaxQueueValue getEditFax() {
        return editFax;
    }

    /**
     * Clears out the page fields
     */
    public void clearPageFields() {
        put("from", null);
        put("faxNumber", null);
        put("attention", null);
        put("phoneNumber", null);
        put("company", null);
        put("subject", null);
        put("message", null);
        put("recipientType", "C");
        put("recipient", null);
        put("status", null);
    }

// pass-through function for change of fax info method (see below)
    public void changeFaxInfo() throws JRException, GenericEntityException {
        changeFaxInfo(getEditFax());
    }

    /**
     * Copies the page fields into the fax entry, regenerates the cover sheet
     * if requested and resubmits the fax to the fax server
     * @param faxEntry
     * @throws JRException
     * @throws GenericEntityException
     */
    public void changeFaxInfo(FaxQueueValue faxEntry) throws JRException, GenericEntityException {
        ReportInfoValue coverReport = faxEntry.getCover();    // Get the fax cover sheet for this fax (if it exists)

        if (coverReport != null) {
            coverReport.remove();    // Remove the entity and associated file.
        }

        faxEntry.set("status", get("status"));
        faxEntry.set("recipient", get("recipient"));
        faxEntry.set("recipientType", get("recipientType"));
        faxEntry.set("attention", get("attention"));
        faxEntry.set("company", get("company"));
        faxEntry.set("from", get("from"));
        faxEntry.set("faxNumber", get("faxNumber"));
        faxEntry.set("phoneNumber", get("phoneNumber"));
        faxEntry.set("subject", get("subject"));
        faxEntry.set("message", get("message"));

        faxEntry.store();

        String includeCover = (String) get("includeCover");

        if (includeCover == null) {
            includeCover = "N";
        }

        if (includeCover.equals("Y")) {
            Report cover = createCoverPage(faxEntry);

            faxEntry.set("coverSheetCode", Long.valueOf(cover.getLastReportInfoCode()));
            faxEntry.store();
        }

        if (getCompanyInfo().getIsServerFaxingMethod()) {
            try {
                HylaFaxServer hfs = new HylaFaxServer(getCompanyInfo());

                hfs.removeFax(faxEntry);

                faxEntry.set("serverJobId", null);
                faxEntry.store();
                hfs.sendFaxSmart(faxEntry);
            } catch (Exception e) {
                FaxService.sendFaxFailureNotification(faxEntry, 1, e);
            }
        }

        clearPageFields();
    }

    /**
     * Creates a fax cover sheet corresponding to the current fax report
     * @return
     * @throws JRException
     * @throws GenericEntityException
     */
    public Report createCoverPage(FaxQueueValue faxEntry) throws JRException, GenericEntityException {

        // declarations
        GenericDelegator delegator = this.getDelegator();

        SessionInfo sessionInfo = getSessionInfo();
        Long        batchCode        = new Long("0");
        int         reportPageCount = 0;

        ReportInfoValue reportInfo = this.getReportInfo();    // get the report information object

        if (reportInfo == null) {
            System.out.println("FaxPage.createCoverPage():" + "NULL REPORT INFO for reportInfoCode: " + faxEntry.get("reportInfoCode"));
        } else {
            batchCode = reportInfo.getLong("batchCode");

            try {
                JasperPrint reportPrint = JasperXmlLoader.load(reportInfo.getFullFilename());

                reportPageCount = reportPrint.getPages().size();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // create map with list containing one map for cover sheet (for gfx)
        List l = new ArrayList();

        l.add(new HashMap());

        // create a report entity that will have the output of this process
        Report coverSheet = new Report();

        coverSheet.setDelegator(delegator);
        coverSheet.reportType = "faxCover";
        coverSheet.outputType = "B";
        coverSheet.faxOk      = "Y";
        coverSheet.setSessionInfo(sessionInfo);
        coverSheet.setBatchCode(batchCode);
        
        if (reportInfo != null) {
        	coverSheet.setReportFileName(sessionInfo.getCoverPageFormat(reportInfo.getString("referenceOne")));    // set the filename of the report
        	coverSheet.addParameter("address", sessionInfo.getFaxAddress(reportInfo.getString("referenceOne")));
            coverSheet.setReferenceOne(reportInfo.getString("referenceOne"));
        	coverSheet.setReferenceTwo(reportInfo.getString("referenceTwo"));
        	
        }
        coverSheet.setFaxOk("N");
        coverSheet.setPdfOk("Y");
        coverSheet.setHtmlOk("Y");
        coverSheet.setTextOk("Y");
        coverSheet.setCurrentList(l);                                // set the current list to this list (made above)
        coverSheet.addParameter("companyInfo", getCompanyInfo());    // give access to common variables
        coverSheet.addParameter("localizationUtils", getLocalizationUtils());
        coverSheet.addParameter("faxEntry", faxEntry);                // give access to fax information
        coverSheet.addParameter("reportPageCount", new Integer(reportPageCount + 1));

        if (coverSheet.getGfxReportFileName() == null) {
        	String divisionCode = "";
            if (get("divisionCode") != null && !getString("divisionCode").trim().isEmpty()) {
                //Cover sheet chosen by division code.
            	divisionCode = getString("divisionCode");
            	faxEntry.set("divisionCode", divisionCode);
                Address divAddress = null;
                DivisionValue div = (DivisionValue) getDelegator().findByPrimaryKey("Division", MapMaker.get("divisionCode", divisionCode));
                if (div != null) {
                    divAddress = div.getAddress();
                }
                coverSheet.addParameter("address", divAddress);
                put("divisionCode", "");
            }

     	    // set the filename of the report
            coverSheet.setGfxReportFileName(sessionInfo.getCoverPageFormat(divisionCode));
        }

        // go run the report.
        coverSheet.getReportPath();    // causes the report to be run and the output placed in the sqlDB
        return coverSheet;
    }

    /**
     * Queues a fax and sends it using the configured faxing method
     * @throws JRException
     * @throws GenericEntityException
     */
    public void sendFax() throws JRException, GenericEntityException {
        GenericDelegator delegator = getDelegator();
        getSessionInfo();
        ReportInfoValue info = getReportInfo();
        String fileName = "";
        Long seq = null;

        if (info != null) {
            fileName = info.getFullFilename();
            seq = info.getLong("reportSequence");
        }

        Timestamp ts = new Timestamp((new Date()).getTime());
        HashMap m = new HashMap();  // create a new hashmap for the fields to go into

        Long longInfoCode = null;

        if (reportInfoCode != null) {
            longInfoCode = Long.parseLong(reportInfoCode);
        }

        String faxNumber = (String) get("faxNumber");

        m.put("faxQueueId", delegator.getNextSeqIdLong("FaxQueue"));
        m.put("document", fileName);
        m.put("operatorCode", getSessionInfo().getOperator().getString("loginName"));
        m.put("reportSequence", seq);
        m.put("reportInfoCode", longInfoCode);
        m.put("queueTime", ts);
        m.put("status", "P");
        m.put("recipient", get("recipient"));
        m.put("recipientType", get("recipientType"));
        m.put("attention", get("attention"));
        m.put("company", get("company"));
        m.put("from", get("from"));
        m.put("faxNumber", faxNumber);
        m.put("phoneNumber", get("phoneNumber"));
        m.put("subject", get("subject"));
        m.put("message", get("message"));
        m.put("attempts", new Long("0"));
        m.put("busyCount", new Long("0"));

        FaxQueueValue faxEntry = (FaxQueueValue) delegator.makeValue("FaxQueue", m);

        if (getIncludeCover() == null ||
            getIncludeCover().equals("Y"))
        {
            Report coverSheet = createCoverPage(faxEntry);

            faxEntry.set("coverSheetCode", Long.valueOf(coverSheet.getLastReportInfoCode()));
        }

        if (getCompanyInfo().getNumericString(faxNumber).length() == 0) {
            faxEntry.set("status", "F");  // mark as "Failed" so we don't try and re-send...
            FaxService.sendFaxFailureNotification(faxEntry, 2);
        }
        
        // now all the fields are put in create them in the sqlDB
        // note, must create the fax after the cover sheet is run because the
        // fax is used when either formatting the cover page, or sending the fax.
        faxEntry.create();
        clearPageFields();

        if (getCompanyInfo().getIsModemFaxingMethod()) {
            try {
                if (!ServiceManagerPage.isRunning("faxService", getDelegator())) {
                    FaxService.sendFaxFailureNotification(faxEntry, 3);
                }

                if (faxEntry.getString("status").equals("P")) {
                    // info about original report, not the fax itself
                    getCompanyInfo().addToPendingFaxes(Long.parseLong(reportInfoCode));
                }
            } catch (Exception ex) {
                System.out.println("Error queueing fax: " + ex.getMessage());
            }
        } else {
            String status = "P";

            try {
                if (getCompanyInfo().getIsEmailToFaxServerMethod()) {
                    if (FaxService.sendEmailToFaxServer(faxEntry))
                    status = "S";
                } else
                    if (getCompanyInfo().getIsServerFaxingMethod()) {
                        FaxService.sendFaxToFaxServer(faxEntry);
                    }
            } catch (Exception ex) {
                System.out.println("Error queueing fax: " + ex.getMessage());
            }

            ts = new Timestamp((new Date()).getTime());
            faxEntry.set("status", status);
            faxEntry.set("attempts", new Long("0"));
            faxEntry.set("sentTime", ts);
            faxEntry.set("lastAttempt", ts);
            faxEntry.store();
        }
    }

    /**
     * Sets the current report for the fax
     * @param report  the report object that we are binding to the fax
     */
    public void setReport(Report report) throws JRException, GenericEntityException {
        if (report != null) {
            reportInfoCode = report.getReportInfoCode();

            initializeFax();
        }
    }

    /**
     * Sets the initial default values for displaying the fax page.
     * This expects the reportInfoCode to be available and the report to be known
     * in order to decide whether a cover sheet is included
     */
    public void initializeFax() throws GenericEntityException {
        DatabaseUtil.getDatabaseUtil(getDelegator());
        ReportInfoValue info = getReportInfo();

        if ((info != null) && (info.getString("referenceOne") != null)) {
        	setIncludeCover(getSessionInfo().getPrintCover(info.getString("referenceOne")));
        }

        OperatorValue op = getSessionInfo().getOperator();

        String opName = "";

        if (op != null) {
            opName = op.getString("fullName");

            if (opName == null) {
                opName = op.getString("loginName");
            }
        }
    }
    
    // wrapper function for above (to be called from parameter)
    public void setReportInfoCode(String code) throws GenericEntityException {
        this.reportInfoCode = code;

        initializeFax();
    }

    /**
     * Gets the ReportInfo that corresponds to the report code
     * @return
     */
    public ReportInfoValue getReportInfo() {
        DatabaseUtil    dbUtil         = DatabaseUtil.getDatabaseUtil(getDelegator());
        String      reportInfoCode = null;

        if (editFax != null) {    // check for edit mode
            reportInfoCode = editFax.getString("reportInfoCode");
        }

        if (reportInfoCode == null) {
            reportInfoCode = this.reportInfoCode;
        }

        if (reportInfoCode != null) {
            return (ReportInfoValue) dbUtil.getJustOne("ReportInfo", "reportInfoCode", reportInfoCode);
        }

        return null;
    }

    @Override
    public String getReportInfoCode() {
        return reportInfoCode;
    }

    /**
     * Sets the Company Name value
     * @param company  user selected company name
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Gets the company name
     * @return
     */
    public String getCompany() {
        if (company == null) {
            DatabaseUtil    dbUtil       = DatabaseUtil.getDatabaseUtil(getDelegator());
            String          recipient = (String) get("recipient");
            String recipientType = (String) get("recipientType");

            if ((recipientType != null) && recipientType.equals("C")) {
                customer = (CustomerValue) dbUtil.getJustOne("Customer", "customerCode", recipient);

                if (customer != null) {
                    company = customer.getString("name1");
                }
            }
        }

        return company;
    }

    /**
     * Sets the fax number
     * @param faxNumber  number of the fax
     */
    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    /**
     * Gets the fax number of the selected customer
     * @return
     */
    public String getFaxNumber() {
        if (faxNumber == null) {
            DatabaseUtil    dbUtil       = DatabaseUtil.getDatabaseUtil(getDelegator());
            String          recipient = (String) get("recipient");
            String recipientType = (String) get("recipientType");

            if ((recipientType != null) && recipientType.equals("C")) {
                customer = (CustomerValue) dbUtil.getJustOne("Customer", "customerCode", recipient);

                if (customer != null) {
                    faxNumber = customer.getString("fax");
                }
            }
        }

        return faxNumber;
    }

    /**
     * Sets the phone number
     * @param phoneNumber  entry from text box on form
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Retrieves the phone number of the selected customer
     * @return
     */
    public String getPhoneNumber() {
        if (phoneNumber == null) {
            DatabaseUtil    dbUtil       = DatabaseUtil.getDatabaseUtil(getDelegator());
            String          recipient = (String) get("recipient");
            String recipientType = (String) get("recipientType");

            if ((recipientType != null) && recipientType.equals("C")) {
                customer = (CustomerValue) dbUtil.getJustOne("Customer", "customerCode", recipient);

                if (customer != null) {
                    phoneNumber = customer.getString("phone1");
                }
            }
        }

        return phoneNumber;
    }

    /**
     * Builds and returns a list of all the faxes in the queue
     * @return
     * @throws GenericEntityException
     */
    public List getFaxes() throws GenericEntityException {
        GenericDelegator delegator = this.getDelegator();
        faxList = delegator.findAll("FaxQueue");

        return faxList;
    }

    /**
     * Returns the html to display a drop down list of contacts for the selected customer
     * @return
     */
    public String getContactsDropDown() {
        if ((recipientType != null) && recipientType.equals("C")) {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

            customer = (CustomerValue) dbUtil.getJustOne("Customer", "customerCode", getString("recipient"));

            if (customer != null) {
                return customer.getContactsDropDown();
            }
        }

        return "";
    }

    /**
     * Returns a GenericValue that represents the customer contact with the requested name
     * @param contactName
     * @return
     */
    public ContactValue getContactByName(String contactName) {
        if ((recipientType != null) && recipientType.equals("C")) {
            if (customer != null) {
                return customer.getContactByName(contactName);
            }
        }

        return null;
    }

    public List getFaxList() {
        if (faxList == null) {
            try {
               Map   getListMap           = new HashMap();
               
               OperatorValue op = getSessionInfo().getOperator();
               List conditions = getCurrentConditions();
               

               if (!op.getCanViewAllReports()) {
                   getDatabaseUtil().addToConditionString("FaxQueue", "operatorCode", op.getString("loginName"), conditions, false, false);
                }
               
               
               // instantiate a dve view starting with the fax queue object
               DynamicViewEntity dve = getDatabaseUtil().getStarterDve("FaxQueueView", "FaxQueue", "FQ");
               
               getListMap.put("dve", dve);
               
               
               System.out.println("FaxPage.getFaxList() fax cond: " + getCurrentConditions());
               
               getListMap.put("conditions", getCurrentConditions());
               getListMap.put("queryType", "detail");
               getListMap.put("orderBy", UtilMisc.toList("queueTime DESC"));
               
               faxList = getDatabaseUtil().getList(getListMap);
            }
            catch (GenericEntityException ex) {
                faxList = new LinkedList();
            }    

        }

        return faxList;
    }

    /**
     * Sets the fax list
     * @param faxList
     */
    public void setFaxList(List faxList) {
        this.faxList = faxList;
    }

    /**
     * Gets the customer value object
     * @return
     */
    public CustomerValue getCustomer() {
        return customer;
    }

    /**
     * Sets the customer
     * @param customer
     */
    public void setCustomer(CustomerValue customer) {
        this.customer = customer;
    }

    /**
     * Gets whether or not to include the cover page
     * @return String indicating if the cover page is to be included
     */
    public String getIncludeCover() {
        return includeCover;
    }

    /**
     * Whether or not to include the cover page
     * @param includeCover  set by page
     */
    public void setIncludeCover(String includeCover) {
        this.includeCover = includeCover;
    }
}
