package com.fenvovex.store3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

/** Feeds (FeedExporterServlet at /feeds): the sitemap and the product feed list the website's items. */
public class FeedTest {

    @Test
    public void theSitemapAndTheProductFeedListTheItems() throws Exception {
        GenericValue website = Store.website();
        Long itemId = Store.item("S3FEED", "CEDAR GARDEN BENCH", 89.00);
        Store.inSubCategory("S3FEED", "/s3garden");

        Store.Shopper shopper = new Store.Shopper();
        String xml = shopper.get("/feeds?websiteId=" + website.get("websiteId") + "&feedType=sitemap&xmlName=sitemap.xml");
        assertEquals(xml, 200, shopper.status());
        assertTrue(xml, xml.startsWith("<?xml"));
        assertTrue(xml, xml.contains("<urlset"));
        assertTrue(xml, xml.contains("/i-" + itemId + ".html</loc>"));

        xml = shopper.get("/feeds?websiteId=" + website.get("websiteId") + "&feedType=google&xmlName=products.xml");
        assertEquals(xml, 200, shopper.status());
        assertTrue(xml, xml.startsWith("<?xml"));
        assertTrue(xml, xml.contains("<g:id><![CDATA[S3FEED]]></g:id>"));
        assertTrue(xml, xml.contains("S3FEED - CEDAR GARDEN BENCH"));
    }
}
