/*
 * Serves a stored document's content over HTTP for both GET and POST. A request names the document
 * either directly, by identifier or documentId, or through a DocumentLink matched on entity,
 * referenceId and identifier. An optional thumbnailSize swaps in a thumbnail of that document. The
 * bytes are then copied from the DocumentStore that init looked up for the context's delegator;
 * that store must already be registered, or documentStore stays null.
 */
package com.fenvovex.doc;

import com.fenvovex.rules.DocumentLinkValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.web.Static;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class DocumentStoreContentServlet extends HttpServlet {
    private GenericDelegator delegator;
    public static final String module = Static.class.getName();
    private DatabaseUtil databaseUtil;
    private DocumentStore documentStore;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        delegator = (GenericDelegator)config.getServletContext().getAttribute("delegator");
        databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        documentStore = DocumentStore.getDocumentStore(delegator);
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Clients may cache responses for 28800 seconds, which is eight hours.
        response.addHeader("Cache-Control", "max-age=28800");
        HashMap m = new HashMap();
        String documentIdString = request.getParameter("documentId");
        String identifier = request.getParameter("identifier");
        String method = request.getParameter("method");
        String referenceId = request.getParameter("referenceId");
        String entityName = request.getParameter("entity");
        String thumbnailSize = request.getParameter("thumbnailSize");
        DocumentValue document = null;
        // The direct lookup is used only when neither method nor entity is given. Identifier then
        // takes precedence over documentId, and documentId must parse as a long when identifier is
        // absent. The first Document found sets the response content type.
        if ((method == null) && (entityName == null)) {
            if (identifier == null)
                m.put("documentId", new Long(documentIdString));
            else
                m.put("identifier", identifier);
            List tmpList;
            try {
                tmpList = delegator.findByAndCache("Document", m);
                if (tmpList.size() > 0) {
                    document = (DocumentValue)tmpList.get(0);
                    response.setContentType(document.getContentType());
                }
            } catch (GenericEntityException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("ENTITY NAME:" + entityName);
            System.out.println("REFERENCE ID:" + referenceId);
            System.out.println("identifier:" + identifier);
            // Any method or entity parameter selects the link lookup; referenceId must be numeric,
            // and the related Document of the first matching DocumentLink is served.
            m.put("entityName", entityName);
            m.put("referenceId", new Long(referenceId));
            m.put("identifier", identifier);

            List l;
            try {
                l = delegator.findByAnd("DocumentLink", m);
                if (l.size() > 0) {
                    DocumentLinkValue documentLink = (DocumentLinkValue)l.get(0);
                    document = (DocumentValue)documentLink.getRelatedOneCache("Document");
                    response.setContentType(document.getContentType());
                }
            } catch (GenericEntityException e) {
                e.printStackTrace();
            }
        }
        if (thumbnailSize != null) {
            HttpSession session = request.getSession();
            SessionInfo sessionInfo = (SessionInfo)session.getAttribute("sessionInfo");
            // Thumbnails are requested in the name of the session operator's loginName, or WEBSITE
            // when the session has no sessionInfo.
            String operator = "WEBSITE";
            if (sessionInfo != null) operator = sessionInfo.getOperator().getString("loginName");
            try {
                // Any failure here, such as thumbnailSize=abc or no document resolved, is printed
                // and leaves document unchanged, so the full document or the 404 below follows.
                int size = Integer.parseInt(thumbnailSize);
                document = document.getDocumentThumbnail(size, operator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A 404 is sent when no lookup found a document, including when the lookup itself threw.
        if (document == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such document.");
            return;
        }
        PrintWriter out = response.getWriter();

        // Copies the stream one byte at a time until read returns -1.
        BufferedInputStream bin = new BufferedInputStream(documentStore.getInputStream(document));
        if (bin != null)
            for (int i = bin.read(); i != -1; i = bin.read())
                out.write(i);
    }

    /**
     * GET and POST are handled identically by processRequest.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Short description";
    }
}
