package com.fenvovex.store3;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.web.search.LuceneDataGathering;

/**
 * Search (LuceneDataGathering builds the website's index at the company's crawlIndexPath;
 * CheckoutFilter runsearch searches it through web.search.WebSearchBean).
 */
public class SearchTest {

    @Test
    public void theSearchFindsAnIndexedItem() throws Exception {
        GenericValue website = Store.website();
        Store.item("S3SEARCH", "ZEBRAWOOD CUTTING BOARD", 45.00);
        Store.inSubCategory("S3SEARCH", "/s3boards");
        File index = Files.createTempDirectory("storeindex").toFile();
        Store.companyAttribute("crawlIndexPath" + website.get("websiteId"), index.getAbsolutePath());

        new LuceneDataGathering(TestSupport.delegator(), index.getAbsolutePath()).gatherItems(website.getLong("websiteId"));

        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        String page = shopper.get("/runsearch?searchQuery=zebrawood");
        assertTrue(page, page.contains("id=\"searchResults\""));
        assertTrue(page, page.contains("S3SEARCH"));
        assertTrue(page, page.contains("ZEBRAWOOD CUTTING BOARD"));
    }
}
