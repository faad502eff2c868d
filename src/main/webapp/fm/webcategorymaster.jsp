<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
    import="java.util.*,
            org.ofbiz.entity.*,
            org.ofbiz.base.util.UtilMisc,
            com.fenvovex.page.Maint,
            com.fenvovex.page.fm.WebCategoryPage,
            com.fenvovex.rules.CartCatalogValue,
            com.fenvovex.rules.CatalogNodeValue,
            com.fenvovex.rules.WebCategoryValue,
            com.fenvovex.util.SessionInfo" %><%--
  Web category master (webcatlist).
  Web categories: the WebCategory tree browsed level by level (fm.WebCategoryPage lists the
  categories under one parent, ordered by webOrder; fm.WebCategoryMasterPage keeps the parent of
  each level for the way back, refuses deleting a category that has sub-categories (isParent) and
  moving a category under itself or its own sub-category (isParentOf)); the items of a category
  (Item.webCategoryCode, WebCategoryPage.ITEM_MODE); the master list report
  (WebCategoryMasterPage sort options, webcategorymaster.jasper, /rpt/webCategoryMasterPage.pdf).
  Store catalog: the catalogs of the web store (CartCatalog, its root category at the store's
  root "/"; a new one is given its website here and is then chosen on Web control) and their
  category nodes (CatalogNode with a CartCategory), opened and closed with fm.CatalogPage (the node
  opened last is the selected one); the selected node's category is changed through
  fm.CartCategoryMaint, sub-categories are added under it (a CartCategory and a CatalogNode whose
  urlText is the parent's plus the piece given, the address the store shows it at) and items are
  put in it and taken out (ItemCategory).
--%><%
    String pageTitle = "Web Category Master";
    SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");
    if (sessionInfo == null || sessionInfo.getOperator() == null) {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
        return;
    }
    GenericDelegator delegator = (GenericDelegator) application.getAttribute("delegator");
%><jsp:useBean id="webCategoryMasterPage" class="com.fenvovex.page.fm.WebCategoryMasterPage" scope="session"/><jsp:useBean
    id="webCategoryPage" class="com.fenvovex.page.fm.WebCategoryPage" scope="session"/><jsp:useBean
    id="catalogPage" class="com.fenvovex.page.fm.CatalogPage" scope="session"/><jsp:useBean
    id="cartCategoryMaint" class="com.fenvovex.page.fm.CartCategoryMaint" scope="session"/><%
    webCategoryMasterPage.setDelegator(delegator);
    webCategoryMasterPage.setSessionInfo(sessionInfo);
    webCategoryMasterPage.saveArgs(request);
    webCategoryPage.setDelegator(delegator);
    webCategoryPage.setSessionInfo(sessionInfo);
    webCategoryPage.saveArgs(request);
    catalogPage.setDelegator(delegator);
    catalogPage.setSessionInfo(sessionInfo);
    cartCategoryMaint.setDelegator(delegator);
    cartCategoryMaint.setSessionInfo(sessionInfo);

    String self = request.getContextPath() + "/fm/webcategorymaster.jsp";
    String action = request.getParameter("action");
    if (action == null) {
        action = "";
    }
    String info = null;
    String error = null;
    if (webCategoryPage.getParentCategoryCode() < 0) {
        webCategoryPage.setParentCategoryCode(0);
        webCategoryMasterPage.setParent("0", 0);
        webCategoryMasterPage.setCurrentLevel(0);
    }
    String code = request.getParameter("code");
    WebCategoryValue category = null;
    if (code != null && code.trim().length() > 0) {
        category = (WebCategoryValue) delegator.findByPrimaryKey("WebCategory", UtilMisc.toMap("webCategoryCode", Long.valueOf(code.trim())));
    }

    // ---- web categories ----
    if ("open".equals(action) && category != null) {
        int level = webCategoryMasterPage.getCurrentLevel() + 1;
        webCategoryMasterPage.setParent(category.getString("webCategoryCode"), level);
        webCategoryMasterPage.setCurrentLevel(level);
        webCategoryPage.setParentCategoryCode(category.getString("webCategoryCode"));
        webCategoryPage.setCurrentList(null);
        webCategoryPage.setMode(Maint.LIST_MODE);
    } else if ("up".equals(action)) {
        int level = Integer.parseInt(request.getParameter("level"));
        if (level >= 0 && level <= webCategoryMasterPage.getCurrentLevel()) {
            webCategoryMasterPage.setCurrentLevel(level);
            webCategoryPage.setParentCategoryCode(webCategoryMasterPage.getParent(level));
            webCategoryPage.setCurrentList(null);
            webCategoryPage.setMode(Maint.LIST_MODE);
        }
    } else if ("new".equals(action)) {
        webCategoryPage.setEditCategory(null);
        webCategoryPage.setMode(Maint.NEW_MODE);
    } else if ("change".equals(action) && category != null) {
        webCategoryPage.setEditCategory(category);
        webCategoryPage.setMode(Maint.UPDATE_MODE);
    } else if ("items".equals(action) && category != null) {
        webCategoryPage.setEditCategory(category);
        webCategoryPage.setMode(WebCategoryPage.ITEM_MODE);
    } else if ("cancel".equals(action)) {
        webCategoryPage.setEditCategory(null);
        webCategoryPage.setMode(Maint.LIST_MODE);
    } else if ("save".equals(action) && (webCategoryPage.getIsNewMode() || webCategoryPage.getIsUpdateMode())) {
        String title = request.getParameter("title");
        String parent = request.getParameter("parentWebCategoryCode");
        if (parent == null || parent.trim().length() == 0) {
            parent = "" + webCategoryPage.getParentCategoryCode();
        }
        parent = parent.trim();
        WebCategoryValue edit = webCategoryPage.getIsUpdateMode() ? webCategoryPage.getEditCategory() : null;
        if (title == null || title.trim().length() == 0) {
            error = "The title may not be blank.";
        } else if (!parent.equals("0") && delegator.findByPrimaryKey("WebCategory", UtilMisc.toMap("webCategoryCode", Long.valueOf(parent))) == null) {
            error = "Parent category " + parent + " does not exist.";
        } else if (edit != null && !parent.equals("0") && !webCategoryMasterPage.isParentOf(edit.getString("webCategoryCode"), parent)) {
            error = "A category cannot be moved under itself or its own sub-category.";
        } else {
            Map values = UtilMisc.toMap("title", title.trim(), "mainCode", request.getParameter("mainCode"),
                    "subCode", request.getParameter("subCode"), "webOrder", request.getParameter("webOrder"),
                    "publishFlag", "Y".equalsIgnoreCase(request.getParameter("publishFlag")) ? "Y" : "N",
                    "parentWebCategoryCode", Long.valueOf(parent));
            if (edit == null) {
                values.put("webCategoryCode", delegator.getNextSeqIdLong("WebCategory"));
                edit = (WebCategoryValue) delegator.create("WebCategory", values);
                info = "Category " + edit.get("webCategoryCode") + " added.";
            } else {
                edit.setNonPKFields(values);
                edit.store();
                info = "Category " + edit.get("webCategoryCode") + " saved.";
            }
            webCategoryPage.setEditCategory(null);
            webCategoryPage.setMode(Maint.LIST_MODE);
            webCategoryPage.setCurrentList(null);
        }
    } else if ("delete".equals(action) && category != null) {
        if (webCategoryMasterPage.isParent(category.getString("webCategoryCode"))) {
            error = "Category " + code + " has sub-categories and is not deleted.";
        } else {
            for (Iterator it = delegator.findByAnd("Item", UtilMisc.toMap("webCategoryCode", category.get("webCategoryCode"))).iterator(); it.hasNext(); ) {
                GenericValue item = (GenericValue) it.next();
                item.set("webCategoryCode", null);
                item.store();
            }
            category.remove();
            info = "Category " + code + " deleted.";
            webCategoryPage.setEditCategory(null);
            webCategoryPage.setMode(Maint.LIST_MODE);
            webCategoryPage.setCurrentList(null);
        }
    } else if (("addItem".equals(action) || "removeItem".equals(action)) && webCategoryPage.getIsItemMode() && webCategoryPage.getEditCategory() != null) {
        String itemCode = request.getParameter("itemCode");
        GenericValue item = itemCode == null ? null : delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode.trim().toUpperCase()));
        if (item == null) {
            error = "Item " + itemCode + " does not exist.";
        } else {
            item.set("webCategoryCode", "addItem".equals(action) ? webCategoryPage.getEditCategory().get("webCategoryCode") : null);
            item.store();
            info = "Item " + item.getString("itemCode").trim() + ("addItem".equals(action) ? " added." : " removed.");
        }
    }

    // ---- report ----
    List resultRows = null;
    List resultFields = Arrays.asList(new String[] {"webCategoryCode", "parentWebCategoryCode", "mainCode", "subCode", "title", "webOrder", "publishFlag"});
    String reportBeanId = null;
    if ("report".equals(action)) {
        webCategoryMasterPage.setSortOption(request.getParameter("sortOption"));
        List rows = delegator.findByAnd("WebCategory", new HashMap(), webCategoryMasterPage.getOrderByList());
        webCategoryMasterPage.setCurrentList(rows);
        webCategoryMasterPage.setReportFile();
        webCategoryMasterPage.setMode(com.fenvovex.page.SummaryPage.RESULTS_MODE);
        resultRows = rows;
        reportBeanId = "webCategoryMasterPage";
    }

    // ---- store catalog ----
    String nodeParam = request.getParameter("node");
    CatalogNodeValue node = null;
    if (nodeParam != null && nodeParam.trim().length() > 0) {
        node = (CatalogNodeValue) delegator.findByPrimaryKey("CatalogNode", UtilMisc.toMap("catalogNodeId", Long.valueOf(nodeParam.trim())));
    }
    if ("openNode".equals(action) && node != null) {
        catalogPage.addExpandedNode(node);
        cartCategoryMaint.setCurrentValue(node.getRelatedOne("CartCategory"));
        cartCategoryMaint.setMode(cartCategoryMaint.getUpdateMode());
    } else if ("closeNode".equals(action) && node != null) {
        catalogPage.removeExpandedNode(node);
    }
    CatalogNodeValue selected = catalogPage.getSelectedNode();
    if (selected != null) {
        selected = (CatalogNodeValue) delegator.findByPrimaryKey("CatalogNode", UtilMisc.toMap("catalogNodeId", selected.get("catalogNodeId")));
    }
    if (selected != null && "saveCategory".equals(action) && cartCategoryMaint.getCurrentValue() != null) {
        String description = request.getParameter("description");
        if (description == null || description.trim().length() == 0) {
            error = "The description may not be blank.";
        } else {
            GenericValue cartCategory = cartCategoryMaint.getCurrentValue();
            cartCategory.set("description", description.trim());
            cartCategory.store();
            selected.set("description", description.trim());
            selected.store();
            cartCategoryMaint.setCurrentList(null);
            info = "Category " + description.trim() + " saved.";
        }
    } else if (selected != null && "addNode".equals(action)) {
        String description = request.getParameter("description");
        String piece = request.getParameter("urlText");
        if (description == null || description.trim().length() == 0 || piece == null || piece.trim().length() == 0) {
            error = "Give the new category a description and an address.";
        } else {
            String parentUrl = selected.getStringBlankIfNull("urlText").trim();
            if (parentUrl.endsWith("/")) {
                parentUrl = parentUrl.substring(0, parentUrl.length() - 1);
            }
            String urlText = parentUrl + "/" + piece.trim().toLowerCase().replaceAll("[^a-z0-9-]+", "-");
            Long cartCategoryId = delegator.getNextSeqIdLong("CartCategory");
            delegator.create("CartCategory", UtilMisc.toMap("cartCategoryId", cartCategoryId, "description", description.trim(), "urlText", urlText));
            delegator.create("CatalogNode", UtilMisc.toMap("catalogNodeId", delegator.getNextSeqIdLong("CatalogNode"),
                    "cartCategoryId", cartCategoryId, "parentCatalogNodeId", selected.get("catalogNodeId"),
                    "description", description.trim(), "urlText", urlText,
                    "displayOrder", new Long(selected.getRelated("CatalogNode").size() + 1)));
            catalogPage.addExpandedNode(selected);
            cartCategoryMaint.setCurrentList(null);
            info = "Category " + description.trim() + " added at " + urlText + ".";
        }
    } else if (selected != null && "addCatalogItem".equals(action)) {
        String itemCode = request.getParameter("itemCode");
        GenericValue item = itemCode == null ? null : delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode.trim().toUpperCase()));
        if (item == null) {
            error = "Item " + itemCode + " does not exist.";
        } else if (!delegator.findByAnd("ItemCategory", UtilMisc.toMap("cartCategoryId", selected.get("cartCategoryId"), "itemCode", item.getString("itemCode"))).isEmpty()) {
            error = "Item " + item.getString("itemCode").trim() + " is already in this category.";
        } else {
            delegator.create("ItemCategory", UtilMisc.toMap("itemCategoryId", delegator.getNextSeqIdLong("ItemCategory"),
                    "cartCategoryId", selected.get("cartCategoryId"), "itemCode", item.getString("itemCode"),
                    "itemId", item.get("itemId"),
                    "displayOrder", new Long(delegator.findByAnd("ItemCategory", UtilMisc.toMap("cartCategoryId", selected.get("cartCategoryId"))).size())));
            info = "Item " + item.getString("itemCode").trim() + " added.";
        }
    } else if (selected != null && "removeCatalogItem".equals(action)) {
        GenericValue itemCategory = delegator.findByPrimaryKey("ItemCategory", UtilMisc.toMap("itemCategoryId", Long.valueOf(request.getParameter("itemCategoryId"))));
        if (itemCategory != null && itemCategory.get("cartCategoryId").equals(selected.get("cartCategoryId"))) {
            itemCategory.remove();
            info = "Item " + itemCategory.getString("itemCode").trim() + " removed.";
        }
    }
    if ("addCatalog".equals(action)) {
        String description = request.getParameter("description");
        String websiteId = request.getParameter("websiteId");
        if (description == null || description.trim().length() == 0) {
            error = "Give the new catalog a description.";
        } else {
            // a catalog is its root category, at the store's root address "/"
            Long cartCategoryId = delegator.getNextSeqIdLong("CartCategory");
            delegator.create("CartCategory", UtilMisc.toMap("cartCategoryId", cartCategoryId, "description", description.trim(), "urlText", "/"));
            Long catalogNodeId = delegator.getNextSeqIdLong("CatalogNode");
            delegator.create("CatalogNode", UtilMisc.toMap("catalogNodeId", catalogNodeId, "cartCategoryId", cartCategoryId,
                    "parentCatalogNodeId", new Long(0), "description", description.trim(), "urlText", "/"));
            Map m = UtilMisc.toMap("cartCatalogId", delegator.getNextSeqIdLong("CartCatalog"), "catalogNodeId", catalogNodeId,
                    "description", description.trim(), "urlText", "", "catalogType", "C");
            if (websiteId != null && websiteId.trim().length() > 0) {
                m.put("websiteId", Long.valueOf(websiteId.trim()));
            }
            GenericValue catalog = delegator.create("CartCatalog", m);
            info = "Catalog " + catalog.get("cartCatalogId") + " added.";
        }
    }
    List catalogs = delegator.findAll("CartCatalog");
%><%!
    /** The catalog nodes under node, opened ones with their own nodes, as nested lists. */
    static void nodeTree(JspWriter out, Map expanded, CatalogNodeValue node, CatalogNodeValue selected, String self)
            throws Exception {
        List kids = node.getRelated("CatalogNode", UtilMisc.toList("displayOrder"));
        boolean open = expanded.get(node.getLong("catalogNodeId")) != null;
        Object id = node.get("catalogNodeId");
        boolean isSelected = selected != null && id.equals(selected.get("catalogNodeId"));
        out.print("<li id=\"node-" + id + "\">" + (isSelected ? "<b>" : "") + h(node.getString("description")) + (isSelected ? "</b>" : "")
                + " <small>" + h(node.getString("urlText")) + "</small> ");
        out.print("<a href=\"" + h(self) + "?action=openNode&amp;node=" + id + "\">Open</a>");
        if (open) {
            out.print(" <a href=\"" + h(self) + "?action=closeNode&amp;node=" + id + "\">Close</a>");
            if (!kids.isEmpty()) {
                out.print("<ul>");
                for (Iterator it = kids.iterator(); it.hasNext(); ) {
                    nodeTree(out, expanded, (CatalogNodeValue) it.next(), selected, self);
                }
                out.print("</ul>");
            }
        }
        out.print("</li>");
    }
%><%@ include file="/WEB-INF/jspf/header.jspf" %>
<h1><%= h(pageTitle) %></h1>
<p><a href="<%= h(request.getContextPath()) %>/menu.jsp">Menu</a></p>
<% if (info != null) { %><p class="info" id="info"><%= h(info) %></p><% } %>
<% if (error != null) { %><p class="error" id="errors"><%= h(error) %></p><% } %>

<h2>Web categories</h2>
<p id="levels">
<% for (int level = 0; level <= webCategoryMasterPage.getCurrentLevel(); level++) {
       String parent = webCategoryMasterPage.getParent(level);
       GenericValue p = "0".equals(parent) ? null : delegator.findByPrimaryKey("WebCategory", UtilMisc.toMap("webCategoryCode", Long.valueOf(parent))); %>
<%= level > 0 ? " &gt; " : "" %><a href="<%= h(self) %>?action=up&amp;level=<%= level %>"><%= h(p == null ? "Top" : p.getString("title")) %></a>
<% } %>
</p>
<table class="results" id="categories" border="1" cellspacing="0" cellpadding="3">
<tr><th>Code</th><th>Main code</th><th>Sub code</th><th>Title</th><th>Web order</th><th>Published</th><th></th></tr>
<% List categories = webCategoryPage.getCurrentList();
   for (Iterator it = (categories == null ? new ArrayList() : categories).iterator(); it.hasNext(); ) {
       GenericValue c = (GenericValue) it.next();
       String c1 = c.getString("webCategoryCode"); %>
<tr id="category-<%= h(c1) %>"><td><%= h(c1) %></td><td><%= h(c.get("mainCode")) %></td><td><%= h(c.get("subCode")) %></td>
<td><%= h(c.get("title")) %></td><td><%= h(c.get("webOrder")) %></td><td><%= h(c.get("publishFlag")) %></td>
<td><a href="<%= h(self) %>?action=open&amp;code=<%= h(c1) %>">Open</a>
 <a href="<%= h(self) %>?action=change&amp;code=<%= h(c1) %>">Change</a>
 <a href="<%= h(self) %>?action=items&amp;code=<%= h(c1) %>">Items</a>
 <a href="<%= h(self) %>?action=delete&amp;code=<%= h(c1) %>">Delete</a></td></tr>
<% } %>
</table>
<p><a href="<%= h(self) %>?action=new" id="newCategory">New category</a></p>
<% if (webCategoryPage.getIsNewMode() || webCategoryPage.getIsUpdateMode()) {
       WebCategoryValue edit = webCategoryPage.getEditCategory();
       String[][] fields = {{"mainCode", "Main code"}, {"subCode", "Sub code"}, {"title", "Title"}, {"webOrder", "Web order"},
           {"publishFlag", "Published (Y/N)"}, {"parentWebCategoryCode", "Parent category (0: top)"}}; %>
<h2><%= edit == null ? "New category" : "Change category " + h(edit.get("webCategoryCode")) %></h2>
<form method="post" action="<%= h(self) %>" id="categoryForm">
  <table class="form">
<%   for (int i = 0; i < fields.length; i++) {
         String f = fields[i][0];
         Object v = "save".equals(action) ? request.getParameter(f) : edit != null ? edit.get(f)
                 : f.equals("parentWebCategoryCode") ? "" + webCategoryPage.getParentCategoryCode() : f.equals("publishFlag") ? "Y" : ""; %>
    <tr><td><label for="<%= f %>"><%= fields[i][1] %></label></td><td><input type="text" id="<%= f %>" name="<%= f %>" value="<%= h(v == null ? "" : v.toString().trim()) %>"></td></tr>
<%   } %>
    <tr><td></td><td><button type="submit" name="action" value="save">Save</button>
      <button type="submit" name="action" value="cancel">Cancel</button></td></tr>
  </table>
</form>
<% } %>
<% if (webCategoryPage.getIsItemMode() && webCategoryPage.getEditCategory() != null) {
       WebCategoryValue edit = webCategoryPage.getEditCategory();
       List items = delegator.findByAnd("Item", UtilMisc.toMap("webCategoryCode", edit.get("webCategoryCode")), UtilMisc.toList("itemCode")); %>
<h2>Items of <%= h(edit.getString("title")) %></h2>
<table class="results" id="categoryItems" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Description</th><th></th></tr>
<%   for (Iterator it = items.iterator(); it.hasNext(); ) {
         GenericValue item = (GenericValue) it.next(); %>
<tr><td><%= h(item.getString("itemCode")) %></td><td><%= h(item.getString("description1")) %></td>
<td><a href="<%= h(self) %>?action=removeItem&amp;itemCode=<%= h(item.getString("itemCode")) %>">Remove</a></td></tr>
<%   } %>
</table>
<form method="post" action="<%= h(self) %>" id="categoryItemForm">
  <label for="itemCode">Item</label> <input type="text" id="itemCode" name="itemCode">
  <button type="submit" name="action" value="addItem">Add item</button>
  <button type="submit" name="action" value="cancel">Done</button>
</form>
<% } %>

<h2>Web category report</h2>
<form method="get" action="<%= h(self) %>" id="reportForm">
  <label for="sortOption">Sort by</label>
  <select id="sortOption" name="sortOption">
<% String[][] sorts = {{"1", "Web order"}, {"2", "Title"}, {"3", "Picture"}, {"4", "Main and sub code"}};
   for (int i = 0; i < sorts.length; i++) { %>
    <option value="<%= sorts[i][0] %>"<%= String.valueOf(webCategoryMasterPage.getSortOption()).equals(sorts[i][0]) ? " selected" : "" %>><%= sorts[i][1] %></option>
<% } %>
  </select>
  <button type="submit" name="action" value="report">Print</button>
</form>
<% if ("report".equals(action)) { %>
<%@ include file="/WEB-INF/jspf/results.jspf" %>
<% } %>

<h2>Store catalog</h2>
<% for (Iterator it = catalogs.iterator(); it.hasNext(); ) {
       CartCatalogValue catalog = (CartCatalogValue) it.next();
       CatalogNodeValue root = (CatalogNodeValue) catalog.getRelatedOne("CatalogNode"); %>
<h3 id="catalog-<%= h(catalog.get("cartCatalogId")) %>">Catalog <%= h(catalog.get("cartCatalogId")) %> <%= h(catalog.getString("description")) %></h3>
<% if (root != null) { %><ul class="catalog"><% nodeTree(out, catalogPage.getExpandedNodeMap(), root, selected, self); %></ul><% } %>
<% } %>
<form method="post" action="<%= h(self) %>" id="catalogForm">
  <label for="catalogDescription">New catalog</label> <input type="text" id="catalogDescription" name="description">
  <label for="websiteId">Website</label>
  <select id="websiteId" name="websiteId"><option value=""></option>
<% for (Iterator it = delegator.findAll("Website").iterator(); it.hasNext(); ) {
       GenericValue w = (GenericValue) it.next(); %>
    <option value="<%= h(w.get("websiteId")) %>"><%= h(w.getString("name")) %></option>
<% } %>
  </select>
  <button type="submit" name="action" value="addCatalog">Add catalog</button>
</form>
<% if (selected != null) {
       GenericValue cartCategory = cartCategoryMaint.getCurrentValue();
       List itemCategories = delegator.findByAnd("ItemCategory", UtilMisc.toMap("cartCategoryId", selected.get("cartCategoryId")), UtilMisc.toList("displayOrder")); %>
<h2>Category <%= h(selected.getString("description")) %></h2>
<p>Address in the store: <span id="nodeUrl"><%= h(selected.getString("urlText")) %></span></p>
<% if (cartCategory != null) { %>
<form method="post" action="<%= h(self) %>" id="cartCategoryForm">
  <label for="categoryDescription">Description</label>
  <input type="text" id="categoryDescription" name="description" value="<%= h(cartCategory.getString("description")) %>">
  <button type="submit" name="action" value="saveCategory">Save</button>
</form>
<% } %>
<h3>Items</h3>
<table class="results" id="catalogItems" border="1" cellspacing="0" cellpadding="3">
<tr><th>Item</th><th>Description</th><th></th></tr>
<%   for (Iterator it = itemCategories.iterator(); it.hasNext(); ) {
         GenericValue itemCategory = (GenericValue) it.next();
         GenericValue item = itemCategory.getRelatedOne("Item"); %>
<tr><td><%= h(itemCategory.getString("itemCode")) %></td><td><%= h(item == null ? "" : item.getString("description1")) %></td>
<td><a href="<%= h(self) %>?action=removeCatalogItem&amp;itemCategoryId=<%= h(itemCategory.get("itemCategoryId")) %>">Remove</a></td></tr>
<%   } %>
</table>
<form method="post" action="<%= h(self) %>" id="catalogItemForm">
  <label for="catalogItemCode">Item</label> <input type="text" id="catalogItemCode" name="itemCode">
  <button type="submit" name="action" value="addCatalogItem">Add item</button>
</form>
<h3>New sub-category</h3>
<form method="post" action="<%= h(self) %>" id="nodeForm">
  <label for="nodeDescription">Description</label> <input type="text" id="nodeDescription" name="description">
  <label for="urlText">Address</label> <input type="text" id="urlText" name="urlText">
  <button type="submit" name="action" value="addNode">Add</button>
</form>
<% } %>
<%@ include file="/WEB-INF/jspf/footer.jspf" %>
