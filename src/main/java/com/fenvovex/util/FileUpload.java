/*
 * Receives multipart uploads and stores each uploaded file as a Document record whose content is
 * handed to DocumentStore. init takes the delegator from the servlet context and builds the
 * DatabaseUtil and DocumentStore helpers that processRequest relies on. processRequest walks the
 * parsed items twice: the first pass reads the documentId form field, and the second stores the
 * files. Zip and jar uploads are unpacked so that each file entry becomes a new document. Any
 * other file either creates a new document or replaces the document named by documentId. The reply
 * is a small JSON-like text carrying the resulting documentId.
 */
package com.fenvovex.util;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DocumentTypeValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.web.Static;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class FileUpload extends HttpServlet {

    /**
     * Size threshold in bytes: an item up to 10,000,000 bytes stays in memory, and a larger one is
     * written to the temp folder.
     */
    private static final int maxMemorySize = 10000000;
    /**
     * Cap on the whole request in bytes; a larger request makes parseRequest throw, which the
     * catch in processRequest absorbs.
     */
    private static final int maxRequestSize = 2000000000;

    private GenericDelegator delegator;
    public static final String module = Static.class.getName();
    private DatabaseUtil databaseUtil;
    private DocumentStore documentStore;

    /**
     * Init servlet
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // The servlet context must hold a "delegator" attribute before init runs, because both
        // helpers below are built from it.
        this.delegator = (GenericDelegator) config.getServletContext().getAttribute("delegator");
        databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        documentStore = DocumentStore.getDocumentStore(delegator);
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     *
     * @param request  servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException      if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        ServletFileUpload.isMultipartContent(request);
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        HttpSession session = request.getSession();
        SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
        if (sessionInfo == null) System.out.println("SESSION INFO IS BLANK");

        // Create a factory for disk-based file items
        DiskFileItemFactory factory = new DiskFileItemFactory();

        // Set factory constraints
        factory.setSizeThreshold(maxMemorySize);
        // The repository is the company's configured temp folder, which receives items above the
        // memory threshold.
        factory.setRepository(new File(companyInfo.getTempFolder()));
        System.out.println("TEMP FOLDER: " + companyInfo.getTempFolder());

        // Create a new file upload handler
        ServletFileUpload upload = new ServletFileUpload(factory);
        // Set overall request size constraint
        upload.setSizeMax(maxRequestSize);

        List items = null;
        String documentId = null;
        // The first pass only collects documentId, so the value is known before any file is
        // stored, whatever order the browser sent the fields in.
        try {
            items = upload.parseRequest(request);
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                FileItem item = (FileItem) o;
                DiskFileItem diskItem = (DiskFileItem) o;

                if (item.isFormField()) {
                    String fieldName = item.getFieldName();
                    if (fieldName != null) {
                        if (fieldName.equals("documentId")) {
                            documentId = item.getString();
                        }
                    }
                    System.out.println("P1 -> FORM FIELD: " + item.getFieldName() + "  " + item.getString());
                } else {
                    System.out.println("P1 -> NOT FORM FIELD: " + item.getFieldName());
                }

            }


            // Store the uploaded files
            iter = items.iterator();
            // The second pass stores the files, using the documentId found in the first pass.
            while (iter.hasNext()) {
                Object o = iter.next();
                FileItem item = (FileItem) o;
                DiskFileItem diskItem = (DiskFileItem) o;

                if (item.isFormField()) {
                    System.out.println("P2 -> FORM FIELD: " + item.getFieldName());
                } else {
                    System.out.println("P2 -> NOT FORM FIELD: " + item.getFieldName());
                    String fileName = item.getName();
                    String contentType = item.getContentType();
                    System.out.println("name: " + fileName + "  content: " + contentType);


                    // An archive is unpacked: each non-directory entry becomes its own new
                    // document, and documentId is neither read nor changed here.
                    if (isArchiveFile(contentType)) {
                        ZipInputStream zipInput = new ZipInputStream(item.getInputStream());
                        ZipEntry zipEntry = null;
                        while ((zipEntry = zipInput.getNextEntry()) != null) {
                            if (zipEntry != null) {
                                if (!zipEntry.isDirectory()) {
                                    // Folder parts are cut from the entry name, so
                                    // "docs/sub/a.pdf" is stored as "a.pdf".
                                    String docName = zipEntry.getName();
                                    // remove all folders from the entry name
                                    if (docName.contains("/")) docName = docName.substring(docName.lastIndexOf("/") + 1);
                                    System.out.println("WRITING ZIP ENTRY FILE: " + docName);
                                    // The content type comes from the registered suffix lookup,
                                    // not from the archive's own content type.
                                    DocumentValue document = getNewDocumentValue(docName, findContentType(docName), sessionInfo.getLoginName());
                                    // The ZipInputStream is positioned at the current entry, so
                                    // reading from it yields only that entry's bytes.
                                    documentStore.createNewDocument(document, zipInput);
                                }
                            }
                        }
                    } else {//not .zip or .jar type files
                        System.out.println("WRINTING FILE: " + item.getName() + " " + item.getSize() + " " + documentId);
                        // A null, blank or "0" documentId creates a new document, and the
                        // generated id is then kept in documentId. A later plain file in the same
                        // request therefore goes to the replace branch for that id.
                        if ((documentId == null) || (documentId.trim().equals("0")) || (documentId.trim().length() == 0)) {
                            DocumentValue document = getNewDocumentValue(fileName, item.getContentType(), sessionInfo.getLoginName());
                            documentStore.createNewDocument(document, item.getInputStream());
                            documentId = document.getLong("documentId").toString();

                        } else {
                            // documentId must parse as a long; otherwise the NumberFormatException
                            // reaches the outer catch and the remaining items are not processed.
                            DocumentValue document = (DocumentValue) delegator.findByPrimaryKey("Document", MapMaker.get("documentId", new Long(documentId)));
                            documentStore.replace(document, item.getInputStream());

                        }
                    }
                }
            } //iter.hasNext ends

        } catch (Exception e) {
            // Any failure ends processing of the remaining items, but the reply below is still
            // written.
            e.printStackTrace();
        }

        String returnUrl = sessionInfo.getLastURI();
        // replaceAll removes every occurrence of the "/dcs3/" segment from the last URI.
        if (returnUrl != null) returnUrl = returnUrl.replaceAll("/dcs3/", "").trim();

        // Prepare and set the HTML response
        PrintWriter out = response.getWriter();
        response.setContentType("text/html");
        // The keys are unquoted. documentId is the id created or posted, or null when there was
        // neither, and success is reported as true in every case.
        out.println("{success: true, info: 'File was submitted', documentId: " + documentId + "}");
        out.close();
    }

    /**
     * Exactly four MIME types count as archives; contentType must not be null, because equals is
     * called on it.
     */
    public boolean isArchiveFile(String contentType) {
        if (!(contentType.equals("application/x-zip-compressed") || contentType.equals("application/zip") || contentType.equals("application/java-archive") || contentType.equals("application/x-java-archive"))) {
            return false;
        } else
            return true;
    }

    /**
     * Depends on the file name, find the registered content type
     */
    private String findContentType(String fileName) throws GenericEntityException {
        // "UNKNOWN" is returned when the name has no dot or no DocumentType matches the suffix.
        String contentType = "UNKNOWN";
        if (fileName.contains(".")) {
            String suffix;
            // The suffix is the text after the last dot, so "a.tar.gz" is looked up as "gz".
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            List types = delegator.findByAnd("DocumentType", MapMaker.get("suffix", suffix));
            // When several DocumentType rows share the suffix, only the first one returned is
            // used.
            if (types.size() > 0) {
                BaseValue type = (BaseValue) types.get(0);
                contentType = type.getString("contentType");
            }

        }

        return contentType;

    }

    /**
     * Creates the Document row for a new file, first creating a DocumentType for a suffix that is
     * not registered.
     */
    private DocumentValue getNewDocumentValue(String fileName, String contentType, String operatorCode) throws GenericEntityException {
        DocumentValue document = null;
        int dotPosition = fileName.lastIndexOf('.');
        String suffix = "";
        if (dotPosition >= 0) {
            // A name without a dot keeps the empty suffix; "notes.txt" gives "txt".
            suffix = fileName.substring(dotPosition + 1);
        }
        DocumentTypeValue documentType = (DocumentTypeValue) databaseUtil.getJustOne("DocumentType", "suffix", suffix);
        // An unknown suffix gets a new DocumentType labelled "AUTO CREATED", which stores the
        // content type passed in. Later uploads with the same suffix then find this row.
        if (documentType == null) {
            Map m = new HashMap();
            m.put("documentTypeId", new Long(delegator.getNextSeqId("DocumentType")));
            m.put("suffix", suffix);
            m.put("contentType", contentType);
            m.put("typeName", "AUTO CREATED");
            documentType = (DocumentTypeValue) delegator.create("DocumentType", m);
        }
        Map m = new HashMap();
        // Each document gets the next "Document" sequence id, and the file name is stored as both
        // fileName and identifier.
        m.put("documentId", new Long(delegator.getNextSeqId("Document")));
        m.put("fileName", fileName);
        m.put("documentTypeId", documentType.getLong("documentTypeId"));
        m.put("identifier", fileName);
        m.put("operatorCode", operatorCode);
        document = (DocumentValue) delegator.create("Document", m);
        return document;
    }


    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">

    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException      if an I/O error occurs
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET is handled exactly like POST.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException      if an I/O error occurs
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>

}
