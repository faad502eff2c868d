/*
 * Records accounts-payable vouchers and carries them through posting, check printing, check
 * register posting, reversal and voiding, all as static OFBiz services that read and write
 * entities through the context's GenericDelegator. saveVoucher writes an ApVoucher header with its
 * ApVoucherDist lines. postVoucher folds those lines into DailyExpDist, opens an ApOpenItem,
 * updates vendor totals and history, and deletes the voucher. postDailyExpDist then turns the
 * DailyExpDist rows into ApExpenseHistory and balancing GlTransfer rows before clearing them.
 * reserveChecks numbers checks and runs the checkPrint service once per check; postCheckRegister
 * later settles the printed open items, and checkPrintVoid undoes printing for a range of check
 * numbers. CompanyInfo, fetched per call from the delegator, supplies voucher numbering, journal
 * codes and the Y/N switches that enable GL, reconciliation and other postings.
 */
package com.fenvovex.service;

import com.fenvovex.page.ap.CheckData;
import com.fenvovex.page.ap.CheckDataIterator;
import com.fenvovex.page.ap.CheckElement;
import com.fenvovex.page.po.PoStockRegisterIterator;
import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.rules.ApOpenItemViewValue;
import com.fenvovex.rules.ApVoucherDistValue;
import com.fenvovex.rules.BankValue;
import com.fenvovex.rules.CheckPrintRegisterValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.MiscVendorValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapMaker;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.LocalDispatcher;
import org.ofbiz.service.ServiceUtil;

/**
 * Holds only static service methods and helpers; each service takes the dispatch context plus an
 * argument map and returns a ServiceUtil result map.
 */
public class ApVoucherServices {

    /**
     * The private constructor stops instantiation, because every member is static.
     */
    private ApVoucherServices() {
    }

    /**
     * Saves a voucher by deleting and re-creating it rather than updating it in place. On an
     * update, the stored header and all of its dist lines are removed first, so lines dropped from
     * distList do not linger. On a new entry, the next number comes from CompanyInfo and the
     * counter is advanced and saved. Entity errors are thrown to the caller instead of being
     * returned as an error map. The response carries the created ApVoucher value under "voucher".
     */
    public static Map saveVoucher( DispatchContext dctx, Map args ) throws GenericEntityException {
        GenericDelegator delegator = dctx.getDelegator();
        GenericValue value = null;
        Map voucher = (Map) args.get( "voucher" );
        String voucherCode = (String) voucher.get( "voucherCode" );
        List distList = (List) args.get( "distList" );
        Boolean newEntry = (Boolean) args.get( "newEntry" );
        // CompanyInfo is the source of the voucher number counter used in the new-entry branch.
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( delegator );

        System.out.println( "\n\n\n\n.............AP Voucher Save Service " + voucher.get( "voucherCode" ) + " Starts.............\n\n\n\n" );

        // The update branch: the header is looked up by its primary key voucherCode. If no row is
        // found, nothing is deleted and the create below simply inserts the voucher.
        if ( newEntry == false ) {
            System.out.println( "Updating Voucher : " + voucherCode );
            value = delegator.findByPrimaryKey( "ApVoucher", MapMaker.get( "voucherCode", voucherCode ) );
            if ( value != null ) {
                // Here dist lines are matched on voucherCode alone, while getVoucherDistList also
                // filters on batchCode.
                List list = delegator.findByAnd( "ApVoucherDist", MapMaker.get( "voucherCode", value.getString( "voucherCode" ) ) );
                if ( list != null ) {
                    for ( int i = 0; i < list.size(); i++ ) {
                        GenericValue distValue = (GenericValue) list.get( i );
                        distValue.remove();
                    }
                }
                // The header is removed only after its dist lines, so no dist rows are left
                // pointing at a missing voucher.
                value.remove();
            }
        } else {
//            get next voucher Number
            voucherCode = companyInfo.getNextVoucherNumber();
            // The assigned code is written back into the voucher map, so the ApVoucher row created
            // below carries it.
            voucher.put( "voucherCode", voucherCode );
            System.out.println( "New Voucher Entry : " + voucherCode );
            // The counter is stored as a six-digit zero-padded string. For example, "000123"
            // parses to 123, and 124 is formatted as "000124". A value past 999999 is printed with
            // all its digits. A code that is not numeric makes parseInt throw
            // NumberFormatException.
            NumberFormat formatter = new DecimalFormat( "000000" );
            int voucherNumber = Integer.parseInt( voucherCode );
            String nextVoucherNumber = formatter.format( voucherNumber + 1 );
            companyInfo.setNextVoucherNumber( nextVoucherNumber );
            // The incremented counter is saved at once, so the next new voucher draws the
            // following number even if a later step here fails.
            companyInfo.save();

            String registerNumber = (String) args.get( "registerNumber" );
            String linkType = (String) args.get( "linkType" );
            // The PO stock register link is made only when both registerNumber and linkType are
            // supplied. In that case args must also carry the poStockRegisterIterator that
            // performs the update.
            if ( registerNumber != null && linkType != null ) {
                System.out.println( "LINK TYPE: " + linkType );
                PoStockRegisterIterator poStockRegisterIterator = (PoStockRegisterIterator) args.get( "poStockRegisterIterator" );
                poStockRegisterIterator.updateApPoLink( registerNumber, voucherCode, linkType );
            }
        }
        // lineNumber records how many dist lines the voucher has; three lines store 3.
        voucher.put( "lineNumber", new Integer( distList.size() ) );
        // The created value is used for its divisionCode and is also the value returned to the
        // caller.
        value = delegator.create( "ApVoucher", voucher );

        if ( distList != null ) {
            if ( distList.size() > 0 ) {
                for ( int i = 0; i < distList.size(); i++ ) {
                    // Each element must already be an ApVoucherDist GenericValue. Its voucherCode
                    // is overwritten, so lines built before a new number was assigned still point
                    // at the right voucher. Every line also takes the header's divisionCode.
                    GenericValue distValue = (GenericValue) distList.get( i );
                    distValue.set( "voucherCode", voucherCode );
                    distValue.set( "divisionCode", value.getString( "divisionCode" ) );
                    distValue.create();
                }
            }
        }

        Map response = ServiceUtil.returnSuccess();
        response.put( "voucher", value );
        return response;
    }

    /**
     * Posts one saved voucher. It reads the voucher's dist lines for its voucherCode and batchCode
     * and, if there are any, adds them to DailyExpDist and creates the ApOpenItem. It then adds
     * the invoice to the vendor's year-to-date totals, updates VendorHistory when the vendor's
     * flag is set, and records a manual check when a check number is present. Finally it deletes
     * the dist lines and the voucher. Any exception is turned into an error map. With no dist
     * lines, nothing is written and the success map carries "bypassed".
     */
    public static Map postVoucher( DispatchContext dctx, Map args ) {
        GenericValue apVoucher = (GenericValue) args.get( "voucher" );
        GenericDelegator delegator = dctx.getDelegator();
        // getVoucherDistList returns null when its query fails, and that case is handled the same
        // as an empty list.
        List distList = getVoucherDistList( apVoucher, delegator );
        try {
            if ( distList != null ) {
                if ( distList.size() != 0 ) {

                    // The dist lines and the voucher are deleted last, so the voucher disappears
                    // only after every posting step in this call has run without throwing.
                    updateDailyExpDist( distList, apVoucher, delegator );
                    updateApOpenItem( apVoucher, args, delegator );
//                    update the VENDOR table
//                    need to get the vendor record
                    String vendorCode = apVoucher.getString( "vendorCode" );
                    // The vendor row is looked up by the voucher's vendorCode and must exist,
                    // because its totals are read next.
                    VendorValue vendor = (VendorValue) delegator.findByPrimaryKey( "Vendor", MapMaker.get( "vendorCode", vendorCode ) );
                    // The invoice amount is added to the billed total. For example, 1000.00
                    // already billed plus a 250.00 invoice stores 1250.00.
                    vendor.set( "yearToDateBilled", new Double( vendor.getDouble( "yearToDateBilled" ).doubleValue() + apVoucher.getDouble( "invoiceAmount" ).doubleValue() ) );
                    Long totalVouchers = vendor.getLong( "yearToDateVouchers" );
                    // The voucher count is unboxed, incremented and re-boxed, so 7 becomes 8.
                    totalVouchers = totalVouchers + 1;
                    vendor.set( "yearToDateVouchers", totalVouchers );
                    vendor.store();

//                    update the VENDOR_HISTORY table if the Flag is Y
                    if ( vendor.getString( "historyFlag" ) != null && vendor.getString( "historyFlag" ).equals( "Y" ) ) {
                        updateVendorHistory( apVoucher, delegator );
                    }

//                    update the Check Print Register table
                    if ( apVoucher.getString( "checkNumber" ) != null && !apVoucher.getString( "checkNumber" ).equals( "0" ) ) {
                        updateCheckPrintRegister( apVoucher, delegator );
                    }

                    //         delete APVoucherDist
                    for ( int i = 0; i < distList.size(); i++ ) {
                        GenericValue distValue = (GenericValue) distList.get( i );
                        distValue.remove();
                    }
                    apVoucher.remove();
                }
            }
        } catch ( GenericEntityException ex ) {
            System.out.println( "GenericEntityException in PostVoucher Service. Error : " + ex.getLocalizedMessage() );
            return ServiceUtil.returnError( "GenericEntityException in PostVoucher Service. Error : " + ex.getLocalizedMessage() );
        } catch ( Exception ex ) {
            System.out.println( "Exception in PostVoucher Service. Error : " + ex.getLocalizedMessage() );
            return ServiceUtil.returnError( "Exception in PostVoucher Service. Error : " + ex.getLocalizedMessage() );
        }

        Map response = ServiceUtil.returnSuccess();
        // The bypass is reported inside a success map, so callers must read responseMessage to
        // tell that nothing was posted.
        if ( distList == null || distList.size() == 0 ) {
            response.put( "responseMessage", "bypassed" );
            response.put( "errorMessage", "ApVoucherDist records do not exist." );
        }
        return response;
    }

    /**
     * Builds ANDed conditions on voucherCode and batchCode through DatabaseUtil and returns the
     * matching ApVoucherDist rows. On a GenericEntityException it prints the stack trace and
     * returns null instead of throwing.
     */
    private static List getVoucherDistList( GenericValue apVoucher, GenericDelegator delegator ) {
        LinkedList conditions = new LinkedList();
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );

        List distList = null;

        try {
            databaseUtil.addToConditionString( "ApVoucherDist", "voucherCode", apVoucher.getString( "voucherCode" ), conditions, false, true );
            databaseUtil.addToConditionString( "ApVoucherDist", "batchCode", apVoucher.getString( "batchCode" ), conditions, true, true );

            distList = delegator.findByAnd( "ApVoucherDist", conditions );
        } catch ( GenericEntityException ex ) {
            ex.printStackTrace();
        }
        return distList;
    }

    /**
     * Adds each dist line's amount to DailyExpDist, keyed by voucher, batch, division and GL
     * account. If a row with that key exists, the amount is added to its invoiceAmount; for
     * example, 100.00 stored plus a 40.00 line gives 140.00. Otherwise a new row is created with
     * the voucher header's vendor, invoice and liability fields. Each element must be an
     * ApVoucherDistValue.
     */
    private static void updateDailyExpDist( List voucherDistList, GenericValue apVoucher, GenericDelegator delegator ) throws GenericEntityException {
        for ( int i = 0; i < voucherDistList.size(); i++ ) {
            ApVoucherDistValue distValue = (ApVoucherDistValue) voucherDistList.get( i );
            Map map = new HashMap();
            map.put( "voucherCode", distValue.getString( "voucherCode" ) );
            map.put( "batchCode", distValue.getString( "batchCode" ) );
            map.put( "divisionCode", distValue.getString( "divisionCode" ) );
            // The dist line's glAccountNumber is stored in DailyExpDist's glNumber key field.
            map.put( "glNumber", distValue.getString( "glAccountNumber" ) );
            GenericValue value = delegator.findByPrimaryKey( "DailyExpDist", map );
            if ( value != null ) {
                Double invoiceAmount = value.getDouble( "invoiceAmount" );
                Double distAmount = distValue.getDouble( "distAmount" );
                invoiceAmount = invoiceAmount + distAmount;
                value.set( "invoiceAmount", invoiceAmount );
                value.store();
            } else {
                // The key map is reused as the field map for the new row, so the key fields are
                // already present.
                map.put( "invoiceAmount", distValue.getDouble( "distAmount" ) );
                map.put( "vendorCode", apVoucher.getString( "vendorCode" ) );
                map.put( "invoiceNumber", apVoucher.getString( "invoiceCode" ) );
                map.put( "invoiceDate", apVoucher.getDate( "invoiceDate" ) );
                map.put( "liabilityAccount", apVoucher.getString( "liabilityCode" ) );
                map.put( "liabilityDivision", apVoucher.getString( "divisionCode" ) );
                // An updateFlag of "0" marks the row as not yet written to expense history;
                // postDailyExpDist acts only on rows carrying "0".
                map.put( "updateFlag", "0" );
                value = delegator.create( "DailyExpDist", map );
            }
        }
    }

    /**
     * Creates one ApOpenItem for the voucher, with fiscalYear and accountingPeriod taken from
     * postVoucher's arguments. Every item created here carries invoicePartialFlag "I" and
     * numberOfPayments 0.
     */
    private static void updateApOpenItem( GenericValue apVoucher, Map args, GenericDelegator delegator ) throws GenericEntityException {
        String fiscalYear = (String) args.get( "fiscalYear" );
        String accountingPeriod = (String) args.get( "accountingPeriod" );
        HashMap map = new HashMap();
        map.put( "voucherCode", apVoucher.getString( "voucherCode" ) );
        map.put( "vendorCode", apVoucher.getString( "vendorCode" ) );
        map.put( "invoiceCode", apVoucher.getString( "invoiceCode" ) );
        map.put( "invoiceDate", apVoucher.getDate( "invoiceDate" ) );
        map.put( "ApLiabilityAccount", apVoucher.getString( "liabilityCode" ) );
        map.put( "divisionCode", apVoucher.getString( "divisionCode" ) );
        map.put( "invoiceAmount", apVoucher.getDouble( "invoiceAmount" ) );
        map.put( "dueDate", apVoucher.getDate( "dueDate" ) );
        map.put( "checkNumber", apVoucher.getString( "checkNumber" ) );
        map.put( "bankCode", apVoucher.getString( "bankCode" ) );
        map.put( "invoiceDescription", apVoucher.getString( "description" ) );
        map.put( "discountAmount", apVoucher.getDouble( "discountAmount" ) );
        // "I" is the flag postCheckRegister looks for when it needs the original item of a voucher
        // in order to settle a "P" item against it.
        map.put( "invoicePartialFlag", "I" );
        map.put( "numberOfPayments", new Integer( 0 ) );
        map.put( "updateFlag", "0" );
        map.put( "fiscalYear", fiscalYear );
        map.put( "accountingPeriod", accountingPeriod );
        // A voucher already paid by check gets openItemType "2" and zero balances. Otherwise it
        // gets type "0", balances equal to the full amounts, and a discount date. For example, a
        // 500.00 invoice with a 10.00 discount and no check stores balances of 500.00 and 10.00;
        // with check "1234" both are 0.
        if ( apVoucher.getString( "checkNumber" ) != null && !apVoucher.getString( "checkNumber" ).equals( "0" ) ) {
            map.put( "openItemType", "2" );
            map.put( "invoiceBalance", new Double( 0 ) );
            map.put( "discountBalance", new Double( 0 ) );
        } else {
            map.put( "openItemType", "0" );
            map.put( "invoiceBalance", apVoucher.getDouble( "invoiceAmount" ) );
            map.put( "discountBalance", apVoucher.getDouble( "discountAmount" ) );
            map.put( "discountDate", apVoucher.getDate( "discountDate" ) );
        }
        delegator.create( "ApOpenItem", map );
    }

    /**
     * Adds the voucher to the vendor's VendorHistory row. When the row exists, the invoice amount
     * is added to the month-to-date and year-to-date billed totals and both voucher counts go up
     * by one; for example, mtdBilled 300 plus 200 gives 500, and mtdVouchers 4 becomes 5. When no
     * row exists, one is created with billed totals equal to this invoice, counts of 1, and zero
     * paid and prior-year figures.
     */
    private static void updateVendorHistory( GenericValue apVoucher, GenericDelegator delegator ) throws GenericEntityException {
        String vendorCode = apVoucher.getString( "vendorCode" );
        GenericValue history = delegator.findByPrimaryKey( "VendorHistory", MapMaker.get( "vendorCode", vendorCode ) );
        if ( history != null ) {
            Double mtdBilled = history.getDouble( "mtdBilled" ) + apVoucher.getDouble( "invoiceAmount" );
            Double ytdBilled = history.getDouble( "ytdBilled" ) + apVoucher.getDouble( "invoiceAmount" );
            Long mtdVouchers = history.getLong( "mtdVouchers" ) + 1;
            Long ytdVouchers = history.getLong( "ytdVouchers" ) + 1;

            history.set( "mtdBilled", mtdBilled );
            history.set( "ytdBilled", ytdBilled );
            history.set( "mtdVouchers", mtdVouchers );
            history.set( "ytdVouchers", ytdVouchers );
            history.store();
        } else {
            Map historyMap = new HashMap();
            historyMap.put( "vendorCode", apVoucher.getString( "vendorCode" ) );
            historyMap.put( "mtdBilled", apVoucher.getDouble( "invoiceAmount" ) );
            historyMap.put( "ytdBilled", apVoucher.getDouble( "invoiceAmount" ) );
            historyMap.put( "mtdVouchers", new Long( 1 ) );
            historyMap.put( "ytdVouchers", new Long( 1 ) );
            historyMap.put( "prevYearbilled", new Double( 0 ) );
            historyMap.put( "mtdPaid", new Double( 0 ) );
            historyMap.put( "ytdPaid", new Double( 0 ) );
            historyMap.put( "prevYearpaid", new Double( 0 ) );
            historyMap.put( "prevYearvouchers", new Long( 0 ) );
            delegator.create( "VendorHistory", historyMap );
        }

    }

    /**
     * Records a manual ("M") check in CheckPrintRegister. It first searches for a row with the
     * same voucher, vendor, bank and check number and creates a new row only if none is found, so
     * posting again does not add a duplicate. The check date is taken from the voucher's dueDate.
     */
    private static void updateCheckPrintRegister( GenericValue apVoucher, GenericDelegator delegator ) throws GenericEntityException {
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
        LinkedList conditions = new LinkedList();
        databaseUtil.addToConditionString( "CheckPrintRegister", "voucherCode", apVoucher.getString( "voucherCode" ), conditions );
        databaseUtil.addToConditionString( "CheckPrintRegister", "vendorCode", apVoucher.getString( "vendorCode" ), conditions );
        databaseUtil.addToConditionString( "CheckPrintRegister", "bankCode", apVoucher.getString( "bankCode" ), conditions );
        databaseUtil.addToConditionString( "CheckPrintRegister", "checkNumber", apVoucher.getString( "checkNumber" ), conditions );
        databaseUtil.addToConditionString( "CheckPrintRegister", "checkType", "M", conditions, true, true );
        List printList = delegator.findByAnd( "CheckPrintRegister", conditions );

        if ( printList == null || printList.size() == 0 ) {
            Map map = new HashMap();
            map.put( "checkType", "M" );
            map.put( "bankCode", apVoucher.getString( "bankCode" ) );
            map.put( "checkNumber", apVoucher.getString( "checkNumber" ) );
            map.put( "vendorCode", apVoucher.getString( "vendorCode" ) );
            map.put( "voucherCode", apVoucher.getString( "voucherCode" ) );
            map.put( "checkDate", apVoucher.getDate( "dueDate" ) );
            map.put( "voucherPageNumber", new Long( 1 ) );
            delegator.create( "CheckPrintRegister", map );
        }
    }

    /**
     * Posts the pending DailyExpDist rows: the rows of the given batch, or all rows when the batch
     * is blank. Rows are read in glNumber then divisionCode order. Each row still flagged "0" gets
     * an ApExpenseHistory row, and every row read is then flagged "1". Next, expense and liability
     * GlTransfer totals are posted, and finally the flagged rows are deleted. Any exception
     * becomes an error map, and rows already changed are not restored by this method.
     */
    public static Map postDailyExpDist( DispatchContext dctx, Map args ) {
        GenericDelegator delegator = dctx.getDelegator();
        Date reportDate = (Date) args.get( "reportDate" );
        String fiscalYear = (String) args.get( "fiscalYear" );
        String period = (String) args.get( "period" );
        String batchCode = (String) args.get( "batchCode" );
        List orderBy = new LinkedList();
        orderBy.add( "glNumber" );
        orderBy.add( "divisionCode" );

        Double invoiceAmount = new Double( 0 );
        String divisionCode = null;
        String glNumber = null;
        try {
            List distList = new LinkedList();
            // A null or whitespace-only batchCode means every DailyExpDist row is read.
            if ( batchCode == null || batchCode.trim().isEmpty() ) {
                distList = delegator.findAll( "DailyExpDist", orderBy );
            } else {
                Map m = new HashMap();
                m.put( "batchCode", batchCode );
                distList = delegator.findByAnd( "DailyExpDist", m, orderBy );
            }
            for ( int i = 0; i < distList.size(); i++ ) {
                GenericValue value = (GenericValue) distList.get( i );
                glNumber = value.getString( "glNumber" );
                divisionCode = value.getString( "divisionCode" );
                // Only rows still flagged "0" write history, so a row flagged by an earlier run
                // that failed before the delete is not written twice.
                if ( value.getString( "updateFlag" ) != null && value.getString( "updateFlag" ).equals( "0" ) ) {
                    updateApExpenseHistory( value, fiscalYear, period, delegator );
                }

                // Every row read is flagged "1", including rows that were already "1", so the
                // delete below picks them all up.
                value.set( "updateFlag", "1" );
                value.store();
            }
            // Both GL postings query DailyExpDist themselves, so they must run before the delete;
            // they filter on the same batch as the read above.
            postGlTransferExpense( fiscalYear, period, reportDate, batchCode, delegator );
            postGlTransferLiability( fiscalYear, period, reportDate, batchCode, delegator );
            // The delete filters only on updateFlag, so it removes every row flagged "1", whatever
            // its batch.
            delegator.removeByAnd( "DailyExpDist", MapMaker.get( "updateFlag", "1" ) );


        } catch ( GenericEntityException ex ) {
            System.out.println( "GenericEntityException in postMonthlyExpDist Service. Error : " + ex.getLocalizedMessage() );
            return ServiceUtil.returnError( "GenericEntityException in postMonthlyExpDist Service. Error : " + ex.getLocalizedMessage() );
        } catch ( Exception ex ) {
            System.out.println( "Exception in postMonthlyExpDist Service. Error : " + ex.getLocalizedMessage() );
            return ServiceUtil.returnError( "Exception in postMonthlyExpDist Service. Error : " + ex.getLocalizedMessage() );
        }

        return ServiceUtil.returnSuccess();
    }

    /**
     * Copies one DailyExpDist row into a new MonthlyExpDist row, storing batchCode as batchNumber
     * and glNumber as glCode and adding the given fiscal year and period.
     */
    private static void updateMonthlyExpDist( GenericValue value, String fiscalYear, String period, GenericDelegator delegator ) throws GenericEntityException {
        Map map = new HashMap();
        map.put( "batchNumber", value.getString( "batchCode" ) );
        map.put( "glCode", value.getString( "glNumber" ) );
        map.put( "divisionCode", value.getString( "divisionCode" ) );
        map.put( "voucherCode", value.getString( "voucherCode" ) );
        map.put( "vendorCode", value.getString( "vendorCode" ) );
        map.put( "invoiceNumber", value.getString( "invoiceNumber" ) );
        map.put( "invoiceDate", value.getDate( "invoiceDate" ) );
        map.put( "invoiceAmount", value.getDouble( "invoiceAmount" ) );
        map.put( "liabilityAccount", value.getString( "liabilityAccount" ) );
        map.put( "liabilityDivision", value.getString( "liabilityDivision" ) );
        map.put( "fiscalYear", fiscalYear );
        map.put( "fiscalPeriod", period );
        delegator.create( "MonthlyExpDist", map );
    }

    /**
     * Copies one DailyExpDist row into ApExpenseHistory under that entity's field names: glNumber
     * becomes accountNumber, invoiceNumber becomes invoiceCode, and the liability account and
     * division become liabilityGlCode and liabilityDivisionCode.
     */
    private static void updateApExpenseHistory( GenericValue value, String fiscalYear, String period, GenericDelegator delegator ) throws GenericEntityException {

        Map map = new HashMap();
        map.put( "batchCode", value.getString( "batchCode" ) );
        map.put( "accountNumber", value.getString( "glNumber" ) );
        map.put( "divisionCode", value.getString( "divisionCode" ) );
        map.put( "voucherCode", value.getString( "voucherCode" ) );
        map.put( "vendorCode", value.getString( "vendorCode" ) );
        map.put( "invoiceCode", value.getString( "invoiceNumber" ) );
        map.put( "invoiceDate", value.getDate( "invoiceDate" ) );
        map.put( "invoiceAmount", value.getDouble( "invoiceAmount" ) );
        map.put( "liabilityGlCode", value.getString( "liabilityAccount" ) );
        map.put( "liabilityDivisionCode", value.getString( "liabilityDivision" ) );
        map.put( "fiscalYear", fiscalYear );
        map.put( "fiscalPeriod", period );
        delegator.create( "ApExpenseHistory", map );

    }

    /**
     * Calling this overload with no batch code posts totals over every DailyExpDist row.
     */
    private static void postGlTransferExpense( String fiscalYear, String period, Date reportDate, GenericDelegator delegator ) throws GenericEntityException {
        postGlTransferExpense( fiscalYear, period, reportDate, null, delegator );
    }

    /**
     * Sums DailyExpDist invoice amounts per division and GL account through a dynamic view, and
     * writes one positive "D" GlTransfer for each group with source "AE". For example, rows (6000,
     * D1, 100), (6000, D1, 50) and (6100, D1, 30) produce two transfers: 150 for 6000/D1 and 30
     * for 6100/D1. The journal and the reference both come from CompanyInfo.
     */
    private static void postGlTransferExpense( String fiscalYear, String period, Date reportDate, String batchCode, GenericDelegator delegator ) throws GenericEntityException {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( delegator );

        List groupBy = new LinkedList();
        groupBy.add( "divisionCode" );
        groupBy.add( "glNumber" );
        LinkedList fieldsToSelect = new LinkedList();
        fieldsToSelect.add( "glNumber" );
        fieldsToSelect.add( "divisionCode" );
        //the sum:
        fieldsToSelect.add( "invoiceSum" );
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
        // The view is built with the member alias "DAPEXP", and the aggregate alias added below
        // must name that same alias.
        DynamicViewEntity dve = databaseUtil.getStarterDve( "DailyExpDist", "DailyExpDist", "DAPEXP", groupBy );
        //the aggrigate:
        dve.addAlias( "DAPEXP", "invoiceSum", "invoiceAmount", "invoiceSum", Boolean.FALSE, Boolean.FALSE, "sum" );

        Map getListMap = new HashMap();
        getListMap.put( "dve", dve );

        // The batch condition is added only for a non-blank batch; otherwise the totals cover the
        // whole table.
        if ( batchCode != null && !batchCode.trim().isEmpty() ) {
            List conditions = new LinkedList();
            databaseUtil.addToConditionString( "DailyExpDist", "batchCode", batchCode, conditions, false, true );
            getListMap.put( "conditions", conditions );
        }

        getListMap.put( "fieldsToSelect", fieldsToSelect );


//        we will get one row for each group
        List resultList = databaseUtil.getList( getListMap );

        //make the tranfers
        for ( int i = 0; i < resultList.size(); i++ ) {
            GenericValue value = (GenericValue) resultList.get( i );
            Map map = new HashMap();
            map.put( "glCode", value.getString( "glNumber" ) );
            map.put( "divisionCode", value.getString( "divisionCode" ) );
            map.put( "fiscalYear", fiscalYear );
            map.put( "accountingPeriod", period );
            map.put( "transactionType", "D" );
            map.put( "transactionNumber", new Long( 0 ) );
            map.put( "transactionDate", reportDate );
            // The group total is posted as is; the liability side posts the same totals with the
            // sign reversed.
            map.put( "amount", value.getDouble( "invoiceSum" ) );
            map.put( "source", "AE" );
            map.put( "journalCode", companyInfo.getExpenseDistributionJournal() );
            map.put( "lineNumber", new Long( 0 ) );
            map.put( "memo", "Daily A/P Expense Distribution" );
            map.put( "reference", companyInfo.getDailyExpenseDistributionRegister() );
            delegator.create( "GlTransfer", map );
        }

    }

    /**
     * Calling this overload with no batch code posts liability totals over every DailyExpDist row.
     */
    private static void postGlTransferLiability( String fiscalYear, String period, Date reportDate, GenericDelegator delegator ) throws GenericEntityException {
        postGlTransferLiability( fiscalYear, period, reportDate, null, delegator );
    }

    /**
     * Mirrors the expense posting, but groups by liability division and account and negates each
     * sum. With the expense example above, and every row carrying liability account 2000 in
     * division D1, the single liability transfer is -180. That offsets the +150 and +30 expense
     * transfers, so the batch nets to zero.
     */
    private static void postGlTransferLiability( String fiscalYear, String period, Date reportDate, String batchCode, GenericDelegator delegator ) throws GenericEntityException {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( delegator );

        List groupBy = new LinkedList();
        groupBy.add( "liabilityDivision" );
        groupBy.add( "liabilityAccount" );
        LinkedList fieldsToSelect = new LinkedList();
        fieldsToSelect.add( "liabilityAccount" );
        fieldsToSelect.add( "liabilityDivision" );
        //the sum:
        fieldsToSelect.add( "invoiceSum" );
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
        DynamicViewEntity dve = databaseUtil.getStarterDve( "DailyExpDist", "DailyExpDist", "DAPEXP", groupBy );
        //the aggrigate:
        dve.addAlias( "DAPEXP", "invoiceSum", "invoiceAmount", "invoiceSum", Boolean.FALSE, Boolean.FALSE, "sum" );

        Map getListMap = new HashMap();
        getListMap.put( "dve", dve );

        if ( batchCode != null && !batchCode.trim().isEmpty() ) {
            List conditions = new LinkedList();
            databaseUtil.addToConditionString( "DailyExpDist", "batchCode", batchCode, conditions, false, true );
            getListMap.put( "conditions", conditions );
        }

        getListMap.put( "fieldsToSelect", fieldsToSelect );


//        we will get one row for each group
        List resultList = databaseUtil.getList( getListMap );

        //make the tranfers
        for ( int i = 0; i < resultList.size(); i++ ) {
            GenericValue value = (GenericValue) resultList.get( i );
            Map map = new HashMap();
            map.put( "glCode", value.getString( "liabilityAccount" ) );
            map.put( "divisionCode", value.getString( "liabilityDivision" ) );
            map.put( "fiscalYear", fiscalYear );
            map.put( "accountingPeriod", period );
            map.put( "transactionType", "D" );
            map.put( "transactionNumber", new Long( 0 ) );
            map.put( "transactionDate", reportDate );
            map.put( "amount", value.getDouble( "invoiceSum" ) * -1 );//reverse the sign for liability
            map.put( "source", "AE" );
            map.put( "journalCode", companyInfo.getExpenseDistributionJournal() );
            map.put( "lineNumber", new Long( 0 ) );
            map.put( "memo", "Daily A/P Expense Distribution" );
            map.put( "reference", companyInfo.getDailyExpenseDistributionRegister() );
            delegator.create( "GlTransfer", map );
        }

    }

    /**
     * Assigns consecutive check numbers, beginning with startingCheck, to the checks in checkList.
     * Each element needing n checks first takes n-1 void numbers and then one number for the check
     * itself. For example, starting at 1001 with elements needing 1 and then 3 checks, the first
     * gets check 1001, and the second gets voids 1002 and 1003 and check 1004. The bank's
     * lastCheckNumber is then stored as 1004. If any number is already in use, the bank is not
     * stored and no checks are printed.
     */
    public static Map reserveChecks( DispatchContext dctx, Map args ) throws GenericEntityException, GenericServiceException {

        GenericDelegator delegator = dctx.getDelegator();
        LocalDispatcher dispatcher = dctx.getDispatcher();
        BankValue bank = (BankValue) args.get( "bank" );
        List checkList = (List) args.get( "checkList" );
        Long tmpLong = (Long) args.get( "startingCheck" );
        long currentCheckNumber = tmpLong.longValue();
        CheckElement checkElement;
        String checkNumber;
        boolean checkNumbersOk = true;
        List checkNumbersAlreadyUsed = new LinkedList();


        //figure out what checks and voids we need
        for ( int i = 0; i < checkList.size(); i++ ) {
            checkElement = (CheckElement) checkList.get( i );
            // How many checks an element needs depends on whether the bank uses pre-numbered
            // checks.
            int numberOfChecksNeeded = checkElement.getNumberOfChecksNeeded( bank.usePreNumberedChecks() );
            //voids
            int numberOfVoids = numberOfChecksNeeded - 1;
            for ( int j = 0; j < numberOfVoids; j++ ) {
                // The post-increment leaves currentCheckNumber pointing at the next unassigned
                // number; this is why one is subtracted when lastCheckNumber is stored.
                checkNumber = bank.formatCheckNumber( currentCheckNumber++ );
                System.out.println( "VOID: " + checkNumber );
                // A number that is already used is not skipped over. The counter still advances
                // past it, the element does not receive it, and the number is collected for the
                // error response.
                if ( bank.isCheckNumberAlreadyUsed( checkNumber ) ) {
                    checkNumbersOk = false;
                    checkNumbersAlreadyUsed.add( checkNumber );
                } else {
                    checkElement.addAVoidCheckNumber( checkNumber );
                }
            }
            //check itself
            checkNumber = bank.formatCheckNumber( currentCheckNumber++ );
            System.out.println( "CHECK: " + checkNumber );
            if ( bank.isCheckNumberAlreadyUsed( checkNumber ) ) {
                checkNumbersOk = false;
                checkNumbersAlreadyUsed.add( checkNumber );
            } else {
                checkElement.setCheckNumber( checkNumber );
            }
        }

        Map returnMap;
        if ( checkNumbersOk ) {

            //reserved check number so incriment the last check number
            bank.set( "lastCheckNumber", new Long( currentCheckNumber - 1 ) );
            bank.store();

            //service return value
            returnMap = ServiceUtil.returnSuccess();
            returnMap.put( "checksOk", new Boolean( true ) );

            // A single argument map is reused for every call, with only checkElement replaced
            // before each one.
            Map checkPrintArgs = new HashMap();

            //call the print service
            checkPrintArgs.put( "bank", bank );
            checkPrintArgs.put( "checkDate", args.get( "checkDate" ) );
            for ( int i = 0; i < checkList.size(); i++ ) {
                checkPrintArgs.put( "checkElement", checkList.get( i ) );
                // The result map returned by runSync is not examined; a GenericServiceException
                // thrown by the call propagates out of this method.
                dispatcher.runSync( "checkPrint", checkPrintArgs );
            }

        } else {
            // The error result still carries the numbers already in use and checksOk set to false,
            // so callers can show which numbers collided.
            returnMap = ServiceUtil.returnError( "Some Checks Already In Use" );
            returnMap.put( "checksAlreadyInUse", checkNumbersAlreadyUsed );
            returnMap.put( "checksOk", new Boolean( false ) );
        }
        return returnMap;
    }

    /**
     * Prints one CheckElement. With pre-numbered checks, each void number reserved for the element
     * is voided at the bank under checkDate. Then every open item on the check is stamped with the
     * bank, the check number, the check date and type "3". Each item also gets a "P"
     * CheckPrintRegister row, and its net, discount and gross amounts are added to the element's
     * totals.
     */
    public static Map checkPrint( DispatchContext dctx, Map args ) throws GenericEntityException {
        GenericDelegator delegator = dctx.getDelegator();
        CheckElement checkElement = (CheckElement) args.get( "checkElement" );
        BankValue bank = (BankValue) args.get( "bank" );
        Date checkDate = (Date) args.get( "checkDate" );
        String tmpString = bank.getString( "preNumberedChecks" );
        String checkNumber;
        ApOpenItemValue apOpenItem;
        CheckPrintRegisterValue checkPrintRegister;

        // Void numbers are processed only for pre-numbered banks; for other banks the element's
        // void list is ignored here.
        if ( bank.usePreNumberedChecks() ) {
            List l = checkElement.getVoidCheckNumberList();

            for ( int i = 0; i < l.size(); i++ ) {
                bank.voidCheck( (String) l.get( i ), checkDate );
            }

        }

        //update the ap open item
        List apOpenItemList = checkElement.getApOpenItemList();
        checkNumber = checkElement.getCheckNumber();
        for ( int i = 0; i < apOpenItemList.size(); i++ ) {
            apOpenItem = (ApOpenItemValue) apOpenItemList.get( i );
            apOpenItem.set( "bankCode", bank.getString( "bankCode" ) );
            apOpenItem.set( "openItemType", "3" );
            apOpenItem.set( "checkNumber", checkNumber );
            apOpenItem.setCheckDate( checkDate );
            apOpenItem.store();

//update MiscVendor table
            if ( apOpenItem.getStringBlankIfNull( "vendorCode" ).equals( "9999999" ) ) {
                Map m = new HashMap();
                m.put( "voucherCode", apOpenItem.getStringBlankIfNull( "voucherCode" ) );
                List l = delegator.findByAnd( "MiscVendor", m );
                if ( l.size() == 1 ) {
                    MiscVendorValue miscVendor = (MiscVendorValue) l.get( 0 );

                    miscVendor.set( "checkNumber", checkNumber );
                    miscVendor.set( "bankCode", bank.getString( "bankCode" ) );
                    miscVendor.store();
                }
            }

            //update the check print register
            Map tmpMap = new HashMap();
            tmpMap.put( "checkType", "P" );
            tmpMap.put( "bankCode", bank.getString( "bankCode" ) );
            tmpMap.put( "checkNumber", checkNumber );
            tmpMap.put( "vendorCode", apOpenItem.get( "vendorCode" ) );
            tmpMap.put( "voucherCode", apOpenItem.get( "voucherCode" ) );
            tmpMap.put( "checkFlag", "" );
            tmpMap.put( "checkDate", checkDate );
            tmpMap.put( "voucherPageNumber", checkElement.getVoucherPageNumber() );

            checkPrintRegister = (CheckPrintRegisterValue) delegator.create( "CheckPrintRegister", tmpMap );
            // The element is given each new register row in turn; checkPrintVoid later reads the
            // checkDate from the element's register row.
            checkElement.setCheckPrintRegister( checkPrintRegister );

            //load amounts into check element
            checkElement.addToCheck( apOpenItem.getNetAmountAddedToCheck( checkDate ) );
            checkElement.addDiscountToCheck( apOpenItem.getDiscountUsedOnCheck( checkDate ) );
            checkElement.addGrossToCheck( apOpenItem.getGrossAmountAddedToCheck() );
        }
        return ServiceUtil.returnSuccess();
    }

    /**
     * Posts printed checks. When CompanyInfo's GL switch is "Y", it first writes "AP" GlTransfer
     * rows: the liability distributions as given, each bank total negated, and each non-zero
     * discount total negated. It then walks each CheckData, optionally recording it for
     * reconciliation. It writes an ApHistory row per open item and settles partial payments
     * against the original "I" item. Each settled open item and each check print register row is
     * then removed.
     */
    public static Map postCheckRegister( DispatchContext dctx, Map args ) throws GenericEntityException {

        GenericDelegator delegator = dctx.getDelegator();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( delegator );
        CheckDataIterator checkDataIterator = (CheckDataIterator) args.get( "checkDataIterator" );
        LocalizationUtils localizationUtils = LocalizationUtils.getLocalizationUtils( delegator );
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );

        String fiscalYear = checkDataIterator.getFiscalYear();
        String accountingPeriod = checkDataIterator.getAccountingPeriod();
        java.sql.Date reportDate = checkDataIterator.getReportDate();
        String updateMonthlyCheckRegister = companyInfo.getMonthlyCheckRegister();
        String updateReconciliation = companyInfo.getCheckReconciliation();
        String updateGlTransfer = companyInfo.getGlTransactionReceiving();
        String updateDailyCheckRegister = companyInfo.getDailyApCheckRegister();

        System.out.println( "\n\n\nupdateReconciliation " + updateReconciliation + "\nupdateMonthlyCheckRegister " + updateMonthlyCheckRegister + "\nupdateGlTransfer " + updateGlTransfer + "\nfiscalYear " + fiscalYear + "\naccountingPeriod" + accountingPeriod );

        if ( updateGlTransfer != null && updateGlTransfer.equals( "Y" ) ) {
            Map tmpMap = null;
            // One map is reused for every transfer. Each create reads the map's current fields, so
            // every loop overwrites glCode, divisionCode and amount before its create call.
            Map glTransferMap = new HashMap();
            glTransferMap.put( "fiscalYear", fiscalYear );
            glTransferMap.put( "accountingPeriod", accountingPeriod );
            glTransferMap.put( "transactionType", "D" );
            glTransferMap.put( "transactionDate", reportDate );
            glTransferMap.put( "source", "AP" );

            glTransferMap.put( "journalCode", companyInfo.getCheckRegisterJournal() );
            glTransferMap.put( "memo", localizationUtils.getMessage( "companyInfo.apc.dailyApCheckRegister" ) );
            glTransferMap.put( "reference", checkDataIterator.getDailyApCheckRegsiterNumber() );


            //update glTransfer for liabilities
            List tmpList = checkDataIterator.getLiabilityDistrubutionList();
            // Liability entries are maps holding glCode, divisionCode and amount, and they are
            // posted with their amounts unchanged.
            for ( int i = 0; i < tmpList.size(); i++ ) {
                tmpMap = (Map) tmpList.get( i );
                glTransferMap.put( "glCode", tmpMap.get( "glCode" ) );
                glTransferMap.put( "divisionCode", tmpMap.get( "divisionCode" ) );
                glTransferMap.put( "amount", tmpMap.get( "amount" ) );
                delegator.create( "GlTransfer", glTransferMap );
            }
            //update glTransfer for banks
            Map bankMap = checkDataIterator.getBankTotalMap();
            Iterator iterator = bankMap.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry e = (Map.Entry) iterator.next();

                // The bank is looked up from its map key, and its rounded total is posted negated.
                // For example, a 1200.50 total posts -1200.50 to the bank's GL code.
                BankValue bank = (BankValue) databaseUtil.getJustOne( "Bank", "bankCode", e.getKey() );
                glTransferMap.put( "glCode", bank.get( "glCode" ) );
                glTransferMap.put( "divisionCode", bank.get( "divisionCode" ) );
                glTransferMap.put( "amount", companyInfo.round( ( (Double) e.getValue() ).doubleValue() * -1 ) );

                delegator.create( "GlTransfer", glTransferMap );
            }
            //update glTransfer for discount taken 
            Map discountMap = checkDataIterator.getDiscountTotalMap();
            iterator = discountMap.entrySet().iterator();
            while ( iterator.hasNext() ) {
                Map.Entry e = (Map.Entry) iterator.next();

                // The discount GL code comes from the Division row whose code is the map key.
                DivisionValue division = (DivisionValue) databaseUtil.getJustOne( "Division", "divisionCode", e.getKey() );

                glTransferMap.put( "glCode", division.get( "discountsTakenGlCode" ) );
                glTransferMap.put( "divisionCode", division.get( "divisionCode" ) );
                glTransferMap.put( "amount", companyInfo.round( ( (Double) e.getValue() ).doubleValue() * -1 ) );

                //skip discount entries that round to zero
                if ( companyInfo.round( ( (Double) e.getValue() ).doubleValue() ).doubleValue() != 0.0D ) {
                    delegator.create( "GlTransfer", glTransferMap );
                }
            }

        }

        // The GL totals above come from the iterator's precomputed maps, so they are posted
        // before, and apart from, this walk over the individual checks.
        while ( checkDataIterator.hasNext() ) {
            CheckData checkData = (CheckData) checkDataIterator.next();

            System.out.println( "CHECK: " + checkData.getBankCode() + " " + checkData.getCheckNumber() );
            // This switch is compared after trimming, while the GL switch above is compared
            // without trimming.
            if ( updateReconciliation != null && updateReconciliation.trim().equals( "Y" ) ) {
                updateReconcilationCheck( checkData, delegator );
            }
            List apOpenItems = checkData.getApOpenItemList();
            for ( int i = 0; i < apOpenItems.size(); i++ ) {
                ApOpenItemValue openItem = (ApOpenItemValue) apOpenItems.get( i );
                // ApHistory's payDate is filled from the open item's invoiceDate, and its dueDate
                // from the check date.
                Map m = new HashMap();
                m.put( "vendorCode", openItem.get( "vendorCode" ) );
                m.put( "invoiceCode", openItem.get( "invoiceCode" ) );
                m.put( "voucherCode", openItem.get( "voucherCode" ) );
                m.put( "partialPaidFlag", openItem.get( "invoicePartialFlag" ) );
                m.put( "payDate", openItem.get( "invoiceDate" ) );
                m.put( "invoiceAmount", openItem.getGrossAmountAddedToCheck() );
                m.put( "discountAmount", openItem.getDiscountUsedOnCheck() );
                m.put( "dueDate", checkData.getCheckDate() );
                m.put( "bankCode", checkData.getBankCode() );
                m.put( "checkNumber", checkData.getCheckNumber() );
                m.put( "invoiceDescription", openItem.get( "invoiceDescription" ) );
                m.put( "checkAmount", openItem.getNetAmountAddedToCheck() );
                m.put( "discountLost", openItem.getCalculatedDiscountLost() );
                m.put( "numberOfPayments", openItem.get( "numberOfPayments" ) );
                m.put( "fiscalYear", fiscalYear );
                m.put( "accountingPeriod", accountingPeriod );
                m.put( "divisionCode", openItem.get( "divisionCode" ) );
                delegator.create( "ApHistory", m );

                // A "P" item is a partial payment. Its gross and discount are subtracted from the
                // voucher's original "I" item, and the "P" item itself is removed. For example, an
                // "I" balance of 1000 paid 400 stores 600; a later payment of 600 brings it to 0,
                // and the "I" item is then removed.
                if ( openItem.getString( "invoicePartialFlag" ).equals( "P" ) ) {
                    //get the record I
                    ApOpenItemValue orig = (ApOpenItemValue) databaseUtil.getJustOne( 
                            "ApOpenItem", 
                            "voucherCode", 
                            openItem.get( "voucherCode" ), 
                            "invoicePartialFlag", 
                            "I" );
                    
                    // A "P" item with no matching "I" item throws an unchecked
                    // IllegalStateException, which ends the service partway through.
                    if (orig==null) throw new IllegalStateException("No I Type Record For Voucher: " + openItem.get( "voucherCode" ));

                    //update I record to P amounts
                    orig.addTo( "invoiceBalance", openItem.getGrossAmountAddedToCheck() * -1 );
                    orig.addTo( "discountBalance", openItem.getDiscountUsedOnCheck() * -1 );
                    // The original item's payment count is reset to 0.
                    orig.put( "numberOfPayments", new Double( 0 ) );
                    openItem.remove();
                    
                    // The remaining balance is compared with exactly zero; anything else keeps the
                    // original item with its reduced balances.
                    if (orig.getAsDouble( "invoiceBalance" ) == 0) {
                        orig.remove();
                    } else {
                        orig.store();
                    }
                    
                } else {
                    
                    // Items that are not partial payments, including "I" items, are simply removed
                    // once their ApHistory row exists.
                    openItem.remove();
                }
            }

//remove all the Register records
            List checkPrintRegisters = checkData.getCheckPrintRegisters();
            // The check's print register rows are removed only after all of its open items have
            // been handled.
            for ( int i = 0; i < checkPrintRegisters.size(); i++ ) {
                CheckPrintRegisterValue checkPrintRegister = (CheckPrintRegisterValue) checkPrintRegisters.get( i );
                checkPrintRegister.remove();
            }
        }

        return ServiceUtil.returnSuccess();

    }

    /**
     * Reverses a check in the GL when CompanyInfo's GL switch is "Y". It writes one row to the
     * default liability account for -(check + discount), one to the bank's GL code for +check, and
     * one to the division's discounts-taken account for +discount when the discount is non-zero.
     * For example, a check of 950 with a discount of 50 posts -1000, +950 and +50, which nets to
     * zero. The response's glList always has three slots, holding null for any entry that was not
     * written.
     */
    public static Map checkReversal( DispatchContext dctx, Map args ) throws GenericEntityException {
        GenericDelegator delegator = dctx.getDelegator();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( delegator );
        LocalizationUtils localizationUtils = LocalizationUtils.getLocalizationUtils( delegator );
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
        String fiscalYear = (String) args.get( "fiscalYear" );
        String accountingPeriod = (String) args.get( "accountingPeriod" );
        // Both amounts are unboxed, so args must carry checkAmount and discountAmount as Double
        // values.
        double checkAmount = ( (Double) args.get( "checkAmount" ) );
        double discountAmount = ( (Double) args.get( "discountAmount" ) );
        String updateGlTransfer = companyInfo.getGlTransactionReceiving();
        GenericValue liabilityEntry = null;
        GenericValue bankEntry = null;
        GenericValue discountEntry = null;

        try {
            if ( updateGlTransfer != null && updateGlTransfer.equals( "Y" ) ) {
                Map tmpMap = null;
                Map glTransferMap = new HashMap();
                glTransferMap.put( "fiscalYear", fiscalYear );
                glTransferMap.put( "accountingPeriod", accountingPeriod );
                glTransferMap.put( "transactionType", "D" );
                // Reversals are dated with the company business date rather than with the original
                // check date.
                glTransferMap.put( "transactionDate", companyInfo.getBusinessDate() );
                glTransferMap.put( "source", "AP" );

                glTransferMap.put( "journalCode", companyInfo.getCheckRegisterJournal() );
                glTransferMap.put( "reference", "CSHDISB" );

//                reverse the ap entry
                glTransferMap.put( "glCode", companyInfo.getDefaultLiabilityAccount() );
                glTransferMap.put( "divisionCode", args.get( "divisionCode" ) );
                glTransferMap.put( "memo", localizationUtils.getMessage( "apcheckreversalApEntry", args.get( "divisionCode" ) ) );
                glTransferMap.put( "amount", new Double( ( checkAmount + discountAmount ) * -1 ) );
                liabilityEntry = delegator.create( "GlTransfer", glTransferMap );

//                reverse the bank entry
                BankValue bank = (BankValue) databaseUtil.getJustOne( "Bank", "bankCode", args.get( "bankCode" ) );
                glTransferMap.put( "glCode", bank.get( "glCode" ) );
                glTransferMap.put( "divisionCode", bank.get( "divisionCode" ) );
                glTransferMap.put( "memo", localizationUtils.getMessage( "apcheckreversalBankEntry", bank.get( "divisionCode" ), bank.get( "bankCode" ) ) );
                glTransferMap.put( "amount", new Double( checkAmount ) );
                bankEntry = delegator.create( "GlTransfer", glTransferMap );

//                reverse the discount entry
                if ( discountAmount != 0 ) {
                    DivisionValue division = (DivisionValue) databaseUtil.getJustOne( "Division", "divisionCode", args.get( "divisionCode" ) );
                    glTransferMap.put( "glCode", division.get( "discountsTakenGlCode" ) );
                    glTransferMap.put( "divisionCode", division.get( "divisionCode" ) );
                    glTransferMap.put( "memo", localizationUtils.getMessage( "apcheckreversalDiscountEntry", division.get( "divisionCode" ) ) );
                    glTransferMap.put( "amount", new Double( discountAmount ) );
                    discountEntry = delegator.create( "GlTransfer", glTransferMap );
                }
            }
        } catch ( GenericEntityException ex ) {
            System.out.println( "GenericEntityException in checkRegister Service. Error : " + ex.getLocalizedMessage() );
            return ServiceUtil.returnError( "GenericEntityException in checkRegister Service. Error : " + ex.getLocalizedMessage() );
        } catch ( Exception ex ) {
            System.out.println( "Exception in checkRegister Service. Error : " + ex.getLocalizedMessage() );
            return ServiceUtil.returnError( "Exception in checkRegister Service. Error : " + ex.getLocalizedMessage() );
        }

        Map response = ServiceUtil.returnSuccess();
        List glList = new LinkedList();
        glList.add( liabilityEntry );
        glList.add( bankEntry );
        glList.add( discountEntry );
        response.put( "glList", glList );
        return response;
    }

    /**
     * Builds one MonthlyCheckRegister row from an open item view, using its check amount and
     * discount amount along with the given fiscal year and period.
     */
    private static void updateMonthlyCheckRegister( ApOpenItemViewValue value, String fiscalYear, String accountingPeriod, GenericDelegator delegator ) throws GenericEntityException {
        Map map = new HashMap();
        map.put( "bankCode", value.getString( "bankCode" ) );
        map.put( "checkNumber", value.getString( "checkNumber" ) );
        map.put( "vendorCode", value.getString( "vendorCode" ) );
        map.put( "checkDate", value.getDate( "checkDate" ) );
        map.put( "checkAmount", value.getCheckAmount() );
        map.put( "discountAmount", value.getDiscountAmount() );
        map.put( "fiscalYear", fiscalYear );
        map.put( "accountingPeriod", accountingPeriod );
        delegator.create( "MonthlyCheckRegister", map );
        System.out.println( "--------------updated MonthlyCheckRegister--------------" );

    }

    /**
     * Writes one ReconcilationCheck row per check. checkFlag is "V" when the net check amount is
     * exactly 0 and "U" otherwise; for example, a net of 0 gives "V" and 250.00 gives "U".
     */
    private static void updateReconcilationCheck( CheckData checkData, GenericDelegator delegator ) throws GenericEntityException {
        Map map = new HashMap();
        map.put( "bankCode", checkData.getBankCode() );
        map.put( "checkNumber", checkData.getCheckNumber() );
        map.put( "vendorCode", checkData.getVendorCode() );
        map.put( "checkDate", checkData.getCheckDate() );
        map.put( "checkAmount", checkData.getNetCheckAmount() );

        String checkFlag = ( checkData.getNetCheckAmount() == 0 ) ? "V" : "U";
        map.put( "checkFlag", checkFlag );
        delegator.create( "ReconcilationCheck", map );
        System.out.println( "--------------updated ReconcilationCheck--------------" );
    }

    private static void updateGlTransfer( List checkRegisterList ) {
        throw new UnsupportedOperationException( "Not yet implemented" );
    }

    /**
     * Builds one ApHistory row from an open item view. For "I" items, the invoice and discount
     * amounts are stored as null; other items carry the view's amounts.
     */
    private static void updateApHistory( ApOpenItemViewValue value, String fiscalYear, String accountingPeriod, GenericDelegator delegator ) throws GenericEntityException {
        Double invoiceAmount = value.getDouble( "invoiceAmount" );
        Double discountAmount = value.getDouble( "discountAmount" );
        String invoicePartialFlag = value.getString( "invoicePartialFlag" );
        if ( invoicePartialFlag != null && invoicePartialFlag.equals( "I" ) ) {
            invoiceAmount = null;
            discountAmount = null;
        }
        HashMap map = new HashMap();
        map.put( "voucherCode", value.getString( "voucherCode" ) );
        map.put( "vendorCode", value.getString( "vendorCode" ) );
        map.put( "invoiceCode", value.getString( "invoiceCode" ) );
        map.put( "partialPaidFlag", value.getString( "invoicePartialFlag" ) );
        map.put( "payDate", value.getDate( "checkDate" ) );
        map.put( "invoiceAmount", invoiceAmount );
        map.put( "discountAmount", discountAmount );
        map.put( "dueDate", value.getDate( "dueDate" ) );
        map.put( "checkNumber", value.getString( "checkNumber" ) );
        map.put( "bankCode", value.getString( "bankCode" ) );
        map.put( "checkAmount", value.getCheckAmount() );
        map.put( "discountLost", value.getDiscountLost() );
        map.put( "numberOfPayments", value.getAsLong( "numberOfPayments" ) );
        map.put( "invoiceDescription", value.getString( "invoiceDescription" ) );
        map.put( "divisionCode", value.getString( "divisionCode" ) );
        map.put( "fiscalYear", fiscalYear );
        map.put( "accountingPeriod", accountingPeriod );
        delegator.create( "ApHistory", map );
        System.out.println( "--------------updated ApHistory--------------" );
    }

    /**
     * Voids printed checks whose numbers fall between firstCheck and lastCheck inclusive. For each
     * such element, it marks the element voided and deletes its register rows for that bank and
     * check number. It then writes one "V" register row with vendor "VOID", resets its open items
     * to type "1" with the check and bank cleared, and clears the MiscVendor check link where it
     * applies.
     */
    public static Map checkPrintVoid( DispatchContext dctx, Map args ) throws GenericEntityException {
        String firstCheck = (String) args.get( "firstCheck" );
        String lastCheck = (String) args.get( "lastCheck" );
        List checkElementList = (List) args.get( "checkElementList" );
        GenericDelegator delegator = dctx.getDelegator();
        CheckElement checkElement;
        Iterator checks = checkElementList.iterator();
        Iterator openItems;

//        loop through all the checks
        while ( checks.hasNext() ) {
            checkElement = (CheckElement) checks.next();
//            see if the check number is within range
            if ( getIsInRange( checkElement.getCheckNumber(), firstCheck, lastCheck ) ) {
//              mark the element as void
                checkElement.setIsVoided( true );
//                delete the check print register 
                Map m = new HashMap();
                m.put( "bankCode", checkElement.getBankCode() );
                m.put( "checkNumber", checkElement.getCheckNumber() );
                delegator.removeByAnd( "CheckPrintRegister", m );
//                create the check print register
                m.put( "vendorCode", "VOID" );
                m.put( "checkType", "P" );
                m.put( "checkFlag", "V" );
                // The date is read from the register row the element holds in memory, so it is
                // still available after the stored rows were deleted just above.
                m.put( "checkDate", checkElement.getCheckPrintRegister().getDate( "checkDate" ) );
                m.put( "voucherPageNumber", new Integer( 1 ) );
                delegator.create( "CheckPrintRegister", m );

//                loop through the ApOpenItem records
                openItems = checkElement.getApOpenItemList().iterator();
                ApOpenItemValue openItem;
                // With no open items these placeholders stay in place, so the MiscVendor step
                // finds no match and does nothing.
                String vendorCode = "XXXX";
                String voucherCode = "XXXX";

                while ( openItems.hasNext() ) {
                    openItem = (ApOpenItemValue) openItems.next();
                    openItem.set( "openItemType", "1" );
                    openItem.set( "checkNumber", "" );
                    openItem.set( "bankCode", "" );
                    // Only the vendor and voucher of the last open item are kept, and only they
                    // are used for the MiscVendor lookup.
                    vendorCode = openItem.getString( "vendorCode" );
                    voucherCode = openItem.getString( "voucherCode" );
                    openItem.store();
                }
//                update the MiscVendor record if vendor code is MISC
                if ( vendorCode != null && vendorCode.equals( "9999999" ) ) {
                    m = new HashMap();
                    m.put( "voucherCode", voucherCode );
                    List l = delegator.findByAnd( "MiscVendor", m );
                    if ( l.size() == 1 ) {
                        MiscVendorValue miscVendor = (MiscVendorValue) l.get( 0 );
                        miscVendor.set( "checkNumber", "" );
                        miscVendor.set( "bankCode", "" );
                        miscVendor.store();
                    }
                }
            }
        }
        return ServiceUtil.returnSuccess();
    }

    /**
     * Tests firstCheck <= checkNumber <= lastCheck by String.compareTo, which compares character
     * by character. Zero-padded numbers of equal width compare as numbers would, for example
     * "001005" lies within "001000".."001010". Numbers of different widths do not: "95" sorts
     * after "200". A null argument throws NullPointerException.
     */
    public static boolean getIsInRange( String checkNumber, String firstCheck, String lastCheck ) {
        if ( checkNumber.compareTo( firstCheck ) < 0 ||
                checkNumber.compareTo( lastCheck ) > 0 ) {
            return false;
        }
        return true;
    }
}
