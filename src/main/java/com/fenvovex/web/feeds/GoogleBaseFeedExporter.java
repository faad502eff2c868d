/*
 * Builds an RSS 2.0 product feed with Google Base "g:" elements for one website and returns it as
 * an indented XML string. exportAsXML loads the website row and writes the channel title,
 * description and link. It then walks a temporary table of the site's items and item groups, and
 * turns each row into an item element through DetailContent. A row is skipped when its cart price
 * is null or zero, or when it is a standalone item whose code was already exported. Price comes
 * from WebOrderPage, quantity from the site's warehouse, and product type from the first linked
 * cart category whose web content carries a "product_type:" prefix.
 */
package com.fenvovex.web.feeds;

import com.sun.org.apache.xerces.internal.dom.DocumentImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemCategoryValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.ManufacturerValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.TempTable;
import com.fenvovex.web.DetailContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.util.EntityListIterator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds no fields, so each call builds and serializes its own document.
 */
public class GoogleBaseFeedExporter implements FeedExporter {

	@Override
	public String exportAsXML(Long websiteId, GenericDelegator delegator, HttpServlet httpServlet) {
		// Stays empty when an entity or IO exception is caught, so a failed export returns ""
		// rather than null.
		String feedXML = "";
		

		Document xmlFeed = null;
		

		
		try {
			
			Element entryRoot= null;
			Element channelElement = null;
			Element itemElement = null;
			Element element = null;
			Element spareElement = null;
			Node node = null;
			
			// Records each exported standalone item code as TRUE for the whole loop, so a later
			// row with the same code is skipped; group rows never add codes here.
			Map itemMap = new HashMap();
			
			DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
			// The website's name, hostName, websiteId and warehouseCode are read again for the
			// channel and for every item.
			WebsiteValue website = (WebsiteValue)databaseUtil.getJustOneNullIfAbsent("Website", MapMaker.get("websiteId", websiteId));
			
			xmlFeed = new DocumentImpl();
			// The g and c namespace prefixes are declared as plain attributes; the prefixed
			// elements below are made with createElement using names such as "g:id".
			entryRoot = xmlFeed.createElement("rss");
			entryRoot.setAttribute("version", "2.0");
			entryRoot.setAttribute("xmlns:g", "http://base.google.com/ns/1.0");
			entryRoot.setAttribute("xmlns:c", "http://base.google.com/cns/1.0");
			
			//Create channel Node
			channelElement = xmlFeed.createElementNS(null,"channel");
			
			//Create channel--title Node
			element = xmlFeed.createElementNS(null, "title");
				
			node = xmlFeed.createCDATASection(website.getStringBlankIfNull("name"));
			element.appendChild(node);
			channelElement.appendChild(element);
			
			//Create channel--description Node
			element = xmlFeed.createElementNS(null, "description");
				
			node = xmlFeed.createCDATASection("Description");
			element.appendChild(node);
			channelElement.appendChild(element);
			
			//Create channel--link Node
			element = xmlFeed.createElementNS(null, "link");
				
			node = xmlFeed.createCDATASection("http://" + website.getString("hostName"));
			element.appendChild(node);
			channelElement.appendChild(element);
			
			/*
			 * Adding items
			 */
			TempTable allItemTable = website.getAllItems();
			
			WebOrderPage webOrderPage = new WebOrderPage(delegator, website);
			
			// Reads every temp-table row with no condition or ordering; each row supplies the
			// entityName and referenceId that DetailContent resolves.
			EntityListIterator listIterator = delegator.findListIteratorByCondition(allItemTable.getEntityName(), null, null, null);
			BaseValue bv = null;
			// Counts every row read, skipped ones included, so the fallback id uses row position:
			// the third row gives i=2 and "ITM-3".
			int i=-1;
			while( (bv = (BaseValue)listIterator.next()) != null){
				i++;
				DetailContent detailContent = new DetailContent(delegator, bv.getString("entityName"), bv.getLong("referenceId"), website);
				ItemValue itemValue = null;
				ItemAttributeGroupValue itemAttributeGroupValue = null;
				
				String description = detailContent.getBody();
				String websiteUrl = "";
				String imageUrl = null;
				String title = "";
				// Items replace this with their item code, while groups append to it, so the
				// fourth row for group 17 becomes "ITM-4IG-17".
				String uniqueId = "ITM-" + Integer.toString(i +1);
				
				// Default stock level, kept when the website has no warehouseCode or the item has
				// no warehouse record.
				Long quantity = new Long(500);
				
				Map itemCategoryMap  = new HashMap();
				
				if(detailContent.getIsItem()){
					itemValue = detailContent.getItem();
					// A code already present with TRUE means this item was emitted earlier, so the
					// row is skipped.
					if(itemMap.get(itemValue.getString("itemCode")) != null){
						if( (Boolean)itemMap.get(itemValue.getString("itemCode")) )
							continue;
					}
					itemMap.put(itemValue.getString("itemCode"), Boolean.TRUE);
					title = detailContent.getHeader();
					// Falls back to the beautified description1 when the header is missing or just
					// repeats the item code, ignoring case and surrounding spaces.
					if(title == null || title.isEmpty() || title.equalsIgnoreCase(itemValue.getStringBlankIfNull("itemCode").trim()) ){
						title =  JspFunctions.beautifyUpperName(itemValue.getStringBlankIfNull("description1"));
					}	
					websiteUrl = itemValue.getStringBlankIfNull("websiteUrl");
					if(websiteUrl.isEmpty()){
						websiteUrl = "i-" + itemValue.getLong("itemId");
						
					}
					imageUrl = itemValue.getRelatedDocumentUrl("primary");
					uniqueId = itemValue.getString("itemCode");
					
					if(description == null || description.isEmpty()){
						description = itemValue.getDisplayString();
					}
					
					itemCategoryMap.put("itemCode", itemValue.getString("itemCode"));
				}else{
					itemAttributeGroupValue = detailContent.getItemGroup();
					
					title = itemAttributeGroupValue.getStringBlankIfNull("description");
					if(title == null || title.isEmpty() ){
						title = detailContent.getHeader();
					}	
					
					websiteUrl = itemAttributeGroupValue.getStringBlankIfNull("websiteUrl");
					if(websiteUrl.isEmpty()){
						websiteUrl = "ig-" + itemAttributeGroupValue.getLong("itemAttributeGroupId");
						
					}
					
					imageUrl = itemAttributeGroupValue.getRelatedDocumentUrl("primary");
					uniqueId +=  "IG-" +  itemAttributeGroupValue.getLong("itemAttributeGroupId").toString();
					
					// The group's first item supplies the fallback description and image, and it
					// becomes itemValue for the price, UPC, weight, brand and stock steps below.
					DetailContent itemDet = (DetailContent)itemAttributeGroupValue.getItems().get(0);
					if(itemDet != null){
						itemValue = itemDet.getItem();
						if(description == null || description.isEmpty()){
							description = itemValue.getDisplayString();
						}
						if (imageUrl == null || imageUrl.isEmpty()){					
							imageUrl = itemValue.getRelatedDocumentUrl("primary");
						}
					}
					itemCategoryMap.put("itemAttributeGroupId", itemAttributeGroupValue.getLong("itemAttributeGroupId"));
					
				}
				// Prices one unit through the web order page; the same call is made again when the
				// price element is written.
				if(webOrderPage.getCartPrice(itemValue, 1.0) == null || (webOrderPage.getCartPrice(itemValue, 1.0)).doubleValue() == 0.0){
					System.out.println("Item Price = 0. Not including item "+uniqueId+" in feed");
					continue;
				}
				
				//Add item to channel
				itemElement = xmlFeed.createElementNS(null,"item");
				
				//Add itemTitle
				element = xmlFeed.createElementNS(null,"title");
				node = xmlFeed.createCDATASection(title);
				element.appendChild(node);
				itemElement.appendChild(element);
				
				//Add Description
				element = xmlFeed.createElementNS(null,"description");
				node = xmlFeed.createCDATASection(description);
				element.appendChild(node);
				itemElement.appendChild(element);
				
				//Add link
				element = xmlFeed.createElementNS(null,"link");
				node = xmlFeed.createCDATASection("http://"+website.getString("hostName")+"/"+ websiteUrl +".html");
				element.appendChild(node);
				itemElement.appendChild(element);
				
				//Add unique identifier
				element = xmlFeed.createElement("g:id");
				node = xmlFeed.createCDATASection(uniqueId);
				element.appendChild(node);
				itemElement.appendChild(element);
				
				//Add upc code if exists
				String upcCode = itemValue.getStringBlankIfNull("upcCode");
				if(!upcCode.isEmpty()){
					element = xmlFeed.createElement("g:gtin");
					node = xmlFeed.createCDATASection(itemValue.getStringBlankIfNull("upcCode"));
					element.appendChild(node);
					itemElement.appendChild(element);	
				}
				
				//Add price
				element = xmlFeed.createElement("g:price");
				// The price text is the returned value's toString, with no currency or formatting
				// added here.
				node = xmlFeed.createCDATASection( (webOrderPage.getCartPrice(itemValue, 1.0)).toString() );
				element.appendChild(node);
				itemElement.appendChild(element);
				
				//Add weight
				element = xmlFeed.createElement("g:weight");
				node = xmlFeed.createCDATASection( itemValue.getStringBlankIfNull("shippingWeight"));
				element.appendChild(node);
				itemElement.appendChild(element);
				
				//Add Brand
				ManufacturerValue manufacturerValue = itemValue.getManufacturer();
				if(manufacturerValue != null){
					element = xmlFeed.createElement("g:brand");
					node = xmlFeed.createCDATASection( manufacturerValue.getStringBlankIfNull("manufacturerName"));
					element.appendChild(node);
					itemElement.appendChild(element);
				}
				
				//Add quantity
				//Checking warehouse quantity
				String warehouseCode = website.getStringBlankIfNull("warehouseCode");
				if(!warehouseCode.isEmpty()){
					WarehouseItemValue warehouseItemValue = itemValue.getWarehouseItemValue(warehouseCode);
					if(warehouseItemValue != null){
						// The cast truncates toward zero and negatives are clamped, so 3.7
						// available gives 3 and -2.0 gives 0.
						quantity = new Long( (long)warehouseItemValue.getQuantityAvailable().doubleValue());
						if(quantity < 0)
							quantity = new Long(0);
					}
				}
				
				//Adding Availability
				if( quantity > 0){
					element = xmlFeed.createElement("g:availability");
					node = xmlFeed.createCDATASection( "in stock");
					element.appendChild(node);
					itemElement.appendChild(element);	
				}else{
					element = xmlFeed.createElement("g:availability");
					node = xmlFeed.createCDATASection( "available for order");
					element.appendChild(node);
					itemElement.appendChild(element);
				}
				
				element = xmlFeed.createElement("g:quantity");
				node = xmlFeed.createCDATASection(quantity.toString() );
				element.appendChild(node);
				itemElement.appendChild(element);
				
				//Adding condition
				element = xmlFeed.createElement("g:condition");
				node = xmlFeed.createCDATASection( "new");
				element.appendChild(node);
				itemElement.appendChild(element);
				
				//Adding category
				CartCategoryValue cartCategoryValue = null; 
				List orderBy = new LinkedList();
				orderBy.add("cartCategoryId");
				// Finds the category links by item code or group id, ordered by cartCategoryId, so
				// the lowest category id is tried first.
				List itemCategories = delegator.findByAnd("ItemCategory", itemCategoryMap, orderBy);
				Long cartCategoryId;
				ItemCategoryValue itemCategory;
				for(int j=0; j<itemCategories.size();j++){
					itemCategory = (ItemCategoryValue)itemCategories.get(j);
					cartCategoryId = itemCategory.getLong("cartCategoryId");
					// The map can be reused because the link list is already fetched; it now keys
					// the CartCategory lookup for this website.
					itemCategoryMap.clear();
					itemCategoryMap.put("cartCategoryId", cartCategoryId);
					itemCategoryMap.put("websiteId", website.getLong("websiteId"));
					cartCategoryValue = (CartCategoryValue)databaseUtil.getJustOneNullIfAbsent("CartCategory", itemCategoryMap);
					if(cartCategoryValue != null && cartCategoryValue.getWebContent(website) != null && !(cartCategoryValue.getWebContent(website).getStringBlankIfNull("description2")).isEmpty() ){
						String productType = cartCategoryValue.getWebContent(website).getStringBlankIfNull("description2");
						// Only a description2 with this prefix counts; the prefix is stripped, so
						// "product_type:Tools > Saws" gives "Tools > Saws". The break limits each
						// item to one product_type.
						if(productType.startsWith("product_type:")){
							element = xmlFeed.createElement("g:product_type");
							node = xmlFeed.createCDATASection(productType.replaceFirst("product_type:", ""));
							element.appendChild(node);
							itemElement.appendChild(element);
							break;
						}
					}
				}
				
				//Add link image
				if(imageUrl != null && ! imageUrl.trim().isEmpty() ){
					element = xmlFeed.createElement("g:image_link");
					node = xmlFeed.createCDATASection("http://"+ website.getString("hostName") + imageUrl );
					element.appendChild(node);
					itemElement.appendChild(element);	
				}
				// Items are added in iteration order; skipped rows leave no element.
				channelElement.appendChild(itemElement);
			}
			// Closing the iterator and dropping the temp table happen only after the loop finishes
			// normally.
			listIterator.close();
			allItemTable.drop();
			
			
			// The channel joins the root, and the root joins the document, only after all items
			// are built.
			entryRoot.appendChild(channelElement);
			xmlFeed.appendChild(entryRoot);

			
			
			// The output method is XML with a null encoding and indenting on; setIndent(1) gives
			// one space per nesting level.
			OutputFormat of = new OutputFormat("XML", null, true );
			of.setIndent(1);
			of.setIndenting(true);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			XMLSerializer serializer = new XMLSerializer(bos, of);
			serializer.asDOMSerializer();
			// Only the document element is serialized, into the in-memory buffer.
			serializer.serialize(xmlFeed.getDocumentElement());

			// Decodes the buffered bytes with the platform default charset.
			feedXML = bos.toString();
			
			
		} catch (GenericEntityException ex) {
			Logger.getLogger(GoogleBaseFeedExporter.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (IOException ex) {
			Logger.getLogger(GoogleBaseFeedExporter.class.getName()).log(Level.SEVERE, null, ex);
		}

		return feedXML;
	}
}
