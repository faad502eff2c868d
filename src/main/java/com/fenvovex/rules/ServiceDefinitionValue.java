/*
 * Starts the service named by this definition's "serviceName" field, asynchronously through
 * execute or synchronously through runSync. Both paths create a Document record typed by the
 * DocumentType whose suffix is "txt", open a new log file for it from the DocumentStore, and
 * create a ServiceRun row marked running that links the definition, the operator's login name and
 * the document. The log stream and the run record are placed in the caller's args map so the
 * service receives them. A persisted "locked" field also acts as a one-time lock through isLocked,
 * lock and unlock.
 */
package com.fenvovex.rules;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.util.DatabaseUtil;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceAuthException;
import org.ofbiz.service.ServiceValidationException;

public class ServiceDefinitionValue extends BaseValue {

    /**
     * Adds "logOutputStream" and "serviceRun" to the caller's args map. This method neither
     * completes the ServiceRun nor closes the log stream; both are handed to the service through
     * args.
     */
    public void execute(GenericDispatcher dispatcher, OperatorValue operator, Map args) throws ServiceAuthException, ServiceValidationException, GenericServiceException, GenericEntityException {

        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        DocumentTypeValue documentType = (DocumentTypeValue)databaseUtil.getJustOne("DocumentType", "suffix", "txt");
        
        Map m = new HashMap();
        // Both the document id and the run id come from the delegator's named sequences, so they
        // are assigned before any row is written.
        m.put("documentId",new Long(getDelegator().getNextSeqId("Document")));
        m.put("documentTypeId", documentType.getLong("documentTypeId"));
        m.put("operatorCode", operator.getString("loginName"));

        DocumentValue document = (DocumentValue)getDelegator().create("Document", m);

        DocumentStore documentStore = DocumentStore.getDocumentStore(getDelegator());
        OutputStream outFile = documentStore.getNewLogFile(document);
        args.put("logOutputStream", outFile);

        Timestamp startTime = new Timestamp((new Date()).getTime());
        m = new HashMap();
        m.put("serviceRunId", new Long(getDelegator().getNextSeqId("ServiceRun")));
        m.put("serviceDefinitionId", getLong("serviceDefinitionId"));
        m.put("operatorCode", operator.getString("loginName"));
        m.put("documentId", document.get("documentId"));
        m.put("startTime", startTime);
        m.put("running", "Y");

        ServiceRunValue serviceRun = (ServiceRunValue)getDelegator().create("ServiceRun", m);
        args.put("serviceRun", serviceRun);

        // The false argument is OFBiz's persist flag, so the asynchronous job is not stored as a
        // persisted job. This method returns as soon as the job is queued.
        dispatcher.runAsync(getString("serviceName"), args, false);

    }

    /**
     * Returns the service's result map, or null if any step fails, because every exception in the
     * try block is caught and logged. Only a failure in the final serviceRun.complete() can reach
     * the caller as GenericEntityException.
     */
    public Map runSync(GenericDispatcher dispatcher, OperatorValue operator, Map args) throws GenericEntityException {

        Map returnMap = null;
        OutputStream outFile = null;
        PrintWriter writer = null;
        ServiceRunValue serviceRun = null;

        try {
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            DocumentTypeValue documentType = (DocumentTypeValue)databaseUtil.getJustOne("DocumentType", "suffix", "txt");

            Map m = new HashMap();
            m.put("documentId",new Long(getDelegator().getNextSeqId("Document")));
            m.put("documentTypeId", documentType.getLong("documentTypeId"));
            m.put("operatorCode", operator.getString("loginName"));

            DocumentValue document = (DocumentValue)getDelegator().create("Document", m);

            DocumentStore documentStore = DocumentStore.getDocumentStore(getDelegator());
            outFile = documentStore.getNewLogFile(document);
            // The service gets both the raw stream and this writer. Closing the writer in finally
            // also closes outFile.
            writer = new PrintWriter(outFile);
            args.put("logOutputStream", outFile);
            args.put("logWriter", writer);

            Timestamp startTime = new Timestamp((new Date()).getTime());
            m = new HashMap();
            m.put("serviceRunId", new Long(getDelegator().getNextSeqId("ServiceRun")));
            m.put("serviceDefinitionId", getLong("serviceDefinitionId"));
            m.put("operatorCode", operator.getString("loginName"));
            m.put("documentId", document.get("documentId"));
            m.put("startTime", startTime);
            m.put("running", "Y");
            
            serviceRun = (ServiceRunValue)getDelegator().create("ServiceRun", m);
            args.put("serviceRun", serviceRun);

            returnMap = dispatcher.runSync(getString("serviceName"), args);

        } catch (Exception e) {

            // When the failure happens before the log file is opened, there is no writer, so the
            // error goes to standard output.
            if (writer != null) {
                writer.println("ERROR: " + e.getMessage());
                writer.flush();
                e.printStackTrace(writer);
            } else {
                System.out.println("ERROR: " + e.getMessage());
                e.printStackTrace();
            }
        } finally {

            // Runs on success and on failure alike. complete() clears running and stamps endTime
            // but does not set runStatus, so no pass or fail status is recorded here.
            if (serviceRun != null) {
                serviceRun.complete();
            }

            if (writer != null) {
                writer.close();
            }
        }

        return returnMap;
    }

    /**
     * Reloads the row, then writes the same "locked" value back and stores it. If that store
     * fails, the lock is reported as held, so lock() refuses. Otherwise it returns true when
     * "locked" is "Y" in any case.
     */
    public synchronized boolean isLocked() throws GenericEntityException {
        refresh();
        try {
            setString("locked", getString("locked"));
            store();

        } catch (GenericEntityException gee) {
            gee.printStackTrace();
            return true;

        }

        return (getStringBlankIfNull("locked").equalsIgnoreCase("Y") ? true : false);

    }

    /**
     * Synchronization covers only this object. isLocked refreshes the row again, so the check uses
     * the stored value. Calling this on a held lock throws IllegalStateException instead of
     * waiting.
     */
    public synchronized void lock() throws IllegalStateException, GenericEntityException  {
        refresh();
        if (!isLocked()) {
            setString("locked", "Y");
            store();
        } else throw new IllegalStateException("Re-Locking an already locked one time lock");
    }

    /**
     * The mirror of lock: it throws IllegalStateException when the lock is already free, so calls
     * to lock and unlock must alternate.
     */
    public synchronized void unlock() throws GenericEntityException  {
        refresh();
        if (isLocked()) {
            setString("locked", "N");
            store();
        } else throw new IllegalStateException("UnLocking an already free one time lock");
    }

    
}
