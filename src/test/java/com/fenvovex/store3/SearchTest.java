/*
 * Points the website's search index at a fresh temporary directory through a company attribute
 * named crawlIndexPath plus the website id. It then rebuilds the index from the back-office web
 * control screen and searches as a shopper. Each test repeats this setup and builds its own index.
 * The first test checks the rebuild message and the plain search, and the second checks the
 * advanced search.
 */
package com.fenvovex.store3;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * Search (Web control "Rebuild search index" builds the website's index at the company's
 * crawlIndexPath; CheckoutFilter runsearch searches it through web.search.WebSearchBean).
 */
public class SearchTest {

    @Test
    public void theSearchFindsAnItemIndexedFromWebControl() throws Exception {
        GenericValue website = Store.website();
        Store.item("S3SEARCH", "ZEBRAWOOD CUTTING BOARD", 45.00);
        Store.inSubCategory("S3SEARCH", "/s3boards");
        // A new temporary directory in each test keeps any index from an earlier run out of the
        // results.
        File index = Files.createTempDirectory("storeindex").toFile();
        Store.companyAttribute("crawlIndexPath" + website.get("websiteId"), index.getAbsolutePath());

        TestSupport.Browser b = TestSupport.browser();
        // Querying for TEST STORE and selecting row 0 makes that website the record the
        // rebuildIndex action works on.
        b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
        b.get("/fm/webcontrol.jsp?action=select&row=0");
        String page = b.post("/fm/webcontrol.jsp", "action=rebuildIndex");
        // The message must name the website id and the same absolute path that was stored in the
        // attribute.
        assertTrue(page, page.contains("Search index of website " + website.get("websiteId") + " built at " + index.getAbsolutePath() + "."));

        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        // The query is lower case while the description is upper case, so the test passes only if
        // the search finds the word regardless of case.
        page = shopper.get("/runsearch?searchQuery=zebrawood");
        assertTrue(page, page.contains("id=\"searchResults\""));
        assertTrue(page, page.contains("S3SEARCH"));
        assertTrue(page, page.contains("ZEBRAWOOD CUTTING BOARD"));
    }

    @Test
    public void theAdvancedSearchShowsItsResults() throws Exception {
        GenericValue website = Store.website();
        Store.item("S3SEARCH", "ZEBRAWOOD CUTTING BOARD", 45.00);
        Store.inSubCategory("S3SEARCH", "/s3boards");
        File index = Files.createTempDirectory("storeindex").toFile();
        Store.companyAttribute("crawlIndexPath" + website.get("websiteId"), index.getAbsolutePath());
        TestSupport.Browser b = TestSupport.browser();
        b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
        b.get("/fm/webcontrol.jsp?action=select&row=0");
        b.post("/fm/webcontrol.jsp", "action=rebuildIndex");

        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        // The advanced search takes its words in a keyword parameter rather than searchQuery.
        String page = shopper.get("/advancedrunsearch?keyword=zebrawood");
        assertTrue(page, page.contains("id=\"searchResults\""));
        assertTrue(page, page.contains("ZEBRAWOOD CUTTING BOARD"));
    }
}
