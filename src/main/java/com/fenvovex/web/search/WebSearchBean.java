/*
 * Runs a full-text query against a Lucene index on disk and turns each hit into a map for display,
 * adding a database record when the hit names an Item or ItemAttributeGroup. Callers set the
 * delegator and index path, call runSearch, and then read getSearchListManager for the list of
 * result maps. Each run stores the query text and swaps in a new results manager; a run that fails
 * keeps the previous manager.
 */
package com.fenvovex.web.search;

import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.web.SearchListManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.Weight;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.ofbiz.entity.GenericDelegator;

public class WebSearchBean {

    /**
     * Used only when runSearch builds its DatabaseUtil, so it must be set before any search whose
     * hits point to database records.
     */
    private GenericDelegator delegator;
    String queryString = "";
    String crawlIndexPath = "/home/webapp/search/nutch/crawl";
    /**
     * Upper bound on the number of top documents fetched per search; matches past this count are
     * dropped.
     */
    private int pageHits = 9999;
    SearchListManager searchListManager = null;
    SearchListManager categorySearchListManager = null;
    private String sortField = null;

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public WebSearchBean() {
    }

    
     /**
      * A null or empty path keeps the default index directory; setCrawlIndexPath has no such
      * guard.
      */
     public WebSearchBean(GenericDelegator delegator, String crawlIndexPath) {
        this.delegator = delegator;
        if(crawlIndexPath!=null && !crawlIndexPath.isEmpty())
        this.crawlIndexPath = crawlIndexPath;
     }
     /**
      * Same path rule as the constructor above; hits replaces the default cap of 9999 and is not
      * range-checked.
      */
     public WebSearchBean(GenericDelegator delegator, String crawlIndexPath,int hits) {
        this.delegator = delegator;
        if(crawlIndexPath!=null && !crawlIndexPath.isEmpty())
        this.crawlIndexPath = crawlIndexPath;

        this.pageHits = hits;
     }
     
    public GenericDelegator getDelegator() {
        return delegator;
    }

    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getCrawlIndexPath() {
        return crawlIndexPath;
    }

    public void setCrawlIndexPath(String crawlIndexPath) {
        this.crawlIndexPath = crawlIndexPath;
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

    public void runSearch( String searchQuery) {
    		// Stored first, so getQueryString returns this text even when parsing or searching
    		// then fails.
    		setQueryString(searchQuery);
            try {
                // A new searcher is opened on each call and must stay open until every stored
                // document has been read in the loop below.
                IndexSearcher searcher = new IndexSearcher(new SimpleFSDirectory(new File(this.crawlIndexPath)));
                // Terms without a field prefix search the "all" field; with AND as the default
                // operator, "red shoe" matches only documents containing both words.
                QueryParser parser = new QueryParser(Version.LUCENE_33, "all",
                        new StandardAnalyzer(Version.LUCENE_33));
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);

                Query query = parser.parse(this.queryString);
                System.out.println("Query : " + query.toString());

                // An empty Sort orders hits by relevance score.
                Sort sort = new Sort();
                // This limit is static and applies to every BooleanQuery in the JVM; a prefix or
                // wildcard query that expands past 5000 terms throws and ends up in the generic
                // catch.
                BooleanQuery.setMaxClauseCount(5000);
                Weight weight = query.weight(searcher);

                // With pageHits at 10 and 25 matching documents, hits.length is 10.
                TopDocs topDocs = searcher.search(weight,null, pageHits,sort);
                ScoreDoc[] hits = topDocs.scoreDocs;

                List<Map> results =new LinkedList<Map>();

                ItemValue item = null;
                ItemAttributeGroupValue itemGroup=null;

                String entityName = null;
                Long referenceId = null;
               DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(this.delegator);

                for (int i = 0; i < hits.length; i++) {
                    Document doc = searcher.doc(hits[i].doc);
                    System.out.println("Item web url : " + doc.get("websiteUrl"));
                    Map m=new HashMap();
                    m.put("url",doc.get("websiteUrl"));
                    m.put("title",doc.get("title"));
                    // fall back to the page body when no description is indexed
                    String summary=doc.get("description2");
                    if(summary==null || summary.isEmpty()){
                    	summary=doc.get("body");
                    }
                    m.put("summary", summary);

                    entityName = doc.get("entityName");
                    // A missing or non-numeric referenceId throws here, which aborts the whole
                    // run, so results from earlier hits are never published.
                    referenceId = new Long(doc.get("referenceId"));
                    // Entity names are compared ignoring case; any other name leaves the map with
                    // only url, title and summary.
                    if (entityName.equalsIgnoreCase("Item")) {
                        item = (ItemValue) databaseUtil.getJustOneNullIfAbsent("Item", MapMaker.get("itemId", referenceId));
                         m.put("item",item);
                    }
                    else if (entityName.equalsIgnoreCase("ItemAttributeGroup")) {
                        itemGroup = (ItemAttributeGroupValue) databaseUtil.getJustOneNullIfAbsent("ItemAttributeGroup", MapMaker.get("itemAttributeGroupId", referenceId));
                        m.put("itemGroup",itemGroup);
                    }
                   

                    results.add(m);


                }

                searcher.close();
                System.out.println("Total Items Found : " + hits.length);
                System.out.println("---------------------------------------------");
                // The manager is replaced only after the loop completes, so readers never see a
                // partly built list.
                searchListManager = new SearchListManager();
                searchListManager.setList(results);
            } catch (IOException ex) {
                // Every failure is logged at SEVERE with no message and not rethrown; the caller
                // can tell only from the unchanged results manager.
                Logger.getLogger(WebSearchBean.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParseException ex) {
                Logger.getLogger(WebSearchBean.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                Logger.getLogger(WebSearchBean.class.getName()).log(Level.SEVERE, null, ex);
            }
           
    }
}
