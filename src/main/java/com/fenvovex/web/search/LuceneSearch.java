/*
 * Runs one query string against the index at a directory path and prints the websiteUrl of each
 * hit and the number of hits to standard output. The query is parsed with the same
 * StandardAnalyzer version used for indexing, with "description" as the default field and AND
 * between terms. I/O and parse errors are logged and not rethrown.
 */
package com.fenvovex.web.search;

import com.fenvovex.web.SearchListManager;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

public class LuceneSearch {

    private String path = "";
    private int pageHits = 9999;
    SearchListManager searchListManager = null;
    SearchListManager categorySearchListManager = null;

    public LuceneSearch(String indexDirectoryPath, int hits) {
        pageHits = hits;
        this.path = indexDirectoryPath;
    }

    public void runSearch(String searchQuery) {

        try {
            // read from path and search
            IndexSearcher searcher = new IndexSearcher(new SimpleFSDirectory(new File(this.path)));

            QueryParser parser = new QueryParser(Version.LUCENE_33, "description", new StandardAnalyzer(Version.LUCENE_33));
            // With AND, a query such as red pen matches only documents that contain both terms in
            // description, while a term like itemCode:AB searches the named field.
            parser.setDefaultOperator(QueryParser.AND_OPERATOR);
            // a default field if not specified is used
            Query query = parser.parse(searchQuery);
            System.out.println("Query : " + query.toString());

            // Asks for only the 10 best-scoring documents with no filter, so the total printed
            // below is at most 10 rather than the full match count.
            TopDocs rs = searcher.search(query, null, 10);
            ScoreDoc[] hits = rs.scoreDocs;
            
            for (int i = 0; i < hits.length; i++) {
                Document doc = searcher.doc(hits[i].doc);
                System.out.println("Item web url : " + doc.get("websiteUrl"));
            }

            searcher.close();
            System.out.println("Total Items Found : " + hits.length);
            System.out.println("---------------------------------------------");

        } catch (IOException ex) {
            Logger.getLogger(LuceneSearch.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParseException ex) {
            Logger.getLogger(LuceneSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
