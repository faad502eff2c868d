/*
 * Wraps a link row to a Document and exposes the document's file name plus its type's name and
 * content type, each as an empty string when the related row is missing.
 */
package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class DocumentLinkValue extends BaseValue {

    /**
     * Set by the first successful lookup in getCachedDocument and reused afterwards.
     */
    DocumentValue document = null;
    DocumentTypeValue documentType = null;

    public DocumentValue getCachedDocument() throws GenericEntityException
    {
        if (document==null) {
            document = (DocumentValue) getRelatedOne("Document");
        }
        return document;
    }

    /**
     * Looks up the type again through the document on every call while a document exists; with no
     * document it returns the type stored earlier, or null at first.
     */
    public DocumentTypeValue getCachedDocumentType() throws GenericEntityException
    {
        DocumentValue document = getCachedDocument();
        if (this.document != null) {
            documentType = (DocumentTypeValue) document.getRelatedOne("DocumentType");
        }
        return documentType;
    }

    public String getFileName() throws GenericEntityException
    {
        DocumentValue document = getCachedDocument();
        if (document!=null) {
            return document.getString("fileName");
        }
        return "";
    }

    public String getDocumentTypeName() throws GenericEntityException
    {
        DocumentTypeValue documentType = getCachedDocumentType();
        if (documentType!=null) {
            return documentType.getString("typeName");
        }
        return "";
    }

    public String getContentType() throws GenericEntityException
    {
        DocumentTypeValue documentType = getCachedDocumentType();
        if (documentType!=null) {
           return documentType.getString("contentType");
        }
        return "";
    }

    /**
     * Base JSON properties plus the three string getters above.
     */
    public List getJSONElementsDetail() throws GenericEntityException
    {
        List l = super.getJSONElementList();
        l.add("fileName");
        l.add("documentTypeName");
        l.add("contentType");
        return l;
    }

}
