/*
 * Lists report type codes that can each be assigned to a printer. getReportList builds a fresh
 * list of assignment entries, one per distinct code, each with an empty printer code. Callers can
 * then fill in printers and change the list without affecting later calls.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrinterAssignmentValue extends BaseValue {
    public static final String GENERAL_REPORTS = "1";
    public static final String QUOTATIONS = "2";
    public static final String SHIPPING_PAPERS = "3";
    public static final String INVOICES = "4";
    public static final String AR_STATEMENTS = "5";
    public static final String AR_CHECKS = "6";
    /**
     * AR_CHECKS and AP_CHECKS share the value "6", so getReportList holds one entry covering both.
     */
    public static final String AP_CHECKS = "6";
    public static final String CASH_SALES_RECEIPTS = "7";
    public static final String PURCHASE_ORDERS = "8";
    public static final String SHIPPING_LABELS = "9";
    public static final String MAILING_LABELS = "0";
    public static final String SERVICE_ORDERS = "A";
    public static final String PRINT_TO_QUEUE = "Q";

    /**
     * Produces 12 maps in the order 1 to 9, then 0, A and Q, each holding reportType and
     * printerCode "". The codes are written as literals, so a change to a constant above must also
     * be made here.
     */
    public static List getReportList() {
        LinkedList list = new LinkedList();

        // A new HashMap is created before each entry, because the list keeps references; reusing
        // one map would leave every entry with the last values.
        Map m = new HashMap();
        m.put("reportType", "1");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "2");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "3");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "4");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "5");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "6");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "7");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "8");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "9");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "0");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "A");
        m.put("printerCode", "");
        list.add(m);

        m = new HashMap();
        m.put("reportType", "Q");
        m.put("printerCode", "");
        list.add(m);

        return list;
    }
}
