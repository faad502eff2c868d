<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.Iterator,
            java.util.List,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            com.fenvovex.doc.DocumentStore,
            com.fenvovex.page.doc.DocStorePage,
            com.fenvovex.rules.DocumentTypeValue,
            com.fenvovex.rules.DocumentValue,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.SessionInfo" %><%--
  Document store: the Document rows (DocStorePage, a Maint on "Document"), files uploaded through
  the util.FileUpload servlet (/fileUpload, multipart; documentId 0 makes a new document, another
  id replaces that document's file), read back through doc.DocumentStoreContentServlet
  (/documentStoreContentServlet?documentId=N). A text document can be viewed and edited here
  (DocumentStore.getAsText / replace); a document is deleted with DocumentStore.deleteDocument.
  Parameters: action = query (fileName, operatorCode) | view / edit / save (text) / delete (documentId).
--%><%
    String pageTitle = "Document store";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="docStore" class="com.fenvovex.page.doc.DocStorePage" scope="session"/><%
    if (docStore.getDelegator() != delegator) {
        docStore.setDelegator(delegator);
        docStore.setTableName("Document");
        docStore.setMode(DocStorePage.LIST_MODE);
    }
    docStore.setSessionInfo(sessionInfo);
    docStore.saveArgs(request);
    DocumentStore store = DocumentStore.getDocumentStore(delegator);
    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

    String action = request.getParameter("action");
    boolean post = "POST".equalsIgnoreCase(request.getMethod());
    String error = null;
    String info = null;
    String fileName = request.getParameter("fileName");
    String operatorCode = request.getParameter("operatorCode");
    DocumentValue document = null;
    String documentId = request.getParameter("documentId");
    if (documentId != null && documentId.trim().matches("[0-9]+")) {
        document = (DocumentValue) delegator.findByPrimaryKey("Document", UtilMisc.toMap("documentId", new Long(documentId.trim())));
    }
    boolean needsDocument = "view".equals(action) || "edit".equals(action) || "save".equals(action) || "delete".equals(action);

    if (needsDocument && document == null) {
        error = "Document " + documentId + " does not exist.";
        docStore.setMode(DocStorePage.LIST_MODE);
    } else if ("view".equals(action)) {
        docStore.setCurrentValue(document);
        docStore.setMode(DocStorePage.VIEW_DOC_MODE);
    } else if ("edit".equals(action)) {
        docStore.setCurrentValue(document);
        docStore.setMode(DocStorePage.EDIT_DOC_MODE);
    } else if (post && "save".equals(action)) {
        String text = request.getParameter("text");
        store.replace(document, text == null ? "" : text);
        docStore.setCurrentValue(document);
        docStore.setMode(DocStorePage.VIEW_DOC_MODE);
        info = "Document " + documentId + " saved.";
    } else if (post && "delete".equals(action)) {
        store.deleteDocument(document);
        docStore.setCurrentValue((org.ofbiz.entity.GenericValue) null);
        docStore.setMode(DocStorePage.LIST_MODE);
        info = "Document " + documentId + " deleted.";
    } else if (action != null) {
        docStore.setMode(DocStorePage.LIST_MODE);
    }

    if (docStore.getMode() != DocStorePage.VIEW_DOC_MODE && docStore.getMode() != DocStorePage.EDIT_DOC_MODE) {
        docStore.setMode(DocStorePage.LIST_MODE);
        List conditions = new ArrayList();
        dbUtil.addToConditionString("Document", "fileName", fileName, conditions, true, false);
        dbUtil.addToConditionString("Document", "operatorCode", operatorCode, conditions, false, false);
        docStore.setCurrentConditions(conditions);
        docStore.setCurrentListOrderBy(UtilMisc.toList("documentId DESC"));
        docStore.refreshList(true);
    }
    String ctx = request.getContextPath();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1>Document store</h1>
<p><a href="<%= h(ctx) %>/menu.jsp">Menu</a> | <a href="docstore.jsp?action=query">Document list</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (docStore.getIsViewDocMode() || docStore.getIsEditDocMode()) {
       DocumentValue d = (DocumentValue) docStore.getCurrentValue();
       String id = d.getString("documentId");
       String text = store.getAsText(d); %>
<h2>Document <%= h(id) %>: <%= h(d.getString("fileName")) %></h2>
<p>Type <%= h(d.getContentType()) %> | <a href="<%= h(ctx) %>/documentStoreContentServlet?documentId=<%= h(id) %>">Open</a>
<% if (docStore.getIsViewDocMode()) { %> | <a href="docstore.jsp?action=edit&amp;documentId=<%= h(id) %>">Edit</a><% } %></p>
<% if (docStore.getIsEditDocMode()) { %>
<form method="post" action="docstore.jsp">
  <input type="hidden" name="action" value="save"><input type="hidden" name="documentId" value="<%= h(id) %>">
  <textarea name="text" rows="20" cols="100"><%= h(text) %></textarea><br>
  <input type="submit" value="Save">
</form>
<% } else { %>
<pre id="content"><%= h(text) %></pre>
<% } %>
<% } else { %>
<h2>Upload</h2>
<form method="post" action="<%= h(ctx) %>/fileUpload" enctype="multipart/form-data">
  Document id (0 for a new document) <input type="text" name="documentId" value="0" size="8">
  <input type="file" name="file"> <input type="submit" value="Upload">
</form>
<h2>Documents</h2>
<form method="get" action="docstore.jsp">
  <input type="hidden" name="action" value="query">
  File name <input type="text" name="fileName" value="<%= h(fileName) %>">
  Operator <input type="text" name="operatorCode" value="<%= h(operatorCode) %>" size="10">
  <input type="submit" value="Find">
</form>
<% List rows = docStore.getCurrentList();
   if (rows == null || rows.isEmpty()) { %><p id="noRecords">No documents.</p><% } else { %>
<table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Id</th><th>File name</th><th>Type</th><th>Operator</th><th></th></tr>
<% for (Iterator it = rows.iterator(); it.hasNext(); ) {
       DocumentValue d = (DocumentValue) it.next();
       String id = d.getString("documentId"); %>
<tr class="document" id="document-<%= h(id) %>"><td><%= h(id) %></td><td><%= h(d.getString("fileName")) %></td><td><%= h(d.getContentType()) %></td><td><%= h(d.getString("operatorCode")) %></td>
<td><a href="<%= h(ctx) %>/documentStoreContentServlet?documentId=<%= h(id) %>">Open</a>
<a href="docstore.jsp?action=view&amp;documentId=<%= h(id) %>">View</a>
<form method="post" action="docstore.jsp" style="display:inline"><input type="hidden" name="action" value="delete">
<input type="hidden" name="documentId" value="<%= h(id) %>"><input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
<p><%= rows.size() %> documents.</p>
<% } %>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
