/*
 * Wraps a report-info entity record with the helpers report listings need for display, expiry,
 * deletion and file names. Most helpers reach the related ReportType record through the cached
 * relation and use its description, subject, group and purge settings. Where no related type
 * exists, they fall back to the record's own reportType field. The "permanent" flag drives the
 * sort and display expiry and blocks deletion, as does any pending FaxQueue entry. File names come
 * from company-level settings keyed by reportSequence.
 */
package com.fenvovex.rules;

import com.fenvovex.util.SimpleChecks;

import java.util.HashMap;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;

public class ReportInfoValue extends BaseValue {

    public ReportInfoValue() {
        super();
    }

    // /////////////////////////////////////////////////////////////////////
    // Display Helpers
    // /////////////////////////////////////////////////////////////////////

    public static final String GENERAL = "1";
    public static final String QUOTATION = "2";
    public static final String SHIPPER = "3";
    public static final String INVOICE = "4";
    public static final String STATEMENT = "5";
    public static final String CHECK = "6";
    public static final String CASH = "7";
    public static final String PO = "8";
    public static final String SHIPLABEL = "9";
    /**
     * PI is the only two-character code; every other type code is a single character.
     */
    public static final String PI = "10";
    public static final String MAILLABEL = "0";
    public static final String SERVICE = "A";
    public static final String BATCH = "B";
    public static final String COVERPAGE = "C";

    /**
     * A plain report is never a batch.
     * 
     * @return false
     */
    public boolean getIsBatch() {
        return false;
    }

    /**
     * A plain report always counts as a parent.
     * 
     * @return true
     * @throws Exception
     */
    public boolean getIsParentBatch() throws Exception {
        return true;
    }

    /**
     * Kept on the Java object only, not read from or written to entity fields, so it is lost
     * whenever the record is loaded again.
     */
    public boolean isDuplex = false;

    public boolean getIsDuplex() {
        return this.isDuplex;
    } // getIsDuplex

    public void setIsDuplex(boolean isDuplex) {
        this.isDuplex = isDuplex;
    } // setIsDuplex

    /**
     * Looks up the customer code for the report, depending on its report type.
     * 
     * @return the customer code, or null if it can't be determined
     */
    public String getCustomerCode() {
        String reportType = null, customerCode = null;
        HashMap keyMap;
        OrderOrInvoiceHeaderValue header;
        try {
            // The report type's name, not the single-character code, chooses the lookup below; a
            // record with no ReportType relation is not guarded here.
            reportType = getReportTypeObj().getString("reportType");
            if (reportType == null)
                return null;

            keyMap = new HashMap();
            // For the header lookups, referenceOne holds the division code and referenceTwo holds
            // the order or invoice code that completes the key.
            if (reportType.equals("shipperPrint")) {
                keyMap.put("divisionCode", getString("referenceOne"));
                keyMap.put("orderCode", getString("referenceTwo"));
                header = (OrderOrInvoiceHeaderValue) getDelegator().findByPrimaryKey("SalesOrderHeader", keyMap);
                if (header != null) {
                    customerCode = header.getString("customerCode");
                }
            } else if (reportType.equals("invoicePrint")) {
                keyMap.put("divisionCode", getString("referenceOne"));
                keyMap.put("invoiceCode", getString("referenceTwo"));
                header = (OrderOrInvoiceHeaderValue) getDatabaseUtil().getJustOne("SalesOrderHeader", keyMap);
                if (header != null) {
                    customerCode = header.getString("customerCode");
                }
            } else if (reportType.equals("invoiceReprint")) {
                keyMap.put("divisionCode", getString("referenceOne"));
                keyMap.put("invoiceCode", getString("referenceTwo"));
                header = (OrderOrInvoiceHeaderValue) getDelegator().findByPrimaryKey("InvoiceHeader", keyMap);
                if (header != null) {
                    customerCode = header.getString("customerCode");
                }
            } else if (reportType.equals("openPaidItemInquiry")) {
                // For this inquiry the customer code is stored directly in referenceOne, so no
                // lookup is needed.
                customerCode = getString("referenceOne");
            }
        } catch (GenericEntityException ex) {
            ex.printStackTrace();
        }
        return customerCode;
    } // getCustomerCode

    /**
     * Attempts to get a more "publication" friendly value for reportType
     * 
     * @return
     * @throws GenericEntityException
     */
    public String getReportTypeDescription() throws GenericEntityException {
        // A related ReportType wins, and its reportType name is returned as is; the code mapping
        // below is used only when the relation is missing.
        ReportTypeValue reportType = (ReportTypeValue) getRelatedOneCache("ReportType");
        if (reportType != null) {
            return reportType.getString("reportType");
        }

        return getReportTypeDescription(getString("reportType"));
    } // getReportTypeDescription

    public static String getReportTypeDescription(String reportType) {
        if (reportType == null) {
            return "GeneralReports";
        }

        if (reportType == null || reportType.equals(ReportInfoValue.GENERAL))
            return "GeneralReports";
        if (reportType.equals(ReportInfoValue.QUOTATION))
            return "Quotations";
        if (reportType.equals(ReportInfoValue.SHIPPER))
            return "ShippingPapers";
        if (reportType.equals(ReportInfoValue.INVOICE))
            return "Invoices";
        if (reportType.equals(ReportInfoValue.CASH))
            return "CashSaleReceipts";
        if (reportType.equals(ReportInfoValue.STATEMENT))
            return "ARStatements";
        if (reportType.equals(ReportInfoValue.CHECK))
            return "APChecks";
        if (reportType.equals(ReportInfoValue.PO))
            return "PurchaseOrders";
        if (reportType.equals(ReportInfoValue.SHIPLABEL))
            return "ShippingLabels";
        if (reportType.equals(ReportInfoValue.MAILLABEL))
            return "MailingLabels";
        if (reportType.equals(ReportInfoValue.SERVICE))
            return "ServiceOrders";
        // Codes with no case of their own, such as PI "10" or BATCH "B", fall through to
        // GeneralReports, as does null.
        if (reportType.equals(ReportInfoValue.COVERPAGE))
            return "CoverPage";
        else
            return "GeneralReports";
    } // getReportTypeDescription

    public java.sql.Timestamp getSortExpireTime() {
        // Permanent reports sort by the company-wide permanent date, so they line up after any
        // real expiry time that comes before it.
        if (getIsPermanent()) {
            return new java.sql.Timestamp(getCompanyInfo().getPermanentDate().getTime());
        } else {
            return getTimestamp("expireTime");
        }
    }

    public java.lang.Object getDisplayExpireTime() {
        if (getIsPermanent()) {
            // For permanent reports the result is a localized message string, so callers get a
            // String or a Timestamp depending on the flag.
            return getLocalizationUtils().getMessage("permanent");
        }
        return getCalcExpireTime();
    }// end getDisplayExpireTime

    public String getReferenceDisplay() {
        String text = "";
        String referenceOne = getString("referenceOne");
        String referenceTwo = getString("referenceTwo");
        if (referenceOne == null)
            referenceOne = "";
        if (referenceTwo == null)
            referenceTwo = "";

        // referenceTwo is shown only when referenceOne is present; for example " INV1 - 42" for
        // "INV1" and "42", but "" when only referenceTwo is set.
        if (!SimpleChecks.isZeroLength(referenceOne)) {
            text += " " + referenceOne.trim();
            if (!SimpleChecks.isZeroLength(referenceTwo)) {
                text += " - " + referenceTwo.trim();
            }// end if
        }// end if
        System.out.println("ref display: " + text);
        return text;
    }// end getReferenceDisplay

    /**
     * <<< Makes reference to ReportType >>>
     */
    public java.lang.String getDisplayName() {
        String typeDescription = "";
        String displayName = "";
        try {
            // A missing relation or any lookup error yields an empty name instead of null; errors
            // are logged under the reportInfoCode.
            if (getReportTypeObj() != null) {
                displayName = getReportTypeObj().getString("description");
            }
            if (displayName == null)
                displayName = "";
        } catch (Exception e) {
            Debug.logError(e, "Error getDisplayName for reportInfo: " + getString("reportInfoCode"), module);
        } // end try/catch
        return displayName;
    }// end getDisplayName

    public boolean getIsPermanent() {
        String permanent = getString("permanent");
        // matches requires the whole value to match, so only "Y" or "P" count, and "YP" or "y" do
        // not.
        if (permanent != null && permanent.matches("[YP]")) {
            return true;
        }
        return false;
    }// end getIsPermanent

    public boolean getIsPermanentlyPermanent() {
        String permanent = getString("permanent");
        // "P" is the stricter form of permanence; "Y" passes getIsPermanent but not this check.
        if (permanent != null && permanent.matches("[P]")) {
            return true;
        }
        return false;
    }// end getIsPermanentlyPermanent

    public boolean getIsSensitive() {
        String sensitive = getString("sensitive");
        if ((sensitive == null) || (!sensitive.equals("Y"))) {
            return false;
        }
        return true;
    }// end getIsSensitive

    public boolean getCanDelete() {
        if (getIsPermanent()) {
            return false;
        }// end if

        // Checks the related FaxQueue rows, not the company-level queue used by getIsQueuedToFax.
        if (getIsInFaxQueue()) {
            return false;
        }// end if

        return true;
    } // end getCanDelete()

    public boolean getIsQueuedToFax() {
        // Asks the company settings by reportInfoCode, unlike getIsInFaxQueue, which reads related
        // FaxQueue rows.
        return getCompanyInfo().getIsReportQueuedToFax(getLong("reportInfoCode"));
    }// end getIsQueuedToFax

    public boolean getIsInFaxQueue() {
        try {
            // getRelated: <<<FaxQueue>>>
            List faxList = getRelated("FaxQueue");
            return (faxList != null && faxList.size() > 0);
        } catch (Exception e) {
            // On error the report is treated as not queued, which lets getCanDelete return true if
            // it is not permanent.
            Debug.logError(e, "Error isQueuedToFax for reportInfo: " + getString("reportInfoCode"), module);
            return false;
        } // end try/catch
    }// end getIsInFaxQueue

    /**
     * Composes the subject from the ReportType subject and the references
     * 
     * @return
     * @throws GenericEntityException
     */
    public java.lang.String getComposedSubject() throws GenericEntityException {
        String val;
        // replaceAll reads "$" in a replacement string as a group reference, so each reference
        // first has its dollar signs swapped for the literal text {DOLLAR_SIGN}.
        val = "\\{DOLLAR_SIGN\\}";

        if (getReportTypeObj() != null) {
            String subject = getReportTypeObj().getString("subject");
            if (subject != null) {
                // Example: subject "Order {REF1}" with referenceOne "A$1" becomes "Order
                // A{DOLLAR_SIGN}1" here.
                subject = subject.replaceAll("\\{REF1\\}", getString("referenceOne").replaceAll("\\$", val));

                subject = subject.replaceAll("\\{REF2\\}", getString("referenceTwo").replaceAll("\\$", val));

                subject = subject.replaceAll("\\{REF3\\}", getString("referenceThree").replaceAll("\\$", val));

                // The marker is then turned back into a literal "$", giving "Order A$1" in the
                // example above.
                subject = subject.replaceAll(val, "\\$");
                return subject;
            }// end if
        }// end if
        return null;
    }// end getComposedSubject

    public ReportTypeValue getReportTypeObj() throws GenericEntityException {
        // getRelatedOneCache: <<<ReportType>>>
        ReportTypeValue reportObj = (ReportTypeValue) getRelatedOneCache("ReportType");
        return reportObj;
    }// end getReportTypeObj

    /**
     * Returns the reportGroup from the reportType Object, or the reportType
     * field if there is none
     * 
     * @return String reportGroup
     * @throws GenericEntityException
     */
    public String getReportGroupCalc() throws GenericEntityException {
        // Falls back to the record's own reportType field only when no ReportType relation exists;
        // a related type with no group still returns null.
        ReportTypeValue reportTypeValue = ((ReportTypeValue) getRelatedOneCache("ReportType"));
        if (reportTypeValue != null)
            return reportTypeValue.getString("reportGroup");
        else
            return getString("reportType");
    }

    public String getFullFilename() {
        long reportSequence = getAsLong("reportSequence");
        // This variant always uses ".xml" and builds the name through the company settings, not
        // through getFilenameRoot.
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        return companyInfo.getReportFullFilename(reportSequence, ".xml");
    }

    public String getFullFilename(String suffix) {
        // A null suffix returns the bare root; a dot is added when the suffix lacks one, so "pdf"
        // and ".pdf" both give root + ".pdf".
        if (suffix == null)
            return getFilenameRoot();
        String path = null;
        if (suffix.startsWith(".")) {
            path = getFilenameRoot().trim() + suffix.trim();
        } else {
            path = getFilenameRoot().trim() + "." + suffix.trim();
        }
        path = path.trim();
        return path;
    }

    public String getFilenameRoot() {
        long sequence = getAsLong("reportSequence");
        return CompanyInfo.getCompanyInfo(getDelegator()).getReportFilenameRoot(sequence);
    }

    public boolean isLandscape()

    {

        String orientation = this.getString("pageOrientation");

        return ((orientation != null) && orientation.equalsIgnoreCase("L"));

    }

    public java.lang.Object getCalcExpireTime() {
        try {
            // With no purgeInterval or purgeFrequency set, the report has no calculated expiry and
            // null is returned.
            if (!getReportTypeObj().purgeFieldsSet()) {
                return null;
            }// end if

            // Example: purgeInterval 2 with DAILY adds 172800000 ms to createTime; any error, such
            // as a missing report type, is logged and gives null.
            return new java.sql.Timestamp(getReportTypeObj().getExpireMilliseconds() + getTimestamp("createTime").getTime());
        } catch (Exception e) {
            Debug.logError(e, "Error getting calcExpireTime()", module);
            return null;
        } // end try/catch
    }

}// end ReportInfoValue
