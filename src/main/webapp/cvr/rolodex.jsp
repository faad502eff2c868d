<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.ArrayList,
            java.util.HashMap,
            java.util.LinkedList,
            java.util.List,
            java.util.Map,
            org.ofbiz.base.util.UtilMisc,
            org.ofbiz.entity.GenericDelegator,
            org.ofbiz.entity.GenericValue,
            com.fenvovex.page.cvr.RolodexPage,
            com.fenvovex.rules.CvNotesValue,
            com.fenvovex.util.SessionInfo" %><%--
  Rolodex (sbcrdx): find a customer or vendor, see its contacts and the notes the operator may
  view (RolodexPage.setNotesList), add a note of a type the operator may update, add or change a
  contact (a name is needed), keep a vendor's messages (types V voucher entry, E PO entry, P PO
  print; changed by an operator whose security may update messages in rolodex), and print the
  contact list of the account or (main option 3) of all customers or all vendors.
--%><%
    String pageTitle = "Rolodex";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="rolodex" class="com.fenvovex.page.cvr.RolodexPage" scope="session"><% rolodex.setDelegator(delegator); %></jsp:useBean><%
    rolodex.setSessionInfo(sessionInfo);
    rolodex.saveArgs(request);

    String action = request.getParameter("action");
    String flag = "V".equals(request.getParameter("cvFlag")) ? "V" : "C";
    String entity = "V".equals(flag) ? "Vendor" : "Customer";
    String codeField = "V".equals(flag) ? "vendorCode" : "customerCode";
    String nameField = "V".equals(flag) ? "name" : "name1";
    String cvCode = request.getParameter("cvCode");
    cvCode = (cvCode == null) ? "" : cvCode.trim().toUpperCase();
    String error = null;
    String info = null;
    List found = null;
    GenericValue account = null;
    List resultRows = null;
    List resultFields = new ArrayList();
    String reportBeanId = null;
    rolodex.setCvFlag(flag);

    if ("search".equals(action)) {
        List conditions = new LinkedList();
        rolodex.getDatabaseUtil().addToConditionString(entity, codeField, cvCode, conditions, true, true, true);
        found = delegator.findByAnd(entity, conditions, UtilMisc.toList(codeField));
        rolodex.setMode(RolodexPage.RESULTS_MODE);
    } else if ("addNote".equals(action) && cvCode.length() > 0) {
        String noteType = request.getParameter("noteType");
        noteType = (noteType == null) ? "" : noteType.trim().toUpperCase();
        String noteText = request.getParameter("noteText");
        if (!CvNotesValue.isCharacterInStringRange(noteType, sessionInfo.getOperator().getString("updateNoteTypes"))) {
            error = "You may not add notes of type " + noteType + ".";
        } else if (noteText == null || noteText.trim().length() == 0) {
            error = "Enter the note.";
        } else if (delegator.findByPrimaryKey(entity, UtilMisc.toMap(codeField, cvCode)) != null) {
            Long sequence = CvNotesValue.getNextId(delegator);
            delegator.create("CvNotes", UtilMisc.toMap("cvFlag", flag, "cvCode", cvCode, "sequence", sequence,
                    "noteDate", new java.sql.Date(System.currentTimeMillis()), "noteType", noteType, "noteText", noteText.trim(),
                    "operatorCode", sessionInfo.getOperator().getString("loginName")));
            List seq = delegator.findByAnd("CvNotesSequence", new HashMap());
            if (seq.size() == 1) {
                ((GenericValue) seq.get(0)).remove();
            }
            delegator.create("CvNotesSequence", UtilMisc.toMap("sequence", sequence));
            info = "Note added.";
        }
        action = "select";
    } else if ("saveContact".equals(action) && cvCode.length() > 0) {
        String contactName = request.getParameter("contactName");
        if (contactName == null || contactName.trim().length() == 0) {
            error = "Enter the contact name.";
        } else if (delegator.findByPrimaryKey(entity, UtilMisc.toMap(codeField, cvCode)) != null) {
            GenericValue contact = rolodex.getUpdateContact() ? rolodex.getContactRecord() : delegator.makeValue("Contact",
                    UtilMisc.toMap("contactId", delegator.getNextSeqIdLong("Contact"), "cvFlag", flag, "cvCode", cvCode));
            String[] contactFields = {"contactName", "contactType", "phone", "extn", "fax", "emailAddress"};
            for (int i = 0; i < contactFields.length; i++) {
                String v = request.getParameter(contactFields[i]);
                contact.set(contactFields[i], v == null ? "" : v.trim());
            }
            if (rolodex.getUpdateContact()) {
                contact.store();
            } else {
                delegator.create(contact);
            }
            rolodex.setUpdateContact(false);
            info = "Contact saved.";
        }
        action = "select";
    } else if ("saveMessages".equals(action) && "V".equals(flag) && rolodex.getHasPermissionToUpdateMessage()
            && delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", cvCode)) != null) {
        String[] types = {"V", "E", "P"};
        for (int i = 0; i < types.length; i++) {
            String text = request.getParameter("message" + types[i]);
            delegator.removeByAnd("VendorMessage", UtilMisc.toMap("vendorCode", cvCode, "type", types[i]));
            if (text != null && text.trim().length() > 0) {
                delegator.create("VendorMessage", UtilMisc.toMap("vendorCode", cvCode, "type", types[i], "message", text.trim()));
            }
        }
        info = "Messages saved.";
        action = "select";
    } else if ("editContact".equals(action)) {
        action = "select";
    } else if ("contactList".equals(action)) {
        rolodex.setMainOption(3);
        List contacts = delegator.findByAnd("Contact", UtilMisc.toMap("cvFlag", flag), UtilMisc.toList("cvCode", "contactName"));
        resultRows = new ArrayList();
        for (int i = 0; i < contacts.size(); i++) {
            GenericValue a = delegator.findByPrimaryKey(entity, UtilMisc.toMap(codeField, ((GenericValue) contacts.get(i)).getString("cvCode")));
            Map row = new HashMap(((GenericValue) contacts.get(i)).getAllFields());
            row.put("name", a == null ? "" : a.getString(nameField));
            resultRows.add(row);
        }
        rolodex.setCurrentList(resultRows);
        rolodex.setReportFile();
        resultFields.add("cvCode"); resultFields.add("name");
        resultFields.add("contactName"); resultFields.add("contactType"); resultFields.add("phone"); resultFields.add("emailAddress");
        reportBeanId = "rolodex";
    }
    rolodex.setUpdateContact("editContact".equals(request.getParameter("action")));
    if ("select".equals(action) && cvCode.length() > 0) {
        account = delegator.findByPrimaryKey(entity, UtilMisc.toMap(codeField, cvCode));
        if (account == null) {
            error = entity + " " + cvCode + " is not on file.";
        } else {
            if ("C".equals(flag)) {
                rolodex.setCurrentCustomerCode(cvCode);
            } else {
                rolodex.setCurrentVendorCode(cvCode);
            }
            rolodex.setNotesList(new ArrayList(delegator.findByAnd("CvNotes",
                    UtilMisc.toMap("cvFlag", flag, "cvCode", cvCode), UtilMisc.toList("sequence DESC"))));
            List contacts = delegator.findByAnd("Contact", UtilMisc.toMap("cvFlag", flag, "cvCode", cvCode), UtilMisc.toList("contactName"));
            rolodex.setContactList(contacts);
            if (rolodex.getUpdateContact()) {
                rolodex.setContactRecord(Integer.parseInt(request.getParameter("row")));
            }
            if ("V".equals(flag)) {
                rolodex.setVendorMessages(delegator.findByAnd("VendorMessage", UtilMisc.toMap("vendorCode", cvCode)));
            }
            List rows = new ArrayList();
            for (int i = 0; i < contacts.size(); i++) {
                Map row = new HashMap(((GenericValue) contacts.get(i)).getAllFields());
                row.put("name", account.getString(nameField));
                rows.add(row);
            }
            rolodex.setMainOption(1);
            rolodex.setReportType("rolodexContacts");
            rolodex.setMode(rolodex.getUpdateContact() ? RolodexPage.ADD_CONTACTS_MODE : RolodexPage.VIEW_CONTACTS_MODE);
            rolodex.setCurrentList(rows);
            rolodex.setReportFile();
            resultRows = rows;
            resultFields.add("contactName"); resultFields.add("contactType"); resultFields.add("phone");
            resultFields.add("extn"); resultFields.add("fax"); resultFields.add("emailAddress");
            reportBeanId = "rolodex";
        }
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (error != null) { %><p class="error" id="error"><%= h(error) %></p><% } %>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<form method="post" action="rolodex.jsp">
  <input type="hidden" name="action" value="search">
  <table class="form">
    <tr><td>Customer / vendor</td><td><select name="cvFlag"><option value="C">Customer</option><option value="V"<%= "V".equals(flag) ? " selected" : "" %>>Vendor</option></select></td></tr>
    <tr><td>Code starts with</td><td><input type="text" name="cvCode"></td></tr>
    <tr><td></td><td><input type="submit" value="Find"></td></tr>
  </table>
</form>
<form method="post" action="rolodex.jsp" id="contactListForm">
  <input type="hidden" name="action" value="contactList">
  <select name="cvFlag"><option value="C">Customers</option><option value="V"<%= "V".equals(flag) ? " selected" : "" %>>Vendors</option></select>
  <input type="submit" value="Contact list">
</form>
<% if (account == null && reportBeanId != null) { %><%@ include file="/WEB-INF/jspf/results.jspf" %><% } %>
<% if (found != null) { %>
<table class="results" id="found" border="1" cellspacing="0" cellpadding="3">
<% for (int i = 0; i < found.size(); i++) { GenericValue v = (GenericValue) found.get(i); %>
<tr><td><a href="rolodex.jsp?action=select&amp;cvFlag=<%= h(flag) %>&amp;cvCode=<%= h(v.getString(codeField)) %>"><%= h(v.getString(codeField)) %></a></td>
<td><%= h(v.getString(nameField)) %></td></tr>
<% } %>
</table>
<p><%= found.size() %> found.</p>
<% } %>
<% if (account != null) { %>
<h2 id="account"><%= h(cvCode) %> <%= h(account.getString(nameField)) %></h2>
<h3>Contacts</h3>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<p><% for (int i = 0; i < rolodex.getContactListSize(); i++) { %><a href="rolodex.jsp?action=editContact&amp;row=<%= i %>&amp;cvFlag=<%= h(flag) %>&amp;cvCode=<%= h(cvCode) %>">Change <%= h(((GenericValue) rolodex.getContactList().get(i)).getString("contactName")) %></a> <% } %></p>
<% GenericValue contact = rolodex.getUpdateContact() ? rolodex.getContactRecord() : null; %>
<form method="post" action="rolodex.jsp" id="contactForm">
  <input type="hidden" name="action" value="saveContact">
  <input type="hidden" name="cvFlag" value="<%= h(flag) %>">
  <input type="hidden" name="cvCode" value="<%= h(cvCode) %>">
  <table class="form">
<% String[][] contactInputs = {{"contactName", "Contact name"}, {"contactType", "Type"}, {"phone", "Phone"}, {"extn", "Extension"}, {"fax", "Fax"}, {"emailAddress", "E-mail"}};
   for (int i = 0; i < contactInputs.length; i++) { %>
    <tr><td><%= h(contactInputs[i][1]) %></td><td><input type="text" name="<%= contactInputs[i][0] %>" value="<%= h(contact == null ? "" : contact.getString(contactInputs[i][0])) %>"></td></tr>
<% } %>
    <tr><td></td><td><input type="submit" value="<%= contact == null ? "Add contact" : "Save contact" %>"></td></tr>
  </table>
</form>
<% if ("V".equals(flag)) { Map messages = rolodex.getMessages(); String[][] messageInputs = {{"V", "apEntry", "Voucher entry"}, {"E", "poEntry", "PO entry"}, {"P", "poPrint", "PO print"}}; %>
<h3>Messages</h3>
<form method="post" action="rolodex.jsp">
  <input type="hidden" name="action" value="saveMessages">
  <input type="hidden" name="cvFlag" value="V">
  <input type="hidden" name="cvCode" value="<%= h(cvCode) %>">
  <table class="form">
<% for (int i = 0; i < messageInputs.length; i++) { %>
    <tr><td><%= h(messageInputs[i][2]) %></td><td><textarea name="message<%= messageInputs[i][0] %>" id="<%= messageInputs[i][1] %>" rows="2" cols="60"<%= rolodex.getHasPermissionToUpdateMessage() ? "" : " readonly" %>><%= h(messages.get(messageInputs[i][1])) %></textarea></td></tr>
<% } %>
<% if (rolodex.getHasPermissionToUpdateMessage()) { %>    <tr><td></td><td><input type="submit" value="Save messages"></td></tr><% } %>
  </table>
</form>
<% } %>
<h3>Notes</h3>
<table class="results" id="notes" border="1" cellspacing="0" cellpadding="3">
<% List notes = rolodex.getNotesList();
   for (int i = 0; i < notes.size(); i++) { GenericValue n = (GenericValue) notes.get(i); %>
<tr><td><%= h(n.get("noteDate")) %></td><td><%= h(n.getString("noteType")) %></td><td><%= h(n.getString("operatorCode")) %></td><td><%= h(n.getString("noteText")) %></td></tr>
<% } %>
</table>
<form method="post" action="rolodex.jsp">
  <input type="hidden" name="action" value="addNote">
  <input type="hidden" name="cvFlag" value="<%= h(flag) %>">
  <input type="hidden" name="cvCode" value="<%= h(cvCode) %>">
  <table class="form">
    <tr><td>Note type</td><td><input type="text" name="noteType" size="2"></td></tr>
    <tr><td>Note</td><td><textarea name="noteText" rows="3" cols="60"></textarea></td></tr>
    <tr><td></td><td><input type="submit" value="Add note"></td></tr>
  </table>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
