/*
 * Holds the company-wide settings of one entity delegator, with one cached instance per delegator
 * name. Getters read rows of CompanyInfo, IcCoin2, BomControl and QuoteControl through small
 * converters that turn a missing or blank value into a fixed default. Setters write one field
 * straight to the database, creating record 1 or the IcCoin2 row with CI_DEFAULTS or IC_DEFAULTS
 * when it is absent. Period dates are the exception: setDate keeps edited records in
 * pendingRecords until save stores them. The instance also tracks orders being edited, queued
 * faxes, an appending fax log and the database name used for report folders, while folder paths
 * and the AES-GCM key come from dcs3.properties or system properties.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.DirtyPurchaseOrder;
import com.fenvovex.util.DirtySalesOrder;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.ProcessHook;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.util.Sessions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * Company-wide settings, one instance per delegator.
 * <p>
 * The settings live in the numbered records of the CompanyInfo entity: record 1 holds the
 * company's own settings (name, address, business date, GL, A/R, order entry, fax and report
 * options), records 21 to 29 the unit of measure tables (recdes) and records 63/64, 66/67 and
 * 68/69 the begin and end dates of the past, current and future fiscal periods (periodDate1 to
 * periodDate13). Inventory and costing settings are in the single IcCoin2 row, the BOM and quote
 * controls in BomControl and QuoteControl. Settings that are not rows (folders, the key of
 * encrypt/decrypt) come from dcs3.properties, each overridable by a system property of the same
 * name.
 */
public class CompanyInfo {

    /**
     * Log category passed to each Debug call in this class.
     */
    public static final String module = CompanyInfo.class.getName();

    /** record of the company's own settings */
    private static final int COMPANY_RECORD = 1;
    /** key of the single IcCoin2 row */
    private static final long IC_COIN2_RECORD = 1;
    /** highest accounting period held by a period date record */
    private static final int MAX_PERIODS = 13;

    /**
     * Class-path resource that getSetting loads once; the keys below are looked up there after the
     * system properties of the same name.
     */
    private static final String PROPERTIES = "dcs3.properties";
    private static final String DATA_DIR_KEY = "dcs3.data.dir";
    private static final String TEMP_DIR_KEY = "dcs3.temp.dir";
    private static final String REPORT_DIR_KEY = "dcs3.report.dir";
    private static final String DOCUMENT_DIR_KEY = "dcs3.document.dir";
    private static final String GRAPHICS_DIR_KEY = "dcs3.graphics.dir";
    /**
     * Passphrase for encrypt and decrypt, turned into an AES key by getCryptKey; with no value
     * both methods throw IllegalStateException.
     */
    private static final String CRYPT_KEY = "dcs3.crypt.key";

    /**
     * Keyed by delegator name and guarded by synchronizing on the map itself; the code shown only
     * adds entries, so an instance lives as long as the class.
     */
    private static Map<String, CompanyInfo> companyInfoCache = new HashMap<String, CompanyInfo>();
    /**
     * Loaded lazily under the class lock by getSetting; once made it is never reloaded, even when
     * the resource was missing and it stayed empty.
     */
    private static Properties settings = null;

    /**
     * Insertion-ordered field values written only when record 1 is created by getRecordForUpdate;
     * the static block fills it at class load, so fiscal year and period reflect the clock at that
     * moment, not when the record is made.
     */
    private static final Map CI_DEFAULTS = new LinkedHashMap();
    /**
     * Field values for a new IcCoin2 row, copied by getIcCoin2ForUpdate so this shared map itself
     * is never modified.
     */
    private static final Map IC_DEFAULTS = new LinkedHashMap();

    /**
     * Source of every entity lookup and write of this instance; fixed at construction.
     */
    private GenericDelegator delegator;
    /**
     * Made on first use by getSessions or replaced by setSessions, both synchronized on this
     * instance.
     */
    private Sessions sessions;
    /** period date records changed by setDate and not yet saved, by record number */
    private Map<Integer, GenericValue> pendingRecords = new ConcurrentHashMap<Integer, GenericValue>();
    /**
     * Sales orders currently being edited; every access synchronizes on the list itself.
     */
    private List<DirtySalesOrder> dirtySalesOrders = new LinkedList<DirtySalesOrder>();
    /**
     * Purchase orders being edited, guarded by synchronizing on this list.
     */
    private List<DirtyPurchaseOrder> dirtyPurchaseOrders = new LinkedList<DirtyPurchaseOrder>();
    /**
     * Report info codes queued for faxing, kept only in memory of this instance.
     */
    private Set<Long> pendingFaxes = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Opened for appending on first use by getFaxLog and then held open; stays null while opening
     * fails, so the next call tries again.
     */
    private BufferedWriter faxLog = null;
    /**
     * Filled from the os.name system property by setOsType.
     */
    private String osType = null;
    /** name of the database, for the default folder of the report files */
    private String databaseName = null;

    /**
     * Lookup and creation both run under the cache lock, so two threads asking for the same
     * delegator at once get one shared instance; the constructor does no database work, so holding
     * the lock there is cheap.
     */
    public static CompanyInfo getCompanyInfo(GenericDelegator delegator) {
        synchronized (companyInfoCache) {
            CompanyInfo companyInfo = companyInfoCache.get(delegator.getDelegatorName());
            if (companyInfo == null) {
                companyInfo = new CompanyInfo(delegator);
                companyInfoCache.put(delegator.getDelegatorName(), companyInfo);
            }
            return companyInfo;
        }
    }

    /**
     * Caches the instance of this delegator and makes sure the company record and the IcCoin2 row
     * exist, with the values for an empty database.
     */
    public static void addCompanyInfoToCache(GenericDelegator delegator) {
        // Fetching the instance caches it first, so it stays cached even when the record creation
        // below fails.
        CompanyInfo companyInfo = getCompanyInfo(delegator);
        try {
            // Called only for its side effect of creating record 1 and the IcCoin2 row with their
            // defaults when missing.
            companyInfo.getFaxControl();
        } catch (Exception e) {
            // Failures are logged rather than thrown, so startup carries on; getters then fall
            // back to their defaults.
            Debug.logError(e, "Could not create the company records", module);
        }
    }

    /**
     * Private, so getCompanyInfo is the only way to get an instance.
     */
    private CompanyInfo(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    // ------------------------------------------------------------------ settings file

    /**
     * A setting from dcs3.properties; a system property of the same name wins.
     */
    public static String getSetting(String key, String defaultValue) {
        // A system property overrides the file only when it holds something other than blanks; the
        // value is returned trimmed.
        String value = System.getProperty(key);
        if (value != null && value.trim().length() > 0) return value.trim();
        // The class lock makes the lazy load happen once even with concurrent first calls.
        synchronized (CompanyInfo.class) {
            if (settings == null) {
                settings = new Properties();
                // When the resource is not on the class path, settings stays an empty Properties
                // object and every lookup falls through to the default.
                InputStream is = CompanyInfo.class.getClassLoader().getResourceAsStream(PROPERTIES);
                if (is != null) {
                    try {
                        // A read error is logged and leaves whatever was loaded so far; the load
                        // is not retried later.
                        settings.load(is);
                    } catch (IOException e) {
                        Debug.logError(e, "Could not read " + PROPERTIES, module);
                    } finally {
                        // Close errors are ignored because the properties are already read.
                        try { is.close(); } catch (IOException e) { }
                    }
                }
            }
        }
        // Blank file values count as unset: a key holding only spaces yields defaultValue, just
        // like a missing key.
        value = settings.getProperty(key);
        if (value != null && value.trim().length() > 0) return value.trim();
        return defaultValue;
    }

    private static String folder(String key, String defaultPath) {
        // Resolves the path through getSetting, so the setting, the system property or the
        // supplied default decides it.
        String path = getSetting(key, defaultPath);
        File f = new File(path);
        // Creates the folder and any missing parents on each call when it does not exist yet; the
        // path is returned as resolved, not normalised.
        if (!f.exists()) f.mkdirs();
        return path;
    }

    private static String getDataFolder() {
        // Default root of every folder setting below: a dcs3 folder under java.io.tmpdir unless
        // dcs3.data.dir is set.
        return getSetting(DATA_DIR_KEY, System.getProperty("java.io.tmpdir") + File.separator + "dcs3");
    }

    // ------------------------------------------------------------------ records

    private static Map pk(int recNo) {
        // Primary key map of a CompanyInfo record; recnum is built as a Long for the entity
        // engine.
        Map m = new HashMap();
        m.put("recnum", Long.valueOf(recNo));
        return m;
    }

    /**
     * The CompanyInfo record recNo as stored, or null when there is none.
     */
    private GenericValue getRecord(int recNo) throws GenericEntityException {
        // Uses the delegator's cache and never creates anything, so callers must handle null for a
        // missing record.
        return delegator.findByPrimaryKeyCache("CompanyInfo", pk(recNo));
    }

    private GenericValue getRecordForUpdate(int recNo) throws GenericEntityException {
        // Read without the cache so the value about to be changed and stored is the current
        // database row.
        GenericValue record = delegator.findByPrimaryKey("CompanyInfo", pk(recNo));
        if (record == null) {
            Map m = pk(recNo);
            // Only record 1 gets CI_DEFAULTS; other record numbers such as the period date records
            // are created with the key alone.
            if (recNo == COMPANY_RECORD) m.putAll(CI_DEFAULTS);
            // The new row is created in the database right away, before the caller sets any field
            // on it.
            record = delegator.create("CompanyInfo", m);
        }
        return record;
    }

    public GenericValue getIcCoin2() throws GenericEntityException {
        // The first IcCoin2 row from the cache is taken as the single settings row; an empty table
        // gives null rather than creating one.
        List l = delegator.findAllCache("IcCoin2");
        if (l == null || l.size() == 0) return null;
        return (GenericValue) l.get(0);
    }

    private GenericValue getIcCoin2ForUpdate() throws GenericEntityException {
        // Uncached read of the row to be changed; when the table is empty a row is created with
        // IC_DEFAULTS and key 1.
        List l = delegator.findAll("IcCoin2");
        if (l != null && l.size() > 0) return (GenericValue) l.get(0);
        // Copies the defaults into a new map, so adding recnum leaves IC_DEFAULTS unchanged.
        Map m = new HashMap(IC_DEFAULTS);
        m.put("recnum", Long.valueOf(IC_COIN2_RECORD));
        return delegator.create("IcCoin2", m);
    }

    /**
     * Lets entity errors reach the caller; getters declared with throws GenericEntityException are
     * built on this, the others on companyField.
     */
    private Object companyValue(String field) throws GenericEntityException {
        GenericValue record = getRecord(COMPANY_RECORD);
        return record == null ? null : record.get(field);
    }

    private Object icCoin2Value(String field) throws GenericEntityException {
        GenericValue record = getIcCoin2();
        return record == null ? null : record.get(field);
    }

    /**
     * Logs a read error and returns null, so the calling getter quietly returns its default
     * instead of failing.
     */
    private Object companyField(String field) {
        try {
            return companyValue(field);
        } catch (GenericEntityException e) {
            Debug.logError(e, "Could not read company setting " + field, module);
            return null;
        }
    }

    /**
     * Same as companyField for the IcCoin2 row: errors are logged and become null, so the default
     * applies.
     */
    private Object icCoin2Field(String field) {
        try {
            return icCoin2Value(field);
        } catch (GenericEntityException e) {
            Debug.logError(e, "Could not read inventory setting " + field, module);
            return null;
        }
    }

    /**
     * Writes one setting of the company record at once.
     */
    private void setCompanyField(String field, Object value) throws GenericEntityException {
        // Each setter call does its own uncached read and store, one database write per setting;
        // the first write creates record 1 with defaults.
        GenericValue record = getRecordForUpdate(COMPANY_RECORD);
        record.set(field, value);
        record.store();
    }

    private void setIcCoin2Field(String field, Object value) throws GenericEntityException {
        // Writes go to the IcCoin2 row, created with IC_DEFAULTS when the table has none.
        GenericValue record = getIcCoin2ForUpdate();
        record.set(field, value);
        record.store();
    }

    private static String string(Object value, String defaultValue) {
        // Null and whitespace-only values give the default; any other value is returned untrimmed,
        // so " X " stays " X ".
        if (value == null) return defaultValue;
        String s = value.toString();
        if (s.trim().length() == 0) return defaultValue;
        return s;
    }

    private static boolean flag(Object value, String defaultValue) {
        // True only for Y in either case after trimming; a blank value uses defaultValue, so
        // flag(null, "Y") is true and flag("N", "Y") is false.
        return string(value, defaultValue).trim().equalsIgnoreCase("Y");
    }

    private static int integer(Object value, int defaultValue) {
        // Numbers are truncated by intValue, so a stored 12.9 gives 12.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value != null && value.toString().trim().length() > 0) {
            try {
                // Text must be a whole number: "12" gives 12 but "12.5" fails to parse and falls
                // back to the default.
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) { }
        }
        return defaultValue;
    }

    private static long longValue(Object value, long defaultValue) {
        // Stored numbers are truncated to a long; text is parsed, and unparsable text gives the
        // default.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value != null && value.toString().trim().length() > 0) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) { }
        }
        return defaultValue;
    }

    private static double decimal(Object value, double defaultValue) {
        // Numbers convert directly; text such as "1.5" is parsed; anything unparsable or blank
        // yields the default.
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value != null && value.toString().trim().length() > 0) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) { }
        }
        return defaultValue;
    }

    private static Date date(Object value) {
        if (value == null) return null;
        // A java.sql.Date is returned as is.
        if (value instanceof Date) return (Date) value;
        // Other java.util.Date values, such as timestamps, are rebuilt as java.sql.Date from their
        // milliseconds.
        if (value instanceof java.util.Date) return new Date(((java.util.Date) value).getTime());
        // Any other type, text included, counts as no date, so callers fall back to their
        // defaults.
        return null;
    }

    private static int currentYear() {
        // Read from a fresh calendar each call, in the default time zone.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private static int currentMonth() {
        // Calendar months run 0 to 11, so adding 1 gives 1 to 12 to match period numbers.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private static String twoDigits(int i) {
        // Formats period numbers with the shared LocalizationUtils formatter, as used for
        // arAccountingPeriod.
        return LocalizationUtils.twoDigitWithZero.format(i);
    }

    /**
     * The next number of a counter held as a zero padded string, stored before it is returned.
     */
    private synchronized String nextCounter(String field) throws GenericEntityException {
        // Synchronized on this instance so two callers in this process cannot read the same value
        // and hand out the same number.
        GenericValue record = getRecordForUpdate(COMPANY_RECORD);
        // A blank or missing counter is treated as "0".
        String current = string(record.get(field), "0").trim();
        // Unparsable text counts as 0, so the next number is then 1.
        long next = longValue(current, 0) + 1;
        String formatted = Long.toString(next);
        // Pads to at least six digits and never shortens the stored width: "000041" becomes
        // "000042" and "1234567" becomes "1234568".
        int width = Math.max(6, current.length());
        while (formatted.length() < width) formatted = "0" + formatted;
        record.set(field, formatted);
        // The new value is stored before it is returned, so a store failure throws and hands out
        // no number.
        record.store();
        return formatted;
    }

    static {
        // The name read back by getCompanyName's default too, so a new record and a missing one
        // show the same text.
        CI_DEFAULTS.put("companyName", "Company");
        CI_DEFAULTS.put("currentGlFiscalYear", Long.valueOf(currentYear()));
        CI_DEFAULTS.put("currentPeriodNumber", Long.valueOf(currentMonth()));
        CI_DEFAULTS.put("numberOfAccountingPeriods", Long.valueOf(12L));
        CI_DEFAULTS.put("retentionPeriodNumber", Long.valueOf(12L));
        CI_DEFAULTS.put("lastSequentialJournalNum", "000000");
        CI_DEFAULTS.put("sequentialJournalNum", "000000");
        CI_DEFAULTS.put("batchUpdateFlag", "N");
        CI_DEFAULTS.put("dailyCashJournal", Double.valueOf(0));
        CI_DEFAULTS.put("dailyInvoiceRegisterTotal", Double.valueOf(0));
        CI_DEFAULTS.put("arAccountingPeriod", twoDigits(currentMonth()));
        CI_DEFAULTS.put("arFiscalYear", Integer.toString(currentYear()));
        CI_DEFAULTS.put("arPostSalesWorD", "D");
        CI_DEFAULTS.put("arGlInterface", "N");
        CI_DEFAULTS.put("stockTransactionsJournalId", "ST");
        CI_DEFAULTS.put("cashReceiptJournalId", "CR");
        CI_DEFAULTS.put("invoiceRegisterJournalId", "IR");
        CI_DEFAULTS.put("checkRegisterJournal", "CD");
        CI_DEFAULTS.put("expenseDistributionJournal", "ED");
        CI_DEFAULTS.put("financeChargeJournalId", "FC");
        CI_DEFAULTS.put("receiveRegister", "RR");
        CI_DEFAULTS.put("stockRegisterNumber", Long.valueOf(0L));
        CI_DEFAULTS.put("dailyExpenseDistributionRegister", "000000");
        CI_DEFAULTS.put("batchSequencing", "N");
        CI_DEFAULTS.put("onHandAdjAffectGL", "N");
        CI_DEFAULTS.put("checkReconciliation", "N");
        CI_DEFAULTS.put("glTransactionReceiving", "N");
        CI_DEFAULTS.put("postCostOfGoodsSoldWorD", "D");
        CI_DEFAULTS.put("nextVoucherNumber", "000001");
        CI_DEFAULTS.put("billings", "N");
        CI_DEFAULTS.put("dailyApCheckRegister", "000000");
        CI_DEFAULTS.put("monthlyCheckRegister", "000000");
        CI_DEFAULTS.put("monthlyStockRegisterFlag", "N");
        CI_DEFAULTS.put("poRegisterRequired", "N");
        CI_DEFAULTS.put("printDateType", "D");
        CI_DEFAULTS.put("arAgingMethod", "I");
        CI_DEFAULTS.put("arControl1", "N");
        CI_DEFAULTS.put("arControl2", "N");
        CI_DEFAULTS.put("arControl3", "N");
        CI_DEFAULTS.put("arControl4", "N");
        CI_DEFAULTS.put("arDaysControl1", Long.valueOf(30L));
        CI_DEFAULTS.put("arDaysControl2", Long.valueOf(60L));
        CI_DEFAULTS.put("arDaysControl3", Long.valueOf(90L));
        CI_DEFAULTS.put("arDaysControl4", Long.valueOf(120L));
        CI_DEFAULTS.put("minimumFinanceCharge", Double.valueOf(0));
        CI_DEFAULTS.put("minimumControlAmount", Double.valueOf(0));
        CI_DEFAULTS.put("termsMessageFlag", "N");
        CI_DEFAULTS.put("creditLimitCheck", "N");
        CI_DEFAULTS.put("printFinanceChargeMessage", "N");
        // IcCoin2 defaults are filled in the same block as the company defaults; both maps are
        // read only when a row is created.
        IC_DEFAULTS.put("primaryCostingMethod", "A");
        IC_DEFAULTS.put("lifoFifoFlag", "N");
        IC_DEFAULTS.put("outOfStockDecision", "B");
        IC_DEFAULTS.put("commissionCostMethod", "A");
        IC_DEFAULTS.put("commonCostMethod", "A");
        IC_DEFAULTS.put("landedCostMethod", "N");
        IC_DEFAULTS.put("serialLotNumberSupport", "N");
        IC_DEFAULTS.put("serialLotUsedFlag", "N");
        IC_DEFAULTS.put("decimalsInUnitPrice", Long.valueOf(2L));
        IC_DEFAULTS.put("decimalsInInventoryQuantity", Long.valueOf(2L));
        IC_DEFAULTS.put("useStandardUnitOfMeasureTable", "Y");
        IC_DEFAULTS.put("hasCoreItems", "N");
        IC_DEFAULTS.put("coreStartingLine", Long.valueOf(900L));
        IC_DEFAULTS.put("costMethodForCompare", "A");
        IC_DEFAULTS.put("autoUpdateVendor", "Y");
        IC_DEFAULTS.put("showCostInSoe", "N");
        IC_DEFAULTS.put("printBinLocationOnShipper", "N");
        IC_DEFAULTS.put("binLocationSortInvoice", "N");
        IC_DEFAULTS.put("binLocationSortShipper", "N");
        IC_DEFAULTS.put("accumulatedQtyBreakPricing", "N");
        IC_DEFAULTS.put("contractPriceForJobs", "N");
        IC_DEFAULTS.put("poPriceClassCost", "N");
        CI_DEFAULTS.put("mixCase", "Y");
        CI_DEFAULTS.put("commissionMethod", "N");
        CI_DEFAULTS.put("printDropShipItemsOnShippingPapers", "N");
        CI_DEFAULTS.put("backOrderProcedure", "M");
        CI_DEFAULTS.put("printReturnAuthorization", "N");
        CI_DEFAULTS.put("allowShippingPaperPrintFromSoem", "Y");
        CI_DEFAULTS.put("allowInvoicePrintFromSoe", "Y");
        CI_DEFAULTS.put("allowInvoicePrintFromSom", "Y");
        CI_DEFAULTS.put("cursorStopAtDivisionInSoe", "N");
        CI_DEFAULTS.put("customerCodeMethod", "M");
        CI_DEFAULTS.put("defaultSopDocumentType", "O");
        CI_DEFAULTS.put("stopAtSalesmanInOrderEntry", "N");
        CI_DEFAULTS.put("invoiceEqualOrder", "N");
        CI_DEFAULTS.put("cartPurge", "N");
        CI_DEFAULTS.put("invoiceOutputEmail", "N");
        CI_DEFAULTS.put("invoiceOutputFax", "N");
        CI_DEFAULTS.put("invoiceOutputPrint", "Y");
        CI_DEFAULTS.put("allowShipGreaterThanDue", "N");
        CI_DEFAULTS.put("numberOfDaysForDelivery", "0");
        CI_DEFAULTS.put("retainInvoiceNumberWhenReleased", "N");
        CI_DEFAULTS.put("shipperOutputEmail", "N");
        CI_DEFAULTS.put("shipperOutputFax", "N");
        CI_DEFAULTS.put("shipperOutputPrint", "Y");
        CI_DEFAULTS.put("stopAtApDivision", "N");
        CI_DEFAULTS.put("miscChargeTaxable", "N");
        CI_DEFAULTS.put("faxingMethod", "N");
        CI_DEFAULTS.put("lprCommand", "lp");
        CI_DEFAULTS.put("usePrintQueue", "N");
        CI_DEFAULTS.put("faxAttempts", "3");
        CI_DEFAULTS.put("logPageView", "N");
        CI_DEFAULTS.put("logLogin", "N");
        CI_DEFAULTS.put("emailErrors", "N");
        CI_DEFAULTS.put("faxServerSmtpPort", "25");
        CI_DEFAULTS.put("compressReports", "N");
        CI_DEFAULTS.put("dailyBookingReportRequired", "N");
        CI_DEFAULTS.put("passiveFax", "N");
        CI_DEFAULTS.put("faxPurgeDays", "30");
        CI_DEFAULTS.put("landscapeOsPrintingString", "-o landscape");
        CI_DEFAULTS.put("portraitOsPrintingString", "-o portrait");
        CI_DEFAULTS.put("maxListSize", Long.valueOf(5000L));
        CI_DEFAULTS.put("watchQueryCount", "N");
        CI_DEFAULTS.put("queryCountMax", Long.valueOf(0L));
        CI_DEFAULTS.put("queryCountDelay", Long.valueOf(0L));
        CI_DEFAULTS.put("createCoverPage", "N");
        CI_DEFAULTS.put("monitorSessions", "N");
        // Last company default; the record gets these values only when getRecordForUpdate creates
        // it.
        CI_DEFAULTS.put("quantityForFreight", "S");    }

    // ------------------------------------------------------------------ settings

    public String getCompanyName() throws GenericEntityException {
        // Throws when the record cannot be read, unlike the getters built on companyField, which
        // log and return their default.
        return string(companyValue("companyName"), "Company");
    }

    public String getName2() throws GenericEntityException {
        return string(companyValue("name2"), "");
    }

    public String getAddress1() throws GenericEntityException {
        return string(companyValue("address1"), "");
    }

    public String getAddress2() throws GenericEntityException {
        return string(companyValue("address2"), "");
    }

    public String getCity() throws GenericEntityException {
        return string(companyValue("city"), "");
    }

    public String getState() throws GenericEntityException {
        return string(companyValue("state"), "");
    }

    public String getZip() throws GenericEntityException {
        return string(companyValue("zip"), "");
    }

    public String getPhone() throws GenericEntityException {
        return string(companyValue("phone"), "");
    }

    public String getFax() throws GenericEntityException {
        return string(companyValue("fax"), "");
    }

    public String getEmailContact() {
        // A read failure is logged and gives an empty string.
        return string(companyField("emailContact"), "");
    }

    public String getBetaEmailAddress() {
        return string(companyField("betaEmailAddress"), "");
    }

    public int getCurrentGlFiscalYear() throws GenericEntityException {
        // Falls back to the current calendar year when record 1 is missing or the field is blank
        // or not a whole number.
        return integer(companyValue("currentGlFiscalYear"), currentYear());
    }

    public int getCurrentPeriodNumber() {
        // Defaults to the current calendar month, 1 to 12.
        return integer(companyField("currentPeriodNumber"), currentMonth());
    }

    public int getNumberOfAccountingPeriods() {
        // Defaults to 12 periods, though period date records hold up to MAX_PERIODS.
        return integer(companyField("numberOfAccountingPeriods"), 12);
    }

    public int getRetentionPeriodNumber() {
        return integer(companyField("retentionPeriodNumber"), 12);
    }

    public String getSuspenseGlCode() throws GenericEntityException {
        return string(companyValue("suspenseGlCode"), "");
    }

    public String getRetainedEarningsGlCode() {
        return string(companyField("retainedEarningsGlCode"), "");
    }

    public String getLastSequentialJournalNum() {
        // Default six-zero text matches the width nextCounter keeps for journal numbers.
        return string(companyField("lastSequentialJournalNum"), "000000");
    }

    public String getSequentialJournalNum() {
        // The counter that getNextSequentialJournalId advances.
        return string(companyField("sequentialJournalNum"), "000000");
    }

    public String getBatchUpdateFlag() {
        return string(companyField("batchUpdateFlag"), "N");
    }

    public String getCurrentUpdatePhase() {
        return string(companyField("currentUpdatePhase"), "");
    }

    public String getCycleEntered() {
        return string(companyField("cycleEntered"), "");
    }

    public double getDailyCashJournal() throws GenericEntityException {
        return decimal(companyValue("dailyCashJournal"), 0);
    }

    public double getDailyInvoiceRegisterTotal() throws GenericEntityException {
        return decimal(companyValue("dailyInvoiceRegisterTotal"), 0);
    }

    public String getArAccountingPeriod() throws GenericEntityException {
        return string(companyValue("arAccountingPeriod"), twoDigits(currentMonth()));
    }

    public String getArFiscalYear() throws GenericEntityException {
        return string(companyValue("arFiscalYear"), Integer.toString(currentYear()));
    }

    public String getArPostSalesWorD() {
        return string(companyField("arPostSalesWorD"), "D");
    }

    public String getArGlInterface() {
        return string(companyField("arGlInterface"), "N");
    }

    public String getStockTransactionsJournalId() {
        return string(companyField("stockTransactionsJournalId"), "ST");
    }

    public String getCashReceiptJournalId() throws GenericEntityException {
        return string(companyValue("cashReceiptJournalId"), "CR");
    }

    public String getInvoiceRegisterJournalId() throws GenericEntityException {
        return string(companyValue("invoiceRegisterJournalId"), "IR");
    }

    public String getCheckRegisterJournal() {
        return string(companyField("checkRegisterJournal"), "CD");
    }

    public String getExpenseDistributionJournal() {
        return string(companyField("expenseDistributionJournal"), "ED");
    }

    public String getFinanceChargeJournalId() throws GenericEntityException {
        return string(companyValue("financeChargeJournalId"), "FC");
    }

    public String getReceiveRegister() {
        return string(companyField("receiveRegister"), "RR");
    }

    public long getStockRegisterNumber() {
        return longValue(companyField("stockRegisterNumber"), 0);
    }

    public String getDailyExpenseDistributionRegister() {
        return string(companyField("dailyExpenseDistributionRegister"), "000000");
    }

    public String getBatchSequencing() throws GenericEntityException {
        return string(companyValue("batchSequencing"), "N");
    }

    public String getCheckFlag() {
        // Returns the raw field with no default, so a missing record or blank field gives null or
        // the stored text as is.
        return (String) companyField("checkFlag");
    }

    public String getOnHandAdjAffectGL() {
        return string(companyField("onHandAdjAffectGL"), "N");
    }

    public String getCashAccount() {
        return string(companyField("cashAccount"), "");
    }

    public String getCheckReconciliation() throws GenericEntityException {
        return string(companyValue("checkReconciliation"), "N");
    }

    public String getDefaultLiabilityAccount() {
        return string(companyField("defaultLiabilityAccount"), "");
    }

    public String getFreightAccount() {
        return string(companyField("freightAccount"), "");
    }

    public String getGlTransactionReceiving() {
        return string(companyField("glTransactionReceiving"), "N");
    }

    public String getPostCostOfGoodsSoldWorD() {
        return string(companyField("postCostOfGoodsSoldWorD"), "D");
    }

    public String getNextVoucherNumber() {
        // Read only; nothing in this class advances this counter, setNextVoucherNumber stores it.
        return string(companyField("nextVoucherNumber"), "000001");
    }

    public String getAccountsPayableVoucher() {
        return string(companyField("accountsPayableVoucher"), "");
    }

    public String getBillings() {
        return string(companyField("billings"), "N");
    }

    public String getDailyApCheckRegister() {
        // The counter that getNextDailyApCheckRegister advances.
        return string(companyField("dailyApCheckRegister"), "000000");
    }

    public String getMerchandiseSales() throws GenericEntityException {
        return string(companyValue("merchandiseSales"), "");
    }

    public String getMonthlyCheckRegister() {
        return string(companyField("monthlyCheckRegister"), "000000");
    }

    public String getMonthlyStockRegisterFlag() {
        return string(companyField("monthlyStockRegisterFlag"), "N");
    }

    public String getPoRegisterRequired() {
        return string(companyField("poRegisterRequired"), "N");
    }

    public String getPrintDateType() {
        return string(companyField("printDateType"), "D");
    }

    public String getArAgingMethod() throws GenericEntityException {
        return string(companyValue("arAgingMethod"), "I");
    }

    public String getArControl1() {
        return string(companyField("arControl1"), "N");
    }

    public String getArControl2() {
        return string(companyField("arControl2"), "N");
    }

    public String getArControl3() {
        return string(companyField("arControl3"), "N");
    }

    public String getArControl4() {
        return string(companyField("arControl4"), "N");
    }

    public int getArDaysControl1() {
        // Aging bucket limits default to 30, 60, 90 and 120 days.
        return integer(companyField("arDaysControl1"), 30);
    }

    public int getArDaysControl2() {
        return integer(companyField("arDaysControl2"), 60);
    }

    public int getArDaysControl3() {
        return integer(companyField("arDaysControl3"), 90);
    }

    public int getArDaysControl4() {
        return integer(companyField("arDaysControl4"), 120);
    }

    public double getMinimumFinanceCharge() throws GenericEntityException {
        return decimal(companyValue("minimumFinanceCharge"), 0);
    }

    public double getMinimumControlAmount() {
        return decimal(companyField("minimumControlAmount"), 0);
    }

    public String getTermsMessageFlag() {
        return string(companyField("termsMessageFlag"), "N");
    }

    public String getCreditLimitCheck() {
        return string(companyField("creditLimitCheck"), "N");
    }

    public boolean getDoPrintFinanceChargeMessage() {
        // True only when the stored flag is Y.
        return flag(companyField("printFinanceChargeMessage"), "N");
    }

    public String getDunningCurrentMessageOne() {
        return string(companyField("dunningCurrentMessageOne"), "");
    }

    public String getDunningCurrentMessageTwo() {
        return string(companyField("dunningCurrentMessageTwo"), "");
    }

    public String getDunning30MessageOne() {
        return string(companyField("dunning30MessageOne"), "");
    }

    public String getDunning30MessageTwo() {
        return string(companyField("dunning30MessageTwo"), "");
    }

    public String getDunning60MessageOne() {
        return string(companyField("dunning60MessageOne"), "");
    }

    public String getDunning60MessageTwo() {
        return string(companyField("dunning60MessageTwo"), "");
    }

    public String getDunning120MessageOne() {
        return string(companyField("dunning120MessageOne"), "");
    }

    public String getDunning120MessageTwo() {
        return string(companyField("dunning120MessageTwo"), "");
    }

    public String getTermsCodeOne() {
        return string(companyField("termsCodeOne"), "");
    }

    public String getTermsCodeTwo() {
        return string(companyField("termsCodeTwo"), "");
    }

    public String getTermsCodeThree() {
        return string(companyField("termsCodeThree"), "");
    }

    public String getTermsCodeFour() {
        return string(companyField("termsCodeFour"), "");
    }

    public String getTermsMessageOne() {
        return string(companyField("termsMessageOne"), "");
    }

    public String getTermsMessageTwo() {
        return string(companyField("termsMessageTwo"), "");
    }

    public String getPrimaryCostingMethod() {
        // Read from the IcCoin2 row rather than record 1; isPrimaryCostingMethodLifoFifo compares
        // it with F.
        return string(icCoin2Field("primaryCostingMethod"), "A");
    }

    public String getDefaultWarehouseCode() throws GenericEntityException {
        // Throws on read errors, unlike the IcCoin2 getters built on icCoin2Field.
        return string(icCoin2Value("defaultWarehouseCode"), "");
    }

    public String getLifoFifoFlag() {
        return string(icCoin2Field("lifoFifoFlag"), "N");
    }

    public String getOutOfStockDecision() throws GenericEntityException {
        return string(icCoin2Value("outOfStockDecision"), "B");
    }

    public String getCommissionCostMethod() {
        return string(icCoin2Field("commissionCostMethod"), "A");
    }

    public String getCommonCostMethod() throws GenericEntityException {
        return string(icCoin2Value("commonCostMethod"), "A");
    }

    public String getLandedCostMethod() {
        return string(icCoin2Field("landedCostMethod"), "N");
    }

    public String getSerialLotNumberSupport() throws GenericEntityException {
        return string(icCoin2Value("serialLotNumberSupport"), "N");
    }

    public String getSerialLotUsedFlag() throws GenericEntityException {
        return string(icCoin2Value("serialLotUsedFlag"), "N");
    }

    public int getDecimalsInUnitPrice() {
        // Defaults to two decimals when the IcCoin2 row is missing or the field is blank.
        return integer(icCoin2Field("decimalsInUnitPrice"), 2);
    }

    public int getDecimalsInInventoryQuantity() {
        return integer(icCoin2Field("decimalsInInventoryQuantity"), 2);
    }

    public String getUseStandardUnitOfMeasureTable() {
        return string(icCoin2Field("useStandardUnitOfMeasureTable"), "Y");
    }

    public boolean getHasCoreItems() {
        return flag(icCoin2Field("hasCoreItems"), "N");
    }

    public int getCoreStartingLine() {
        return integer(icCoin2Field("coreStartingLine"), 900);
    }

    public String getDefaultMerchandiseClassMiscCharges() {
        return string(icCoin2Field("defaultMerchandiseClassMiscCharges"), "");
    }

    public String getDefaultMerchandiseClassNonStockItems() {
        return string(icCoin2Field("defaultMerchandiseClassNonStockItems"), "");
    }

    public String getMerchandiseClass() throws GenericEntityException {
        return string(icCoin2Value("merchandiseClass"), "");
    }

    public String getCostMethodForCompare() {
        return string(icCoin2Field("costMethodForCompare"), "A");
    }

    public String getAutoUpdateVendor() {
        return string(icCoin2Field("autoUpdateVendor"), "Y");
    }

    private String getPhysicalInventoryAdjustmentAccount() {
        // Private; read by getPhysicalInventoryAdjustmentAccountValue to look up the account.
        return string(icCoin2Field("physicalInventoryAdjustmentAccount"), "");
    }

    public boolean getBooleanShowCostInSoe() {
        return flag(icCoin2Field("showCostInSoe"), "N");
    }

    public boolean getDoPrintBinLocationOnShipper() {
        return flag(icCoin2Field("printBinLocationOnShipper"), "N");
    }

    private boolean binLocationSortInvoice() {
        // Private; reached through getDoBinLocationSort with document type I.
        return flag(icCoin2Field("binLocationSortInvoice"), "N");
    }

    private boolean binLocationSortShipper() {
        // Private; reached through getDoBinLocationSort with document type S.
        return flag(icCoin2Field("binLocationSortShipper"), "N");
    }

    public boolean isAccumulatedQtyBreakPricingSupported() {
        return flag(icCoin2Field("accumulatedQtyBreakPricing"), "N");
    }

    public boolean useContractPriceForJobs() {
        return flag(icCoin2Field("contractPriceForJobs"), "N");
    }

    public String getPoPriceClassCost() {
        return string(icCoin2Field("poPriceClassCost"), "N");
    }

    public String getInternalCustomerCode() {
        return string(companyField("internalCustomerCode"), "");
    }

    public String getDefaultDivision() {
        return string(companyField("defaultDivision"), "");
    }

    public boolean isMixCase() {
        // Defaults to true, since a blank value uses Y.
        return flag(companyField("mixCase"), "Y");
    }

    public String getCommissionMethod() throws GenericEntityException {
        return string(companyValue("commissionMethod"), "N");
    }

    public String getPrintDropShipItemsOnShippingPapers() {
        return string(companyField("printDropShipItemsOnShippingPapers"), "N");
    }

    public String getBackOrderProcedure() throws GenericEntityException {
        return string(companyValue("backOrderProcedure"), "M");
    }

    public boolean getPrintReturnAuthroization() {
        // Reads the printReturnAuthorization field and is true only for Y.
        return flag(companyField("printReturnAuthorization"), "N");
    }

    public boolean getAllowShippingPaperPrintFromSOEM() {
        return flag(companyField("allowShippingPaperPrintFromSoem"), "Y");
    }

    public boolean getAllowInvoicePrintFromSOE() {
        return flag(companyField("allowInvoicePrintFromSoe"), "Y");
    }

    public boolean getAllowInvoicePrintFromSOM() {
        return flag(companyField("allowInvoicePrintFromSom"), "Y");
    }

    public String getAfterItemFieldName() {
        return string(companyField("afterItemFieldName"), "");
    }

    public String getCursorStopAtDivsionInSOE() {
        return string(companyField("cursorStopAtDivisionInSoe"), "N");
    }

    public String getCustomerCodeClass() {
        return string(companyField("customerCodeClass"), "");
    }

    public String getCustomerCodeMethod() {
        return string(companyField("customerCodeMethod"), "M");
    }

    public String getDefaultSOPDocumentType() {
        return string(companyField("defaultSopDocumentType"), "O");
    }

    public String getDefaultShipToCode() {
        return string(companyField("defaultShipToCode"), "");
    }

    public boolean getDoStopAtSalesmanInOrderEntry() {
        return flag(companyField("stopAtSalesmanInOrderEntry"), "N");
    }

    public boolean getDoInvoiceEqualOrder() {
        return flag(companyField("invoiceEqualOrder"), "N");
    }

    public boolean getDoesCartPurge() {
        return flag(companyField("cartPurge"), "N");
    }

    public String getInvoiceOutputEmail() {
        return string(companyField("invoiceOutputEmail"), "N");
    }

    public String getInvoiceOutputFax() {
        return string(companyField("invoiceOutputFax"), "N");
    }

    public String getInvoiceOutputPrint() {
        return string(companyField("invoiceOutputPrint"), "Y");
    }

    public boolean getIsAllowShipGreaterThenDue() {
        return flag(companyField("allowShipGreaterThanDue"), "N");
    }

    public String getNumberOfDaysForDelivery() {
        return string(companyField("numberOfDaysForDelivery"), "0");
    }

    public String getRetainInvoiceNumberWhenOrderIsReleased() {
        return string(companyField("retainInvoiceNumberWhenReleased"), "N");
    }

    public String getShipperOutputEmail() {
        return string(companyField("shipperOutputEmail"), "N");
    }

    public String getShipperOutputFax() {
        return string(companyField("shipperOutputFax"), "N");
    }

    public String getShipperOutputPrint() {
        return string(companyField("shipperOutputPrint"), "Y");
    }

    public String getStopAtApDivision() throws GenericEntityException {
        return string(companyValue("stopAtApDivision"), "N");
    }

    public String getWillCallMessage() {
        return string(companyField("willCallMessage"), "");
    }

    public String getMiscChargeTaxable() {
        return string(companyField("miscChargeTaxable"), "N");
    }

    private String getFaxingMethod() {
        // Private; the getIs...FaxingMethod and getDoesFax checks interpret this code.
        return string(companyField("faxingMethod"), "N");
    }

    public String getLprCommand() {
        return string(companyField("lprCommand"), "lp");
    }

    public boolean getDoUsePrintQueue() {
        return flag(companyField("usePrintQueue"), "N");
    }

    public String getFaxAttempts() {
        return string(companyField("faxAttempts"), "3");
    }

    public String getFaxFailNotify() {
        return string(companyField("faxFailNotify"), "");
    }

    public boolean isLogPageView() {
        return flag(companyField("logPageView"), "N");
    }

    public boolean isLogLogin() {
        return flag(companyField("logLogin"), "N");
    }

    public boolean isEmailErrors() {
        return flag(companyField("emailErrors"), "N");
    }

    public String getCygwinRoot() {
        return string(companyField("cygwinRoot"), "");
    }

    public String getFaxCommPort() {
        return string(companyField("faxCommPort"), "");
    }

    public String getFaxServerSmtpHost() {
        return string(companyField("faxServerSmtpHost"), "");
    }

    public String getFaxServerSmtpPort() {
        return string(companyField("faxServerSmtpPort"), "25");
    }

    public String getFaxServerUser() {
        return string(companyField("faxServerUser"), "");
    }

    public String getFaxServerPassword() {
        return string(companyField("faxServerPassword"), "");
    }

    private String getFaxDialPrefix() {
        // Private; getDialNumber puts it in front of the fax number's digits.
        return string(companyField("faxDialPrefix"), "");
    }

    public boolean getCompressReports() {
        return flag(companyField("compressReports"), "N");
    }

    public String getDailyBookingReportRequired() throws GenericEntityException {
        return string(companyValue("dailyBookingReportRequired"), "N");
    }

    public boolean getDoPassiveFax() {
        return flag(companyField("passiveFax"), "N");
    }

    public String getEDIControlNumber() {
        return string(companyField("ediControlNumber"), "");
    }

    public String getEDINotify() {
        return string(companyField("ediNotify"), "");
    }

    public String getFaxPurgeDays() {
        return string(companyField("faxPurgeDays"), "30");
    }

    public String getFaxWatermarkStaticString() {
        return string(companyField("faxWatermarkStaticString"), "");
    }

    public String getLandscapeOSPrintingString() {
        return string(companyField("landscapeOsPrintingString"), "-o landscape");
    }

    public String getPortraitOSPrintingString() {
        return string(companyField("portraitOsPrintingString"), "-o portrait");
    }

    public int getMaxListSize() {
        // Defaults to 5000 when unset.
        return integer(companyField("maxListSize"), 5000);
    }

    public boolean getWatchQueryCount() {
        return flag(companyField("watchQueryCount"), "N");
    }

    public int getQueryCountMax() {
        return integer(companyField("queryCountMax"), 0);
    }

    public int getQueryCountDelay() {
        return integer(companyField("queryCountDelay"), 0);
    }

    private String getSunbeltOperatorLoginName() {
        // Login name of an operator; getSunbeltOperator looks the Operator row up by it.
        return string(companyField("sunbeltOperator"), "");
    }

    // ------------------------------------------------------------------ setters of record 1

    public void setBusinessDate(Date date) throws GenericEntityException {
        // Stored as given, so the caller must pass a java.sql.Date; null clears the field and
        // getBusinessDate then reports today.
        setCompanyField("businessDate", date);
    }

    public void setCurrentGlFiscalYear(int year) throws GenericEntityException {
        // Stored as a Long to match the numeric default in CI_DEFAULTS.
        setCompanyField("currentGlFiscalYear", Long.valueOf(year));
    }

    public void setCurrentPeriodNumber(int period) throws GenericEntityException {
        setCompanyField("currentPeriodNumber", Long.valueOf(period));
    }

    public void setNumberOfAccountingPeriods(int periods) throws GenericEntityException {
        setCompanyField("numberOfAccountingPeriods", Long.valueOf(periods));
    }

    public void setRetentionPeriodNumber(int period) throws GenericEntityException {
        setCompanyField("retentionPeriodNumber", Long.valueOf(period));
    }

    public void setSuspenseGlCode(String glCode) throws GenericEntityException {
        setCompanyField("suspenseGlCode", glCode);
    }

    public void setRetainedEarningsGlCode(String glCode) throws GenericEntityException {
        setCompanyField("retainedEarningsGlCode", glCode);
    }

    public void setLastSequentialJournalNum(String journalNum) throws GenericEntityException {
        setCompanyField("lastSequentialJournalNum", journalNum);
    }

    public void setCurrentPeriodBeginDate(java.util.Date date) throws GenericEntityException {
        // Converts through date(), so a timestamp is stored as a java.sql.Date and null clears the
        // field, after which getCurrentPeriodBeginDate falls back to record 66.
        setCompanyField("currentPeriodBeginDate", date(date));
    }

    public void setCurrentPeriodEndDate(java.util.Date date) throws GenericEntityException {
        // Null clears the field, and getCurrentPeriodEndDate then falls back to record 67.
        setCompanyField("currentPeriodEndDate", date(date));
    }

    public void setNextVoucherNumber(String voucherNumber) throws GenericEntityException {
        setCompanyField("nextVoucherNumber", voucherNumber);
    }

    public void setAccountsPayableVoucher(String voucher) throws GenericEntityException {
        setCompanyField("accountsPayableVoucher", voucher);
    }

    public void setDailyExpenseDistributionRegister(String register) throws GenericEntityException {
        setCompanyField("dailyExpenseDistributionRegister", register);
    }

    public void setDailyInvoiceRegisterTotal(double total) throws GenericEntityException {
        setCompanyField("dailyInvoiceRegisterTotal", Double.valueOf(total));
    }

    public void setInvoiceMessage1(String message) throws GenericEntityException {
        setCompanyField("invoiceMessage1", message);
    }

    public void setInvoiceMessage2(String message) throws GenericEntityException {
        setCompanyField("invoiceMessage2", message);
    }

    public void setPoPriceClass(String priceClass) throws GenericEntityException {
        // Writes the IcCoin2 row, not record 1, creating it with IC_DEFAULTS when missing.
        setIcCoin2Field("poPriceClass", priceClass);
    }

    public void setPoPriceClassCost(String priceClassCost) throws GenericEntityException {
        setIcCoin2Field("poPriceClassCost", priceClassCost);
    }

    // ------------------------------------------------------------------ dates and periods

    /**
     * The business date of record 1; today while none is set.
     */
    public Date getBusinessDate() {
        // A read error, a missing field or a non-date value all lead to today's date.
        Date d = date(companyField("businessDate"));
        // Falls back to today at midnight rather than the current time.
        return d != null ? d : getTodayDate();
    }

    public String getBusinessDateAsString() {
        // A new formatter each call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("MM/dd/yyyy").format(getBusinessDate());
    }

    public GregorianCalendar getBusinessCal() {
        // Uses the default time zone and locale.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(getBusinessDate());
        return cal;
    }

    public Calendar getTodayCal() {
        return new GregorianCalendar();
    }

    public Date getTodayDate() {
        GregorianCalendar cal = new GregorianCalendar();
        // Clearing hour, minute, second and millisecond gives midnight at the start of today in
        // the default time zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Date(cal.getTimeInMillis());
    }

    public Date getTodayCurrentDateAndTime() {
        // Keeps the time of day, unlike getTodayDate.
        return new Date(System.currentTimeMillis());
    }

    /** the earliest date the application deals with */
    public Date getBotDate() {
        // Date.valueOf builds a new object each call, so a caller changing it affects no one else.
        return Date.valueOf("1900-01-01");
    }

    /** the expiry date of what never expires */
    public Date getPermanentDate() {
        // A new object each call, like getBotDate.
        return Date.valueOf("9999-12-31");
    }

    public String getFiscalYear() throws GenericEntityException {
        // Reads the same field as getCurrentGlFiscalYear but returns it as text and lets read
        // errors through.
        return Integer.toString(integer(companyValue("currentGlFiscalYear"), currentYear()));
    }

    public String getAccountingPeriod() throws GenericEntityException {
        // Current period number as two-digit text, falling back to the calendar month.
        return twoDigits(integer(companyValue("currentPeriodNumber"), currentMonth()));
    }

    public Date getCurrentPeriodBeginDate() {
        // An explicit begin date on record 1 wins; otherwise record 66 for the current period,
        // e.g. period 3 gives periodDate3 of record 66 or the first of March of the fiscal year.
        Date d = date(companyField("currentPeriodBeginDate"));
        return d != null ? d : getDate(66, getCurrentPeriodNumber());
    }

    public Date getCurrentPeriodEndDate() {
        // Falls back to the period end date of record 67 for the current period.
        Date d = date(companyField("currentPeriodEndDate"));
        return d != null ? d : getDate(67, getCurrentPeriodNumber());
    }

    public Boolean getIsOnHandAdjAffectedByGl() {
        // True only when the setting is Y in either case.
        return Boolean.valueOf(getOnHandAdjAffectGL().equalsIgnoreCase("Y"));
    }

    /**
     * Date of accounting period 1..13 from the period date records: 63/64 begin and end of the
     * past year, 66/67 of the current year and 68/69 of the future year. A date not stored yet is
     * the first or last day of month "period" of that fiscal year. Dates changed by setDate are
     * seen here before they are saved.
     */
    public Date getDate(int recNo, int period) {
        // Periods outside 1 to 13 give null rather than an exception, unlike setDate.
        if (period < 1 || period > MAX_PERIODS) return null;
        // Unsaved edits from setDate are consulted first, so callers see dates before save stores
        // them.
        GenericValue record = pendingRecords.get(Integer.valueOf(recNo));
        if (record == null) {
            try {
                // Cached read; a read error is logged and treated as no record, so the computed
                // default applies.
                record = getRecord(recNo);
            } catch (GenericEntityException e) {
                Debug.logError(e, "Could not read company record " + recNo, module);
            }
        }
        // The field name is built from the period, e.g. periodDate13 for period 13.
        Date d = record == null ? null : date(record.get("periodDate" + period));
        if (d != null) return d;
        // Null only when recNo is not one of the six period date records.
        return getDefaultPeriodDate(recNo, period);
    }

    /**
     * With businessDate set, the business date; otherwise getDate(recNo, period).
     */
    public Date getDate(boolean businessDate, int recNo, int period) {
        if (businessDate) return getBusinessDate();
        return getDate(recNo, period);
    }

    private Date getDefaultPeriodDate(int recNo, int period) {
        // Defaults are based on the fiscal year of record 1, or the current calendar year when
        // that is unset.
        int year = integer(companyField("currentGlFiscalYear"), currentYear());
        boolean begin;
        switch (recNo) {
            // Records 63 and 64 are a year back, 66 and 67 the fiscal year itself, and 68 and 69 a
            // year ahead; even numbers hold begin dates only for 64 and 68? No: 63, 66 and 68 are
            // begin dates, 64, 67 and 69 end dates.
            case 63: year--; begin = true; break;
            case 64: year--; begin = false; break;
            case 66: begin = true; break;
            case 67: begin = false; break;
            case 68: year++; begin = true; break;
            case 69: year++; begin = false; break;
            // Any other record number has no default date.
            default: return null;
        }
        // Period 13 is clamped to December, so it defaults to the same dates as period 12.
        int month = Math.min(period, 12) - 1;
        // Calendar months are 0-based, so period 1 becomes January; the calendar starts at
        // midnight of the 1st in the default time zone.
        GregorianCalendar cal = new GregorianCalendar(year, month, 1);
        // End dates take the month's real last day, e.g. period 2 of record 67 gives the 28th or
        // 29th of February depending on leap year.
        if (!begin) cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Date(cal.getTimeInMillis());
    }

    /**
     * Changes a period date of record recNo; save(recNo) stores it.
     */
    public synchronized void setDate(int recNo, int period, java.util.Date date) throws GenericEntityException {
        // Rejects periods outside 1 to 13, whereas getDate just returns null for them.
        if (period < 1 || period > MAX_PERIODS) {
            throw new IllegalArgumentException("Accounting period " + period + " is not within 1 to " + MAX_PERIODS);
        }
        Integer key = Integer.valueOf(recNo);
        GenericValue record = pendingRecords.get(key);
        if (record == null) {
            // The first change to a record reads it uncached, creating it in the database with
            // only its key when missing, and holds it until save.
            record = getRecordForUpdate(recNo);
            // Later changes to the same record accumulate on this one held value until it is
            // stored.
            pendingRecords.put(key, record);
        }
        // Converts through date(), so a timestamp becomes a java.sql.Date and null clears that
        // period.
        record.set("periodDate" + period, date(date));
    }

    /**
     * Stores the changes made to record recNo by setDate.
     */
    public synchronized void save(int recNo) throws GenericEntityException {
        // Taken out of pendingRecords before storing; a record with no pending changes does
        // nothing.
        GenericValue record = pendingRecords.remove(Integer.valueOf(recNo));
        if (record != null) record.store();
    }

    /**
     * Stores every record with changes not saved yet. Settings changed through their setters are
     * stored at once.
     */
    public synchronized void save() throws GenericEntityException {
        // Iterates over a copy of the keys because save(int) removes entries; the instance lock is
        // reentrant, so the nested synchronized call proceeds.
        List<Integer> keys = new ArrayList<Integer>(pendingRecords.keySet());
        for (Integer key : keys) {
            // An exception from one store ends the loop, leaving the records not yet reached still
            // pending.
            save(key.intValue());
        }
    }

    /**
     * The text (recdes) of record recNo from position start on; null when there is no record.
     */
    public String getSubString(int recNo, int start) throws GenericEntityException {
        // Cached read, so a missing record gives null while a record with short text gives an
        // empty string.
        GenericValue record = getRecord(recNo);
        if (record == null) return null;
        String recdes = record.getString("recdes");
        // A start at or past the end gives "": text of length 10 with start 10 returns "", while
        // start 4 returns the last 6 characters.
        if (recdes == null || recdes.length() <= start) return "";
        return recdes.substring(start);
    }

    public String getNextSequentialJournalId() throws GenericEntityException {
        // Advances sequentialJournalNum first, then copies the same value into
        // lastSequentialJournalNum, e.g. both become "000008" after "000007"; the two are separate
        // stores.
        String next = nextCounter("sequentialJournalNum");
        setCompanyField("lastSequentialJournalNum", next);
        return next;
    }

    public String getNextDailyApCheckRegister() throws GenericEntityException {
        // Same counter rules as the journal number: at least six digits, stored before returning.
        return nextCounter("dailyApCheckRegister");
    }

    /**
     * A new lot number from the sequence of the lotfifo table, the one its serial column uses.
     */
    public long getLotNumber() throws GenericEntityException {
        // Goes past the entity engine to a raw JDBC connection of the group helper named for the
        // com.fenvovex group.
        org.ofbiz.entity.jdbc.DatabaseUtil dbUtil = new org.ofbiz.entity.jdbc.DatabaseUtil(delegator.getGroupHelperName("com.fenvovex"));
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = dbUtil.getConnection();
            // nextval advances the database sequence, so every call consumes a number whether or
            // not the caller uses it.
            ps = connection.prepareStatement("select nextval('lotfifo_lotnum_seq')");
            rs = ps.executeQuery();
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            // SQL errors are wrapped so callers handle one exception type.
            throw new GenericEntityException("Could not get a new lot number", e);
        } finally {
            // Result set, statement and connection are closed in reverse order of opening, with
            // close errors ignored so a failure there cannot hide the result.
            try { if (rs != null) rs.close(); } catch (SQLException e) { }
            try { if (ps != null) ps.close(); } catch (SQLException e) { }
            try { if (connection != null) connection.close(); } catch (SQLException e) { }
        }
    }

    // ------------------------------------------------------------------ company

    public Address getAddress() {
        // Builds a new Address from this instance on each call.
        return new Address(this);
    }

    public ThemeValue getDefaultTheme() throws GenericEntityException {
        // Uncached; the first Theme flagged defaultTheme Y wins, and null means none is flagged.
        List l = delegator.findByAnd("Theme", Collections.singletonMap("defaultTheme", "Y"));
        if (l == null || l.size() == 0) return null;
        return (ThemeValue) l.get(0);
    }

    public OperatorValue getSunbeltOperator() throws GenericEntityException {
        String loginName = getSunbeltOperatorLoginName();
        // A blank login name returns null without a query.
        if (loginName.trim().length() == 0) return null;
        // Looked up by primary key with the login name trimmed.
        return (OperatorValue) delegator.findByPrimaryKey("Operator", Collections.singletonMap("loginName", loginName.trim()));
    }

    /**
     * The company attribute of that code (AttributeType of entity CompanyInfo, Attribute with
     * referenceId of the company record); an empty string when not set.
     */
    public String getAttributeValue(String attributeTypeCode) throws GenericEntityException {
        Map m = new HashMap();
        m.put("attributeTypeCode", attributeTypeCode);
        m.put("entityName", "CompanyInfo");
        // Uncached query for the attribute type of that code belonging to the CompanyInfo entity.
        List l = delegator.findByAnd("AttributeType", m);
        if (l == null || l.size() == 0) return "";
        AttributeTypeValue attributeType = (AttributeTypeValue) l.get(0);
        // The value is read for company record 1, the referenceId of company attributes.
        String value = attributeType.toString(Long.valueOf(COMPANY_RECORD));
        // A missing attribute type or value both give an empty string.
        return value == null ? "" : value;
    }

    // ------------------------------------------------------------------ controls

    public WebControlValue getWebControl() throws GenericEntityException {
        // Uncached; returns the first row or null and, unlike BomControl and QuoteControl, never
        // creates one.
        List l = delegator.findAll("WebControl");
        if (l == null || l.size() == 0) return null;
        return (WebControlValue) l.get(0);
    }

    /**
     * The BOM control row, made with its defaults when there is none.
     */
    public BaseValue getBomControl() throws GenericEntityException {
        List l = delegator.findAll("BomControl");
        if (l != null && l.size() > 0) return (BaseValue) l.get(0);
        // Creates the row when missing and reads the table again so the returned value is the
        // stored row.
        createBomControl();
        l = delegator.findAll("BomControl");
        return (l == null || l.size() == 0) ? null : (BaseValue) l.get(0);
    }

    public synchronized void createBomControl() throws GenericEntityException {
        // Checks again under the instance lock, so two callers finding no row make only one.
        List l = delegator.findAll("BomControl");
        if (l != null && l.size() > 0) return;
        Map m = new HashMap();
        // Default BOM control: average cost, no component warehouse, up to 10 levels, and no cost
        // update at production.
        m.put("bomControlId", Long.valueOf(1));
        m.put("costToUse", "A");
        m.put("componentWarehouseCode", "");
        m.put("maxLevels", Long.valueOf(10));
        m.put("updateCostAtProduction", "N");
        delegator.create("BomControl", m);
    }

    /**
     * The quote control row, made with its defaults when there is none.
     */
    public synchronized BaseValue getQuoteControl() throws GenericEntityException {
        // Synchronized so the check and the create happen as one step on this instance.
        List l = delegator.findAll("QuoteControl");
        if (l != null && l.size() > 0) return (BaseValue) l.get(0);
        Map m = new HashMap();
        // Default quote control: quotes expire after 30 days and print the address code C.
        m.put("quoteControlId", Long.valueOf(1));
        m.put("daysExpire", Long.valueOf(30));
        m.put("addressToPrint", "C");
        // Returns the newly created row itself rather than reading the table again.
        return (BaseValue) delegator.create("QuoteControl", m);
    }

    /**
     * Makes sure the company record and the IcCoin2 row exist; those hold the fax settings.
     */
    public void getFaxControl() throws GenericEntityException {
        // Reads and, when missing, creates record 1 with CI_DEFAULTS and the IcCoin2 row with
        // IC_DEFAULTS; nothing is returned.
        getRecordForUpdate(COMPANY_RECORD);
        getIcCoin2ForUpdate();
    }

    public GenericValue getPhysicalInventoryAdjustmentAccountValue() throws GenericEntityException {
        String glCode = getPhysicalInventoryAdjustmentAccount();
        // No account configured gives null without a query.
        if (glCode.trim().length() == 0) return null;
        // Uncached; the first GeneralLedger row with that code, or null.
        List l = delegator.findByAnd("GeneralLedger", Collections.singletonMap("glCode", glCode));
        return (l == null || l.size() == 0) ? null : (GenericValue) l.get(0);
    }

    /**
     * Runs the active ProcessHook rows whose hookName is the event, or the process and the event
     * as "process.event" (InvoiceUpdatePage.INVOICECREATE); className names a class implementing
     * util.ProcessHook.
     */
    public void runProcessHooks(String processName, String eventName, Map dataMap) throws GenericEntityException {
        // The cached results are copied into a new list so the entity cache's own lists are never
        // modified.
        List hooks = new ArrayList();
        hooks.addAll(delegator.findByAndCache("ProcessHook", Collections.singletonMap("hookName", eventName)));
        // Hooks registered for the bare event run before those registered for process.event.
        hooks.addAll(delegator.findByAndCache("ProcessHook", Collections.singletonMap("hookName", processName + "." + eventName)));
        for (Iterator it = hooks.iterator(); it.hasNext();) {
            GenericValue hookValue = (GenericValue) it.next();
            // Only an explicit N disables a hook; a null or other activeFlag still runs it.
            if ("N".equalsIgnoreCase(hookValue.getString("activeFlag"))) continue;
            String className = hookValue.getString("className");
            // Rows without a class name are skipped.
            if (className == null || className.trim().length() == 0) continue;
            ProcessHook hook;
            try {
                // A new hook object is made through the no-argument constructor on every call;
                // nothing is cached between runs.
                hook = (ProcessHook) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // A class that cannot be loaded or made stops the whole run, so later hooks do not
                // run.
                throw new GenericEntityException("Process hook class " + className + " could not be made", e);
            }
            // All hooks get the same dataMap in turn, so a later hook can see what an earlier one
            // put into it.
            hook.run(dataMap);
        }
    }

    // ------------------------------------------------------------------ inventory, costing, units

    public boolean getIsLifoFifo() {
        String f = getLifoFifoFlag().trim();
        // Any non-blank value other than N turns it on, so F, L or any other letter all give true.
        return f.length() > 0 && !f.equalsIgnoreCase("N");
    }

    public boolean isLifoFifo() {
        return getIsLifoFifo();
    }

    public boolean isPrimaryCostingMethodLifoFifo() {
        // Only F counts here, a narrower test than getIsLifoFifo.
        return getPrimaryCostingMethod().trim().equalsIgnoreCase("F");
    }

    public boolean getDoBinLocationSort(String docType) {
        if (docType == null) return false;
        if (docType.trim().equalsIgnoreCase("I")) return binLocationSortInvoice();
        if (docType.trim().equalsIgnoreCase("S")) return binLocationSortShipper();
        return false;
    }

    /**
     * Units of measure of the unit tables in records 21 to 29: each recdes holds up to 15 entries
     * of 9 characters, a 3 character code, a 4 character quantity and a 2 character type.
     */
    public Map getAllUom() throws GenericEntityException {
        Map uoms = new LinkedHashMap();
        List conditions = new LinkedList();
        // Records 21 to 29 inclusive hold the unit tables; the query has no ordering.
        conditions.add(new EntityExpr("recnum", EntityOperator.GREATER_THAN_EQUAL_TO, Long.valueOf(21)));
        conditions.add(new EntityExpr("recnum", EntityOperator.LESS_THAN_EQUAL_TO, Long.valueOf(29)));
        List l = delegator.findByAnd("CompanyInfo", conditions);
        for (Iterator it = l.iterator(); it.hasNext();) {
            String recdes = ((GenericValue) it.next()).getString("recdes");
            // Records without text are skipped.
            if (recdes == null) continue;
            // Steps 9 characters at a time, stopping after 15 entries (position 135) or when fewer
            // than 3 characters remain for a code.
            for (int pos = 0; pos + 3 <= recdes.length() && pos < 15 * 9; pos += 9) {
                String code = recdes.substring(pos, pos + 3).trim();
                // Blank codes mark unused slots and are skipped.
                if (code.length() == 0) continue;
                // Quantity and type are clipped to the end of the text, so a short last entry
                // still yields a code with partial or empty fields; "DZ 0012EA" gives code DZ,
                // quantity 0012 and type EA.
                String quantity = recdes.substring(Math.min(pos + 3, recdes.length()), Math.min(pos + 7, recdes.length())).trim();
                String type = recdes.substring(Math.min(pos + 7, recdes.length()), Math.min(pos + 9, recdes.length())).trim();
                // A code that appears again replaces the earlier entry's values while keeping its
                // first position in the map.
                uoms.put(code, new Uom(code, quantity, type));
            }
        }
        return uoms;
    }

    /**
     * Quantity of one unit uomCode in base units: the item's own unit (ItemUnit), else the Units
     * row, else the unit tables; 1 when the unit is unknown.
     */
    private double getUnitQuantity(String uomCode, String itemCode) throws GenericEntityException {
        // A missing unit counts as one base unit.
        if (uomCode == null || uomCode.trim().length() == 0) return 1d;
        if (itemCode != null) {
            Map m = new HashMap();
            m.put("itemCode", itemCode);
            m.put("unitCode", uomCode);
            // Cached query for the item's own unit row; the first match is used.
            List l = delegator.findByAndCache("ItemUnit", m);
            GenericValue itemUnit = (l == null || l.size() == 0) ? null : (GenericValue) l.get(0);
            if (itemUnit instanceof ItemUnitValue) {
                Double factor = ((ItemUnitValue) itemUnit).getConversionFactor();
                // A non-zero conversion factor of the item unit wins over everything else.
                if (factor != null && factor.doubleValue() != 0d) return factor.doubleValue();
            }
            // Otherwise the item unit's quantity field is used when non-zero.
            if (itemUnit != null && decimal(itemUnit.get("quantity"), 0d) != 0d) {
                return decimal(itemUnit.get("quantity"), 0d);
            }
        }
        // Next the Units row of the code, by primary key from the cache, when its quantity is
        // non-zero.
        GenericValue units = delegator.findByPrimaryKeyCache("Units", Collections.singletonMap("unitCode", uomCode));
        if (units != null && units.get("quantity") != null) {
            double q = decimal(units.get("quantity"), 0d);
            if (q != 0d) return q;
        }
        // Last the unit tables, re-read from records 21 to 29 on each such call.
        Uom uom = (Uom) getAllUom().get(uomCode.trim());
        if (uom != null && uom.getQuantity() != 0d) return uom.getQuantity();
        // An unknown unit counts as 1, so every path returns a non-zero value.
        return 1d;
    }

    /**
     * How many fromUom make one toUom of the item: 12 for each (EA) to dozen (DZ).
     */
    public Double getUomConversionFactor(String fromUom, String toUom, String itemCode) {
        // The same code in either case gives 1 without any lookup.
        if (fromUom != null && toUom != null && fromUom.trim().equalsIgnoreCase(toUom.trim())) return Double.valueOf(1d);
        try {
            // Ratio of base-unit quantities: with EA worth 1 and DZ worth 12, converting EA to DZ
            // gives 12 divided by 1, so 12; getUnitQuantity never returns 0, so the division is
            // never by zero.
            return Double.valueOf(getUnitQuantity(toUom, itemCode) / getUnitQuantity(fromUom, itemCode));
        } catch (GenericEntityException e) {
            Debug.logError(e, "Could not read the units " + fromUom + " and " + toUom, module);
            // Read errors are logged and the factor falls back to 1.
            return Double.valueOf(1d);
        }
    }

    /**
     * A quantity in fromUom expressed in toUom.
     */
    public double getUomConversion(String toUom, String fromUom, String itemCode, double quantity) throws GenericEntityException {
        return quantity * getUomConversionFactor(toUom, fromUom, itemCode).doubleValue();
    }

    // ------------------------------------------------------------------ rounding

    public Double round(int scale, Double d) {
        // Null passes through as null.
        if (d == null) return null;
        return round(scale, d.doubleValue());
    }

    public Double round(int scale, double d) {
        // Rounds half up unless the three-argument form is asked for rounding method 1.
        return round(scale, BigDecimal.ROUND_HALF_UP, d);
    }

    /** The callers' rounding method: 1 rounds up (whole boxes), any other rounds half up (0: finance charges). */
    public Double round(int scale, int roundingMethod, double d) {
        // NaN and infinities are returned unchanged, since BigDecimal cannot represent them.
        if (Double.isNaN(d) || Double.isInfinite(d)) return Double.valueOf(d);
        // Going through Double.toString rounds the printed decimal, so 2.675 at scale 2 gives 2.68
        // rather than the 2.67 its binary value would give; method 1 rounds away from zero, so
        // 2.001 at scale 0 gives 3 and -2.001 gives -3.
        return Double.valueOf(new BigDecimal(Double.toString(d)).setScale(scale, roundingMethod == 1 ? BigDecimal.ROUND_UP : BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    /** to cents */
    public Double round(Double d) {
        // Null passes through as null.
        return round(2, d);
    }

    public Double round(double d) {
        return round(2, d);
    }

    public BigDecimal round(BigDecimal bd) {
        return round(2, bd);
    }

    public BigDecimal round(int scale, BigDecimal bd) {
        if (bd == null) return null;
        // Half up, so 1.005 becomes 1.01 and -1.005 becomes -1.01.
        return bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    // ------------------------------------------------------------------ order entry

    public boolean getDoCursorStopAtDivsionInSOE() {
        // True only for Y; the default N keeps it off.
        return getCursorStopAtDivsionInSOE().trim().equalsIgnoreCase("Y");
    }

    public boolean getBooleanRetainInvoiceNumberWhenOrderIsReleased() {
        return getRetainInvoiceNumberWhenOrderIsReleased().trim().equalsIgnoreCase("Y");
    }

    public String getCreateCoverPage() {
        return string(companyField("createCoverPage"), "N");
    }

    public String getQuantityForFreight() {
        return string(companyField("quantityForFreight"), "S");
    }

    public boolean getDoMonitorSessions() {
        return flag(companyField("monitorSessions"), "N");
    }

    /**
     * Marks the order as being edited in that session.
     */
    public void addDirtyOrder(SalesOrderHeaderValue header, SessionInfo sessionInfo) {
        // A null header is ignored.
        if (header == null) return;
        synchronized (dirtySalesOrders) {
            // Removes any earlier entry for the same order first, so each order is listed once
            // with its latest session; the list lock is reentrant, so the nested call proceeds.
            removeDirtyOrder(header);
            dirtySalesOrders.add(new DirtySalesOrder(header, sessionInfo));
        }
    }

    public void removeDirtyOrder(SalesOrderHeaderValue header) {
        if (header == null) return;
        synchronized (dirtySalesOrders) {
            for (Iterator<DirtySalesOrder> it = dirtySalesOrders.iterator(); it.hasNext();) {
                SalesOrderHeaderValue h = it.next().getHeader();
                // Matches the very same header object, or one with equal division and order codes.
                if (h == header || (h != null && sameKey(h, header, "orderCode"))) it.remove();
            }
        }
    }

    public void removeDirtyOrder(DirtyPurchaseOrder dirtyOrder) throws GenericEntityException {
        if (dirtyOrder == null) return;
        synchronized (dirtyPurchaseOrders) {
            for (Iterator<DirtyPurchaseOrder> it = dirtyPurchaseOrders.iterator(); it.hasNext();) {
                DirtyPurchaseOrder d = it.next();
                // Matches the same entry or, when both have headers, equal division and purchase
                // order codes.
                if (d == dirtyOrder || (d.getHeader() != null && dirtyOrder.getHeader() != null && sameKey(d.getHeader(), dirtyOrder.getHeader(), "poCode"))) it.remove();
            }
        }
    }

    private static boolean sameKey(GenericValue a, GenericValue b, String codeField) {
        // Compares values as text, so a Long 5 matches the text "5" and two null fields match each
        // other.
        return String.valueOf(a.get("divisionCode")).equals(String.valueOf(b.get("divisionCode")))
            && String.valueOf(a.get(codeField)).equals(String.valueOf(b.get(codeField)));
    }

    // ------------------------------------------------------------------ fax, e-mail, print, reports

    public boolean getDoesFax() {
        String m = getFaxingMethod().trim();
        // A blank value or N means no faxing; any other code turns faxing on even if it matches
        // none of the methods below.
        return m.length() > 0 && !m.equalsIgnoreCase("N");
    }

    public boolean getIsModemFaxingMethod() {
        // M is the modem method, S the fax server and E e-mail to the fax server.
        return getFaxingMethod().trim().equalsIgnoreCase("M");
    }

    public boolean getIsServerFaxingMethod() {
        return getFaxingMethod().trim().equalsIgnoreCase("S");
    }

    public boolean getIsEmailToFaxServerMethod() {
        return getFaxingMethod().trim().equalsIgnoreCase("E");
    }

    public static String getNumericString(String s) {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // Keeps only digit characters, so "(012) 345-6789" becomes "0123456789";
            // Character.isDigit also accepts digits of other scripts.
            if (Character.isDigit(s.charAt(i))) sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /**
     * The number to dial for a fax number: the dial prefix and the digits of the number.
     */
    public String getDialNumber(String faxNumber) {
        // With prefix 9 the number "(012) 345-6789" becomes "90123456789".
        return getFaxDialPrefix().trim() + getNumericString(faxNumber);
    }

    public void addToPendingFaxes(long reportInfoCode) {
        // The set is per instance and held only in memory, so queued codes do not survive a
        // restart.
        pendingFaxes.add(Long.valueOf(reportInfoCode));
    }

    public void removeFromPendingFaxes(Long reportInfoCode) {
        // Null is ignored rather than passed to the set.
        if (reportInfoCode != null) pendingFaxes.remove(reportInfoCode);
    }

    public boolean getIsReportQueuedToFax(Long reportInfoCode) {
        // Null is never queued, so it reports false.
        return reportInfoCode != null && pendingFaxes.contains(reportInfoCode);
    }

    /**
     * The fax log, fax.log in the temp folder, opened for appending on first use; null if it
     * cannot be opened.
     */
    public synchronized BufferedWriter getFaxLog() {
        if (faxLog == null) {
            try {
                // Opens fax.log in append mode in the temp folder, which getTempFolder creates
                // when missing; the writer then stays open for the life of this instance.
                faxLog = new BufferedWriter(new FileWriter(new File(getTempFolder(), "fax.log"), true));
            } catch (IOException e) {
                // Failure is logged and null returned; faxLog stays null, so the next call tries
                // to open it again.
                Debug.logError(e, "Could not open the fax log", module);
            }
        }
        return faxLog;
    }

    public synchronized void faxLogLine(String line) {
        // Synchronized so lines from different threads are never interleaved.
        BufferedWriter w = getFaxLog();
        if (w == null) return;
        try {
            w.write(line);
            w.newLine();
            // Flushed after every line so the log is current even while the writer stays open.
            w.flush();
        } catch (IOException e) {
            Debug.logError(e, "Could not write the fax log", module);
        }
    }

    /**
     * Settings of the e-mail server: the operator's own (emailServerId of the Operator) when given,
     * else the company's, else the first EmailServer row. Keys: smtpHost, smtpPort,
     * authenticatsionUser, authenticationPassword, secureConnectionType and dispatcher.
     */
    public Map getEmailServerSettings(OperatorValue operator) throws GenericEntityException {
        Object serverId = null;
        // The Operator entity is checked for an emailServerId field before reading it, so a model
        // without that field is skipped.
        if (operator != null && operator.getModelEntity().getField("emailServerId") != null) {
            serverId = operator.get("emailServerId");
        }
        // A blank operator setting falls back to the company's; that read can throw.
        if (serverId == null || serverId.toString().trim().length() == 0) serverId = companyValue("emailServerId");
        GenericValue server = null;
        if (serverId != null && serverId.toString().trim().length() > 0) {
            // Uncached; the first server with that id is used.
            List l = delegator.findByAnd("EmailServer", Collections.singletonMap("emailServerId", serverId.toString().trim()));
            if (l != null && l.size() > 0) server = (GenericValue) l.get(0);
        }
        if (server == null) {
            // With no id or no matching row, the first EmailServer row of any kind is used.
            List l = delegator.findAll("EmailServer");
            if (l != null && l.size() > 0) server = (GenericValue) l.get(0);
        }
        // Values are null when there is no server or the server entity lacks the field.
        Map m = new HashMap();
        m.put("smtpHost", field(server, "smtpHost"));
        m.put("smtpPort", field(server, "smtpPort"));
        m.put("authenticatsionUser", field(server, "authenticationUser"));
        m.put("authenticationPassword", field(server, "authenticationPassword"));
        // An EmailServerValue supplies its own secure connection type; any other value gives the
        // raw field.
        m.put("secureConnectionType", server instanceof EmailServerValue ? ((EmailServerValue) server).getSecureConnectionTypeSmart() : field(server, "secureConnectionType"));
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        // The dispatcher comes from the delegator's DatabaseUtil and is null when there is none.
        m.put("dispatcher", databaseUtil == null ? null : databaseUtil.getDispatcher());
        return m;
    }

    public Map getEmailServerSettings() {
        try {
            // Uses only the company's or the first server; errors are logged and give an empty
            // map.
            return getEmailServerSettings(null);
        } catch (GenericEntityException e) {
            Debug.logError(e, "Could not read the e-mail server settings", module);
            return new HashMap();
        }
    }

    private static Object field(GenericValue value, String field) {
        // Checks the entity model first, so a field the entity lacks gives null instead of being
        // read.
        if (value == null || value.getModelEntity().getField(field) == null) return null;
        return value.get(field);
    }

    /**
     * The temp folder, ending with the file separator.
     */
    public String getTempFolder() {
        // Defaults to a tmp folder under the data folder and creates it when missing.
        String path = folder(TEMP_DIR_KEY, getDataFolder() + File.separator + "tmp");
        // A separator is appended only when the path lacks one, so callers can append a file name
        // directly.
        return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** folder of the report files, without a trailing separator; by default one per database */
    public String getReportInfoRoot() {
        // Defaults to one subfolder per database name, so databases sharing a data folder keep
        // their report files apart; the first call opens a connection to learn that name.
        return folder(REPORT_DIR_KEY, getDataFolder() + File.separator + "reports-tmp" + File.separator + getDatabaseName());
    }

    /** name of the database of the delegator, read once from a connection */
    private String getDatabaseName() {
        // Read once and kept; while it stays null, every call tries the connection again.
        if (databaseName == null) {
            org.ofbiz.entity.jdbc.DatabaseUtil dbUtil = new org.ofbiz.entity.jdbc.DatabaseUtil(delegator.getGroupHelperName("com.fenvovex"));
            Connection connection = null;
            try {
                connection = dbUtil.getConnection();
                // The JDBC catalog of the connection is taken as the database name.
                databaseName = connection.getCatalog();
            } catch (Exception e) {
                // Failure is thrown rather than defaulted, so report paths are never built without
                // a database name.
                throw new IllegalStateException("Could not read the name of the database: " + e.getMessage(), e);
            } finally {
                // The connection is closed in any case, with close errors ignored.
                try { if (connection != null) connection.close(); } catch (SQLException e) { }
            }
        }
        return databaseName;
    }

    public String getDocumentStoreRoot() {
        // Defaults to a documents folder under the data folder and creates it when missing.
        return folder(DOCUMENT_DIR_KEY, getDataFolder() + File.separator + "documents");
    }

    /** folder of the multipage graphics; empty when not set */
    public String getGraphicsPath() {
        // Read as is and, unlike the other folders, never created.
        return getSetting(GRAPHICS_DIR_KEY, "");
    }

    /**
     * Folder of the files of a report, ending with a separator; made when create is set.
     */
    public String getReportRoot(long reportSequence, boolean create) {
        // A forward slash is appended on every platform; Java file APIs accept it on Windows too.
        String root = getReportInfoRoot() + "/";
        // The folder is made only when create is set.
        if (create) new File(root).mkdirs();
        return root;
    }

    public String getReportFilenameRoot(long reportSequence) {
        // E.g. sequence 42 gives the report folder followed by 42, without extension.
        return getReportRoot(reportSequence, false) + reportSequence;
    }

    public String getReportFullFilename(long reportSequence) {
        // The report's XML file, e.g. 42.xml in the report folder.
        return getReportFilenameRoot(reportSequence) + ".xml";
    }

    public String getReportFullFilename(long reportSequence, boolean create) {
        // Same name as the one-argument form, but can make the folder first.
        return getReportRoot(reportSequence, create) + reportSequence + ".xml";
    }

    /**
     * The file of a report in a format: "pdf" and ".pdf" both give root + ".pdf".
     */
    public String getReportFullFilename(long reportSequence, String suffix) {
        // Either form of suffix yields a single dot, e.g. sequence 42 with "pdf" gives 42.pdf.
        return withSuffix(getReportFilenameRoot(reportSequence), suffix);
    }

    /**
     * Where report files were written inside the web application (WEB-INF/reports-tmp).
     */
    public String getReportFullFilenameOld(long reportSequence) {
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        // The web application's real path, when the delegator has a DatabaseUtil that knows it.
        String realPath = databaseUtil == null ? null : databaseUtil.getDcs3RealPath();
        // Without a real path the current report location, with .xml, is returned instead.
        if (realPath == null) return getReportFullFilename(reportSequence);
        // A separator is added so WEB-INF is not glued to the folder name.
        if (!realPath.endsWith("/") && !realPath.endsWith(File.separator)) realPath += "/";
        return realPath + "WEB-INF/reports-tmp/" + reportSequence;
    }

    public String getReportFullFilenameOld(long reportSequence, String suffix) {
        return withSuffix(getReportFullFilenameOld(reportSequence), suffix);
    }

    private static String withSuffix(String root, String suffix) {
        // A blank suffix leaves the root unchanged.
        if (suffix == null || suffix.trim().length() == 0) return root;
        // The suffix is trimmed, so " pdf " and ".pdf" both add .pdf.
        return suffix.trim().startsWith(".") ? root + suffix.trim() : root + "." + suffix.trim();
    }

    /**
     * Notes the operating system the server runs on.
     */
    public void setOsType() {
        // Overwritten on each call with the current os.name value.
        osType = System.getProperty("os.name");
    }

    // ------------------------------------------------------------------ encryption

    private static SecretKeySpec getCryptKey() {
        // Read on every call, so a change to the system property takes effect at the next encrypt
        // or decrypt.
        String key = getSetting(CRYPT_KEY, null);
        if (key == null) {
            // Without a passphrase there is no default key; encryption and decryption fail
            // instead.
            throw new IllegalStateException("No encryption key: set " + CRYPT_KEY + " in " + PROPERTIES + " or as a system property");
        }
        try {
            // SHA-256 of the UTF-8 passphrase gives 32 bytes, an AES-256 key, whatever the
            // passphrase length.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            throw new IllegalStateException("Could not make the encryption key", e);
        }
    }

    /**
     * AES-GCM with the key of setting dcs3.crypt.key; the result is URL-safe base64 of the random
     * IV followed by the cipher text.
     */
    public String encrypt(String text) {
        // Null passes through as null.
        if (text == null) return null;
        try {
            byte[] iv = new byte[12];
            // A fresh random 12-byte IV each call, so the same text encrypts differently every
            // time; GCM needs an IV never reused with the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag is computed and appended by doFinal to the cipher text.
            cipher.init(Cipher.ENCRYPT_MODE, getCryptKey(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout is IV, then cipher text, then tag: 5 bytes of text give 12 + 5 + 16 = 33
            // bytes, which encode to 44 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // URL-safe base64 without padding, so the result can go into URLs and form fields
            // unescaped.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (IllegalStateException e) {
            // Rethrown unchanged so the missing-key message reaches the caller instead of being
            // wrapped.
            throw e;
        } catch (Exception e) {
            // Any other cipher failure is wrapped in IllegalStateException.
            throw new IllegalStateException("Could not encrypt", e);
        }
    }

    /**
     * Reads back what encrypt wrote; a text that was not written by encrypt with this key fails.
     */
    public String decrypt(String text) {
        // Null passes through as null.
        if (text == null) return null;
        try {
            // Surrounding blanks are trimmed; text that is not URL-safe base64 fails here and is
            // reported as an IllegalArgumentException below.
            byte[] in = Base64.getUrlDecoder().decode(text.trim());
            // Needs the 12-byte IV plus at least one byte; even empty text encrypts to 28 bytes,
            // so shorter input that passes here still fails at the tag check.
            if (in.length < 13) throw new IllegalArgumentException("not an encrypted value");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is the first 12 bytes, matching the layout encrypt writes.
            cipher.init(Cipher.DECRYPT_MODE, getCryptKey(), new GCMParameterSpec(128, in, 0, 12));
            // The rest is cipher text with tag; a wrong key or changed bytes fail the tag check
            // and end in IllegalArgumentException.
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (IllegalStateException e) {
            // Key problems keep their IllegalStateException, as in encrypt.
            throw e;
        } catch (Exception e) {
            // Every other failure, bad base64 and tag mismatch included, becomes
            // IllegalArgumentException.
            throw new IllegalArgumentException("Could not decrypt the value", e);
        }
    }

    // ------------------------------------------------------------------ sessions

    public synchronized Sessions getSessions() {
        // Made on first use and shared by every later caller of this instance.
        if (sessions == null) sessions = new Sessions();
        return sessions;
    }

    public synchronized void setSessions(Sessions sessions) {
        // Replaces the shared object for every later getSessions call; null makes the next
        // getSessions create a new one.
        this.sessions = sessions;
    }
}
