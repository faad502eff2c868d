<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            java.io.File,
            java.io.FileOutputStream,
            java.nio.file.Files,
            org.apache.commons.fileupload.FileItem,
            org.apache.commons.fileupload.disk.DiskFileItemFactory,
            org.apache.commons.fileupload.servlet.ServletFileUpload,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.*,
            com.fenvovex.doc.DocumentStore,
            com.fenvovex.edi.EDIFile,
            com.fenvovex.rules.CompanyInfo,
            com.fenvovex.rules.CustomerValue,
            com.fenvovex.rules.DocumentValue,
            com.fenvovex.rules.EdiDocValue,
            com.fenvovex.rules.EdiPartnerValue,
            com.fenvovex.rules.EdiTransactionValue,
            com.fenvovex.rules.PartnerDocValue,
            com.fenvovex.service.EDIServices,
            com.fenvovex.util.MapMaker,
            com.fenvovex.util.SessionInfo" %><%--
  EDI partners and documents (EDI). EdiDoc rows name the X12 document and the edi.EDIFile class
  that reads or writes it (EdiDoc.className). EdiPartner rows give the partner code (the ISA
  sender id of its files), the customer, division and warehouse its orders go to, and the SFTP
  settings used by the scheduled retreiveEDI service. PartnerDoc rows say which documents a
  partner trades, in or out, processed Auto or Manual.
  An inbound file (e.g. an 850) pasted or uploaded here goes through EDIServices.importDownloadedFile as a
  downloaded file does: a Document, an EdiTransaction and the 997 acknowledgment when the partner
  has one. "Process" runs EdiTransactionValue.process: an 850 becomes a sales order (order type
  Q, status W) for the partner's customer; an outbound document is built and sent.
--%><%!
    static String p(HttpServletRequest request, String name) {
        String v = request.getParameter(name);
        return v == null ? "" : v.trim();
    }

    static Long id(HttpServletRequest request, String name) {
        String v = p(request, name);
        if (v.length() == 0) {
            return null;
        }
        try {
            return Long.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String opt(String value, String[] choices) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < choices.length; i++) {
            buf.append("<option");
            if (choices[i].equals(value)) {
                buf.append(" selected");
            }
            buf.append(">").append(choices[i]).append("</option>");
        }
        return buf.toString();
    }
%><%
    String pageTitle = "EDI Partners and Documents";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
    boolean upShift = !CompanyInfo.getCompanyInfo(delegator).isMixCase();
    String action = p(request, "action");
    String uploadText = null;
    String uploadName = null;
    if (ServletFileUpload.isMultipartContent(request)) {
        action = "import";
        for (Iterator it = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request).iterator(); it.hasNext(); ) {
            FileItem item = (FileItem) it.next();
            if (!item.isFormField() && item.getSize() > 0) {
                uploadText = item.getString("UTF-8");
                uploadName = item.getName();
            }
        }
    }
    List errors = new ArrayList();
    List infos = new ArrayList();
    String shownText = null;
    EdiDocValue editDoc = null;
    EdiPartnerValue editPartner = null;

    if ("saveDoc".equals(action)) {
        Long docId = id(request, "ediDocId");
        Map m = new HashMap();
        m.put("docName", p(request, "docName"));
        m.put("x12Name", p(request, "x12Name"));
        m.put("className", p(request, "className"));
        if (p(request, "x12Name").length() == 0) {
            errors.add("The X12 document number is needed.");
        }
        EdiDocValue check = (EdiDocValue) delegator.makeValue("EdiDoc", m);
        if (check.getEdiFile() == null) {
            errors.add("Class " + p(request, "className") + " is not an EDI file class.");
        }
        if (errors.isEmpty()) {
            if (docId == null) {
                m.put("ediDocId", delegator.getNextSeqIdLong("EdiDoc"));
                delegator.create("EdiDoc", m);
                infos.add("EDI document " + m.get("x12Name") + " added.");
            } else {
                GenericValue doc = delegator.findByPrimaryKey("EdiDoc", MapMaker.get("ediDocId", docId));
                if (doc == null) {
                    errors.add("EDI document " + docId + " not found.");
                } else {
                    doc.setNonPKFields(m);
                    doc.store();
                    infos.add("EDI document " + m.get("x12Name") + " changed.");
                }
            }
        }
    } else if ("editDoc".equals(action)) {
        editDoc = (EdiDocValue) delegator.findByPrimaryKey("EdiDoc", MapMaker.get("ediDocId", id(request, "ediDocId")));
    } else if ("deleteDoc".equals(action)) {
        Long docId = id(request, "ediDocId");
        if (delegator.findByAnd("PartnerDoc", MapMaker.get("ediDocId", docId)).size() > 0
                || delegator.findByAnd("EdiTransaction", MapMaker.get("ediDocId", docId)).size() > 0) {
            errors.add("EDI document " + docId + " is in use and is not deleted.");
        } else {
            delegator.removeByAnd("EdiDoc", MapMaker.get("ediDocId", docId));
            infos.add("EDI document " + docId + " deleted.");
        }
    } else if ("savePartner".equals(action)) {
        Long partnerId = id(request, "ediPartnerId");
        String[] fields = {"partnerCode", "name", "customerCode", "divisionCode", "warehouseCode", "purchaseUomCode",
            "endPoint", "tranmissionPort", "authName", "authPassword", "inPath", "outPath"};
        Map m = new HashMap();
        for (int i = 0; i < fields.length; i++) {
            String v = p(request, fields[i]);
            if (upShift && i != 1 && i < 6) {
                v = v.toUpperCase();
            }
            m.put(fields[i], v.length() == 0 ? null : v);
        }
        m.put("ediVanId", id(request, "ediVanId"));
        if (m.get("partnerCode") == null) {
            errors.add("The partner code (the sender id of its files) is needed.");
        }
        List same = delegator.findByAnd("EdiPartner", MapMaker.get("partnerCode", m.get("partnerCode")));
        for (Iterator it = same.iterator(); it.hasNext(); ) {
            GenericValue other = (GenericValue) it.next();
            if (!other.get("ediPartnerId").equals(partnerId)) {
                errors.add("Partner code " + m.get("partnerCode") + " is already used.");
            }
        }
        CustomerValue customer = (CustomerValue) delegator.findByPrimaryKey("Customer", MapMaker.get("customerCode", m.get("customerCode")));
        if (customer == null) {
            errors.add("Customer " + m.get("customerCode") + " not found.");
        }
        if (delegator.findByPrimaryKey("Division", MapMaker.get("divisionCode", m.get("divisionCode"))) == null) {
            errors.add("Division " + m.get("divisionCode") + " not found.");
        }
        if (m.get("warehouseCode") != null && delegator.findByPrimaryKey("Warehouse", MapMaker.get("warehouseCode", m.get("warehouseCode"))) == null) {
            errors.add("Warehouse " + m.get("warehouseCode") + " not found.");
        }
        if (errors.isEmpty()) {
            EdiPartnerValue partner;
            if (partnerId == null) {
                m.put("ediPartnerId", delegator.getNextSeqIdLong("EdiPartner"));
                partner = (EdiPartnerValue) delegator.create("EdiPartner", m);
                infos.add("Partner " + m.get("partnerCode") + " added.");
            } else {
                partner = (EdiPartnerValue) delegator.findByPrimaryKey("EdiPartner", MapMaker.get("ediPartnerId", partnerId));
                partner.setNonPKFields(m);
                partner.store();
                infos.add("Partner " + m.get("partnerCode") + " changed.");
            }
            // the customer's invoices find their partner through this link (CustomerValue.getEdiPartner)
            partner.makeRecordLinkValue(customer, true);
        }
    } else if ("editPartner".equals(action)) {
        editPartner = (EdiPartnerValue) delegator.findByPrimaryKey("EdiPartner", MapMaker.get("ediPartnerId", id(request, "ediPartnerId")));
    } else if ("deletePartner".equals(action)) {
        Long partnerId = id(request, "ediPartnerId");
        if (delegator.findByAnd("EdiTransaction", MapMaker.get("ediPartnerId", partnerId)).size() > 0) {
            errors.add("Partner " + partnerId + " has transactions and is not deleted.");
        } else {
            delegator.removeByAnd("PartnerDoc", MapMaker.get("ediPartnerId", partnerId));
            delegator.removeByAnd("RecordLink", MapMaker.get("entityName", "EdiPartner", "referenceId", partnerId));
            delegator.removeByAnd("EdiPartner", MapMaker.get("ediPartnerId", partnerId));
            infos.add("Partner " + partnerId + " deleted.");
        }
    } else if ("savePartnerDoc".equals(action)) {
        Map key = MapMaker.get("ediPartnerId", id(request, "ediPartnerId"), "ediDocId", id(request, "ediDocId"));
        if (key.get("ediPartnerId") == null || key.get("ediDocId") == null) {
            errors.add("Choose the partner and the document.");
        } else {
            GenericValue pd = delegator.findByPrimaryKey("PartnerDoc", key);
            if (pd == null) {
                pd = delegator.makeValue("PartnerDoc", key);
            }
            pd.set("direction", p(request, "direction"));
            pd.set("processMethod", p(request, "processMethod"));
            pd.set("status", p(request, "status"));
            delegator.createOrStore(pd);
            infos.add("Partner document saved.");
        }
    } else if ("deletePartnerDoc".equals(action)) {
        delegator.removeByAnd("PartnerDoc", MapMaker.get("ediPartnerId", id(request, "ediPartnerId"), "ediDocId", id(request, "ediDocId")));
        infos.add("Partner document removed.");
    } else if ("import".equals(action)) {
        String text = uploadText != null ? uploadText : request.getParameter("fileText");
        String name = new File(uploadName != null ? uploadName : p(request, "fileName")).getName();
        if (name.length() == 0) {
            name = "edi.x12";
        }
        if (text == null || text.trim().length() == 0) {
            errors.add("Paste the EDI file.");
        } else {
            File dir = Files.createTempDirectory(new File(CompanyInfo.getCompanyInfo(delegator).getTempFolder()).toPath(), "edi").toFile();
            File file = new File(dir, name);
            FileOutputStream fileOut = new FileOutputStream(file);
            fileOut.write(text.trim().replace("\r\n", "\n").getBytes("UTF-8"));
            fileOut.close();
            Map results = EDIServices.importDownloadedFile(file, delegator);
            file.delete();
            dir.delete();
            if (Boolean.TRUE.equals(results.get("success"))) {
                infos.add(results.get("messageText"));
            } else {
                errors.add(results.get("messageText"));
            }
        }
    } else if ("process".equals(action)) {
        EdiTransactionValue tran = (EdiTransactionValue) delegator.findByPrimaryKey("EdiTransaction", MapMaker.get("ediTransactionId", id(request, "ediTransactionId")));
        if (tran == null || !EDIServices.PENDING.equals(tran.getString("status"))) {
            errors.add("Only a PENDING transaction is processed.");
        } else if (tran.process(sessionInfo.getOperator())) {
            String created = tran.getPrimaryRecordDisplay();
            infos.add("Transaction " + tran.get("ediTransactionId") + " processed" + (created == null ? "." : ": " + created));
        } else {
            errors.add("Transaction " + tran.get("ediTransactionId") + " was not processed; status " + tran.getString("status") + ".");
        }
    } else if ("view".equals(action)) {
        EdiTransactionValue tran = (EdiTransactionValue) delegator.findByPrimaryKey("EdiTransaction", MapMaker.get("ediTransactionId", id(request, "ediTransactionId")));
        DocumentValue doc = tran == null ? null : tran.getDoc();
        if (doc == null) {
            errors.add("The transaction has no file.");
        } else {
            shownText = DocumentStore.getDocumentStore(delegator).getAsText(doc);
        }
    }

    List docs = delegator.findAll("EdiDoc", UtilMisc.toList("x12Name"));
    List partners = delegator.findAll("EdiPartner", UtilMisc.toList("partnerCode"));
    List vans = delegator.findAll("EdiVan", UtilMisc.toList("name"));
    List partnerDocs = delegator.findAll("PartnerDoc", UtilMisc.toList("ediPartnerId", "ediDocId"));
    List trans = delegator.findAll("EdiTransaction", UtilMisc.toList("-ediTransactionId"));
    if (trans.size() > 50) {
        trans = trans.subList(0, 50);
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h2><%= h(pageTitle) %></h2>
<p><a href="<%= request.getContextPath() %>/menu.jsp">Menu</a></p>
<% for (Iterator it = errors.iterator(); it.hasNext(); ) { %><p class="error"><%= h(it.next()) %></p><% } %>
<% for (Iterator it = infos.iterator(); it.hasNext(); ) { %><p class="info"><%= h(it.next()) %></p><% } %>
<% if (shownText != null) { %><h3>File of transaction <%= h(p(request, "ediTransactionId")) %></h3><pre><%= h(shownText) %></pre><% } %>

<h3>Documents</h3>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Id</th><th>X12</th><th>Name</th><th>Class</th><th></th></tr>
<% for (Iterator it = docs.iterator(); it.hasNext(); ) { GenericValue d = (GenericValue) it.next(); %>
<tr><td><%= h(d.get("ediDocId")) %></td><td><%= h(d.get("x12Name")) %></td><td><%= h(d.get("docName")) %></td><td><%= h(d.get("className")) %></td>
<td><a href="edi.jsp?action=editDoc&amp;ediDocId=<%= h(d.get("ediDocId")) %>">Change</a>
 <a href="edi.jsp?action=deleteDoc&amp;ediDocId=<%= h(d.get("ediDocId")) %>">Delete</a></td></tr>
<% } %>
</table>
<form method="post" action="edi.jsp"><input type="hidden" name="action" value="saveDoc">
<input type="hidden" name="ediDocId" value="<%= editDoc == null ? "" : h(editDoc.get("ediDocId")) %>">
<table class="form">
<tr><td>X12 document</td><td><input name="x12Name" size="6" value="<%= editDoc == null ? "" : h(editDoc.get("x12Name")) %>"></td>
<td>Name</td><td><input name="docName" size="30" value="<%= editDoc == null ? "" : h(editDoc.get("docName")) %>"></td>
<td>Class</td><td><input name="className" size="34" value="<%= editDoc == null ? "com.fenvovex.edi." : h(editDoc.get("className")) %>"></td>
<td><input type="submit" value="<%= editDoc == null ? "Add document" : "Save document" %>"></td></tr>
</table></form>

<h3>Partners</h3>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Id</th><th>Code</th><th>Name</th><th>Customer</th><th>Division</th><th>Warehouse</th><th>VAN</th><th>Host</th><th>In path</th><th>Out path</th><th></th></tr>
<% for (Iterator it = partners.iterator(); it.hasNext(); ) { GenericValue pa = (GenericValue) it.next(); %>
<tr><td><%= h(pa.get("ediPartnerId")) %></td><td><%= h(pa.get("partnerCode")) %></td><td><%= h(pa.get("name")) %></td><td><%= h(pa.get("customerCode")) %></td>
<td><%= h(pa.get("divisionCode")) %></td><td><%= h(pa.get("warehouseCode")) %></td><td><%= h(pa.get("ediVanId")) %></td><td><%= h(pa.get("endPoint")) %></td>
<td><%= h(pa.get("inPath")) %></td><td><%= h(pa.get("outPath")) %></td>
<td><a href="edi.jsp?action=editPartner&amp;ediPartnerId=<%= h(pa.get("ediPartnerId")) %>">Change</a>
 <a href="edi.jsp?action=deletePartner&amp;ediPartnerId=<%= h(pa.get("ediPartnerId")) %>">Delete</a></td></tr>
<% } %>
</table>
<%  String[][] partnerFields = {{"partnerCode", "Partner code"}, {"name", "Name"}, {"customerCode", "Customer"},
        {"divisionCode", "Division"}, {"warehouseCode", "Warehouse"}, {"purchaseUomCode", "Purchase unit"},
        {"endPoint", "SFTP host"}, {"tranmissionPort", "Port"}, {"authName", "Login"}, {"authPassword", "Password"},
        {"inPath", "In path"}, {"outPath", "Out path"}}; %>
<form method="post" action="edi.jsp"><input type="hidden" name="action" value="savePartner">
<input type="hidden" name="ediPartnerId" value="<%= editPartner == null ? "" : h(editPartner.get("ediPartnerId")) %>">
<table class="form">
<% for (int i = 0; i < partnerFields.length; i++) { String f = partnerFields[i][0];
       String v = editPartner == null ? ("savePartner".equals(action) && !errors.isEmpty() ? p(request, f) : "") : editPartner.getStringBlankIfNull(f); %>
<% if (i % 3 == 0) { %><tr><% } %><td><%= h(partnerFields[i][1]) %></td><td><input name="<%= f %>" <%= "authPassword".equals(f) ? "type=\"password\"" : "" %> value="<%= h(v) %>"></td><% if (i % 3 == 2) { %></tr><% } %>
<% } %>
<tr><td>VAN</td><td><select name="ediVanId"><option value="">(none: partner settings)</option>
<% for (Iterator it = vans.iterator(); it.hasNext(); ) { GenericValue van = (GenericValue) it.next(); %>
<option value="<%= h(van.get("ediVanId")) %>" <%= editPartner != null && van.get("ediVanId").equals(editPartner.get("ediVanId")) ? "selected" : "" %>><%= h(van.get("name")) %></option>
<% } %></select></td>
<td colspan="4"><input type="submit" value="<%= editPartner == null ? "Add partner" : "Save partner" %>"></td></tr>
</table></form>

<h3>Partner documents</h3>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Partner</th><th>Document</th><th>Direction</th><th>Process</th><th>Status</th><th></th></tr>
<% for (Iterator it = partnerDocs.iterator(); it.hasNext(); ) { PartnerDocValue pd = (PartnerDocValue) it.next(); %>
<tr><td><%= h(pd.getEdiPartner() == null ? pd.get("ediPartnerId") : pd.getEdiPartner().get("partnerCode")) %></td>
<td><%= h(pd.getEdiDoc() == null ? pd.get("ediDocId") : pd.getEdiDoc().get("x12Name")) %></td>
<td><%= h(pd.get("direction")) %></td><td><%= h(pd.get("processMethod")) %></td><td><%= h(pd.get("status")) %></td>
<td><a href="edi.jsp?action=deletePartnerDoc&amp;ediPartnerId=<%= h(pd.get("ediPartnerId")) %>&amp;ediDocId=<%= h(pd.get("ediDocId")) %>">Remove</a></td></tr>
<% } %>
</table>
<form method="post" action="edi.jsp"><input type="hidden" name="action" value="savePartnerDoc">
<table class="form"><tr>
<td>Partner</td><td><select name="ediPartnerId">
<% for (Iterator it = partners.iterator(); it.hasNext(); ) { GenericValue pa = (GenericValue) it.next(); %><option value="<%= h(pa.get("ediPartnerId")) %>"><%= h(pa.get("partnerCode")) %></option><% } %>
</select></td>
<td>Document</td><td><select name="ediDocId">
<% for (Iterator it = docs.iterator(); it.hasNext(); ) { GenericValue d = (GenericValue) it.next(); %><option value="<%= h(d.get("ediDocId")) %>"><%= h(d.get("x12Name")) %> <%= h(d.get("docName")) %></option><% } %>
</select></td>
<td>Direction</td><td><select name="direction"><%= opt(EDIServices.IN, new String[] {EDIServices.IN, EDIServices.OUT}) %></select></td>
<td>Process</td><td><select name="processMethod"><%= opt("Manual", new String[] {"Manual", "Auto"}) %></select></td>
<td>Status</td><td><select name="status"><%= opt(EDIServices.ACTIVE, new String[] {EDIServices.ACTIVE, EDIServices.INACTIVE}) %></select></td>
<td><input type="submit" value="Save"></td></tr></table></form>

<h3>Import a file</h3>
<p>The file of a partner (as the VAN would deliver it): one segment a line, elements split by *.</p>
<form method="post" action="edi.jsp"><input type="hidden" name="action" value="import">
File name <input name="fileName" value="edi.x12"><br>
<textarea name="fileText" rows="10" cols="100"></textarea><br>
<input type="submit" value="Import">
</form>
<form method="post" action="edi.jsp" enctype="multipart/form-data">
Or upload the file <input type="file" name="ediFile"> <input type="submit" value="Upload and import">
</form>

<h3>Transactions</h3>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Id</th><th>Date</th><th>Partner</th><th>Document</th><th>Control</th><th>Status</th><th>Of</th><th>Record</th><th></th></tr>
<% for (Iterator it = trans.iterator(); it.hasNext(); ) { EdiTransactionValue t = (EdiTransactionValue) it.next();
       EdiPartnerValue tp = t.getEdiPartner(); EdiDocValue td = t.getEdiDoc(); %>
<tr><td><%= h(t.get("ediTransactionId")) %></td><td><%= h(t.get("transactionDate")) %></td>
<td><%= h(tp == null ? "" : tp.get("partnerCode")) %></td><td><%= h(td == null ? "" : td.get("x12Name")) %></td>
<td><%= h(t.get("controlNumber")) %></td><td><%= h(t.get("status")) %></td><td><%= h(t.get("parentTransactionId")) %></td>
<td><%= h(td == null ? "" : t.getPrimaryRecordDisplay()) %></td>
<td><a href="edi.jsp?action=view&amp;ediTransactionId=<%= h(t.get("ediTransactionId")) %>">File</a>
<% if (EDIServices.PENDING.equals(t.getString("status"))) { %>
 <a href="edi.jsp?action=process&amp;ediTransactionId=<%= h(t.get("ediTransactionId")) %>">Process</a><% } %></td></tr>
<% } %>
</table>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
