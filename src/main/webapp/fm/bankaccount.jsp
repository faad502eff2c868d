<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            com.fenvovex.page.fm.BankPage,
            com.fenvovex.rules.BankValue,
            com.fenvovex.rules.Rule,
            com.fenvovex.util.DatabaseUtil,
            com.fenvovex.util.FeedBack,
            com.fenvovex.util.FeedBackMessage,
            com.fenvovex.util.MapComparator,
            com.fenvovex.util.SessionInfo" %><%--
  Bank accounts (ap0020) on page.fm.BankPage, table Bank. Two lists: checking accounts (accountType
  B, BANK_NEW_MODE) and credit-card accounts (accountType C, CREDIT_MODE); a row is changed in
  BANK_UPDATE_MODE / CREDIT_UPDATE_MODE on BankPage.getBank() (an empty BankValue for a new one).
  setDelegator loads the checking list, sorted with the comparator set first (by bank code).
  Fields are checked with a Rule on Bank; a new bank code must not be on file. An account that
  other rows refer to is not deleted.
  Request parameter "action": bank, credit (switch list), select&row=n, new, save, delete, cancel.
--%><%
    String pageTitle = "Bank Accounts";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="bankPage" class="com.fenvovex.page.fm.BankPage" scope="session"/><%
    if (bankPage.getComparator() == null) {
        MapComparator byCode = new MapComparator();
        byCode.setCompareKey("bankCode");
        byCode.setAssending(true);
        bankPage.setComparator(byCode);
    }
    bankPage.setDelegator(delegator);
    bankPage.setSessionInfo(sessionInfo);
    bankPage.saveArgs(request);

    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    boolean credit = bankPage.getIsCreditMode() || bankPage.getIsCreditUpdateMode();
    if ("bank".equals(action)) {
        credit = false;
    } else if ("credit".equals(action)) {
        credit = true;
    }
    String accountType = credit ? BankValue.CREDIT_CARD_ACCOUNT : BankValue.CHECKING_ACCOUNT;
    int listMode = credit ? BankPage.CREDIT_MODE : BankPage.BANK_NEW_MODE;
    int updateMode = credit ? BankPage.CREDIT_UPDATE_MODE : BankPage.BANK_UPDATE_MODE;
    if ("bank".equals(action) || "credit".equals(action) || "cancel".equals(action)) {
        bankPage.setMode(listMode);
        bankPage.clearBank();
        bankPage.setCurrentValue((GenericValue) null);
    }
    if (credit) {
        bankPage.initResultList(BankPage.CREDIT_MODE);
    }

    Rule rule = new Rule(delegator);
    rule.setTableName("Bank");
    String Y = String.valueOf(Rule.NOT_BLANK);
    String[][] editFields = {
        {"bankCode", "Bank code", Y},
        {"name", "Name", Y},
        {"accountCode", "Account number", "0"},
        {"abaCode", "ABA routing number", "0"},
        {"transit", "Transit", "0"},
        {"address1", "Address", "0"},
        {"address2", "Address 2", "0"},
        {"city", "City", "0"},
        {"state", "State", "0"},
        {"zipCode", "Zip", "0"},
        {"glCode", "GL account", Y},
        {"divisionCode", "Division", "0"},
        {"openingBalance", "Opening balance", String.valueOf(Rule.DECIMAL)},
        {"lastCheckNumber", "Last check number", String.valueOf(Rule.INTEGER)},
        {"checkPrintOrder", "Check print order (A/D)", "0"},
        {"preNumberedChecks", "Pre-numbered checks (Y/N)", String.valueOf(Rule.Y_OR_N)},
        {"micrLine", "MICR line", "0"},
        {"activeFlag", "Active (Y/N)", String.valueOf(Rule.Y_OR_N)}};
    FeedBack feedBack = new FeedBack();
    String info = null;

    if ("select".equals(action)) {
        int index = -1;
        try {
            index = Integer.parseInt(request.getParameter("row"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        List l = bankPage.getCurrentList();
        if (l != null && index >= 0 && index < l.size()) {
            bankPage.setCurrentValue((GenericValue) l.get(index));
            bankPage.setBank((BankValue) l.get(index));
            bankPage.setMode(updateMode);
        }
    } else if ("new".equals(action)) {
        bankPage.clearBank();
        bankPage.setCurrentValue((GenericValue) null);
        bankPage.setMode(updateMode);
    } else if ("save".equals(action) && bankPage.getMode() == updateMode) {
        boolean isNew = bankPage.getCurrentValue() == null;
        Map values = new HashMap();
        for (int i = 0; i < editFields.length; i++) {
            if (!isNew && "bankCode".equals(editFields[i][0])) {
                continue;
            }
            rule.check(editFields[i][0], feedBack, values, request, Integer.parseInt(editFields[i][2]));
        }
        String order = request.getParameter("checkPrintOrder");
        if (order != null && order.trim().length() > 0
                && !BankValue.ASCENDING.equalsIgnoreCase(order.trim()) && !BankValue.DESCENDING.equalsIgnoreCase(order.trim())) {
            feedBack.addKeyedMessage("checkPrintOrder", new FeedBackMessage("bank.error.invalid.checkPrintOrder", FeedBackMessage.ERROR, order));
        }
        if (isNew && !feedBack.getHasErrors()) {
            rule.checkUniqueCode("bankCode", feedBack, values, request, DatabaseUtil.getDatabaseUtil(delegator).upShift);
        }
        String division = request.getParameter("divisionCode");
        if (division != null && division.trim().length() > 0) {
            rule.checkValidPrimaryKey(feedBack, request, new HashMap(), "Division", "divisionCode", DatabaseUtil.getDatabaseUtil(delegator).upShift);
        }
        if (!feedBack.getHasErrors()) {
            for (Iterator it = new ArrayList(values.keySet()).iterator(); it.hasNext(); ) {
                String field = (String) it.next();
                Object v = values.get(field);
                if (v instanceof String && ((String) v).length() == 0
                        && ("openingBalance".equals(field))) {
                    values.put(field, null);
                }
            }
            BankValue bank = bankPage.getBank();
            if (isNew) {
                values.put("accountType", accountType);
                bank.setFields(values);
                bank.create();
            } else {
                bank.setNonPKFields(values);
                bank.store();
            }
            info = bank.getString("bankCode").trim() + (isNew ? " added." : " saved.");
            bankPage.clearBank();
            bankPage.setCurrentValue((GenericValue) null);
            bankPage.setMode(listMode);
            bankPage.initResultList(listMode);
        }
    } else if ("delete".equals(action) && bankPage.getMode() == updateMode && bankPage.getCurrentValue() != null) {
        GenericValue current = bankPage.getCurrentValue();
        List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(current);
        if (dependentTables.size() > 0) {
            feedBack.addHeaderMessage(new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, current.getString("bankCode")));
        } else {
            current.remove();
            info = "Deleted.";
            bankPage.clearBank();
            bankPage.setCurrentValue((GenericValue) null);
            bankPage.setMode(listMode);
            bankPage.initResultList(listMode);
        }
    }
    String self = request.getContextPath() + request.getServletPath();
    boolean editing = bankPage.getMode() == updateMode;
    GenericValue shown = bankPage.getCurrentValue();
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %> &mdash; <%= credit ? "Credit card accounts" : "Checking accounts" %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a> |
   <a id="bankList" href="<%= h(self) %>?action=bank">Checking accounts</a> |
   <a id="creditList" href="<%= h(self) %>?action=credit">Credit card accounts</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (feedBack.getHasErrors()) { %>
<ul class="error" id="errors">
<%   for (Iterator it = feedBack.getHeaderMessages().iterator(); it.hasNext(); ) {
         FeedBackMessage m = (FeedBackMessage) it.next(); %>
  <li><%= h(com.fenvovex.util.LocalizationUtils.getLocalizationUtils(delegator).getMessage(m.getMessageKey(), new Object[] {m.getArgZero(), m.getArgOne(), m.getArgTwo(), m.getArgThree()})) %></li>
<%   }
     for (Iterator it = feedBack.getKeyedMessages().entrySet().iterator(); it.hasNext(); ) {
         Map.Entry e = (Map.Entry) it.next(); FeedBackMessage m = (FeedBackMessage) e.getValue(); %>
  <li><%= h(e.getKey()) %>: <%= h(com.fenvovex.util.LocalizationUtils.getLocalizationUtils(delegator).getMessage(m.getMessageKey(), new Object[] {m.getArgZero(), m.getArgOne(), m.getArgTwo(), m.getArgThree()})) %></li>
<%   } %>
</ul>
<% } %>
<% if (editing) { %>
<h2><%= shown == null ? "New" : "Change" %></h2>
<form method="post" action="<%= h(self) %>" id="editForm">
  <table class="form">
<%   for (int i = 0; i < editFields.length; i++) {
         String f = editFields[i][0];
         String v = "";
         if ("save".equals(action) && request.getParameter(f) != null) {
             v = request.getParameter(f);
         } else if (shown != null && shown.get(f) != null) {
             v = shown.get(f).toString().trim();
         } %>
    <tr><td><label for="<%= h(f) %>"><%= h(editFields[i][1]) %></label></td>
        <td><input type="text" id="<%= h(f) %>" name="<%= h(f) %>" value="<%= h(v) %>"<%= shown != null && "bankCode".equals(f) ? " readonly" : "" %>></td></tr>
<%   } %>
    <tr><td></td><td>
      <button type="submit" name="action" value="save">Save</button>
<%   if (shown != null) { %>      <button type="submit" name="action" value="delete">Delete</button><% } %>
      <button type="submit" name="action" value="cancel">Cancel</button>
    </td></tr>
  </table>
</form>
<% } else { %>
<form method="post" action="<%= h(self) %>"><button type="submit" name="action" value="new">New account</button></form>
<% } %>
<% if (editing && shown != null && !credit) { %><p><a id="statement" href="bankstatement.jsp?bankCode=<%= h(java.net.URLEncoder.encode(shown.getString("bankCode").trim(), "UTF-8")) %>">Bank statement</a></p><% } %>
<%
    List rows = bankPage.getCurrentList();
    if (rows == null || rows.isEmpty()) {
%><p id="noRecords">No records.</p><%
    } else {
%><table class="results" id="results" border="1" cellspacing="0" cellpadding="3">
<tr><th>Bank code</th><th>Name</th><th>Account</th><th>GL account</th><th>Last check</th><th>Active</th></tr>
<%      for (int i = 0; i < rows.size(); i++) {
            BankValue b = (BankValue) rows.get(i); %>
<tr><td><a id="row-<%= i %>" href="<%= h(self) %>?action=select&amp;row=<%= i %>"><%= h(b.getString("bankCode") == null ? "" : b.getString("bankCode").trim()) %></a></td>
    <td><%= h(b.get("name")) %></td><td><%= h(b.get("accountCode")) %></td><td><%= h(b.get("glCode")) %></td>
    <td><%= h(b.get("lastCheckNumber")) %></td><td><%= b.getIsActive() ? "Y" : "N" %></td></tr>
<%      } %>
</table>
<p><%= rows.size() %> records.</p><%
    }
%>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
