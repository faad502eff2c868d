/*
 * Reads and writes X12 EDI files as records split on "*", with the line identifier in position 1.
 * The stream constructor registers the ISA and ST lines so that getDocIdentificationMap can
 * collect senderId, receiverId and x12Name. getSendingEdiPartner and getEdiDoc then resolve the
 * partner and document from that map. For output, createEnvelope registers the six envelope line
 * types with their values, and getEnvelopeOpeningLines and getEnvelopeClosingLines return the
 * record maps that select them. createAcknowledgment builds, stores and optionally processes a 997
 * transaction for the transaction set through setEdiTransaction, which createEnvelope also
 * requires.
 */
package com.fenvovex.edi;

import com.fenvovex.load.FormattedField;
import com.fenvovex.load.MultiLineDelimitedFile;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.EdiDocValue;
import com.fenvovex.rules.EdiPartnerValue;
import com.fenvovex.rules.EdiTransactionValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PartnerDocValue;
import com.fenvovex.service.EDIServices;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class EDIFile extends MultiLineDelimitedFile {

    private OperatorValue operator;
    private EdiTransactionValue ediTransaction;
    private String primaryTable;
    private String itemTranslationField = "itemCode";
    private String primaryTableDisplayMethod;
    /**
     * An empty map means the document is not identified yet; getDocIdentificationMap fills it
     * once, and a non-empty map passed to setDocIdentificationMap skips the stream scan.
     */
    private Map docIdentificationMap = new HashMap();

    public EDIFile() {
        super();
    }

    /**
     * Subclasses override this to add settings and should call super.init() so the delimiter and
     * identifier position stay set.
     */
    public void init() {
        setDelimiter("*");
        setIdentifierPosition(1);
    }

    public EDIFile(InputStream is, GenericDelegator d) {
        this.init();
        this.setInStream(is);
        this.setDelegator(d);
        // Identification reads only senderId and receiverId from the ISA line and x12Name from the
        // ST line; these three names are the fields that getDocIdentificationMap waits for.
        this.addTableLineType("", null, "ISA", null, false, true, true);
        this.addField("senderId", "ISA", 1, 7);
        this.addField("receiverId", "ISA", 1, 9);

        this.addTableLineType("", null, "ST", null, false, true, true);
        this.addField("x12Name", "ST", 1, 2);
    }

    /**
     * Each map's lineIdentifier selects a line type registered in createEnvelope, so this must
     * follow createEnvelope; the list order ISA, GS, ST is the output order.
     */
    public List getEnvelopeOpeningLines() {
        List recList = new ArrayList();
        Map recMap = new HashMap();
        recMap.put("lineIdentifier", "ISA");
        recList.add(recMap);
        recMap = new HashMap();
        recMap.put("lineIdentifier", "GS");
        recList.add(recMap);
        recMap = new HashMap();
        recMap.put("lineIdentifier", "ST");
        recList.add(recMap);
        return recList;
    }

    /**
     * The segments count goes into the SE map under numberOfSegments, the key that createEnvelope
     * registers as a read field on SE; GE and IEA carry only static values.
     */
    public List getEnvelopeClosingLines(int segments) {
        List recList = new ArrayList();
        Map recMap = new HashMap();
        recMap.put("lineIdentifier", "SE");
        recMap.put("numberOfSegments", segments);
        recList.add(recMap);
        recMap = new HashMap();
        recMap.put("lineIdentifier", "GE");
        recList.add(recMap);
        recMap = new HashMap();
        recMap.put("lineIdentifier", "IEA");
        recList.add(recMap);
        return recList;
    }

    /**
     * Requires an EdiTransaction with a controlNumber set, since that number is read before the
     * try block and reused as the ISA, ST, SE, GE and IEA control values.
     */
    public boolean createEnvelope(String ediDocName) {
        CompanyInfo compInfo = CompanyInfo.getCompanyInfo(this.getDelegator());
        String senderId = "";
        String receiverId = "";
        String tranControlNumber = this.getEdiTransaction().get("controlNumber").toString();
        // If company info or the partner chain fails, senderId and receiverId stay empty strings
        // and the envelope is still built with them.
        try {
            senderId = compInfo.getEDIControlNumber();
            receiverId = this.getEdiTransaction().getPartnerDoc().getEdiPartner().getString("partnerCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String controlStandardsId = "^";
        String identifierCode = "GP";
        // Only the 997 document name switches both values, to "U" and "FP"; every other name keeps
        // "^" and "GP".
        if(ediDocName.equals("997")){
            controlStandardsId = "U";
            identifierCode = "FP";
        }
        //ISA
        this.addTableLineType("", "ISA");
        this.addTableLineType("", "GS");
        this.addTableLineType("", "ST");
        this.addTableLineType("", "SE");
        this.addTableLineType("", "GE");
        this.addTableLineType("", "IEA");
        this.addStaticField("authQualifier", "00", "ISA", 1);
        this.addStaticField("authInfo", "          ", "ISA", 1);
        this.addStaticField("securityQualifier", "00", "ISA", 1);
        this.addStaticField("securityInfo", "          ", "ISA", 1);
        this.addStaticField("senderIdQualifier", "ZZ", "ISA", 1);
        this.addStaticField("senderId", senderId, "ISA", 1);
        this.addStaticField("receiverIdQualifier", "08", "ISA", 1);
        this.addStaticField("receiverId", receiverId, "ISA", 1);
        // Each date and time field takes its own new Date, formatted through the delegator, so the
        // ISA and GS stamps are computed separately.
        this.addStaticField("date", JspFunctions.fmtDateD(new Date(), this.getDelegator()), "ISA", 1);
        this.addStaticField("time", JspFunctions.fmtTimeD(new Date(), this.getDelegator()), "ISA", 1);
        this.addStaticField("controlStandardsId", controlStandardsId, "ISA", 1);
        this.addStaticField("controlVersionId", "00403", "ISA", 1);
        this.addStaticField("controlNumber", tranControlNumber, "ISA", 1);
        this.addStaticField("acknowledgementRequest", "0", "ISA", 1);
        this.addStaticField("usageIndicator", "P", "ISA", 1);
        this.addStaticField("separator", "", "ISA", 1);
        //GS
        this.addStaticField("identifierCode", identifierCode, "GS", 1);
        this.addStaticField("senderId", senderId, "GS", 1);
        this.addStaticField("receiverId", receiverId, "GS", 1);
        this.addStaticField("date", JspFunctions.fmtDateD(new Date(), this.getDelegator()), "GS", 1);
        this.addStaticField("time", JspFunctions.fmtTimeD(new Date(), this.getDelegator()), "GS", 1);
        this.addStaticField("groupControlCode", "17042", "GS", 1);
        this.addStaticField("responseAgencyCode", "T", "GS", 1);
        this.addStaticField("version", "004030UCS", "GS", 1);
        //ST
        this.addStaticField("transactionSet", ediDocName, "ST", 1);
        this.addStaticField("setControlNumber", tranControlNumber, "ST", 1);
        //SE
        this.addField("numberOfSegments", "SE", 1, 1);
        this.addStaticField("seControlNumber", tranControlNumber, "SE", 1);
        //GE
        this.addStaticField("numberOfSets", "1", "GE", 1);
        this.addStaticField("geControlNumber", tranControlNumber, "GE", 1);
        //IEA
        this.addStaticField("numberOfSets", "1", "IEA", 1);
        this.addStaticField("ieaControlNumber", tranControlNumber, "IEA", 1);
        // Returns true on every path, including when the sender or receiver lookup failed.
        return true;
    }

    /**
     * Does nothing when no transaction is set, and creates nothing when the sending partner has no
     * acknowledgment partner doc. Any exception is stored as this file's error text. The returned
     * map is always new and empty.
     */
    public Map createAcknowledgment() throws GenericEntityException {
        System.out.println("SalesOrderImport.createAcknowledgment()");
        String notifyText = "";
        if (this.getEdiTransaction() != null) {
            try {
                EdiPartnerValue partner = this.getEdiTransaction().getEdiPartner();
                PartnerDocValue partnerDoc = EDIServices.getAcknowledgmentPartnerDoc(partner);
                if (partnerDoc != null) {
                    CompanyInfo compInfo = CompanyInfo.getCompanyInfo(partnerDoc.getDelegator());
                    EdiDocValue ediDoc = partnerDoc.getEdiDoc();
                    EdiTransactionValue ediTransaction = EDIServices.createEDITransaction(partner, ediDoc, this.getDelegator());
                    // The control number comes from the same "EdiControlNumber" sequence the
                    // invoice hook uses. The parent link ties the 997 to the transaction it
                    // answers.
                    ediTransaction.set("controlNumber", this.getDelegator().getNextSeqIdLong("EdiControlNumber"));
                    ediTransaction.set("parentTransactionId", this.getEdiTransaction().get("ediTransactionId"));
                    // Stored once with the control number and parent before the 997 file is built,
                    // then stored again after status becomes COMPLETE.
                    ediTransaction.store();
                    int theCount = 1;
                    EDI997 conf = new EDI997(this.getDelegator());
                    conf.setEdiTransaction(ediTransaction);
                    conf.setConfDocName(this.getEdiTransaction().getEdiDoc().getString("x12Name"));
                    // One transaction set is counted as sent, received and accepted.
                    conf.setTranCount(theCount);
                    conf.setReceivedTranCount(theCount);
                    conf.setAcceptedTranCount(theCount);
                    conf.createFile();
                    ediTransaction.set("status", "COMPLETE");
                    ediTransaction.store();
                    System.out.println("SalesOrderImport.createAcknowledgment() CREATED");
                    notifyText = "Created and sent EDI 997 for EDI Transaction " + this.getEdiTransaction().get("ediTransactionId");
                    EDIServices.sendNotification(notifyText, this.getDelegator());
                    // Auto processing runs as the operator taken from company info, which is
                    // looked up through the partner doc's delegator.
                    if (ediTransaction.getPartnerDoc().getIsAuto()) {
                        ediTransaction.process(compInfo.getSunbeltOperator());
                    }
                }
            } catch (Exception e) {
                super.setErrorText(e.getMessage());
                e.printStackTrace();
            }
            System.out.println("SalesOrderImport.createAcknowledgment() END");
        }
        return new HashMap();
    }

    /**
     * Returns null when identification found nothing, when the map has no senderId, or when no
     * EdiPartner has that partnerCode; otherwise it returns the first cached match.
     */
    public EdiPartnerValue getSendingEdiPartner() throws GenericEntityException {
        EdiPartnerValue sender = null;
        Map idMap = this.getDocIdentificationMap();
        if (!idMap.isEmpty()) {
            String senderId = (String) idMap.get("senderId");
            if (senderId != null) {
                List l = this.getDelegator().findByAndCache("EdiPartner", MapMaker.get("partnerCode", senderId));
                if (l.size() > 0) {
                    sender = (EdiPartnerValue) l.get(0);
                }
            }
        }
        return sender;
    }

    /**
     * Compares the identified x12Name with each of the sender's partner docs, treating a null doc
     * x12Name as blank, and returns the first matching EdiDoc or null.
     */
    public EdiDocValue getEdiDoc() throws GenericEntityException {
        EdiPartnerValue sender = null;
        Map idMap = this.getDocIdentificationMap();
        if (!idMap.isEmpty()) {
            String x12Name = (String)idMap.get("x12Name");
            for (PartnerDocValue parterDoc : this.getSendingEdiPartner().getPartnerDocs()) {
                if (x12Name.equals(parterDoc.getEdiDoc().getStringBlankIfNull("x12Name"))) {
                    return parterDoc.getEdiDoc();
                }
            }
        }
        return null;
    }

    /**
     * Reads records forward from the stream and merges each record's fields into docMap until
     * every field from getFields() has a key. Only then is the result cached and returned.
     */
    public Map getDocIdentificationMap() {
        if (docIdentificationMap.isEmpty()) {
            Map recMap = new HashMap();
            // Values accumulate across records. For example, the ISA record adds senderId and
            // receiverId, but x12Name is still missing, so the loop continues; the ST record adds
            // x12Name, all fields are found, and the loop stops.
            Map docMap = new HashMap();
            try {
                while (this.hasNextRecord()) {
                    recMap = this.getFieldsFromRecord(this.getNextRecord());
                    System.out.println("EDIFile.getDocIdentification() map: " + recMap);
                    if (!recMap.isEmpty()) {
                        docMap.putAll(recMap);
                    }
                    boolean foundAll = true;
                    Iterator fIter = this.getFields().iterator();
                    while (fIter.hasNext()) {
                        FormattedField ff = (FormattedField) fIter.next();
                        System.out.println("EDIFile.getDocIdentification() field: " + ff.getFieldName() + " contains: " + docMap.containsKey(ff.getFieldName()) + " m: " + docMap);
                        if (!docMap.containsKey(ff.getFieldName())) {
                            foundAll = false;
                        }
                    }
                    if (foundAll) {
                        docIdentificationMap = docMap;
                        break;
                    }
                }
            } catch (Exception e) {
                System.out.println("EDIFile.getX12DocName() err: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return docIdentificationMap;
    }

    /**
     * @return the operator
     */
    public OperatorValue getOperator() {
        return operator;
    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(OperatorValue operator) {
        this.operator = operator;
    }

    /**
     * @return the ediTransaction
     */
    public EdiTransactionValue getEdiTransaction() {
        return ediTransaction;
    }

    /**
     * @param ediTransaction the ediTransaction to set
     */
    public void setEdiTransaction(EdiTransactionValue ediTransaction) {
        this.ediTransaction = ediTransaction;
    }

    /**
     * @return the primaryTable
     */
    public String getPrimaryTable() {
        return primaryTable;
    }

    /**
     * @param primaryTable the primaryTable to set
     */
    public void setPrimaryTable(String primaryTable) {
        this.primaryTable = primaryTable;
    }

    /**
     * @return the primaryTableDisplayMethod
     */
    public String getPrimaryTableDisplayMethod() {
        return primaryTableDisplayMethod;
    }

    /**
     * @param primaryTableDisplayMethod the primaryTableDisplayMethod to set
     */
    public void setPrimaryTableDisplayMethod(String primaryTableDisplayMethod) {
        this.primaryTableDisplayMethod = primaryTableDisplayMethod;
    }

    /**
     * @param docIdentificationMap the docIdentificationMap to set
     */
    public void setDocIdentificationMap(Map docIdentificationMap) {
        this.docIdentificationMap = docIdentificationMap;
    }

    /**
     * @return the itemTranslationField
     */
    public String getItemTranslationField() {
        return itemTranslationField;
    }

    /**
     * @param itemTranslationField the itemTranslationField to set
     */
    public void setItemTranslationField(String itemTranslationField) {
        this.itemTranslationField = itemTranslationField;
    }

}
