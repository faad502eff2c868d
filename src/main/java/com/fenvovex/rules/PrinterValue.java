/*
 * Wraps a printer row. It sorts the printer into a type by the prefix of printerType and manages
 * the print jobs related to it. It also connects the row to the Java Print Service API:
 * systemPrinterName picks a PrintService, and the tray column picks a MediaTray among that
 * service's supported media. Whether queued jobs count depends on the company setting read through
 * getCompanyInfo.
 */
package com.fenvovex.rules;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;

import org.ofbiz.entity.GenericEntityException;

public class PrinterValue extends BaseValue {
    /**
     * Returns every related PrintQueue row, whether or not the company uses the print queue;
     * purgePrintQueue relies on this.
     */
    public List<PrintQueueValue> getPrintQueue() throws GenericEntityException {
        return getRelated("PrintQueue");
    }

    /**
     * Removes jobs one at a time, so an exception partway through leaves the earlier removals in
     * place.
     */
    public void purgePrintQueue() throws GenericEntityException {
        Iterator iter = getPrintQueue().iterator();
        while (iter.hasNext()) {
            PrintQueueValue job = (PrintQueueValue) iter.next();
            job.remove();
        }
    }

    public boolean isTextFile() {
        String printerType = getString("printerType");
        return (printerType != null) && (printerType.startsWith("TXF"));
    }

    public boolean isDotMatrixUnix() {
        String printerType = getString("printerType");
        return (printerType != null) && (printerType.startsWith("DMU"));
    }

    public boolean isDotMatrixDos() {
        String printerType = getString("printerType");
        return (printerType != null) && (printerType.startsWith("DMD"));
    }

    /**
     * True for "DMU", "DMD" and any other type beginning with "DM".
     */
    public boolean isDotMatrix() {
        String printerType = getString("printerType");
        return (printerType != null) && (printerType.startsWith("DM"));
    }

    /**
     * Needs an exact match, unlike the prefix checks above.
     */
    public boolean isGraphicsPrinter() {
        String printerType = getString("printerType");
        return (printerType != null) && (printerType.equals("GP"));
    }

    public boolean getHasQueuedJobs() throws GenericEntityException {
        List l = getQueuedJobs();
        return (l != null) && (l.size() > 0);
    }

    public int getQueuedJobCount() throws GenericEntityException {
        return getQueuedJobs().size();
    }

    /**
     * Returns an empty list when the company does not use the print queue, so getHasQueuedJobs is
     * false and getQueuedJobCount is 0 even if rows exist.
     */
    public List<PrintQueueValue> getQueuedJobs() throws GenericEntityException {
        if (getCompanyInfo().getDoUsePrintQueue()) {
            return getRelated("PrintQueue");
        }
        return new ArrayList();
    }

    /**
     * Compares each installed service name with the stored name exactly and with case; it uses
     * "IMPLASER" when no name is stored and returns null when nothing matches. Each comparison is
     * printed to standard output.
     */
    public PrintService getPrintService() {
        PrinterJob defaultPrinterJob = PrinterJob.getPrinterJob();

        String printerName = getString("systemPrinterName");
        if (printerName == null) {
            printerName = "IMPLASER";
        }
        PrintService[] ps = PrinterJob.lookupPrintServices();
        for (int i = 0; i < ps.length; i++) {
            System.out.println("CHECKING: " + ps[i].getName() + " " + printerName);
            if (ps[i].getName().equals(printerName)) {
                System.out.println("GOT IT " + printerName);
                return ps[i];
            }
        }
        return null;
    }

    /**
     * Returns null when the tray column is blank, when no print service is found, or when no
     * supported MediaTray's trimmed text equals the trimmed tray name.
     */
    public Media getPrinterTray() {
        String tray = getString("tray");
        if ((tray == null) || (tray.trim().length() == 0)) {
            return null;
        }
        tray = tray.trim();
        PrintService printService = getPrintService();
        if (printService == null) {
            return null;
        }
        Media[] med = (Media[]) printService.getSupportedAttributeValues(Media.class, null, null);
        for (int k = 0; k < med.length; k++) {
            if ((med[k] instanceof MediaTray)) {
                String tmpMedia = med[k].toString();
                if (tmpMedia != null) {
                    tmpMedia = tmpMedia.trim();
                }
                if (tmpMedia.equals(tray)) {
                    return med[k];
                }
            }
        }
        return null;
    }

    /**
     * Builds one map per supported MediaTray whose "key" and "optionString" both hold the trimmed
     * tray name; the list is empty when no print service is found.
     */
    public List getTrayOptionList()
            throws GenericEntityException {
        List returnList = new LinkedList();
        PrintService printService = getPrintService();
        if (printService == null) {
            return returnList;
        }
        Media[] med = (Media[]) printService.getSupportedAttributeValues(Media.class, null, null);
        for (int k = 0; k < med.length; k++) {
            String tmpMedia = med[k].toString();
            if ((med[k] instanceof MediaTray)) {
                if (tmpMedia != null) {
                    tmpMedia = tmpMedia.trim();
                }
                Map map = new HashMap();
                map.put("key", tmpMedia);
                map.put("optionString", tmpMedia);
                returnList.add(map);
            }
        }
        return returnList;
    }
}
