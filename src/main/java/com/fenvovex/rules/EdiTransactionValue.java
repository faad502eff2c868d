/*
 * Represents one EDI transaction and runs it. process requires PENDING status, then either imports
 * the stored file through its EdiDoc's EDIFile handler or sends it through EDIServices, depending
 * on whether the matching PartnerDoc is an import. The primary record is the first record linked
 * under the table the handler names, and its display text comes from the getter the handler names.
 */
package com.fenvovex.rules;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.edi.EDIFile;
import com.fenvovex.service.EDIServices;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class EdiTransactionValue extends BaseValue {

    public EdiDocValue getEdiDoc() throws GenericEntityException {
        return (EdiDocValue) this.getRelatedOneCache("EdiDoc");
    }

    public EdiPartnerValue getEdiPartner() throws GenericEntityException {
        return (EdiPartnerValue) this.getRelatedOneCache("EdiPartner");
    }

    /**
     * Finds the PartnerDoc for this transaction's ediDocId and ediPartnerId pair.
     */
    public PartnerDocValue getPartnerDoc() {
        return (PartnerDocValue) DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne(
                "PartnerDoc", MapMaker.get("ediDocId", this.get("ediDocId"), "ediPartnerId", this.get("ediPartnerId")));
    }

    /**
     * Returns the first document attached to this transaction, or null.
     */
    public DocumentValue getDoc() throws GenericEntityException {
        Iterator iterator = getAllMyDocuments().iterator();
        if (iterator.hasNext()) {
            DocumentValue doc = (DocumentValue) iterator.next();
            return doc;
        }
        return null;
    }

    public String getPrimaryRecordDisplay() throws GenericEntityException {
        BaseValue bv = getPrimaryRecord();

        if (bv != null) {
            return bv.callGetter(getEdiDoc().getEdiFile().getPrimaryTableDisplayMethod()).toString();
        } else {
            return null;
        }
    }

    /**
     * Any failure, such as a missing EdiDoc or handler, gives null rather than an exception.
     */
    public BaseValue getPrimaryRecord() throws GenericEntityException {
        try {
            Iterator iterator = getLinkedRecords(getEdiDoc().getEdiFile().getPrimaryTable()).iterator();
            if (iterator.hasNext()) {
                Object rec = iterator.next();
                return (BaseValue) rec;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false and sends nothing unless status is exactly PENDING. Otherwise a notification
     * always goes out, carrying success text for an import with empty error text, the service's
     * messageText for an export, or the exception message. success stays false after import errors
     * and exceptions.
     */
    public boolean process(OperatorValue operator) {
        String notificationText = "";
        boolean success = false;

        if (this.getStringBlankIfNull("status").equals("PENDING")) {
            try {
                if (this.getPartnerDoc().getIsImport()) {

                    EDIFile ediFile = this.getEdiDoc().getEdiFile();
                    // The operator, this transaction, the delegator, the file name and the input
                    // stream must all be set before loadTheFile reads the file.
                    ediFile.setOperator(operator);
                    ediFile.setEdiTransaction(this);
                    ediFile.setDelegator(this.getDelegator());

                    ediFile.setFileName(getDoc().getString("fileName"));
                    ediFile.setInStream(DocumentStore.getDocumentStore(getDelegator()).getInputStream(getDoc()));
                    ediFile.loadTheFile();

                    if (ediFile.getErrorText().isEmpty()) {
                        notificationText = "Successfully processed file: " + ediFile.getFileName();
                        if (this.getPrimaryRecord() != null) {
                            notificationText += "\nCreated: " + this.getPrimaryRecordDisplay();
                        }
                        success = true;
                    }
                } else {
                    Map args = new HashMap();
                    args.put("operator", operator);
                    args.put("transaction", this);
                    Map results = EDIServices.sendEDI(args);
                    System.out.println("SEND EDI RESULTS: " + results);
                    notificationText = results.get("messageText").toString();
                    // The result map from sendEDI must hold messageText and success; a missing key
                    // throws here and is reported as the exception message.
                    success = Boolean.parseBoolean(results.get("success").toString());
                }
            } catch (Exception e) {
                System.out.println("PROCESS TRANSACTION error: " + e.getMessage());
                e.printStackTrace();
                notificationText = e.getMessage();
            }

            EDIServices.sendNotification(notificationText, operator.getDelegator());
        }
        
        return success;
    }

    @Override
    public List getJSONElementList() throws GenericEntityException {
        List l = super.getJSONElementList();
        l.add("primaryRecordDisplay");
        l.add("primaryRecord");
        return l;
    }
}
