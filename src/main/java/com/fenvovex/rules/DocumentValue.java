/*
 * Adds behaviour to a Document row. Its content type and render URL come from the related
 * DocumentType, and text reads and replacements go to the DocumentStore. getDocumentThumbnail
 * returns a stored thumbnail or builds one. Thumbnails are separate Document rows joined to their
 * parent by DocumentThumbnail rows keyed by size, so later lookups find a size already built.
 */
package com.fenvovex.rules;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.ThumbnailMaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class DocumentValue extends BaseValue {
    
    /**
     * Returns "plain/text" when the document has no type.
     */
    public String getContentType()
    	throws GenericEntityException
    {
        DocumentTypeValue documentType = (DocumentTypeValue) getRelatedOneCache("DocumentType");
        if(documentType!=null)
        {
            return documentType.getString("contentType");
        }
        else
        {
            return "plain/text";
        }
    }

    /**
     * Uses an uncached lookup, trims the value and ignores case, so " c " counts as compile, while
     * getTilesUrl accepts only exactly "C".
     */
    public boolean isCompileRenderType()
     throws GenericEntityException
    {
        DocumentTypeValue documentType = (DocumentTypeValue) getRelatedOne("DocumentType");
        if(documentType==null) return false;
        
        String renderType = documentType.getString("renderType");
        if(renderType==null) return false;
        
        if(renderType.trim().equalsIgnoreCase("C")) return true;
        
        return false;
       
    }
    /**
     * Compiled types point to a file under /temp named by id and suffix; for example, document 42
     * with suffix jsp gives /temp/42.jsp. Other types are served through the content servlet by
     * documentId.
     */
    public String getTilesUrl()
      throws GenericEntityException
    {
         boolean compile = false;
         String renderType;
         DocumentTypeValue documentType = (DocumentTypeValue) getRelatedOneCache("DocumentType");
         if(documentType!=null) {
            renderType = documentType.getString("renderType");
            compile = (renderType!=null && renderType.equals("C"));
         }
         if(compile) {
             return "/temp/"+this.getString("documentId") + "." + documentType.getString("suffix");
         }
         return "/documentStoreContentServlet?documentId="+this.getString("documentId");
    
    }
    public String getAsText()
    {
        DocumentStore documentStore = DocumentStore.getDocumentStore(getDelegator());
        return documentStore.getAsText(this);
    }
    
    public void replace(String doc)
    {
        DocumentStore documentStore = DocumentStore.getDocumentStore(getDelegator());
        documentStore.replace(this,doc);
    }

    /**
     * Returns an existing thumbnail of this size if there is one. Otherwise it builds one, but
     * only for image content types; a non-image document with no stored thumbnail gives null. Any
     * Throwable is printed and whatever thumbnailDoc holds at that point is returned, so a
     * Document created before a later step failed is still returned.
     */
    public DocumentValue getDocumentThumbnail(int thumbSize, String operatorCode) throws GenericEntityException {
        DocumentValue thumbnailDoc = null;
        GenericDelegator delegator = getDelegator();

    try {
        Map m = new HashMap();
        m.put("thumbnailSize",new Long(thumbSize));
        m.put("parentDocumentId",new Long(this.getAsLong("documentId")));
         // Thumbnail rows must match both the size and this parent's id; the first match is used.
         List l = delegator.findByAnd("DocumentThumbnail", m);
         if  (l.size() >0) {
            GenericValue value =(GenericValue)l.get(0);
            thumbnailDoc = (DocumentValue)delegator.findByPrimaryKey("Document",
                      MapMaker.get("documentId", value.getLong("documentId")));

         } else if (this.getContentType().startsWith("image")) {
                String source = this.getString("fileName");
                // The name is cut at the first dot: scan.jpg at size 64 gives scan_thumb64.png,
                // and a.b.jpg gives a_thumb64.png.
                String thumbFile = source.split("\\.")[0]+"_thumb"+thumbSize+".png";
                String thumbFileTmp = getCompanyInfo().getTempFolder()+
                thumbFile;

                // ThumbnailMaker is called with file paths, so the stored content is first copied
                // byte by byte into this temp file.
                source =  getCompanyInfo().getTempFolder() + this.getString("fileName")+"_temp";

                InputStream in = DocumentStore.getDocumentStore(delegator).getInputStream(this);
                FileOutputStream fout = new FileOutputStream(source);
                BufferedInputStream bin = new BufferedInputStream(in);
                BufferedOutputStream bout  = new BufferedOutputStream(fout);
                for(int i = bin.read(); i !=-1 ; i = bin.read()) {
                   bout.write(i);
                }
                bout.close();

                System.out.println("Image moved to temp and Thumbnail created in temp first as"+thumbFile);
                // Only a return of 1 leads to creating records. Any other result leaves both temp
                // files in place and returns null.
                if (ThumbnailMaker.createThumbnail(source,thumbSize,thumbSize,thumbFileTmp)==1) {
                   m = new HashMap();
                   // The new Document takes the parent's documentTypeId, uses the thumbnail file
                   // name as its identifier and is flagged autoThumbnail "Y".
                   m.put("documentId",new Long(delegator.getNextSeqId("Document")));
                   m.put("fileName",thumbFile);
                   m.put("documentTypeId", getLong("documentTypeId"));
                   m.put("identifier",thumbFile);
                   m.put("operatorCode",operatorCode);
                   m.put("autoThumbnail", "Y");
                   thumbnailDoc = (DocumentValue) delegator.makeValue("Document",m);
                   // The Document row is stored before its content and before the
                   // DocumentThumbnail row that lets the lookup above find it next time.
                   delegator.createOrStore(thumbnailDoc);

                   DocumentStore.getDocumentStore(delegator).createNewDocument(thumbnailDoc, new FileInputStream(thumbFileTmp));
                   System.out.println("Thumbnail created in Doc Store now");
                   m.clear();
                   m.put("thumbnailId",new Long(delegator.getNextSeqId("DocumentThumbnail")));
                   m.put("thumbnailSize",new Long(thumbSize));
                   m.put("documentId",new Long(thumbnailDoc.getAsLong("documentId")));
                   m.put("parentDocumentId",new Long(this.getAsLong("documentId")));
                   GenericValue value =(GenericValue)delegator.makeValue("DocumentThumbnail", m);
                   delegator.createOrStore(value);

                  // Cleanup problems only print a message; the stored thumbnail records stay.
                  try {
                    File f = new File(thumbFileTmp);
                    f.delete();
                    f = new File(source);
                    f.delete();
                  } catch (Exception ioe) {
                      System.out.println("Temp files still remian but thumbnail has been created");
                  }

                }
            }
        } catch (Throwable t) {
             System.out.println("Error in Getting / Generating of thumbnail / its table entry ");
             t.printStackTrace();
        }
        return  thumbnailDoc;
    }

    public DocumentTypeValue getDocumentType() throws GenericEntityException
    {
       return  (DocumentTypeValue) getRelatedOneCache("DocumentType");
    }



}
