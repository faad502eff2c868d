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
 * Debugging class that builds a separate XML feed for each item, prints the details of each field of malformed feeds
 * and prints the feed of the last item.
 * Also prints detailed logs in the console. 
 */
public class GoogleBaseDebugFeedExporter implements FeedExporter{

    /**
     * Exports all Items from the website, configured to add the Id and price in the feed(according to GoogleBase format)
     * Also, iterates through the categories of each item (attribute group) and adds the first valid product type.
     * Prints out the details of malformed XMLs and prints the XML of the last item as well.
     */
    @Override
     public String exportAsXML(Long websiteId, GenericDelegator delegator,
             HttpServlet httpServlet) {
         
         // Holds the serialized feed of the most recent row only, because each pass of the loop
         // overwrites it. It stays empty when there are no rows or when a GenericEntityException
         // is thrown before any row is serialized.
         String feedXML = "";
        try {

            //This is to ensure that no duplicate items(with same ItemCode) appear in the final XML feed
            Map itemMap = new HashMap();

            //Instantiate DatabaseUtils
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);

            //Retrieve website which we need to produce feed for , from database using the websiteId
            WebsiteValue website = (WebsiteValue)databaseUtil.getJustOneNullIfAbsent("Website",
                                                MapMaker.get("websiteId", websiteId));

            //Calls the function that gets all Item Values from website
            TempTable allItemTable = website.getAllItems();
            //Instantiate webOrderPage
            WebOrderPage webOrderPage = new WebOrderPage(delegator, website);
            //Find all items and iterate through each Item
            EntityListIterator listIterator = delegator.findListIteratorByCondition(allItemTable.getEntityName(), null, null, null);

            BaseValue bv = null;
            // Starts at -1 so the first processed row gets position 0 and a guid of 1 after the
            // increment below.
            int i = -1;
            System.out.println("Google Base Debugging Start");
            System.err.println("List of Malformed Items (if any) : ");
            while((bv=(BaseValue)listIterator.next()) != null){
                 
                //Define all objects needed for XML creation
                Element channelElement   = null;
                Element itemElement   = null;
                Element e = null;
                Element e2 = null;
                Node n = null;

                //Create the XML file
                Document xmlFeed = new DocumentImpl();

                //Create the root entry element
                Element entryRoot = xmlFeed.createElement("rss");
                entryRoot.setAttribute("version", "2.0");
                // Declares the g and c prefixes that the g: elements below rely on.
                entryRoot.setAttribute("xmlns:g", "http://base.google.com/ns/1.0");
                entryRoot.setAttribute("xmlns:c", "http://base.google.com/cns/1.0");

                channelElement = xmlFeed.createElementNS(null,"channel");

                e = xmlFeed.createElementNS(null,"title");
                n = xmlFeed.createTextNode(website.getStringBlankIfNull("name"));
                e.appendChild(n);
                channelElement.appendChild(e);

                e = xmlFeed.createElementNS(null,"description");
                n = xmlFeed.createTextNode("Description");
                e.appendChild(n);
                channelElement.appendChild(e);

                e = xmlFeed.createElementNS(null,"link");
                n = xmlFeed.createTextNode("http://" + website.getString("hostName"));
                e.appendChild(n);
                channelElement.appendChild(e);

                
                // The counter advances before the duplicate check. A row skipped as a duplicate
                // still uses up a number, so if the third row is a duplicate, the next kept row
                // gets guid 4, not 3.
                i++;

                //Reference of this items DetailContent value from database
                DetailContent detailContent = new DetailContent(delegator, bv.getString("entityName"), bv.getLong("referenceId"), website);
                ItemValue itemValue = null;
                ItemAttributeGroupValue itemAttributeGroupValue = null;
                         
                //Instantiate few defining attributes of this item
                String description = detailContent.getDescription1().trim() + " " + detailContent.getBody();
                String websiteUrl = "";
                String imageUrl = null;
                String title = "";
                String productType = null;
                Map itemCategoryMap = new HashMap();
                // Default id for rows that are not items, for example "ITM-5". The attribute group
                // branch appends "IG-" and the group id, which gives "ITM-5IG-42".
                String uniqueId = "ITM-" + Integer.toString(i+1);
                // Used when the website has no warehouseCode or the item has no warehouse record
                // for it, so 500 is reported in those cases.
                Long quantity = new Long(500);

                //If the current DetailContent is representing an item
                if(detailContent.getIsItem()){
                    itemValue = (ItemValue)detailContent.getItem();

                    // A second row with an itemCode already seen is skipped before any element is
                    // added to this row's document.
                    if(itemMap.get(itemValue.getString("itemCode")) != null && (Boolean)itemMap.get(itemValue.getString("itemCode")) == true)
                        continue;
                    itemMap.put(itemValue.getString("itemCode"), true);

                    //Customize the title here
                    title = detailContent.getHeader();
                    // The header is replaced when it is missing, empty, or just repeats the item
                    // code ignoring case. In those cases the beautified description1 is used
                    // instead.
                    if(title == null || title.isEmpty() || title.equalsIgnoreCase(itemValue.getStringBlankIfNull("itemCode").trim()))
                        title = JspFunctions.beautifyUpperName(itemValue.getStringBlankIfNull("description1"));

                    //Get item websiteUrl. If websiteUrl is empty, then give it the item Id.
                    //This URL will be attached to the website host in the <link> tag.
                    websiteUrl = itemValue.getStringBlankIfNull("websiteUrl");
                    if(websiteUrl.isEmpty())
                        websiteUrl = "i-" + itemValue.getLong("itemId");
                    
                    //Get image URL
                    imageUrl = itemValue.getRelatedDocumentUrl("primary");

                    //custom ID of the item in the form :  itemCode
                    uniqueId = itemValue.getString("itemCode");
                    
                    //Below code is executed if the description field from detailContent is empty.
                    //So we use the Items description from the database
                    if(description == null || description.isEmpty())
                        description = itemValue.getDisplayString();

                    // This filter selects the ItemCategory rows for the product type lookup. An
                    // item filters by itemCode and a group by itemAttributeGroupId.
                    itemCategoryMap.put("itemCode", itemValue.getString("itemCode"));
                }else{
                    //The current DetailContent is representing an item Attribute Group
                    itemAttributeGroupValue = (ItemAttributeGroupValue)detailContent.getItemGroup();
                    title = itemAttributeGroupValue.getStringBlankIfNull("description");
                    if(title == null || title.isEmpty())
                        title = detailContent.getHeader();

                    //Get item websiteUrl. If websiteUrl is empty, then give it the attribute group Id
                    websiteUrl = itemAttributeGroupValue.getStringBlankIfNull("websiteUrl");
                    // The "ig-" prefix keeps attribute group paths apart from the "i-" item paths.
                    if(websiteUrl.isEmpty())
                        websiteUrl = "ig-" + itemAttributeGroupValue.getLong("itemAttributeGroupId");

                    //Get image URL
                    imageUrl = itemAttributeGroupValue.getRelatedDocumentUrl("primary");

                    //custom ID of the item in the form :  ITM-<position>IG-itemAttributeGroupId
                    uniqueId += "IG-" + itemAttributeGroupValue.getLong("itemAttributeGroupId").toString();
                    
                    //Get an item under this Attribute Group
                    //Get the DetailItems for this attribute group again
                    DetailContent itemDet =(DetailContent)itemAttributeGroupValue.getItems().get(0);
                    if(itemDet != null){
                        itemValue = itemDet.getItem();

                        //Below code is executed if the description field from detailContent is empty.
                        //So we use the Items description from the database
                        if(description == null || description.isEmpty())
                            description = itemValue.getDisplayString();

                        //Image is also retrieved from an item here if it comes out to be null this way
                        if(imageUrl == null || imageUrl.isEmpty())
                            imageUrl = itemValue.getRelatedDocumentUrl("primary");
                    }

                    itemCategoryMap.put("itemAttributeGroupId", itemAttributeGroupValue.getLong("itemAttributeGroupId"));
                }

                //Check if webprice of the item is 0 or not. If it is, then don't include the item in the XML feed
                //If not, then proceed as usual
                if(webOrderPage.getCartPrice(itemValue, 1.0D) != null && webOrderPage.getCartPrice(itemValue, 1.0D).doubleValue() != 0){
                    
                    itemElement = xmlFeed.createElementNS(null,"item");
                    
                    e = xmlFeed.createElementNS(null,"title");
                    n = xmlFeed.createTextNode(title);
                    e.appendChild(n);
                    itemElement.appendChild(e);

                    e = xmlFeed.createElementNS(null,"description");
                    n = xmlFeed.createTextNode(description);
                    e.appendChild(n);
                    itemElement.appendChild(e);

                    e = xmlFeed.createElementNS(null,"guid");
                    n = xmlFeed.createTextNode(Integer.toString(i+1));
                    e.appendChild(n);
                    itemElement.appendChild(e);

                    e = xmlFeed.createElementNS(null,"link");
                    n = xmlFeed.createTextNode("http://"+website.getString("hostName")+"/" + websiteUrl + ".html");
                    e.appendChild(n);
                    itemElement.appendChild(e);

                    // Created without a namespace URI. The "g:" prefix resolves through the
                    // xmlns:g attribute declared on the root element.
                    e = xmlFeed.createElement("g:id");
                    n = xmlFeed.createTextNode(uniqueId);
                    e.appendChild(n);
                    itemElement.appendChild(e);

                    //Take webprice of Item and add the price in the XML
                    e = xmlFeed.createElement("g:price");
                    n = xmlFeed.createTextNode(webOrderPage.getCartPrice(itemValue, 1.0D).toString());
                    e.appendChild(n);
                    itemElement.appendChild(e);


                    e = xmlFeed.createElement("g:weight");
                    n = xmlFeed.createTextNode(itemValue.getStringBlankIfNull("shippingWeight"));
                    e.appendChild(n);
                    itemElement.appendChild(e);

                    //Calculate the quantity and put it in the <g:quantity> tag
                    String warehouseCode = website.getStringBlankIfNull("warehouseCode");
                    if(warehouseCode.isEmpty() == false){
                        WarehouseItemValue warehouseItemValue = itemValue.getWarehouseItemValue(warehouseCode);
                        if(warehouseItemValue != null){
                            // The available quantity is truncated toward zero, so 3.7 becomes 3
                            // and -0.5 becomes 0.
                            quantity = new Long((long)warehouseItemValue.getQuantityAvailable().doubleValue());
                            
                            // Negative stock is reported as 0 so that g:quantity is never
                            // negative.
                            if(quantity < 0)
                               quantity = new Long(0);
                        }
                    }

                    e = xmlFeed.createElement("g:quantity");
                    n = xmlFeed.createTextNode(quantity.toString());
                    e.appendChild(n);
                    itemElement.appendChild(e);

                    //Attach condition as "new" and add condition field to the feed
                    e = xmlFeed.createElement("g:condition");
                    n = xmlFeed.createTextNode("new");
                    e.appendChild(n);
                    itemElement.appendChild(e);

                                //Create product type check strings here
                                //g:product_type

                                CartCategoryValue cartCategoryValue = null;
                                List orderBy = new LinkedList();
                                orderBy.add("cartCategoryId");
                                // Sorted by cartCategoryId, so the lowest id with a valid product
                                // type wins.
                                List l = delegator.findByAnd("ItemCategory", itemCategoryMap, orderBy);

                                for(int j=0; j<l.size();j++){
                                    ItemCategoryValue itemCategory = (ItemCategoryValue)l.get(j);
                                    Long cartCategoryId = itemCategory.getLong("cartCategoryId");
                                    // The same map is reused as the CartCategory filter. This is
                                    // done only after the ItemCategory list has already been
                                    // fetched with it.
                                    itemCategoryMap.clear();
                                    itemCategoryMap.put("cartCategoryId", cartCategoryId);
                                    itemCategoryMap.put("websiteId", website.getLong("websiteId"));

                                    cartCategoryValue = (CartCategoryValue)databaseUtil.getJustOneNullIfAbsent("CartCategory", itemCategoryMap);
                                    
                                    //If this cartCategory is not null and if corresponding description is also not null or blank then execute the code
                                    if(cartCategoryValue != null && cartCategoryValue.getWebContent(website) != null
                                            && cartCategoryValue.getWebContent(website).getStringBlankIfNull("description2").isEmpty() == false){
                                        productType = cartCategoryValue.getWebContent(website).getStringBlankIfNull("description2");
                                        // Only a description2 that starts with "product_type:"
                                        // counts as a product type. For example,
                                        // "product_type:Tools > Saws" gives "Tools > Saws".
                                        // Categories with other text are passed over, and the loop
                                        // keeps looking.
                                        if(productType.startsWith("product_type:")){
                                            e = xmlFeed.createElement("g:product_type");
                                            // A CDATA section is used so characters such as ">" or
                                            // "&" in the category path are kept as written.
                                            n = xmlFeed.createCDATASection(productType.replaceFirst("product_type:", ""));
                                            e.appendChild(n);
                                            itemElement.appendChild(e);
                                            //We need to put the product type only once, so as soon as we find a valid entry we break
                                            break;
                                        }
                                    }
                                }

                            //If Image end point returns a null, then we don't add any image url
                            if(imageUrl != null && imageUrl.trim().isEmpty() == false){
                                //Add the image URL in the feed here
                                 e = xmlFeed.createElement("g:image_link");
                                 // The image URL is appended directly after the host name with no
                                 // separator, so it must already begin with "/" to form a valid
                                 // link.
                                 n = xmlFeed.createTextNode("http://" + website.getString("hostName") + imageUrl);
                                 e.appendChild(n);
                                 itemElement.appendChild(e);
                            }

                            channelElement.appendChild(itemElement);
                }else{
                    System.out.println("Item Price = 0. Not including item " + uniqueId +" in feed");
                }

                // The channel is attached whether or not an item was added, so zero-priced rows
                // still produce a feed with only the channel header.
                entryRoot.appendChild(channelElement);

                //Make the root element the document element
                xmlFeed.appendChild(entryRoot);

                // Pretty-prints the output with an indent of one space per level.
                OutputFormat of = new OutputFormat("XML", null, true);
                of.setIndent(1);
                of.setIndenting(true);

                // Created OutputStream and serializer to write the contents of the
                // feed to the appropriate output stream.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                XMLSerializer serializer = new XMLSerializer(bos, of);

                try{
                    // As a DOM Serializer
                    serializer.asDOMSerializer();
                    // Serializes from the root element, and the result replaces whatever the
                    // previous row produced.
                    serializer.serialize(xmlFeed.getDocumentElement());
                    feedXML = bos.toString();
                    
                }catch (IOException ex) {
                    // Only IOException from serialization is caught here, so the loop moves on to
                    // the next row. The field values are printed so the failing entry can be
                    // examined.
                    Logger.getLogger(GoogleBaseDebugFeedExporter.class.getName()).log(Level.SEVERE, null, ex);
                    System.err.println("The XML feed for this Item is malformed : ");
                    System.err.println("Item Title :" + title);
                    System.err.println("Item description :"+ description);
                    System.err.println("Item guid :" + Integer.toString(i+1));
                    System.err.println("Item link :http://"+website.getString("hostName")+"/" + websiteUrl + ".html");
                    System.err.println("g:id :" + uniqueId);
                    // The price lookup is repeated here. This block runs only for rows that passed
                    // the price check, or for rows with no item element at all.
                    System.err.println("g:price :" + webOrderPage.getCartPrice(itemValue, 1.0D).toString());
                    System.err.println("g:weight :" + itemValue.getStringBlankIfNull("shippingWeight"));
                    System.err.println("g:quantity :"+ quantity.toString());
                    System.err.println("g:condition :new");

                    // Mirrors the product type rule above. It prints only the last description2
                    // examined, and only if it carries the prefix.
                    if(productType != null && productType.startsWith("product_type:")){
                        System.err.println("g:product_type :"+ productType.replaceFirst("product_type:", ""));                        
                    }
                    if(imageUrl != null && imageUrl.trim().isEmpty() == false){
                        System.err.println("g:image_link :http://" + website.getString("hostName") + imageUrl);
                    }

                }//End Catch

            }//End while listiterator.next()
            listIterator.close();
            //Drop the temporary table of all items
            allItemTable.drop();
            System.out.println("Google Base Debugging End");
        } catch (GenericEntityException ex) {
            // Entity lookup failures end the whole export, and the feed serialized so far is still
            // returned.
            Logger.getLogger(GoogleBaseFeedExporter.class.getName()).log(Level.SEVERE, null, ex);        
        }
        // Prints the feed of the last processed row, which is also the return value.
        System.out.println("XML feed of last item : " + feedXML);

        return feedXML;
     }

}
