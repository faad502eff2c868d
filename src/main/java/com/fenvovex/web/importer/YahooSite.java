/*
 * Imports a flat list of parsed site records into the catalog database. Records arrive one at a
 * time through addItem, which keeps them in arrival order and files each by id or code as blank,
 * category or item. setAllReferences then attaches to each record the records whose last reference
 * id names it. status writes the linked records out as cart categories, items, prices, quantity
 * breaks, suggestions, web content and downloaded pictures, and buildCatalog walks the top-level
 * categories to find or create catalog nodes. setDelegator must be called before any method that
 * touches the database, and all addItem calls should finish before linking.
 */
package com.fenvovex.web.importer;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.DocumentLinkValue;
import com.fenvovex.rules.DocumentTypeValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.ItemCategoryValue;
import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.SuggestedItemValue;
import com.fenvovex.rules.WebContentValue;
import com.fenvovex.util.DatabaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.digester.Digester;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.xml.sax.InputSource;

public class YahooSite {
    /**
     * Every record in arrival order; setAllReferences scans this list and the order of attached
     * children follows it.
     */
    List itemList = new LinkedList();
    /**
     * Keyed by record id, so a later record with the same id replaces the earlier one here, though
     * both stay in itemList.
     */
    Map itemsById = new HashMap();
    
    /**
     * Item code to record, filled only for real items; a repeated code keeps the last record
     * added.
     */
    Map codeMap = new HashMap();
    /**
     * Records whose code is "None", keyed by id.
     */
    Map categories = new HashMap();
    Map items = new HashMap();
    
    /**
     * Records with a null or whitespace-only code; they are counted by status but never filed as
     * category or item.
     */
    List blank = new LinkedList();
    Map containsMap = new HashMap();
    /**
     * Filled from isTopLevelCategory regardless of which bucket the record went into; buildCatalog
     * starts its walks here.
     */
    List topLevelCategories = new LinkedList();
    
    GenericDelegator delegator;
    
    /**
     * Indentation per tree depth for displayCategory output, where spaces[n] is 3n blanks, so
     * depth must stay from 0 to 7.
     */
    String[] spaces = new String[8];

    {
        spaces[0] = "";
		spaces[1] = "   ";
		spaces[2] = spaces[1] + spaces[1];
		spaces[3] = spaces[2] + spaces[1];
		spaces[4] = spaces[3] + spaces[1];
		spaces[5] = spaces[4] + spaces[1];
		spaces[6] = spaces[5] + spaces[1];
		spaces[7] = spaces[6] + spaces[1];

    }

    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }
    
    public Map getItems() {
        return items;
    }
    
    public Map getCategories() {
        return categories;
    }

    public YahooSite() {
        
    }
    
    /**
     * Checks each filed item against the Item table by code, printing every code with no row and
     * then the total missing.
     */
    public void listItems() {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        Set keyset = items.keySet();
        Iterator keyIt = keyset.iterator();
        int bad = 0;
        while(keyIt.hasNext()) {
            String key = (String)keyIt.next();
            YahooItem item = (YahooItem)items.get(key);
            ItemValue itemValue = (ItemValue)dbUtil.getJustOne("Item", "itemCode", item.getCode());
            if(itemValue == null) {
                bad++;
                System.out.println("COULD NOT IND: " + item.getCode());
            }
        }
        System.out.println("BAD: " + bad);
    }
    
    /**
     * Prints the code and description of each record filed as a category.
     */
    public void listCategories() {
        Set keyset = categories.keySet();
        Iterator keyIt = keyset.iterator();
        while(keyIt.hasNext()) {
            String key = (String)keyIt.next();
            YahooItem item = (YahooItem)categories.get(key);
            System.out.println("ITEM : " + item.getCode() + " " + item.getDescription());
        }
    }
    
    public void startProductsList() {
        System.out.println("productsList");
        return;
    }
    
    /**
     * The progress line is checked before the add, so it prints at sizes 0, 1000, 2000 and so on.
     */
    public void addItem(YahooItem item) {
        if(itemList.size() % 1000 == 0)
            System.out.println("ITEM COUNT: " + itemList.size());
        itemList.add(item);
        itemsById.put(item.getId(), item);
        
        String itemCode = item.getCode();
        String itemId = item.getId();
      
        // Sort the item by its code:
        // 1. blank - no item code
        // 2. Category - item code "None"
        // 3. Items - any other item code
        if((itemCode == null) || (itemCode.trim().length() == 0)) {
            blank.add(item);
        } else if(itemCode.equalsIgnoreCase("None")) {
            categories.put(itemId, item);
        } else {
            items.put(itemId, item);
            codeMap.put(itemCode, item);
        }
        
        // Top-level status is checked separately, so a record can be both in a bucket and in
        // topLevelCategories.
        if(item.isTopLevelCategory()) {
            topLevelCategories.add(item);
        }
        
    }
    
    /**
     * Gives each record as children all records whose last reference id equals its id, by
     * comparing every pair, so 10,000 records mean 100 million comparisons. Each call adds the
     * children again, so calling it twice, as buildCatalog followed by status would, attaches each
     * child twice.
     */
    public void setAllReferences() {
        int count = 0;
        Iterator it = itemList.iterator();
        while(it.hasNext()) {
            // The post-increment tests the old count but prints the new one, so the first line
            // reads "SET REF: 1".
            if(count++ % 1000 == 0)
                System.out.println("SET REF: " + count);
            YahooItem item = (YahooItem)it.next();
            
            Iterator referenceList = itemList.iterator();
            while(referenceList.hasNext()) {
                
                YahooItem referenceItem = (YahooItem)referenceList.next();
                String lastReferenceId = referenceItem.getLastRefId();
                
                if(lastReferenceId!= null && lastReferenceId.equals(item.getId())) {
                    item.addYahooItem(referenceItem);
                }
            }
        }
    }
    
    /**
     * Prints the record indented by depth, finds its cart category by website 1 and the record id,
     * then finds or creates a catalog node under the given parent, and recurses into each child
     * category with depth one deeper and display orders 1, 2, 3 and so on. The depth limit of the
     * spaces table applies to every level of the recursion.
     */
    public void displayCategory(YahooItem item, int depth, CatalogNodeValue parentCatalogNode, int myDisplayOrder) throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
	    System.out.print(spaces[depth] + item.getId() + " " + item.getCode());
	    Map params = new HashMap();
	    params.put("websiteId", new Long(1));
	    params.put("urlText", item.getId());

        CartCategoryValue cartCategory = (CartCategoryValue)dbUtil.getJustOne("CartCategory", params);
	    if(cartCategory == null) {
	        System.out.println("NO CATEGORY FOUND " + item.getId() + " DEPTH " + depth + "\n\n\n\n");
	    } else {
	        System.out.println("FOUND A CATEGORY: " + cartCategory.get("description"));
	    }

	    // A catalog node is matched on its slash-prefixed url text, its parent node and its cart
	    // category together, so the same record under another parent gets its own node.
	    String urlText = "/" + item.getId();
	    params.clear();
	    params.put("urlText", urlText);
	    params.put("parentCatalogNodeId", parentCatalogNode.get("catalogNodeId"));
	    params.put("cartCategoryId", cartCategory.get("cartCategoryId"));
	    
        CatalogNodeValue catalogNode = (CatalogNodeValue)dbUtil.getJustOne("CatalogNode", params);
	    if(catalogNode == null) {
            // A new node takes the next sequence id and zero for both page ids; the match fields
            // already in params are stored with it.
            params.put("catalogNodeId", delegator.getNextSeqIdLong("CatalogNode"));
            params.put("websitePageId", new Long(0));
            params.put("itemPageId", new Long(0));
            catalogNode = (CatalogNodeValue)delegator.create("CatalogNode", params);
	    }
	    
	    int displayOrder = 0;
	    Iterator it = item.getCategories().iterator();
	    while(it.hasNext()) {
	        YahooItem utilItem = (YahooItem)it.next();
	        displayOrder++;
	        displayCategory(utilItem, depth+1, catalogNode, displayOrder);
	    }
	}
    
    /**
     * Links references, loads the catalog node with id 12 as the common parent, and builds a
     * subtree under it for each top-level category at depth 0.
     */
    public void buildCatalog() throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

        setAllReferences();
        Iterator allItems = topLevelCategories.iterator();
        
        Map params = new HashMap();
        params.put("catalogNodeId", new Long(12));
        CatalogNodeValue parentCatalogNode = (CatalogNodeValue)dbUtil.getJustOne("CatalogNode", params);
        while(allItems.hasNext()) {
            YahooItem item = (YahooItem)allItems.next();
            displayCategory(item, 0, parentCatalogNode, 0);
        }
    }
    
    /**
     * Prints bucket sizes, links references, then writes every record to the database, creating
     * rows only when a lookup finds none, so the records can be written again without adding
     * duplicate categories, items, links or prices.
     */
    public void status() throws GenericEntityException, MalformedURLException, IOException {
        System.out.println("List Size: " + itemList.size());
        System.out.println("ID Map Size: " + itemsById.size());
        System.out.println("Code Map Size: " + codeMap.size());
        
        System.out.println("\n\n   Blank: " + blank.size());
        System.out.println("Category: " + categories.size());
        System.out.println("   Items: " + items.size());
        ImageDigester imageDigester = new ImageDigester();
        
        setAllReferences();
        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

        // items before categories, so that each category finds the items it lists
        List ordered = new ArrayList(itemList);
        // Boolean.compare puts false before true, and the sort is stable, so items keep their
        // arrival order and all categories follow them.
        Collections.sort(ordered, (a, b) -> Boolean.compare(((YahooItem) a).isCategory(), ((YahooItem) b).isCategory()));
        Iterator allItems = ordered.iterator();
        Iterator it;
        List list = null;
        
        int count = 0;
        // Every downloaded picture is filed under this one document type, looked up by the jpg
        // suffix.
        DocumentTypeValue jpegDocumentType = (DocumentTypeValue)dbUtil.getJustOne("DocumentType", "suffix", "jpg");
        DocumentStore documentStore = DocumentStore.getDocumentStore(delegator);
        DocumentValue document = null;
        Map params = new HashMap();
        while(allItems.hasNext()) {
            count++;
            YahooItem yItem = (YahooItem)allItems.next();
            if(yItem.isCategory()) {
                System.out.println(count + " CATE: " + yItem.getId());
                params.clear();
                params.put("websiteId", new Long(1));
                params.put("urlText", yItem.getId());
                
                // A cart category is identified by website 1 and the record id as url text; the
                // description is overwritten on every run.
                CartCategoryValue cartCategory = (CartCategoryValue)dbUtil.getJustOne("CartCategory", params);
                if(cartCategory == null) {
                    params.put("cartCategoryId", delegator.getNextSeqIdLong("CartCategory"));
                    cartCategory = (CartCategoryValue)delegator.create("CartCategory", params);
                }
                
                cartCategory.set("description", yItem.getDescription());
                cartCategory.store();

                String pictureUrl = yItem.getPictureUrl();
                
                if(pictureUrl != null && pictureUrl.trim().length() > 0) {
                   // Keeps the text after "src=" and drops the last character, so a value such as
                   // <img src=ABC> becomes ABC.
                   pictureUrl = pictureUrl.trim().substring(pictureUrl.indexOf("src=")+4, pictureUrl.length()-1);
	               
	               // A picture is fetched only when the category has no primary document yet, so
	               // later runs reuse the stored one.
	               document = (DocumentValue)cartCategory.getMyDocument("primary");
	               
	               if(document == null) {
		               params.clear();
		               params.put("documentId", delegator.getNextSeqIdLong("Document"));
		               params.put("fileName", yItem.getId());
		               params.put("identifier", yItem.getId());
		               params.put("documentTypeId", jpegDocumentType.getLong("documentTypeId"));
		               params.put("operatorCode", "sunbelt");
		               document = (DocumentValue)delegator.create("Document", params);
		               
		               URL url = new URL(pictureUrl);
		               InputStream urlStream = url.openStream();

		               // The document row must exist first because the store is handed that row
		               // along with the downloaded stream.
		               documentStore.createNewDocument(document, urlStream);
		               urlStream.close();
		               
		               // The link ties the new document to this cart category under the identifier
		               // "primary", which is what getMyDocument looks up next time.
		               params.clear();
		               params.put("documentLinkId", delegator.getNextSeqIdLong("DocumentLink"));
		               params.put("identifier", "primary");
		               params.put("entityName", "CartCategory");
		               params.put("referenceId", cartCategory.getLong("cartCategoryId"));
		               params.put("documentId", document.getLong("documentId"));
		               DocumentLinkValue documentLink = (DocumentLinkValue)delegator.create("DocumentLink", params);
	               }
                }

                
                WebContentValue webContent = (WebContentValue)cartCategory.getWebContent(true);
                
	            webContent.set("body", yItem.getCaption());
	            webContent.set("title", yItem.getDescription());
	            webContent.set("header", yItem.getDescription());
	            webContent.store();
                
                // Link each known item of this category to its cart category
                it = yItem.getItems().iterator();
                while(it.hasNext()) {
                    YahooItem itemCat = (YahooItem)it.next();
                    params.clear();
                    params.put("itemCode", itemCat.getCode());
                    // Children with no Item row are skipped; because items were written earlier in
                    // the sorted pass, any child that is a real item already has its row.
                    ItemValue itemToLink = (ItemValue)dbUtil.getJustOne("Item", params);
                    if(itemToLink != null) {

                        // params still holds the item code, so the lookup matches on item code and
                        // cart category together.
                        params.put("cartCategoryId", cartCategory.getLong("cartCategoryId"));
                        ItemCategoryValue itemCategory = (ItemCategoryValue)dbUtil.getJustOne("ItemCategory", params);
                        if(itemCategory == null) {
                            params.put("itemCategoryId", delegator.getNextSeqIdLong("ItemCategory"));
                            itemCategory = (ItemCategoryValue)delegator.create("ItemCategory", params);
                        }
                    }
                }
                
            } else {
                System.out.println(count + " ITEM: " + yItem.getId() + " | " + yItem.getCode());

                params.clear();
                params.put("itemCode", yItem.getCode());
                // Items are matched by code; a new one takes the next sequence id, and its website
                // url is always set to that code.
                ItemValue item = (ItemValue)dbUtil.getJustOne("Item", params);
                if(item == null) {
                    params.put("itemId", delegator.getNextSeqIdLong("Item"));
                    item = (ItemValue)delegator.create("Item", params);
                }
                
                item.set("websiteUrl", item.get("itemCode"));
                item.store();
                
                WebContentValue webContent = (WebContentValue)item.getWebContent(true);
                
	            webContent.set("body", yItem.getCaption());
	            webContent.set("title", yItem.getDescription());
	            webContent.set("header", yItem.getDescription());
	            webContent.store();

                String pictureUrl = yItem.getPictureUrl();
                if(pictureUrl != null && pictureUrl.trim().length() > 0) {
                   // Same extraction as for categories, keeping the text between "src=" and the
                   // final character.
                   pictureUrl = pictureUrl.trim().substring(pictureUrl.indexOf("src=")+4, pictureUrl.length()-1);
	               
	               document = (DocumentValue)item.getMyDocument("primary");
	               
	               if(document == null) {
		               params.clear();
		               params.put("documentId", delegator.getNextSeqIdLong("Document"));
		               // Item pictures are named by item code, where category pictures use the
		               // record id.
		               params.put("fileName", yItem.getCode());
		               params.put("identifier", yItem.getCode());
		               params.put("documentTypeId", jpegDocumentType.getLong("documentTypeId"));
		               params.put("operatorCode", "sunbelt");
		               document = (DocumentValue)delegator.create("Document", params);
		               
		               URL url = new URL(pictureUrl);
		               InputStream urlStream = url.openStream();

		               documentStore.createNewDocument(document, urlStream);
		               urlStream.close();
		               
		               params.clear();
		               params.put("documentLinkId", delegator.getNextSeqIdLong("DocumentLink"));
		               params.put("identifier", "primary");
		               params.put("entityName", "Item");
		               params.put("referenceId", item.getLong("itemId"));
		               params.put("documentId", document.getLong("documentId"));
		               
		               DocumentLinkValue documentLink = (DocumentLinkValue)delegator.create("DocumentLink", params);
	               }

                }
                
                // One price row per item under price class "0001"; its price and flags are
                // overwritten on every run.
                params.clear();
                params.put("itemCode", item.get("itemCode"));
                params.put("priceClassCode", "0001");
                ItemPriceValue itemPrice = (ItemPriceValue)dbUtil.getJustOne("ItemPrice", params);
                if(itemPrice == null) {
                    itemPrice = (ItemPriceValue)delegator.create("ItemPrice", params);
                }
                
                itemPrice.set("unitPrice", yItem.getBasePrice());
                itemPrice.set("pricingUomCode", "EA");
                itemPrice.set("commission", new Double(0));
                itemPrice.set("discount", new Double(0));
                itemPrice.set("commissionFlag", "N");
                itemPrice.set("costPlusFlag", "N");
                itemPrice.set("markupFlag", "");
                
                itemPrice.store();
                Iterator qbIt = yItem.quantityBreak.iterator();
                
                params.clear();
                params.put("itemCode", yItem.getCode());
                params.put("priceClassCode", "0001");
                // All existing breaks for this item and class are deleted first, so each run
                // leaves exactly the breaks the record lists now.
                delegator.removeByAnd("QuantityBreak", params);
                // These fields stay in params for every break created below; only level and
                // unitPrice change per pass.
                params.put("commissionFlag", "N");
                params.put("costPlusFlag", "N");
                params.put("pricingUomCode", "EA");

                while(qbIt.hasNext()) {
                    Map qbMap = (Map)qbIt.next();
		            
                    double quantity = ((Double)qbMap.get("quantity")).doubleValue();
                    double price = ((Double)qbMap.get("price")).doubleValue();
		            
		            // if qty is 3 and cost is $24
		            // then the unitPrice at this level is 24/3
		            params.put("level", new Double(quantity));
		            params.put("unitPrice", new Double(price/quantity));
		            delegator.create("QuantityBreak", params);
				    
                }

                // Item code stays fixed while the suggested code is replaced for each child, so
                // each pair is created only once.
                params.clear();
                params.put("itemCode", yItem.getCode());
                
                it = yItem.getItems().iterator();
                while(it.hasNext()) {
                    YahooItem sugItem = (YahooItem)it.next();
                    params.put("suggestedItemCode", sugItem.getCode());
                    SuggestedItemValue suggestedItem = (SuggestedItemValue)dbUtil.getJustOne("SuggestedItem", params);
                    
                    if(suggestedItem == null) {
                        suggestedItem = (SuggestedItemValue)delegator.create("SuggestedItem", params);
                    }
                }
            }
        }
    }
    
    /**
     * Builds an image object from a single img element, taking its src attribute.
     */
    public class ImageDigester {
        public ImageDigester() {
            super();
        }

        /**
         * Parses markup such as <img src=ABC> and returns an image whose src is ABC; any exception
         * during setup or parsing returns null.
         */
        public YahooImage digestImage(String imageMarkup) {
	        YahooImage image = null;
	        try {
		        Digester digester = new Digester();
		        digester.setValidating(false);
		        digester.setUseContextClassLoader(true);
		        digester.addObjectCreate("img", YahooImage.class);
		        digester.addSetProperties("img", "src", "src");
		        
		        image = (YahooImage)digester.parse(new InputSource(new StringReader(imageMarkup)));
	        } catch(Exception e) {
	        }
	        return image;
        }
    }
    /**
     * Holds the src attribute read by ImageDigester and prints each value as it is set.
     */
    public class YahooImage {
        String src;
        public void setSrc(String src) {
            System.out.println("SETTING SOURCE OF IMATE " + src);
            this.src = src;
        }
        public String getSrc() {
            return(src);
        }
    }
}
