/*
 * Checks the two feeds that the store's /feeds address renders for the test website. The sitemap
 * must link the new item by its i-<id>.html page, and the product feed must carry the item's code
 * in its id and title. The second test sets a contract price and a line discount on the website's
 * customer through the back-office screens and reads the feed price. It then puts the discount
 * back to zero, so later tests see that customer without a discount.
 */
package com.fenvovex.store3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Feeds (FeedExporterServlet at /feeds): the sitemap and the product feed list the website's items. */
public class FeedTest {

    @Test
    public void theSitemapAndTheProductFeedListTheItems() throws Exception {
        GenericValue website = Store.website();
        // Store.item returns the item's numeric id, which the sitemap address is built from; the
        // product feed keys on the code instead.
        Long itemId = Store.item("S3FEED", "CEDAR GARDEN BENCH", 89.00);
        // The catalog's items are those below its root, so the item goes into a subcategory before
        // either feed is requested.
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

    @Test
    public void aDiscountCustomersFeedPriceTakesTheLineDiscountOnce() throws Exception {
        GenericValue website = Store.website();
        Store.item("S3FEEDD", "CEDAR PLANTER", 25.00);
        Store.inSubCategory("S3FEEDD", "/s3garden");
        TestSupport.Browser b = TestSupport.browser();
        b.post("/fm/contractprice.jsp", "action=new");
        // A contract for the website's customer on this item at 20.00, with no discount of its own
        // on the contract line.
        b.post("/fm/contractprice.jsp", "action=save&customerCode=" + website.getString("customerCode") + "&itemCode=S3FEEDD&unitPrice=20.00&discount=0");
        String customer = "action=save&name1=WEB+CUSTOMER&priceClassCode=0001&stateTaxCode=WT&countyTaxCode=&cityTaxCode=&creditLimit=100000"
                + "&defaultTaxableFlag=N&status=A&lineDiscountRate=";
        // Querying by the customer code and selecting row 0 makes the save below update that
        // customer's record.
        b.post("/fm/customer.jsp", "action=query&customerCode=" + website.getString("customerCode"));
        b.get("/fm/customer.jsp?action=select&row=0");
        // The shared form string ends with lineDiscountRate=, so this appends the rate 10 and
        // marks it a discount (D).
        b.post("/fm/customer.jsp", customer + "10&discountOrMarkup=D");
        try {
            // the contract's 20.00 takes the anonymous customer's line discount of 10% once
            String xml = new Store.Shopper().get("/feeds?websiteId=" + website.get("websiteId") + "&feedType=google&xmlName=products.xml");
            // Whitespace is stripped so the id and price tags match however the feed is indented.
            // 20.00 less 10% gives 18.00, printed 18.0; taking the discount twice would give 16.2.
            assertTrue(xml, xml.replaceAll("\\s", "").contains("<g:id><![CDATA[S3FEEDD]]></g:id><g:price><![CDATA[18.0]]></g:price>"));
        } finally {
            // Runs even when the assertion fails, selecting the customer again and saving a zero
            // rate with an empty discountOrMarkup.
            b.get("/fm/customer.jsp?action=select&row=0");
            b.post("/fm/customer.jsp", customer + "0&discountOrMarkup=");
        }
    }
}
