/*
 * Drives the store's item pages over HTTP. It covers the item-<code>.html page, the 301 from
 * i-<id>.html to the address taken from the item's websiteUrl, and a redirect rule saved on the
 * back-office website redirect screen. It also checks an item image served from the document store
 * and the ViewItem event logged for a page view. The redirect checks open a raw HttpURLConnection
 * with redirects off, so the 301 status and Location header can be read before anything follows
 * them.
 */
package com.fenvovex.store3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Item pages (ItemSelectionFilter): item-<code>.html shows the item, i-<id> moves to its own address. */
public class ItemPageTest {

    @Test
    public void anItemPageShowsTheItemAndMovesToItsOwnAddress() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        Store.website();
        Store.item("S3ITEM1", "PLAIN BIRCH STOOL", 19.00);
        Long itemId = Store.item("S3ITEM2", "OAK ROCKING CHAIR", 120.00);
        // Gives S3ITEM2 the websiteUrl that its i-<id> redirect must lead to, while S3ITEM1 is
        // reached by its code.
        GenericValue item = delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "S3ITEM2"));
        item.set("websiteUrl", "oak-rocking-chair");
        item.store();

        Store.Shopper shopper = new Store.Shopper();
        String page = shopper.get("/item-S3ITEM1.html");
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("id=\"item\""));
        assertTrue(page, page.contains("S3ITEM1 PLAIN BIRCH STOOL"));

        HttpURLConnection c = (HttpURLConnection) new URL(Store.store() + "/i-" + itemId + ".html").openConnection();
        // If redirects were followed, getResponseCode would report the target page's status
        // instead of the 301.
        c.setInstanceFollowRedirects(false);
        assertEquals(301, c.getResponseCode());
        String location = c.getHeaderField("Location");
        assertTrue(location, location.endsWith("/store/oak-rocking-chair.html"));
        c.disconnect();

        page = shopper.get(location);
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("S3ITEM2 OAK ROCKING CHAIR"));
        // The form field name is itemId followed by the id, and its value is the quantity. One
        // chair at 120.00 gives the total of 120.0.
        page = shopper.post("/addToCart", "itemId" + itemId + "=1");
        assertTrue(page, page.contains("Total: 120.0"));
    }

    @Test
    public void aWebsiteRedirectMadeOnItsScreenMovesAnOldAddressToTheItem() throws Exception {
        GenericValue website = Store.website();
        Long itemId = Store.item("S3ITEM1", "PLAIN BIRCH STOOL", 19.00);
        TestSupport.Browser b = TestSupport.browser();
        b.get("/fm/websiteredirect.jsp?action=new");
        // A type other than E or M is refused with the listed message before any valid rule is
        // saved.
        assertTrue(b.post("/fm/websiteredirect.jsp", "action=save&type=X&entityName=Vendor").contains("<li>Type X is neither E nor M.</li>"));
        b.get("/fm/websiteredirect.jsp?action=new");
        // An E rule for the URL-encoded /store/Old-Teak-Stool.html that points at the Item entity
        // with this id, checked first (ruleCheckOrder 1).
        String page = b.post("/fm/websiteredirect.jsp", "action=save&websiteId=" + website.get("websiteId")
                + "&type=E&sourceURI=%2Fstore%2FOld-Teak-Stool.html&entityName=Item&referenceId=" + itemId + "&ruleCheckOrder=1");
        assertTrue(page, page.contains(" added."));
        HttpURLConnection c = (HttpURLConnection) new URL(Store.store() + "/Old-Teak-Stool.html").openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(301, c.getResponseCode());
        String location = c.getHeaderField("Location");
        // The rule leads to the item's i-<id> page, checked by the end of the Location header.
        assertTrue(location, location.endsWith("/store/i-" + itemId + ".html"));
        c.disconnect();
    }

    @Test
    public void theStoreServesAnItemImageOfTheDocumentStore() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        Store.website();
        Long itemId = Store.item("S3ITEM1", "PLAIN BIRCH STOOL", 19.00);
        com.fenvovex.doc.DocumentStore store = com.fenvovex.doc.DocumentStore.getDocumentStore(delegator);
        // Registers the gif document type with image/gif as its content type, or returns the
        // existing one; the served Content-Type is checked against it below.
        GenericValue type = store.addIfNeededDocumentType(delegator, "gif", "GIF IMAGE", "image/gif");
        // The Document row names the file and its type, and createNewDocument then stores its
        // bytes.
        com.fenvovex.rules.DocumentValue document = (com.fenvovex.rules.DocumentValue) delegator.create("Document", UtilMisc.toMap(
                "documentId", new Long(delegator.getNextSeqId("Document")), "fileName", "s3chair.gif", "identifier", "s3chair.gif",
                "documentTypeId", type.get("documentTypeId"), "operatorCode", "tester"));
        // A small GIF body given as Base64 and kept so that the served bytes can be compared byte
        // for byte.
        byte[] gif = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
        store.createNewDocument(document, new java.io.ByteArrayInputStream(gif));
        // Links the document to the item under the identifier main. The servlet request below
        // selects it by entity, referenceId and identifier.
        delegator.create("DocumentLink", UtilMisc.toMap("documentLinkId", delegator.getNextSeqIdLong("DocumentLink"),
                "documentId", document.get("documentId"), "entityName", "Item", "referenceId", itemId, "identifier", "main"));

        HttpURLConnection c = (HttpURLConnection) new URL(Store.store() + "/documentStoreContentServlet?entity=Item&referenceId=" + itemId + "&identifier=main").openConnection();
        assertEquals(200, c.getResponseCode());
        // startsWith lets a charset or other parameter follow the type.
        assertTrue(c.getContentType(), c.getContentType().startsWith("image/gif"));
        assertTrue(java.util.Arrays.equals(gif, c.getInputStream().readAllBytes()));
    }

    @Test
    public void anItemPageIsLoggedAsAViewItemEventOfAHuman() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        Store.website();
        Long itemId = Store.item("S3ITEM1", "PLAIN BIRCH STOOL", 19.00);
        Store.Shopper shopper = new Store.Shopper();
        // The home page is loaded first, and the item page is then viewed in the same shopper's
        // session.
        shopper.get("/");
        shopper.get("/item-S3ITEM1.html");
        java.util.List l = delegator.findByAnd("WebsiteEvent", UtilMisc.toMap("eventType", "ViewItem", "entityName", "Item", "referenceId", itemId));
        // Exactly one ViewItem event for this item means one page view is logged once.
        assertEquals(1, l.size());
        l = delegator.findByAnd("WebsiteRequest", UtilMisc.toMap("websiteEventId", ((GenericValue) l.get(0)).get("websiteEventId")));
        assertFalse(l.isEmpty());
        // The last request of the event leads to its web session, whose visitor type must be Human
        // for this test client.
        GenericValue session = delegator.findByPrimaryKey("WebsiteSession", UtilMisc.toMap("websiteSessionId", ((GenericValue) l.get(l.size() - 1)).get("websiteSessionId")));
        assertEquals("Human", session.getString("visitorType"));
    }
}
