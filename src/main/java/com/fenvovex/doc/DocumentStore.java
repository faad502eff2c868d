/*
 * Defines the contract each document store backend implements: reading documents as streams, text
 * or URLs, creating, replacing, deleting and printing them, copying JSPs and opening log files. It
 * also keeps a static registry of one store per delegator name, where stores are registered once
 * and looked up by that name. addIfNeededDocumentType is a shared helper that creates or refreshes
 * the DocumentType row for a file suffix.
 */
package com.fenvovex.doc;

import com.fenvovex.rules.DocumentTypeValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.util.DatabaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * this class will provide access to the DCS3 document store.
 * Stores are cached per delegator name.
 */

abstract public class DocumentStore {


    /**
     * A document can be located by boxed or primitive id, by its entity value, or by its
     * identifier string.
     */
    abstract public InputStream getInputStream(Long documentId) throws IOException;
    abstract public InputStream getInputStream(long documentId) throws IOException;
    abstract public InputStream getInputStream(DocumentValue document) throws IOException;
    abstract public InputStream getInputStream(String identifier) throws IOException;
    abstract public URL getURL(String identifier) throws IOException;
    abstract public void createNewDocument(DocumentValue document, InputStream is);
    abstract public OutputStream getNewLogFile(DocumentValue logFile);
    abstract public void deleteDocument(DocumentValue document);
    abstract public String getAsText(DocumentValue document);

    abstract public void replace(DocumentValue document, String text);
    abstract public void replace(DocumentValue document, InputStream is);


    /**
     * Keyed by delegator name rather than delegator instance, so two delegator objects with the
     * same name share one store.
     */
    private static Map<String, DocumentStore> documentStoreCache = new HashMap<String, DocumentStore>();

    /**
     * Returns null when no store has been registered under the delegator's name.
     */
    public static DocumentStore getDocumentStore(GenericDelegator delegator) {
        return documentStoreCache.get(delegator.getDelegatorName());
    }

    public static void addDocumentStoreToCache(GenericDelegator delegator,
                                               DocumentStore documentStore) {
        // First registration wins: a second call for a name already present leaves the existing
        // store in place and only prints a notice.
        if (getDocumentStore(delegator) == null) {
            System.out.println("ADDING NEW DOCUMENT STORE " + delegator.getDelegatorName() + " " + delegator.hashCode() + " " + documentStoreCache.size());
            documentStoreCache.put(delegator.getDelegatorName(), documentStore);
        } else {
            System.out.println("DO NOT ADD TO DOCUMENT STORE CACHE... ALREADY THERE");
        }
    }


    // this creates the document type for the suffix if none exists, otherwise updates its type name and content type...
    public DocumentTypeValue addIfNeededDocumentType(
                                                     GenericDelegator delegator,
                                                     String suffix,
                                                     String typeName,
                                                     String contentType) throws GenericEntityException {
        // Types are matched on suffix alone through getJustOne, so the suffix acts as the type's
        // key.
        DocumentTypeValue documentType = (DocumentTypeValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("DocumentType", "suffix", suffix);
        if (documentType == null) {
            Map m = new HashMap();
            // A new type takes its id from the DocumentType sequence. An existing type keeps its
            // id and suffix and only has contentType and typeName overwritten and stored, so
            // re-adding suffix pdf with a new content type updates that row instead of adding
            // another.
            m.put("documentTypeId", new Long(delegator.getNextSeqId("DocumentType")));
            m.put("typeName", typeName);
            m.put("suffix", suffix);
            m.put("contentType", contentType);
            documentType = (DocumentTypeValue)delegator.create("DocumentType", m);
        } else {
            documentType.set("contentType", contentType);
            documentType.set("typeName", typeName);
            documentType.store();
        }
        return documentType;
    }

    abstract public void copyAllJsp() throws GenericEntityException;


    /**
     * Overload of createNewDocument that takes its content from a zip stream instead of a plain
     * input stream.
     */
    abstract public void createNewDocument(DocumentValue document, ZipInputStream zipFile);

    abstract public boolean print(DocumentValue document, String printerName) throws GenericEntityException;

}
