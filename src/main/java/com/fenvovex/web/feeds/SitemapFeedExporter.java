/*
 * Builds a website's sitemap in two phases: every entry is first inserted as a row into a
 * temporary database table, and then the rows are read back newest first and serialized as XML.
 * Rows come from the home page, every page of the deeper categories in custom catalogs, the child
 * nodes of other catalogs, and every item the website exposes. Each row's lastmod is the
 * lastModified of the related web content when there is one, and otherwise a cutoff 60 days before
 * the export began. The fields siteMap, ts and tsNow are shared by the methods, so exportAsXML
 * must create siteMap before any addToTable call, and concurrent exports on one instance would
 * share them.
 */
package com.fenvovex.web.feeds;

import com.sun.org.apache.xerces.internal.dom.DocumentImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.WebContentValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.TempTable;
import com.fenvovex.web.DetailContent;
import com.fenvovex.web.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Generates a sitemap feed for a given websiteId
 */
public class SitemapFeedExporter implements FeedExporter {
	/**
	 * This is assigned by createTempTable at the start of each export, filled by addToTable, read
	 * by getXMLFromTable, and dropped at the end of a successful export.
	 */
	private TempTable siteMap; // sitemap temp table
	Timestamp ts = null;	// lastModified timestamp
	Timestamp tsNow = null; // timestamp 2 months ago

	/**
	 * Returns the sitemap XML. On a GenericEntityException it returns an empty string, and the
	 * temporary tables are not dropped on that path.
	 */
	@Override
	public String exportAsXML(Long websiteId, GenericDelegator delegator, HttpServlet httpServlet) {
		String feedXML = "";
		try {
			GregorianCalendar cal = new GregorianCalendar();
			// Subtracting 60 days gives the fallback lastmod used for the home page and for any
			// entry that has no web content.
			cal.add(GregorianCalendar.DATE, -60);
			tsNow = new Timestamp(cal.getTime().getTime());

			//find the current website
			DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
			WebsiteValue website = (WebsiteValue) databaseUtil.getJustOneNullIfAbsent("Website", MapMaker.get("websiteId", websiteId));

			// temp table
			siteMap = createTempTable(delegator);

			//format date to proper google xml format
			Date feedCreatDate = new Date(Calendar.getInstance().getTimeInMillis());
			SimpleDateFormat siteMapDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String feedDate = siteMapDateFormat.format(feedCreatDate);

			//find websiteCartCatalog mapping
			Map m = new HashMap();
			// This map filters CartCatalog by websiteId. The home entry that follows is forced,
			// because its empty loc would fail the url pattern in addToTable.
			m.put("websiteId", websiteId);

			// Home page
			addToTable("", tsNow, "monthly", "0.6", delegator, true);

			// get items per page
			int itemsPerPage = 9;
			// Items per page is read once per export and defaults to 9; any lookup or parse
			// failure is printed and the default is kept.
			try {
				WebUtil webUtil = new WebUtil(httpServlet.getServletContext(), null, null);
				String itemsPerPageStr = webUtil.getCompanyAttributeValue("websiteItemsPerPage" + websiteId);
				if (itemsPerPageStr != null && !itemsPerPageStr.isEmpty()) {
					itemsPerPage = Integer.parseInt(itemsPerPageStr);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}

			List websiteCatalogs = delegator.findByAnd("CartCatalog", m);
			for (int i = 0; i < websiteCatalogs.size(); i++) {
				CartCatalogValue cartCatalogValue = (CartCatalogValue) websiteCatalogs.get(i);
				//determine whether catalog is custom or dynamic
				if (cartCatalogValue.getStringBlankIfNull("catalogType").equalsIgnoreCase("C")) {
					//find hereditary catalog from custom catalog
					List catalogNodes = cartCatalogValue.getNodes(cartCatalogValue.getLong("catalogNodeId"));

					// Nodes are collected from the catalog's root node, which is given by
					// catalogNodeId.
					for (int j = 0; j < catalogNodes.size(); j++) {
						CatalogNodeValue catalogNodeValue = (CatalogNodeValue) catalogNodes.get(j);

						// Nodes whose parent is the catalog root are skipped, so only nodes nested
						// at least two levels deep get entries.
						if (catalogNodeValue.getLong("parentCatalogNodeId").longValue() != cartCatalogValue.getLong("catalogNodeId").longValue()) {
							//get the number of items in this category
							int itemsSize = 0;
							Map conditionsMap = new HashMap();
							conditionsMap.put("cartCategoryId", catalogNodeValue.getLong("cartCategoryId"));
							// A node without a category keeps itemsSize at 0 and therefore gets a
							// single page.
							CartCategoryValue category = (CartCategoryValue) databaseUtil.getJustOneNullIfAbsent("CartCategory", conditionsMap);
							//category might be null
							if (category != null) {
								conditionsMap.clear();
								conditionsMap.put("cartCategoryId", category.getLong("cartCategoryId"));
								List itemCategories = delegator.findByAnd("ItemCategory", conditionsMap);
								itemsSize = itemCategories.size();
							}

							// Ceiling division: 20 items at 9 per page gives 2 full pages plus a
							// remainder, so 3 pages; 9 or fewer items give 1 page.
							int numPages = 1;
							if (itemsSize > itemsPerPage) {
								numPages = itemsSize / itemsPerPage;
								if ((itemsSize % itemsPerPage) > 0) {
									numPages++;
								}
							}

							for (int k = 0; k < numPages; k++) {
								conditionsMap.clear();
								// The map is reused, now holding a one-based page number that is
								// passed to getCustomUrl to obtain that page's url.
								conditionsMap.put("pageNumber", Integer.toString(k + 1));
								// add the category url for this page number
								String url = catalogNodeValue.getCustomUrl(conditionsMap);
								//get webcontent
								WebContentValue webContent = catalogNodeValue.getWebContent(website);
								// The web content lookup does not depend on k, so every page of a
								// category shares the same lastmod.
								if (webContent != null) {
									ts = webContent.getTimestamp("lastModified");
								} else {
									ts = tsNow;
								}
								addToTable(url, ts, "monthly", "0.6", delegator);
							}
						}
					}
				} else {
					CatalogNodeValue catalogNode = (CatalogNodeValue) cartCatalogValue.getRelatedOneCache("CatalogNode");
					List orderBy = new LinkedList();
					orderBy.add("displayOrder");

					List nodes = catalogNode.getRelatedCache("CatalogNode", orderBy);

					for (int p = 0; p < nodes.size(); p++) {
						CatalogNodeValue catalogNodeValue = (CatalogNodeValue) nodes.get(p);
						// A non-blank urlText gets a leading slash when it lacks one. A null or
						// blank value is passed on unchanged, and addToTable then rejects it.
						String url = catalogNodeValue.getString("urlText");
						if (url != null && url.trim().length() > 0 && !url.substring(0, 1).equals("/")) {
							url = "/" + url;
						}
						System.out.println("Static URL : " + url);
						WebContentValue webContent = catalogNodeValue.getWebContent(website);
						if (webContent != null) {
							ts = webContent.getTimestamp("lastModified");
						} else {
							ts = tsNow;
						}
						addToTable(url, ts, "monthly", "0.3", delegator);
					}
				}
			}

			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
			// The website's items come back as a temporary table whose rows hold an entityName and
			// a referenceId; that table is dropped after the XML is built.
			TempTable itemsTable = website.getAllItems();
			List items = delegator.findAll(itemsTable.getEntityName());
			BaseValue gv = null;
			DetailContent detail = null;
			WebContentValue webContent = null;

			Map condition = new HashMap();

			for (int q = 0; q < items.size(); q++) {
				gv = (BaseValue) items.get(q);
				detail = new DetailContent(delegator, gv.getString("entityName"), gv.getLong("referenceId"), website);
				String url = detail.getLinkToDetail(true);
				//get webcontent for the referenced entity
				String entityName = gv.getString("entityName");
				// The id field name is derived by lower-casing the first letter and appending
				// "Id", so "Item" becomes "itemId" and "ItemAttributeGroup" becomes
				// "itemAttributeGroupId".
				String referenceField = entityName.substring(0, 1).toLowerCase() + entityName.substring(1) + "Id";
				webContent = gv.getWebContent(entityName, referenceField, gv.getLong("referenceId"), website, false);
				if (webContent != null) {
					ts = webContent.getTimestamp("lastModified");
				} else {
					ts = tsNow;
				}
				addToTable("/" + url, ts, "monthly", "0.8", delegator);
			}

			// This must run before the drops below, because it reads every row from siteMap.
			feedXML = getXMLFromTable(website, delegator);
			itemsTable.drop();
			siteMap.drop();

		} catch (GenericEntityException ex) {
			Logger.getLogger(SitemapFeedExporter.class.getName()).log(Level.SEVERE, null, ex);
		}
		return feedXML;
	}

	// adds a sitemap entry, skipping malformed urls
	private void addToTable(String url, Timestamp feedDate, String freq, String priority, GenericDelegator delegator) throws GenericEntityException {
		// Entries added through this overload are always checked against the url pattern.
		addToTable(url, feedDate, freq, priority, delegator, false);
	}

	// adds a sitemap entry; malformed urls are skipped unless forced
	private void addToTable(String url, Timestamp feedDate, String freq, String priority, GenericDelegator delegator, boolean force) throws GenericEntityException {
		Map m = new HashMap();

		// The url must be optional leading slashes followed by at least one character matched by
		// the class. For example, "/shop" passes, while "", "/" and "-x" fail. The range A-z also
		// admits the ASCII characters that lie between Z and a, such as underscore.
		if (!force && (url == null || !url.matches("[/]*(?=[a-zA-z0-9]).*"))) {
			// Rejected urls are only printed; nothing is inserted and no exception is raised.
			System.out.println("Malformed URL :" + url);
		} else {
			m.put("loc", url);
			m.put("lastmod", feedDate);
			m.put("changefreq", freq);
			m.put("priority", priority);

			// The stored loc has no host; getXMLFromTable prepends the host when it builds the
			// XML.
			delegator.create(siteMap.getEntityName(), m);
		}
	}

	/**
	 * Creates the table with columns loc, lastmod, changefreq and priority, matching the keys that
	 * addToTable writes.
	 */
	private TempTable createTempTable(GenericDelegator delegator) throws GenericEntityException {
		TempTable siteMapTable = new TempTable(delegator);
		siteMapTable.addField("loc", "char128", true);
		siteMapTable.addField("lastmod", "date-time", false);
		siteMapTable.addField("changefreq", "char40", false);
		siteMapTable.addField("priority", "char40", false);
		siteMapTable.create();
		return siteMapTable;
	}

	private String getXMLFromTable(WebsiteValue website, GenericDelegator delegator) throws GenericEntityException {
		String feed = "";

		Element channelElement = null;
		Element itemElement = null;
		Element e = null;
		Element e2 = null;
		Node n = null;
		SimpleDateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
		SimpleDateFormat dateFormatT = new SimpleDateFormat("Z");

		//Create xml feed
		Document xmlFeed = new DocumentImpl();

		//format date to proper google xml format
		Date feedCreatDate = new Date(Calendar.getInstance().getTimeInMillis());
		SimpleDateFormat siteMapDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String feedDate = siteMapDateFormat.format(feedCreatDate);

		channelElement = xmlFeed.createElementNS(null, "urlset");
		channelElement.setAttribute("xmlns", "http://www.sitemaps.org/schemas/sitemap/0.9");

		List orderBy = new LinkedList();
		// Rows are read newest lastmod first, so entries with web content changed in the last 60
		// days come before the fallback-dated ones.
		orderBy.add("lastmod DESC");
		List l = delegator.findAll(siteMap.getEntityName(), orderBy);
		System.out.println("Sitemap table count " + l.size());
		GenericValue gv = null;
		for (int i = 0; i < l.size(); i++) {
			gv = (GenericValue) l.get(i);
			itemElement = xmlFeed.createElementNS(null, "url");
			//<loc>
			e = xmlFeed.createElementNS(null, "loc");
			// Stored locs start with "/", apart from the home entry, whose empty loc yields just
			// the scheme and host.
			n = xmlFeed.createTextNode("http://" + website.getString("hostName") + gv.getString("loc"));
			e.appendChild(n);
			itemElement.appendChild(e);
			//<lastmod>
			e = xmlFeed.createElementNS(null, "lastmod");
			// The stored timestamp is cut to its day, matching the yyyy-MM-dd form.
			String lastMod = siteMapDateFormat.format(gv.getTimestamp("lastmod"));
			n = xmlFeed.createTextNode(lastMod);
			e.appendChild(n);
			itemElement.appendChild(e);
			//<changefreq>
			e = xmlFeed.createElementNS(null, "changefreq");
			n = xmlFeed.createTextNode(gv.getString("changefreq"));
			e.appendChild(n);
			itemElement.appendChild(e);
			//<priority>
			e = xmlFeed.createElementNS(null, "priority");
			n = xmlFeed.createTextNode(gv.getString("priority"));
			e.appendChild(n);
			itemElement.appendChild(e);

			//add it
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
		try {
			serializer.asDOMSerializer();
			serializer.serialize(xmlFeed.getDocumentElement());
			// The bytes are decoded with the platform default charset, because no encoding is set
			// on the OutputFormat.
			feed = bos.toString();
		} catch (IOException ex) {
			// A serialization failure is logged, and the empty feed is returned.
			Logger.getLogger(SitemapFeedExporter.class.getName()).log(Level.SEVERE, null, ex);
		}

		return feed;
	}
}
