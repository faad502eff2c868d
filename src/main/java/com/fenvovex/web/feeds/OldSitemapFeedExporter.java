/*
 * Builds a sitemap XML string for one website by writing each url entry straight into a DOM
 * document and then serializing it. The website row supplies the host name that prefixes every
 * loc. Entries come in three passes: the home page first, then one pass over the website's
 * CartCatalog rows, then one pass over the ItemCategory rows of the website's categories. In the
 * catalog pass, custom catalogs add category pages plus extra paginated pages, and other catalogs
 * add the child nodes of their catalog node. Every entry shares today's date as lastmod and
 * "monthly" as changefreq, with priority 0.6 for home and category pages, 0.3 for menu nodes and
 * 0.8 for item pages.
 */
package com.fenvovex.web.feeds;

import com.sun.org.apache.xerces.internal.dom.DocumentImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemCategoryValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.web.DetailContent;
import com.fenvovex.web.MenuHierarchyNode;
import com.fenvovex.web.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Generates a sitemap feed for a given websiteId
 */
public class OldSitemapFeedExporter implements FeedExporter {

    /**
     * Returns the serialized sitemap, or an empty string when a GenericEntityException or
     * IOException is caught, because feedXML is only assigned after serialization succeeds.
     */
    @Override
    public String exportAsXML(Long websiteId, GenericDelegator delegator, HttpServlet httpServlet) {
        String feedXML = "";
        try {
            Element channelElement = null;
            Element itemElement = null;
            Element e = null;
            Element e2 = null;
            Node n = null;

            //find the current website
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
            // The website row is looked up by id; its hostName is concatenated into every loc
            // below.
            WebsiteValue website = (WebsiteValue) databaseUtil.getJustOneNullIfAbsent("Website", MapMaker.get("websiteId", websiteId));


            //Create xml feed
            Document xmlFeed = new DocumentImpl();

            //format date to proper google xml format
            Date feedCreatDate = new Date(Calendar.getInstance().getTimeInMillis());
            // The pattern is day precision only and is formatted once, so every entry in this feed
            // carries the same lastmod day.
            SimpleDateFormat siteMapDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String feedDate = siteMapDateFormat.format(feedCreatDate);

            // The root element is created without a namespace, so the sitemap namespace is set as
            // a plain xmlns attribute instead.
            channelElement = xmlFeed.createElementNS(null, "urlset");
            channelElement.setAttribute("xmlns", "http://www.sitemaps.org/schemas/sitemap/0.9");


            // The home page entry's loc is just the scheme plus the host name, with no path.
            itemElement = xmlFeed.createElementNS(null, "url");
            //<loc>
            e = xmlFeed.createElementNS(null, "loc");
            n = xmlFeed.createTextNode("http://" + website.getString("hostName"));
            e.appendChild(n);
            itemElement.appendChild(e);
            //<lastmod>
            e = xmlFeed.createElementNS(null, "lastmod");
            n = xmlFeed.createTextNode(feedDate);
            e.appendChild(n);
            itemElement.appendChild(e);
            //<changefreq>
            e = xmlFeed.createElementNS(null, "changefreq");
            n = xmlFeed.createTextNode("monthly");
            e.appendChild(n);
            itemElement.appendChild(e);
            //<priority>
            e = xmlFeed.createElementNS(null, "priority");
            n = xmlFeed.createTextNode("0.6");
            e.appendChild(n);
            itemElement.appendChild(e);
            //add it
            channelElement.appendChild(itemElement);

            //find websiteCartCatalog mapping
            Map m = new HashMap();
            // The same websiteId map is used again later to find the website's CartCategory rows
            // for the item pass.
            m.put("websiteId", websiteId);
            // Each CartCatalog row for the website is handled by one of two branches, chosen by
            // catalogType.
            List websiteCatalogs = delegator.findByAnd("CartCatalog", m);
            for (int i = 0; i < websiteCatalogs.size(); i++) {
                CartCatalogValue cartCatalogValue = (CartCatalogValue) websiteCatalogs.get(i);
                //determine whether catalog is custom or dynamic
                if (cartCatalogValue.getStringBlankIfNull("catalogType").equalsIgnoreCase("C")) {
                    // Only a catalogType of "C", compared case-insensitively, takes this branch; a
                    // blank or any other type goes to the else branch. The hierarchy list is built
                    // into the fresh LinkedList passed in, and its elements are read as
                    // MenuHierarchyNode.
                    List kids = cartCatalogValue.getCategoryHierarchyList(new LinkedList());
                    for (int j = 0; j < kids.size(); j++) {
                            itemElement = xmlFeed.createElementNS(null, "url");
                            MenuHierarchyNode catHeirNode = (MenuHierarchyNode) kids.get(j);

                            //<loc>
                            e = xmlFeed.createElementNS(null, "loc");
                            // The category page url is host, then the node's url, then ".html";
                            // this is page one of the category.
                            n = xmlFeed.createTextNode("http://" + website.getString("hostName") + catHeirNode.getUrl() + ".html");
                            e.appendChild(n);
                            itemElement.appendChild(e);
                            //<lastmod>
                            e = xmlFeed.createElementNS(null, "lastmod");
                            n = xmlFeed.createTextNode(feedDate);
                            e.appendChild(n);
                            itemElement.appendChild(e);
                            //<changefreq>
                            e = xmlFeed.createElementNS(null, "changefreq");
                            n = xmlFeed.createTextNode("monthly");
                            e.appendChild(n);
                            itemElement.appendChild(e);
                            //<priority>
                            e = xmlFeed.createElementNS(null, "priority");
                            n = xmlFeed.createTextNode("0.6");
                            e.appendChild(n);
                            itemElement.appendChild(e);
                            //add it
                            channelElement.appendChild(itemElement);

                            // The category is reached through the node's cached relation; when
                            // there is none, no extra page entries are added for this node.
                            CartCategoryValue cartCategory = (CartCategoryValue) catHeirNode.getCatalogNode().getRelatedOneCache("CartCategory");
                            if (cartCategory != null) {
                                // get items per page
                                int itemsPerPage = 9;
                                // Items per page defaults to 9 and is read again for every
                                // category node. Any failure in the lookup or in parseInt is
                                // printed and leaves the default in place.
                                try {
                                    WebUtil webUtil = new WebUtil(httpServlet.getServletContext(), null, null);
                                    String itemsPerPageStr = webUtil.getCompanyAttributeValue("websiteItemsPerPage" + websiteId);
                                    System.out.println("items per page is " + itemsPerPageStr);
                                    if (itemsPerPageStr != null && !itemsPerPageStr.isEmpty()) {
                                        itemsPerPage = Integer.parseInt(itemsPerPageStr);
                                    }
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                                // Extra page entries appear only when the item count exceeds one
                                // page, so exactly 9 items with the default yields none.
                                if (cartCategory.getItemList().size() > itemsPerPage) {
                                    // Ceiling division: 20 items at 9 per page gives 20/9 = 2, and
                                    // the remainder 2 bumps it to 3 pages. The loop then emits
                                    // page-2 and page-3, because page one is the plain category
                                    // url.
                                    int numPages = cartCategory.getItemList().size() / itemsPerPage;
                                    if ((cartCategory.getItemList().size() % itemsPerPage) > 0) {
                                        numPages++;
                                    }
                                    // the first page is the category url itself
                                    for (int k = 1; k < numPages; k++) {
                                        itemElement = xmlFeed.createElementNS(null, "url");
                                        //<loc>
                                        e = xmlFeed.createElementNS(null, "loc");
                                        // Paginated urls take the form host + node url +
                                        // "/page-N.html", with N running from 2 to numPages.
                                        n = xmlFeed.createTextNode("http://" + website.getString("hostName") + catHeirNode.getUrl() + "/page-" + Integer.toString(k + 1) + ".html");
                                        e.appendChild(n);
                                        itemElement.appendChild(e);
                                        //<lastmod>
                                        e = xmlFeed.createElementNS(null, "lastmod");
                                        n = xmlFeed.createTextNode(feedDate);
                                        e.appendChild(n);
                                        itemElement.appendChild(e);
                                        //<changefreq>
                                        e = xmlFeed.createElementNS(null, "changefreq");
                                        n = xmlFeed.createTextNode("monthly");
                                        e.appendChild(n);
                                        itemElement.appendChild(e);
                                        //<priority>
                                        e = xmlFeed.createElementNS(null, "priority");
                                        n = xmlFeed.createTextNode("0.6");
                                        e.appendChild(n);
                                        itemElement.appendChild(e);
                                        //add it
                                        channelElement.appendChild(itemElement);
                                    }
                                }
                            }
                    }
                } else {


                    //find hereditary catalog from dynamic catalog
                    Map cond = new HashMap();
                    // For a non-custom catalog, its related CatalogNode is fetched, and that
                    // node's child nodes, ordered by displayOrder, become menu entries.
                    CatalogNodeValue catalogNode = (CatalogNodeValue) cartCatalogValue.getRelatedOneCache("CatalogNode");
                    List orderBy = new LinkedList();
                    orderBy.add("displayOrder");
                    List l = catalogNode.getRelatedCache("CatalogNode", orderBy);
                    for (int j = 0; j < l.size(); j++) {
                        itemElement = xmlFeed.createElementNS(null, "url");
                        CatalogNodeValue menuCatalogNode = (CatalogNodeValue) l.get(j);
                        //urlText
                        String menuUrl = menuCatalogNode.getStringBlankIfNull("urlText");
                        // Every slash is removed and then any ${...} placeholder is removed. The
                        // match is greedy, so in "a${x}b${y}" everything from the first "${" to
                        // the last "}" goes. For example, "/shop/${id}" becomes "shop${id}" and
                        // then "shop".
                        menuUrl = menuUrl.replaceAll("/","");
                        menuUrl = menuUrl.replaceAll("\\$\\{.*\\}","");
                        //<loc>
						e = xmlFeed.createElementNS(null, "loc");
						// Unlike category urls, menu urls get a slash after the host and no
						// ".html" suffix.
						n = xmlFeed.createTextNode("http://" + website.getString("hostName") + "/" + menuUrl);
						e.appendChild(n);
						itemElement.appendChild(e);
						//<lastmod>
						e = xmlFeed.createElementNS(null, "lastmod");
						n = xmlFeed.createTextNode(feedDate);
						e.appendChild(n);
						itemElement.appendChild(e);
						//<changefreq>
						e = xmlFeed.createElementNS(null, "changefreq");
						n = xmlFeed.createTextNode("monthly");
						e.appendChild(n);
						itemElement.appendChild(e);
						//<priority>
						e = xmlFeed.createElementNS(null, "priority");
						// Menu nodes are given a lower priority than category and item pages.
						n = xmlFeed.createTextNode("0.3");
						e.appendChild(n);
						itemElement.appendChild(e);
                        channelElement.appendChild(itemElement);
                    }

                }
            }
            // add items in the website's categories
            List websiteCategories = delegator.findByAnd("CartCategory", m);
            // The cartCategoryId of every website category is collected for a single IN query, so
            // the items are fetched in one call rather than one call per category.
            List inList = new ArrayList(websiteCategories.size());  // all categories for website
            for (int i = 0; i < websiteCategories.size(); i++) {
                CartCategoryValue category = (CartCategoryValue) websiteCategories.get(i);
                inList.add(category.getLong("cartCategoryId"));
            }
            EntityExpr entityExpr = new EntityExpr("cartCategoryId", EntityOperator.IN, inList); // items in categories for website
            List conditions = new LinkedList();
            conditions.add(entityExpr);
            // An item linked to several of the website's categories comes back once per link, so
            // it produces one url entry for each row.
            List itemsInCatalog = delegator.findByAnd("ItemCategory", conditions);


            WebOrderPage orderPage = new WebOrderPage(delegator, website);

            for (int i = 0; i < itemsInCatalog.size(); i++) {
                itemElement = xmlFeed.createElementNS(null, "url");
                ItemCategoryValue itemCategoryValue = (ItemCategoryValue) itemsInCatalog.get(i);
                // DetailContent decides whether the row refers to a single item or to an item
                // group, and only the matching getter is used.
                DetailContent detailContent = new DetailContent(itemCategoryValue, website);

                ItemValue itemValue = null;
                ItemAttributeGroupValue itemAttributeGroupValue = null;
                String websiteUrl = "";
                if (detailContent.getIsItem()) {
                    itemValue = detailContent.getItem();  // not null if is item
                    // A blank websiteUrl falls back to "i-" plus the item id, so item 42 becomes
                    // "i-42" and its loc ends in "/i-42.html".
                    websiteUrl = itemValue.getStringBlankIfNull("websiteUrl");
                    if (websiteUrl.isEmpty()) {
                        websiteUrl = ("i-" + itemValue.getLong("itemId"));
                    }
                } else {
                    itemAttributeGroupValue = detailContent.getItemGroup(); // not null if item group 
                    // Item groups follow the same rule with an "ig-" prefix and the
                    // itemAttributeGroupId.
                    websiteUrl = itemAttributeGroupValue.getStringBlankIfNull("websiteUrl");
                    if (websiteUrl.isEmpty()) {
                        websiteUrl = ("ig-" + itemAttributeGroupValue.getLong("itemAttributeGroupId"));
                    }
                }


                //<loc>
                e = xmlFeed.createElementNS(null, "loc");
                n = xmlFeed.createTextNode("http://" + website.getString("hostName") + "/" + websiteUrl + ".html");
                e.appendChild(n);
                itemElement.appendChild(e);
                //<lastmod>
                e = xmlFeed.createElementNS(null, "lastmod");
                n = xmlFeed.createTextNode(feedDate);
                e.appendChild(n);
                itemElement.appendChild(e);
                //<changefreq>
                e = xmlFeed.createElementNS(null, "changefreq");
                n = xmlFeed.createTextNode("monthly");
                e.appendChild(n);
                itemElement.appendChild(e);
                //<priority>
                e = xmlFeed.createElementNS(null, "priority");
                // Item detail pages get the highest priority in the feed.
                n = xmlFeed.createTextNode("0.8");
                e.appendChild(n);
                itemElement.appendChild(e);
                channelElement.appendChild(itemElement);
            }

            //add channel to feed
            xmlFeed.appendChild(channelElement);


            //Begin serialization of document
            OutputFormat of = new OutputFormat("XML", null, true); //method, encoding, indenting on
            // This produces one-space indentation with indenting enabled.
            of.setIndent(1);
            of.setIndenting(true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XMLSerializer serializer = new XMLSerializer(bos, of);
            serializer.asDOMSerializer();

            // Only the root element is serialized.
            serializer.serialize(xmlFeed.getDocumentElement());
            // The bytes are decoded with the platform default charset, because no encoding is
            // passed here or in the OutputFormat.
            feedXML = bos.toString();


        } catch (GenericEntityException ex) {
            // The error is logged, and the method then returns the still-empty feedXML.
            Logger.getLogger(GoogleBaseFeedExporter.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(GoogleBaseFeedExporter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return feedXML;
    }
}
