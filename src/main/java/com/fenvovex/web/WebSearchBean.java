/*
 * Runs a full-text query against a Nutch index on disk and splits the hits into item results and
 * other links. runSearch maps each hit's URL to an Item or ItemAttributeGroup row through
 * DatabaseUtil and keeps only the first hit for each item or group. The two result lists go into
 * new SearchListManager instances, which the getters expose. The delegator must be set before
 * runSearch, since every lookup uses it.
 */
package com.fenvovex.web;

import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.nutch.searcher.Hit;
import org.apache.nutch.searcher.HitDetails;
import org.apache.nutch.searcher.Hits;
import org.apache.nutch.searcher.NutchBean;
import org.apache.nutch.searcher.Query;
import org.apache.nutch.util.NutchConfiguration;
import org.ofbiz.entity.GenericDelegator;

public class WebSearchBean {

    private GenericDelegator delegator;
    SearchListManager searchListManager = null;
    SearchListManager categorySearchListManager = null;
    String queryString = "";

    /**
     * Index directory used unless the constructor or setCrawlIndexPath gives a non-empty one.
     */
    String crawlIndexPath = "/home/appuser/search/nutch/crawl";

    public GenericDelegator getDelegator() {
        return delegator;
    }

    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    public WebSearchBean() {
    }

    /**
     * A null or empty crawlIndexPath keeps the default directory.
     */
    public WebSearchBean(GenericDelegator delegator, String crawlIndexPath) {
        this.delegator = delegator;

        if (crawlIndexPath != null && !crawlIndexPath.isEmpty()) {
            this.crawlIndexPath = crawlIndexPath;
        }
    }

    //========================================================================================================
    // Getters / Setters
    //========================================================================================================
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public SearchListManager getSearchListManager() {
        return searchListManager;
    }

    public void setSearchListManager(SearchListManager searchListManager) {
        this.searchListManager = searchListManager;
    }

    public SearchListManager getCategorySearchListManager() {
        return categorySearchListManager;
    }

    public void setCategorySearchListManager(SearchListManager categorySearchListManager) {
        this.categorySearchListManager = categorySearchListManager;
    }

    public String getCrawlIndexPath() {
        return crawlIndexPath;
    }

    public void setCrawlIndexPath(String crawlIndexPath) {
        this.crawlIndexPath = crawlIndexPath;
    }

    /**
     * Opens the index at crawlIndexPath on each call and asks for at most 1000 hits, in the order
     * Nutch returns them. Each hit becomes a map holding summary, url, title and the raw
     * HitDetails, plus item and/or itemGroup when the URL resolves to one. Both managers are
     * replaced at the end, so earlier results are dropped.
     */
    public void runSearch(String queryString) throws IOException {
        setQueryString(queryString);
        int maxHits = 1000;

        Configuration nutchConf = NutchConfiguration.create();
        System.out.println("nutch conf" + nutchConf.toString());
        Path path = new Path(crawlIndexPath);

        NutchBean nutchBean = new NutchBean(nutchConf, path);

        Query nutchQuery = Query.parse(queryString, nutchConf);
        Hits currentResults = nutchBean.search(nutchQuery, maxHits);

        System.out.println("Found " + currentResults.getLength() + " hits\n");
        List results = new LinkedList();
        List catResults = new LinkedList();
        Map itemIdMap = new HashMap();
        Map itemGroupIdMap = new HashMap();

        for (int i = 0; i < currentResults.getLength(); i++) {
            ItemValue item = null;
            ItemAttributeGroupValue itemGroup = null;

            Hit hit = currentResults.getHit(i);
            HitDetails details = nutchBean.getDetails(hit);
            String title = details.getValue("title");
            String url = details.getValue("url");

            String summary = nutchBean.getSummary(details, nutchQuery).toString();
            new Date(nutchBean.getFetchDate(details));

            Map m = new HashMap();
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
            m.put("summary", summary);
            m.put("url", url);
            m.put("title", title);
            m.put("details", details);

            // The greedy .* keeps only what follows the last "item-" in the URL, so a URL ending
            // in item-AB12.html yields itemCode AB12.
            if (url.contains("item-")) {
                String itemCode = url.replaceFirst(".*item-", "");
                // strip the page suffix
                itemCode = itemCode.replaceFirst(".html", "");
                System.out.println("itemCode for hit is " + itemCode);
                item = (ItemValue) databaseUtil.getJustOneNullIfAbsent("Item", MapMaker.get("itemCode", itemCode));
                m.put("item", item);
            } else if (url.contains("i-")) {
                String itemId = url.replaceFirst(".*i-", "");
                // strip the page suffix
                itemId = itemId.replaceFirst(".html", "");
                System.out.println("itemID for hit is " + itemId);
                item = (ItemValue) databaseUtil.getJustOneNullIfAbsent("Item", MapMaker.get("itemId", new Long(itemId)));
                m.put("item", item);

            } else if (url.contains("/ig-") || url.contains("/itemgroup-")) {
                // Keeps the text after the last hyphen anywhere in the URL and parses it as the
                // group id, so /ig-42.html gives 42.
                String itemAGId = url.replaceFirst(".*-", "");
                // strip the page suffix
                itemAGId = itemAGId.replaceFirst(".html", "");
                System.out.println("itemGrpID for hit is " + itemAGId);

                itemGroup = (ItemAttributeGroupValue) databaseUtil.getJustOneNullIfAbsent("ItemAttributeGroup", MapMaker.get("itemAttributeGroupId", new Long(itemAGId)));
                m.put("itemGroup", itemGroup);

            } else {
                // look up by the last path segment as website url
                String[] uriPieces = url.split("/");
                // For any other URL, the last path segment is matched against websiteUrl in both
                // Item and ItemAttributeGroup. Both lookups run, so one hit may carry an item and
                // a group together.
                if (uriPieces.length > 0) {
                    item = (ItemValue) databaseUtil.getJustOneNullIfAbsent("Item", MapMaker.get("websiteUrl", uriPieces[uriPieces.length - 1]));
                    itemGroup = (ItemAttributeGroupValue) databaseUtil.getJustOneNullIfAbsent("ItemAttributeGroup", MapMaker.get("websiteUrl", uriPieces[uriPieces.length - 1]));

                    m.put("item", item);
                    m.put("itemGroup", itemGroup);

                    if (item != null || itemGroup != null) {
                        System.out.println("websiteURL for hit is " + uriPieces[uriPieces.length - 1]);
                    }
                }
            }

            // HTML search engine result links don't always point to an item or item group

            if (item == null && itemGroup == null) {
                // not an item or item group, so use it for category links
                catResults.add(m);
            } else {
                if (item != null) {

                    // Hits are handled in ranking order, so only the first hit for each itemId
                    // goes into results; later hits for the same item only mark it as seen again.
                    if (itemIdMap.get(item.getLong("itemId")) == null || itemIdMap.get(item.getLong("itemId")).equals(Boolean.FALSE)) {
                        // it will only show the first (meaning the most relevant order)
                        results.add(m);
                    }
                    itemIdMap.put(item.getLong("itemId"), Boolean.TRUE);
                }


                // Group hits are screened the same way by itemAttributeGroupId. A map that carries
                // both an item and a group passes each check on its own.
                if (itemGroup != null) {

                    if (itemGroupIdMap.get(itemGroup.getLong("itemAttributeGroupId")) == null || itemGroupIdMap.get(itemGroup.getLong("itemAttributeGroupId")).equals(Boolean.FALSE)) {
                        // it will only show the first (meaning the most relevant order)
                        results.add(m);
                    }
                    itemGroupIdMap.put(itemGroup.getLong("itemAttributeGroupId"), Boolean.TRUE);
                }
            }

        }

        // results holds the item and group hits; categorySearchListManager gets the hits that
        // matched neither and serve as category links.
        searchListManager = new SearchListManager();
        categorySearchListManager = new SearchListManager();

        searchListManager.setList(results);
        categorySearchListManager.setList(catResults);

    }

}
