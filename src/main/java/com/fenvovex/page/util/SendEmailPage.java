/*
 * Builds, queues and sends email through a dispatcher service named sendMail, and keeps a record
 * of each message as an EmailQueue row with EmailAttachment rows. A compose screen fills the page
 * fields, and setGenerateFormat can turn a report into the attachment first. The instance
 * sendEmail() adds defaults from the operator, and every sendEmail overload ends in
 * sendEmail(Map). That method creates the queue row as pending, saves the attachments, calls the
 * service and records S or F. The rest of the page lists queued mail, edits a row through the page
 * map (setEditEmailSuccess, then changeEmailInfo), resends failed rows and cancels rows; the list
 * caches are reset to null so they reload.
 */
package com.fenvovex.page.util;

import com.fenvovex.page.Page;
import com.fenvovex.page.Report;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.EmailAttachmentValue;
import com.fenvovex.rules.EmailQueueValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.rules.ReportTypeValue;
import com.fenvovex.service.EmailAttachment;
import com.fenvovex.util.DatabaseUtil;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.service.GenericDispatcher;

/**
 * Compose state lives in public fields with setters, and the instance sendEmail() reads it. The
 * static sendEmail overloads need no page instance and take the server settings from their
 * arguments.
 */
public class SendEmailPage extends Page {

    /**
     * Mode values; setEditEmailSuccess switches the page to EDIT when it loads a queue row.
     */
    public final static int DISPLAY = 0;
    public final static int EDIT = 1;

    /**
     * Starts in DISPLAY; only setMode and setEditEmailSuccess change it.
     */
    private int mode = DISPLAY;

    /**
     * Extension passed to Report.generateFormat and appended to the attachment display name; "xls"
     * with a report set uses the report's own XLS output instead.
     */
    public String format = "pdf";
    /**
     * Parsed as a Long by getReportInfo, and only consulted when report is null.
     */
    public String reportInfoCode;
    public Report report;
    public String sendFrom;
    public String sendTo;
    public String sendCc;
    private String sendBcc;
    public String subject;
    /**
     * Single attachment path; sendEmail() appends it to attachmentList before sending.
     */
    public String attachment;
    /**
     * Passed on as niceName; saveAttachmentFromList splits it at the last dot to name each saved
     * file.
     */
    public String attachmentDisplay;
    public String message;
    private String contentType;

    /**
     * Keys are attachment file names and values are the file references, the same layout
     * reSendEmailFromQueue rebuilds; it is saved only when no attachment list is given.
     */
    private Map attachmentMap;
    /**
     * Read for the keys dispatcher, smtpHost, smtpPort, authenticatsionUser,
     * authenticationPassword and secureConnectionType; filled lazily from the operator's company
     * when an operator is set.
     */
    private Map mailServerSettings;

    /**
     * Attachment paths as Strings; saveAttachmentFromList casts each element to String.
     */
    public List attachmentList;
    /**
     * Cached contact rows; null means not loaded yet, so getEmailList queries again.
     */
    public List emailList = null;
    /**
     * Cached queue rows for the list view; setToggleStatus and setCancelEmail set it to null to
     * force a reload.
     */
    public List allEmailList = null;
    private OperatorValue operator = null;
    /**
     * Row loaded by setEditEmailSuccess; changeEmailInfo() and getHasEmailAttachments dereference
     * it, so it must be loaded first.
     */
    private EmailQueueValue editEmail;

    /**
     * Fallback recipient used when the company has no beta support addresses.
     */
    public final static String BETA_SUPPORT = "betasupport@vendor.example";

    /**
     * Values for contentType, which is copied onto the queue row and passed to the service; it
     * stays null unless set.
     */
    public static final String PLAIN = "text/plain";
    public static final String HTML = "text/html";

    /**
     * Leaves operator and delegator unset; setSessionInfo supplies the operator later.
     */
    public SendEmailPage() {
    }

    /**
     * Operator must be non-null, because the delegator used by every query here is taken from it.
     */
    public SendEmailPage(OperatorValue operator) {
        setOperator(operator);
        setDelegator(operator.getDelegator());
    }

    public void setMode(int value) {
        mode = value;
    }

    public int getMode() {
        return mode;
    }

    /**
     * True only after setMode(EDIT) or after setEditEmailSuccess has loaded a row.
     */
    public boolean getEditMode() {
        return mode == EDIT;
    }

    public boolean getDisplayMode() {
        return mode == DISPLAY;
    }

    public EmailQueueValue getEditEmail() {
        return editEmail;
    }

    /**
     * Delegates to setEditEmailSuccess and discards its boolean result.
     */
    public void setEditEmail(String emailQueueId) {
        setEditEmailSuccess(emailQueueId);
    }

    /**
     * Resets the page-map keys that setEditEmailSuccess filled; body becomes an empty string
     * rather than null, and sendCc is not cleared here.
     */
    public void clearPageFields() {
        put("operatorCode", null);
        put("queueTime", null);
        put("status", null);
        put("sendFrom", null);
        put("sendTo", null);
        put("sendBcc", null);
        put("subject", null);
        put("body", "");
        put("contentType", null);
        put("statusMessage", null);
        put("attempts", null);

    }

    /**
     * Uses the row loaded by setEditEmailSuccess; with editEmail null, the set call below throws
     * NullPointerException.
     */
    public void changeEmailInfo() throws GenericEntityException {
        changeEmailInfo(getEditEmail());
    }

    /**
     * Copies the editable page-map values onto the row and stores it. queueTime, attempts and
     * contentType are left as they were, and the page fields are cleared only after a successful
     * store.
     */
    public void changeEmailInfo(EmailQueueValue emailEntry) throws GenericEntityException {
        emailEntry.set("status", get("status"));
        emailEntry.set("sendFrom", get("sendFrom"));
        emailEntry.set("sendTo", get("sendTo"));
        emailEntry.set("sendCc", get("sendCc"));
        emailEntry.set("sendBcc", get("sendBcc"));
        emailEntry.set("subject", get("subject"));
        // body must be present in the page map, or toString() throws; trim strips surrounding
        // whitespace and line breaks.
        emailEntry.set("body", get("body").toString().trim());
        emailEntry.store();
        clearPageFields();
    }

    @Override
    public void setSessionInfo(SessionInfo sessionInfo) {
        // The operator is taken from the session before the superclass stores it, so the
        // sendEmail() defaults can use it.
        setOperator(sessionInfo.getOperator());
        super.setSessionInfo(sessionInfo);
    }

    /**
     * Returns true only for a synchronous send that the service reports as "success"; the row is
     * queued whatever the outcome.
     */
    public boolean sendEmail() throws GenericEntityException {

        // The single attachment is added to the list, so the list branch of sendEmail(Map) handles
        // it.
        if (getAttachment() != null) {

            if (attachmentList == null) {
                attachmentList = new ArrayList();
            }
            attachmentList.add(getAttachment());
        }

        if (operator != null) {
            // The sender defaults to the operator's email only when no sender was set.
            if (sendFrom == null) {
                setSendFrom(operator.getString("email"));
            }

            // Settings are fetched once per page; later sends reuse them.
            if (mailServerSettings == null) {
                setMailServerSettings(operator.getCompanyInfo().getEmailServerSettings(operator));
            }
        }

        // Without an operator, mailServerSettings must already have been set, otherwise reading
        // the dispatcher from it throws NullPointerException; the row's operatorCode is then empty
        // instead of the login name.
        if (operator == null) {
            return sendEmail(
                    sendFrom, sendTo, sendCc, sendBcc,
                    subject, message, attachmentList,
                    attachmentDisplay, attachmentMap, contentType,
                    mailServerSettings, "", false);
        } else {
            return sendEmail(
                    sendFrom, sendTo,
                    sendCc, sendBcc,
                    subject, message, attachmentList,
                    attachmentDisplay, attachmentMap, contentType,
                    mailServerSettings, operator.getString("loginName"), false);
        }
    }

    /**
     * The sender is the operator's email address, and the server settings come from the operator's
     * company; the send is synchronous with an empty operator code.
     */
    public static boolean sendEmail(String sendFrom, String sendTo, String sendCc, String sendBcc, String subject, String body, List attachList, String niceName, OperatorValue operator) throws GenericEntityException {
        return sendEmail(
                operator.getString("email"), sendTo,
                sendCc, sendBcc, subject,
                body, attachList, niceName, null, null,
                operator.getCompanyInfo().getEmailServerSettings(operator), "", false);
    }

    /**
     * Uses the company's default server settings; synchronous, with no attachment map or content
     * type.
     */
    public static boolean sendEmail(String sendFrom, String sendTo, String sendCc, String sendBcc, String subject, String body, List attachList, String niceName, CompanyInfo companyInfo) throws GenericEntityException {
        return sendEmail(
                sendFrom, sendTo,
                sendCc, sendBcc, subject,
                body, attachList, niceName, null, null,
                companyInfo.getEmailServerSettings(), "", false);
    }

    /**
     * Same as the company overload, but the caller picks async; an async send always returns false
     * because its result is never read.
     */
    public static boolean sendEmail(String sendFrom, String sendTo,
            String sendCc, String sendBcc, String subject, String body,
            List attachList, String niceName,
            CompanyInfo companyInfo,
            boolean doRunAsync) throws GenericEntityException {
        return sendEmail(
                sendFrom, sendTo,
                sendCc, sendBcc, subject,
                body, attachList, niceName, null, null,
                companyInfo.getEmailServerSettings(), "", doRunAsync);
    }

    /**
     * Company overload that also passes a content type, for example HTML for a marked-up body.
     */
    public static boolean sendEmail(String sendFrom, String sendTo, String sendCc, String sendBcc, String subject, String body, List attachList, String niceName, String contentType, CompanyInfo companyInfo) throws GenericEntityException {
        return sendEmail(
                sendFrom, sendTo,
                sendCc, sendBcc, subject,
                body, attachList, niceName, null, contentType,
                companyInfo.getEmailServerSettings(), "", false);
    }

    /**
     * Caller-supplied settings map; synchronous with an empty operator code.
     */
    public static boolean sendEmail(String sendFrom, String sendTo, String sendCc, String sendBcc, String subject, String body, List attachList, String niceName, Map attachMap, String contentType, Map connnectionArgs) throws GenericEntityException {
        return sendEmail(sendFrom, sendTo, sendCc, sendBcc, subject, body, attachList, niceName, attachMap, contentType, connnectionArgs, "", false);
    }

    /**
     * Packs everything into one map that serves both as input to sendEmail(Map) and as the
     * sendMail service arguments. connnectionArgs must be non-null and must hold the dispatcher.
     */
    public static boolean sendEmail(String sendFrom, String sendTo,
            String sendCc, String sendBcc, String subject, String body,
            List attachList, String niceName, Map attachMap, String contentType,
            Map connnectionArgs, String operatorCode, boolean doRunAsync) throws GenericEntityException {

        Map m = new HashMap();
        m.put("sendFrom", sendFrom);
        m.put("sendTo", sendTo);
        m.put("sendCc", sendCc);
        m.put("sendBcc", sendBcc);
        m.put("subject", subject);
        m.put("body", body);
        m.put("attachList", attachList);
        m.put("attachmentMap", attachMap);
        m.put("niceName", niceName);
        m.put("dispatcher", connnectionArgs.get("dispatcher"));
        m.put("contentType", contentType);
        m.put("operatorCode", operatorCode);
        m.put("doRunAsync", doRunAsync);
        // Server settings are renamed to the service's parameter names: smtpHost becomes sendVia,
        // smtpPort becomes sendPort, and the authentication entries become authUser and authPass.
        m.put("sendVia", connnectionArgs.get("smtpHost"));
        m.put("sendPort", connnectionArgs.get("smtpPort"));
        m.put("authUser", connnectionArgs.get("authenticatsionUser"));
        m.put("authPass", connnectionArgs.get("authenticationPassword"));
        m.put("secureConnectionType", connnectionArgs.get("secureConnectionType"));

        return sendEmail(m);
    }

    public static boolean sendEmail(Map args) {
        Timestamp ts;
        // doRunAsync must be present; unboxing a missing value throws NullPointerException before
        // anything is queued.
        boolean doRunAsync = (Boolean) args.get("doRunAsync");
        String niceName = (String) args.get("niceName");
        GenericDispatcher dispatcher = (GenericDispatcher) args.get("dispatcher");
        Map m = new HashMap();

        // The queue id comes from the EmailQueue sequence, and the attachment rows use it as well.
        m.put("emailQueueId", dispatcher.getDelegator().getNextSeqIdLong("EmailQueue"));
        m.put("operatorCode", args.get("operatorCode"));
        ts = new Timestamp(new Date().getTime());
        m.put("queueTime", ts);
        // Status codes used throughout: P pending, S sent, F failed.
        m.put("status", "P");

        m.put("sendFrom", args.get("sendFrom"));
        m.put("sendTo", args.get("sendTo"));
        m.put("sendCc", args.get("sendCc"));
        m.put("sendBcc", args.get("sendBcc"));
        m.put("subject", args.get("subject"));
        m.put("body", args.get("body"));
        m.put("contentType", args.get("contentType"));
        m.put("statusMessage", "Trying to send email");
        // attempts starts at zero; reSendEmailFromQueue adds one per retry.
        m.put("attempts", new Long("0"));

        // makeValue only builds the row in memory; it is written by create() further down.
        EmailQueueValue emailEntry = (EmailQueueValue) dispatcher.getDelegator().makeValue("EmailQueue", m);

        List l = new ArrayList();
        List attachList = (List) args.get("attachList");
        // A non-null attachment list takes precedence, and the map is then not saved. The list
        // branch also puts the built EmailAttachment objects under "attachments" for the service.
        if (attachList != null) {

            // Attachment rows are written before the queue row itself is created, and they
            // reference its id.
            l = saveAttachmentFromList(attachList, emailEntry.getAsLong("emailQueueId"), niceName, dispatcher.getDelegator());
            args.put("attachments", l);
        } else {

            Map attachmentMap = (Map) args.get("attachmentMap");

            if (attachmentMap != null) {
                saveAttachmentFromMap(attachmentMap, emailEntry.getAsLong("emailQueueId"), dispatcher.getDelegator());
            }
        }

        // Keys the service does not take are removed from the caller's map; attachmentMap and
        // attachments stay in it, so the service still receives them.
        args.remove("attachList");
        args.remove("dispatcher");
        args.remove("niceName");
        args.remove("operatorCode");
        args.remove("doRunAsync");
        boolean sendSuccess = false;
        // A failed create is only logged; sending still goes ahead, and the later store() acts on
        // the in-memory row.
        try {
            emailEntry = (EmailQueueValue) emailEntry.create();

        } catch (GenericEntityException ex) {
            Logger.getLogger(SendEmailPage.class.getName()).log(Level.SEVERE, null, ex);
        }
        String status = "P";

        try {
            // An async send never reads a result, so the row is stored as P without a sentTime and
            // false is returned.
            if (doRunAsync) {
                dispatcher.runAsync("sendMail", args);
            } else {
                Map sendResult = dispatcher.runSync("sendMail", args);
                String responseMessage = (String) sendResult.get("responseMessage");

                // Success requires responseMessage to be exactly "success"; any other value, or
                // none, counts as failure.
                if (responseMessage != null && responseMessage.equals("success")) {
                    sendSuccess = true;
                    status = "S";
                    emailEntry.set("statusMessage", "");
                } else {

                    status = "F";
                    String errorMessage = (String) sendResult.get("errorMessage");
                    // errorMessage must be non-null here. A 150-character message becomes its
                    // first 80 characters plus ".... see logs" (93 characters), while 81 to 100
                    // characters are kept whole.
                    if (errorMessage.length() > 100) {
                        errorMessage = errorMessage.substring(0, 80);
                        errorMessage = errorMessage + ".... see logs";
                    }

                    emailEntry.set("statusMessage", errorMessage);
                }
                ts = new Timestamp(new Date().getTime());
                emailEntry.set("sentTime", ts);
                emailEntry.set("lastAttempt", ts);
            }

            emailEntry.set("status", status);
            emailEntry.store();
            return sendSuccess;
        } catch (Exception e) {
            System.out.println("Email send failed: " + e.getMessage());
            e.printStackTrace();
            status = "F";

            ts = new Timestamp(new Date().getTime());
            emailEntry.set("status", status);
            emailEntry.set("sentTime", ts);
            emailEntry.set("lastAttempt", ts);

            String errorMessage = e.getMessage();
            if (errorMessage != null && errorMessage.length() > 100) {
                errorMessage = errorMessage.substring(0, 80);
                errorMessage = errorMessage + ".... see logs";
            }
            emailEntry.set("statusMessage", errorMessage);
            emailEntry.store();
            return sendSuccess;
        } finally {
            return sendSuccess;
        }

    }

    // Addresses may be separated by commas or spaces
    public static List parseCc(String cc) {
        System.out.println("SendEmailPage.parseCc.java 1 cc: " + cc);
        // With input "a, b" the commas become spaces, giving "a  b"; splitting on a single space
        // yields "a", "" and "b", and the empty token is dropped, so the list has two entries.
        // Null or empty input returns an empty list.
        List l = new ArrayList();
        if (cc != null && cc.length() > 0) {
            cc = cc.replaceAll(",", " ");
            System.out.println("SendEmailPage.parseCc.java 2 cc: " + cc);
            String[] ccs = cc.split(" ");
            for (int i = 0; i < ccs.length; i++) {
                cc = ccs[i];
                System.out.println("SendEmailPage.parseCc.java 3 cc: " + cc);
                // Tokens are only trimmed for this emptiness test; the token added is the
                // untrimmed one.
                if (cc != null && cc.trim().length() > 0) {
                    System.out.println("SendEmailPage.parseCc.java 4 adding cc: " + cc);
                    l.add(cc);
                }
            }
        }
        System.out.println("SendEmailPage.parseCc.java returning list size: " + l.size());
        return l;
    }

    public void setEmailList(List list) {
        emailList = list;
    }

    public List getEmailList() {
        // Loads the contact rows with an email address for the report's customer, restricted to
        // cvFlag C and sorted by emailAddress. getReportInfo() must return non-null, or a
        // NullPointerException escapes, because only GenericEntityException is caught.
        if (emailList == null) {
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            new ArrayList();
            List conditions;
            try {
                String customerCode = getReportInfo().getCustomerCode();
                conditions = new LinkedList();
                databaseUtil.addToConditionString("Contact", "cvCode", customerCode, conditions, false, true);
                databaseUtil.addToConditionString("Contact", "cvFlag", "C", conditions, false, true);
                databaseUtil.addToConditionString("Contact", "emailAddress", "!=", conditions, false, true);

                emailList = getDelegator().findByAnd("Contact", conditions, UtilMisc.toList("emailAddress"));
            } catch (GenericEntityException ex) {
                // After a query failure emailList stays null, so the next call queries again.
                ex.printStackTrace();
            }
        }
        return emailList;
    }

    public void saveScreenValues(Map values) {
        // Copies the four compose fields from the submitted form; keys missing from the map set
        // their fields to null, while a null map leaves all fields unchanged.
        if (values != null) {
            setSendTo((String) values.get("sendTo"));
            setSendCc((String) values.get("sendCc"));
            setSubject((String) values.get("subject"));
            setMessage((String) values.get("message"));
        } else {
            System.out.println("SendEmailPage.saveScreenValues() null values...");
        }
    }

    public void setReport(Report value) {
        report = value;
    }

    public Report getReport() {
        return report;
    }

    public void setReportInfoCode(String value) {
        reportInfoCode = value;
    }

    public ReportInfoValue getReportInfo() {
        // A set report takes precedence and is asked for the info matching the current format.
        // Otherwise the code is parsed as a Long, and a non-numeric code throws
        // NumberFormatException. With neither set, the result is null.
        ReportInfoValue info = null;
        System.out.println("getReportInfo() format: " + format + "   infoCode: " + reportInfoCode + "  report: " + report);
        if (report != null) {
            info = report.getReportInfo(format);
            System.out.println("getReportInfo() info: " + info);
        } else if (reportInfoCode != null) {
            DatabaseUtil dbUtil = getDatabaseUtil();
            System.out.println("REPORT INFO::BEFORE");
            info = (ReportInfoValue) dbUtil.getJustOne("ReportInfo", "reportInfoCode", new Long(reportInfoCode));

            System.out.println("REPORT INFO::::::::::::::::::::::+++++ " + info);
        }

        return info;
    }

// Uses Report.generateFormat(file, format), or Report.getReportAsXLS()
// when an XLS is asked for
    public void setGenerateFormat(String format) {

        // When format is null, this.format keeps its current value, which starts as pdf.
        if (format == null) {
            format = "pdf";
        } else {
            this.format = format;
        }
        String sourceFile = null;

        try {
            ReportInfoValue info = getReportInfo();
            ReportTypeValue reportType = null;

            if (info != null) {
                sourceFile = info.getFullFilename();
            }

            // The report's own path overrides the info file name, and the report's graphics info
            // is used when no ReportInfo was found.
            if (report != null) {
                sourceFile = report.getReportPath();
                if (info == null) {
                    info = report.getGfxReportInfo();
                }
            }

            // info must be non-null here; otherwise the NullPointerException is caught below and
            // rethrown as IllegalStateException.
            reportType = info.getReportTypeObj();

            if (sourceFile == null) {
                throw (new IllegalStateException("Attempting to create an attatched report without first setting report or reportInfo."));
            }

            // Only an XLS request with a report set uses getReportAsXLS; every other case converts
            // sourceFile to this.format.
            if (report != null && this.format.equalsIgnoreCase("xls")) {
                setAttachment(report.getReportAsXLS());
            } else {
                setAttachment(Report.generateFormat(sourceFile, this.format));
            }

            String attachmentDisplay = getAttachmentDisplay();

            // A subject typed by the user is kept, and the composed report subject is used only
            // when it is empty.
            String useSubject = getSubject();
            if (SimpleChecks.isZeroLength(useSubject)) {
                useSubject = info.getComposedSubject();
            }

            // With display name "Sales" and format "pdf" the attachment is shown as "Sales.pdf"; a
            // name that is already set is left alone.
            if (SimpleChecks.isZeroLength(attachmentDisplay)) {
                setAttachmentDisplay(info.getDisplayName() + '.' + this.format);
            }

            setSubject(useSubject);

        } catch (Exception e) {
            e.printStackTrace();
            throw (new IllegalStateException("SendEmailPage.setReportInfoCode() ERROR: \n" + e.toString()));
        }
    }

    @Override
    public String getReportInfoCode() {
        return reportInfoCode;
    }

    public void setSendFrom(String value) {
        sendFrom = value;
    }

    public String getSendFrom() {
        return sendFrom;
    }

    public void setSendTo(String value) {
        sendTo = value;
    }

    public String getSendTo() {
        return sendTo;
    }

    public void setSendCc(String value) {
        sendCc = value;
    }

    public String getSendCc() {
        return sendCc;
    }

    public void setSubject(String value) {
        subject = value;
    }

    public String getSubject() {
        return subject;
    }

    public void setAttachment(String value) {
        attachment = value;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachmentDisplay(String value) {
        attachmentDisplay = value;
    }

    public String getAttachmentDisplay() {
        return attachmentDisplay;
    }

    public void setMessage(String value) {
        message = value;
    }

    public String getMessage() {
        return message;
    }

    public void setAttachmentList(List value) {
        attachmentList = value;
    }

    public List getAttachmentList() {
        return attachmentList;
    }

    public OperatorValue getOperator() {
        return operator;
    }

    public void setOperator(OperatorValue operator) {
        this.operator = operator;
    }

    /**
     * @return the sendBcc
     */
    public String getSendBcc() {
        return sendBcc;
    }

    /**
     * @param sendBcc the sendBcc to set
     */
    public void setSendBcc(String sendBcc) {
        this.sendBcc = sendBcc;
    }

    /**
     * @return the attachmentMap
     */
    public Map getAttachmentMap() {
        return attachmentMap;
    }

    /**
     * @param attachmentMap the attachmentMap to set
     */
    public void setAttachmentMap(Map attachmentMap) {
        this.attachmentMap = attachmentMap;
    }

    /**
     * @return the mailServerSettings
     */
    public Map getMailServerSettings() {
        return mailServerSettings;
    }

    /**
     * @param mailServerSettings the mailServerSettings to set
     */
    public void setMailServerSettings(Map mailServerSettings) {
        this.mailServerSettings = mailServerSettings;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List getAllEmailList() {

        // Cached after the first load. Operators without view-all rights see only rows with their
        // own login name, newest queueTime first. A query failure caches an empty list until it is
        // reset.
        if (allEmailList == null) {

            try {
                Map getListMap = new HashMap();
                OperatorValue op = getSessionInfo().getOperator();
                List conditions = getCurrentConditions();

                // The restriction is added in place to the list returned by getCurrentConditions.
                if (!op.getCanViewAllReports()) {
                    getDatabaseUtil().addToConditionString("EmailQueue", "operatorCode",
                            op.getString("loginName"), conditions, false, false);
                }

                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("EmailQueue", "EmailQueue", "EQ");

                getListMap.put("dve", dve);
                System.out.println("EmailPage.getAllEmailList() email cond: " + getCurrentConditions());
                getListMap.put("conditions", getCurrentConditions());
                getListMap.put("queryType", "detail");
                getListMap.put("orderBy", UtilMisc.toList("queueTime DESC"));
                allEmailList = getDatabaseUtil().getList(getListMap);

                System.out.println("All Email List Size: " + allEmailList.size());
            } catch (GenericEntityException ex) {
                allEmailList = new LinkedList();
            }
        }

        return allEmailList;
    }

    public void setAllEmailList(List emailList) {
        allEmailList = emailList;
    }

    /**
     * Requires editEmail to be loaded; counts the EmailAttachment rows that carry its queue id.
     */
    public boolean getHasEmailAttachments() throws GenericEntityException {

        List attachments = null;
        attachments = getDelegator().findByAnd("EmailAttachment", MapMaker.get("emailQueueId", editEmail.getAsLong("emailQueueId")));

        if (attachments != null && attachments.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setToggleStatus(String emailQueueId) throws GenericEntityException {
        // Only a row whose status is F, in any letter case, is resent, and newStatus then holds
        // its S or F result. For other statuses newStatus stays empty and is stored as given. A
        // null id changes nothing.
        if (emailQueueId != null) {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            EmailQueueValue holdEmail = (EmailQueueValue) dbUtil.getJustOne("EmailQueue", "emailQueueId", emailQueueId);
            String newStatus = "";
            if (holdEmail != null) {
                String currentStatus = holdEmail.getString("status");
                try {
                    if (currentStatus.equalsIgnoreCase("F")) {
                        newStatus = reSendEmailFromQueue(holdEmail);
                    }

                } catch (Exception e) {
                    // An exception during the resend stores F.
                    newStatus = "F";
                }
                System.out.println("email STATUS: " + newStatus);
                holdEmail.setString("status", newStatus);
                holdEmail.store();
                // Cleared so the list view reloads the changed status.
                setAllEmailList(null);
            }
        } else {
            System.out.println("emailQueueId: returning NULL " + emailQueueId);
        }
    }

    /**
     * Rebuilds the service arguments from the stored row, using the company's default server
     * settings and the saved attachment rows. The send is synchronous, attempts is incremented,
     * and S or F is returned.
     */
    private String reSendEmailFromQueue(EmailQueueValue emailToSend) {
        boolean sendSuccess = false;
        Map connnectionArgs = getCompanyInfo().getEmailServerSettings();
        GenericDispatcher dispatcher = (GenericDispatcher) connnectionArgs.get("dispatcher");

        Map m = new HashMap();
        m.put("sendFrom", emailToSend.getString("sendFrom"));
        m.put("sendTo", emailToSend.getString("sendTo"));
        m.put("sendCc", emailToSend.getString("sendCc"));
        m.put("sendBcc", emailToSend.getString("sendBcc"));
        m.put("subject", emailToSend.getString("subject"));
        // The stored body must be non-null; it is trimmed before sending.
        m.put("body", emailToSend.getString("body").trim());
        m.put("contentType", emailToSend.getString("contentType"));
        m.put("sendVia", connnectionArgs.get("smtpHost"));
        m.put("sendPort", connnectionArgs.get("smtpPort"));
        m.put("authUser", connnectionArgs.get("authenticatsionUser"));
        m.put("authPass", connnectionArgs.get("authenticationPassword"));
        m.put("secureConnectionType", connnectionArgs.get("secureConnectionType"));

        List attachments = new LinkedList();

        try {
            // A failed attachment lookup sends the message without attachments.
            attachments = getDelegator().findByAnd("EmailAttachment", MapMaker.get("emailQueueId", emailToSend.getAsLong("emailQueueId")));
        } catch (GenericEntityException ex) {
            attachments = new LinkedList();
        }
        Map attachMap = new HashMap();
        System.out.println("HAS ATTACHMENT: " + ((attachments.size() > 0) ? "TRUE" : "FALSE"));
        for (int i = 0; i < attachments.size(); i++) {
            EmailAttachmentValue value = (EmailAttachmentValue) attachments.get(i);
            // Keyed by file name, so of two attachments with the same name only the later one is
            // kept.
            attachMap.put(value.getString("attachmentFileName"), value.getString("attachmentFile"));
        }
        System.out.println("ATTACHMENT: " + attachMap);
        m.put("attachmentMap", attachMap);

        // Keep the SMTP password out of the log
        Map loggedArgs = new HashMap(m);
        loggedArgs.remove("authPass");
        System.out.println("Email send: " + loggedArgs);
        String status = "P";
        // The row is stored as P before the service call, so it reads as pending while the send
        // runs.
        emailToSend.set("status", status);

        try {
            emailToSend.store();
            Map sendResult = dispatcher.runSync("sendMail", m);
            String responseMessage = (String) sendResult.get("responseMessage");

            if (responseMessage != null && responseMessage.equals("success")) {
                sendSuccess = true;
                status = "S";
                emailToSend.set("statusMessage", "");
            } else {

                status = "F";
                String errorMessage = (String) sendResult.get("errorMessage");
                if (errorMessage.length() > 100) {
                    errorMessage = errorMessage.substring(0, 80);
                    errorMessage = errorMessage + ".... see logs";
                }

                emailToSend.set("statusMessage", errorMessage);
            }
            Timestamp ts;
            ts = new Timestamp(new Date().getTime());
            emailToSend.set("status", status);
            // Example: a row with attempts 2 is stored with 3 after this try, whether it succeeded
            // or failed.
            long attempt = emailToSend.getAsLong("attempts");

            emailToSend.set("attempts", attempt + 1);
            emailToSend.set("sentTime", ts);
            emailToSend.set("lastAttempt", ts);

            emailToSend.store();
            return status;
        } catch (Exception e) {
            // Exceptions from the store or the service mark the row F with timestamps and an
            // incremented attempt count, keeping the message shortened as in sendEmail(Map).
            status = "F";
            Timestamp ts;
            ts = new Timestamp(new Date().getTime());
            emailToSend.set("sentTime", ts);
            emailToSend.set("lastAttempt", ts);

            emailToSend.set("status", status);
            long attempt = emailToSend.getAsLong("attempts");

            emailToSend.set("attempts", attempt + 1);
            emailToSend.set("status", status);
            String errorMessage = e.getMessage();
            if (errorMessage != null && errorMessage.length() > 100) {
                errorMessage = errorMessage.substring(0, 80);
                errorMessage = errorMessage + ".... see logs";
            }
            emailToSend.set("statusMessage", errorMessage);
            emailToSend.store();
            System.out.println("Email send failed: " + e.getMessage().trim());
            e.printStackTrace();
            return status;
        } finally {
            // The return in finally decides the result: the status value held when finally runs.
            return status;
        }
    }

    public void setCancelEmail(String emailQueueId) {
        System.out.println("REMOVING EMAIL");
        // The id must be numeric, since it is parsed as a Long; attachment rows are removed before
        // the queue row they reference.
        if (!SimpleChecks.isZeroLength(emailQueueId)) {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            EmailQueueValue cancelEmail = (EmailQueueValue) dbUtil.getJustOne("EmailQueue", "emailQueueId", new Long(emailQueueId));
            if (cancelEmail != null) {
                try {
                    getDelegator().removeByAnd("EmailAttachment", MapMaker.get("emailQueueId", cancelEmail.getAsLong("emailQueueId")));
                    cancelEmail.remove();
                } catch (GenericEntityException ex) {
                    ex.printStackTrace();
                }
                // The cache is reset even when a removal failed, so the list reflects what is
                // actually stored.
                allEmailList = null;
            }
        } else {
            System.out.println(" returning NULL from code: " + emailQueueId);
        }
    }

    public boolean setEditEmailSuccess(String emailQueueId) {
        System.out.println("emailQueueId: " + emailQueueId);
        
        // A null id only clears editEmail and leaves the mode unchanged; the method returns true
        // in either case.
        if(emailQueueId == null) {
            editEmail = null;
        } else {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            // A non-numeric id throws NumberFormatException, and an id with no row makes putAll
            // throw NullPointerException.
            editEmail = (EmailQueueValue) dbUtil.getJustOne("EmailQueue", "emailQueueId", new Long(emailQueueId));
            mode = EDIT;
            System.out.println("emailQueue: " + editEmail);
            // Loads every column into the page map, which is where changeEmailInfo later reads the
            // edited values.
            putAll(editEmail.getAllFields());
            // Trying to remove the submited email body line breaks
            put("body", editEmail.getString("body").trim());
        }
        return true;
    }

    private static void saveAttachmentFromMap(Map attachmentMap, Long emailQueueId, GenericDelegator delegator) {
        Map m = new HashMap();

        // Each entry takes two writes: create() with only the ids, then store() with the file
        // fields. If create fails, that entry is skipped.
        for (Object key : attachmentMap.keySet()) {
            m = new HashMap();
            m.put("emailAttachmentId", delegator.getNextSeqIdLong("EmailAttachment"));
            m.put("emailQueueId", emailQueueId);
            EmailAttachmentValue attachment = (EmailAttachmentValue) delegator.makeValue("EmailAttachment", m);

            try {
                attachment = (EmailAttachmentValue) attachment.create();
            } catch (GenericEntityException ex) {
                ex.printStackTrace();
                continue;
            }
            System.out.println("MAP: " + attachmentMap);
            System.out.println("FILE: " + (String) key);
            System.out.println("FILE NAME: " + (String) attachmentMap.get(key));
            attachment.set("attachmentFile", (String) attachmentMap.get(key));
            attachment.set("attachmentFileName", (String) key);
            // Both save paths store attachments with referenceId null and type R.
            attachment.set("referenceId", null);
            attachment.set("attachmentType", "R");

            try {
                attachment.store();
            } catch (GenericEntityException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the EmailAttachment objects the service sends, and saves a matching row for each so
     * a resend can rebuild the attachments. Null entries are skipped.
     */
    private static List saveAttachmentFromList(List attachList, Long emailQueueId, String niceName, GenericDelegator delegator) {
        int size = attachList.size();
        Map m = new HashMap();
        List returnList = new ArrayList();
        EmailAttachment attachment = null;
        String incrementString = "";
        String attach = "";
        String niceNameCore = niceName;
        String niceNameExt = "";
        // The split is at the last dot: "report.v2.pdf" gives core "report.v2" and extension
        // ".pdf"; a name with no dot keeps an empty extension.
        if (niceName != null && niceName.contains(".")) {
            niceNameCore = niceName.substring(0, niceName.lastIndexOf("."));
            niceNameExt = niceName.substring(niceName.lastIndexOf("."));
            System.out.println("nice name, core: " + niceNameCore + "  ext: " + niceNameExt);
        }

        for (int i = 0; i < size; i++) {

            attach = (String) attachList.get(i);
            if (attach != null) {
                attachment = new EmailAttachment(attach);
                incrementString = "";
                // size counts null entries too. With three entries and niceName "Sales.pdf" the
                // names are Sales-0.pdf, Sales-1.pdf and Sales-2.pdf; a single entry stays
                // Sales.pdf.
                if (size > 1) {
                    incrementString = "-" + i;
                }
                attachment.setFileName(niceNameCore + incrementString + niceNameExt);
                // The object is added before its row is created, so it is still sent even when the
                // row cannot be saved.
                returnList.add(attachment);

                m = new HashMap();
                m.put("emailAttachmentId", delegator.getNextSeqIdLong("EmailAttachment"));
                m.put("emailQueueId", emailQueueId);
                EmailAttachmentValue emailAttachment = (EmailAttachmentValue) delegator.makeValue("EmailAttachment", m);

                try {
                    emailAttachment = (EmailAttachmentValue) emailAttachment.create();
                } catch (GenericEntityException ex) {
                    ex.printStackTrace();
                    continue;
                }
                System.out.println("LIST: " + attachList);
                System.out.println("FILE: " + attach);
                System.out.println("FILE NAME: " + niceNameCore + incrementString + niceNameExt);
                emailAttachment.set("attachmentFile", attach);
                emailAttachment.set("attachmentFileName", niceNameCore + incrementString + niceNameExt);
                emailAttachment.set("referenceId", null);
                emailAttachment.set("attachmentType", "R");
                try {
                    emailAttachment.store();
                } catch (GenericEntityException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return returnList;
    }

    /**
     * Addresses are separated by commas. The first becomes the recipient, and the rest are trimmed
     * and joined as the cc list; "a, b, c" gives to "a" and cc "b,c". A lookup failure or null
     * falls back to BETA_SUPPORT.
     */
    public void setBetaSupportEmailAddresses() {
        String betaSupport = null;
        try {
            betaSupport = getCompanyInfo().getBetaEmailAddress();
        } catch (Exception ex) {
            System.out.println("ERROR WHILE SETTING THE TO AND CC FOR BETA SUPPRT: ");
        }

        // A null address string gives a zero-length array, which selects the fallback branch.
        String[] betaSupprtEmails = betaSupport != null ? betaSupport.split(",") : new String[0];
        if (betaSupprtEmails != null && betaSupprtEmails.length > 0) {
            String cc = "";
            for (int i = 0; i < betaSupprtEmails.length; i++) {
                if (i == 0) {
                    setSendTo(betaSupprtEmails[i].trim());
                } else {
                    cc += "," + betaSupprtEmails[i].trim();
                }
            }
            if (cc != null && !cc.trim().isEmpty()) {
                // cc is built with a leading comma on every entry, so only the first comma is
                // removed.
                cc = cc.replaceFirst(",", "");
                setSendCc(cc);
            }
        } else {
            setSendTo(BETA_SUPPORT);
        }
    }
} // end SendEmailPage
