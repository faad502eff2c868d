/*
 * Builds an outbound X12 997 acknowledgment for a transaction. The class fields hold the
 * acknowledgment code, the transaction counts, a syntax error code and the acknowledged document
 * name, and init copies their current values into fixed AK1, AK2, AK5 and AK9 elements. The
 * setters must therefore be called before createFile, which runs init itself. createFile then
 * emits one bare record per AK segment inside the envelope, formats the list through the inherited
 * createFile and stores the text as an export document linked to the transaction.
 */
package com.fenvovex.edi;

import com.fenvovex.rules.DocumentValue;
import com.fenvovex.service.EDIServices;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class EDI997 extends EDIFile {
    /**
     * Written into AK2 as a fixed value; it stays null until setConfDocName is called.
     */
    private String confDocName;
    
    /**
     * Values for acknowledgmentCode, which starts as ACCEPTED.
     */
    public static final String ACCEPTED = "A";
    public static final String ACCEPTED_WITH_ERRORS = "E";
    public static final String REJECTED = "R";
    
    /**
     * Copied into both AK5 and AK9 by init.
     */
    private String acknowledgmentCode = "A";
    /**
     * The three counts default to zero and are written into AK9 as decimal strings.
     */
    private int tranCount;
    private int receivedTranCount;
    private int acceptedTranCount;
    private String syntaxErrorCode = "";
    
    public EDI997() {
        // Does not call init; the layout is built only when createFile runs.
        super();
    }
    
    public EDI997(GenericDelegator delegator) {
        super();
        setDelegator(delegator);
    }
    
    @Override
    public void init() {
        super.init();
        
        // Drops the line types set by the parent init so that only the four AK segments are
        // registered.
        setTableLineTypes(new ArrayList());

        addTableLineType( "", "AK1" );
        
        addTableLineType( "", "AK2" );
        
        addTableLineType( "", "AK5" );
        
        addTableLineType( "", "AK9" );
        
        addStaticField("setCode", "OG", "AK1", 1);
        
        addStaticField("groupControlNumber", "?", "AK1", 1);

        // Values are read when init runs, so a field changed afterwards takes effect only on the
        // next init.
        addStaticField("confDocName", this.getConfDocName(), "AK2", 1);
        
        addStaticField("setControlNumber", "", "AK2", 1);

        addStaticField("acknowledgmentCode", this.getAcknowledgmentCode(), "AK5", 1);

        addStaticField("groupAcknowledgmentCode", this.getAcknowledgmentCode(), "AK9", 1);
        
        addStaticField("tranCount", "" + this.getTranCount(), "AK9", 1);
        
        addStaticField("receivedTranCount", "" + this.getReceivedTranCount(), "AK9", 1);
        
        addStaticField("acceptedTranCount", "" + this.getAcceptedTranCount(), "AK9", 1);
        
        addStaticField("syntaxErrorCode", this.getSyntaxErrorCode(), "AK9", 1);
        
        createEnvelope("997");
    }
    
    public Map createFile() {
        Map m;        
        // Carries only messageText, and neither outcome sets a success flag, so callers can judge
        // the result only from the text.
        Map returnMap = new HashMap();
        returnMap.put("messageText", "Error during EDI997 export");
        
        List<Map> recList = new ArrayList();
        
        int segments = 0;
        
        try {    
            this.init();            
            //header
            recList.addAll(getEnvelopeOpeningLines());
            // Each record holds nothing but its lineIdentifier, because every AK element is a
            // static field.
            recList.add(MapMaker.get("lineIdentifier","AK1"));
            recList.add(MapMaker.get("lineIdentifier","AK2"));
            recList.add(MapMaker.get("lineIdentifier","AK5"));
            recList.add(MapMaker.get("lineIdentifier","AK9"));
            
            //footer
            segments = recList.size() - 3;
            recList.addAll(getEnvelopeClosingLines(segments));
            
            System.out.println("createFile() file lines: " + recList.size());            
            m = super.createFile(recList);
            
            DocumentValue document = EDIServices.createExportDocument(this, m.get("fileText").toString() );
            if (document != null) {                
                getEdiTransaction().linkToDocument(document);                
            }
            
            returnMap.put("messageText", "Successfully created EDI997 export document from transaction "+getEdiTransaction().get("ediTransactionId"));
            
        } catch (Exception e) {
            // The message keeps its default error text.
            e.printStackTrace();
        }  
        return returnMap;
    }

    public String getConfDocName() {
        return confDocName;
    }

    public void setConfDocName(String confDocName) {
        this.confDocName = confDocName;
    }

    public String getAcknowledgmentCode() {
        return acknowledgmentCode;
    }

    public void setAcknowledgmentCode(String acknowledgmentCode) {
        this.acknowledgmentCode = acknowledgmentCode;
    }

    public int getTranCount() {
        return tranCount;
    }

    public void setTranCount(int tranCount) {
        this.tranCount = tranCount;
    }

    public int getReceivedTranCount() {
        return receivedTranCount;
    }

    public void setReceivedTranCount(int receivedTranCount) {
        this.receivedTranCount = receivedTranCount;
    }

    public int getAcceptedTranCount() {
        return acceptedTranCount;
    }

    public void setAcceptedTranCount(int acceptedTranCount) {
        this.acceptedTranCount = acceptedTranCount;
    }

    public String getSyntaxErrorCode() {
        return syntaxErrorCode;
    }

    public void setSyntaxErrorCode(String syntaxErrorCode) {
        this.syntaxErrorCode = syntaxErrorCode;
    }
}
