/*
 * Parses a store export XML file into a site object using Commons Digester rules that map element
 * paths to object creation and setter calls. The site is created at the root and each Product
 * becomes a YahooItem. The item's child element texts and attributes fill its fields, and when the
 * Product closes the item is passed to the site's addItem. Any parse or I/O failure is printed,
 * and null is returned.
 */
package com.fenvovex.web.importer;

import java.io.File;

import org.apache.commons.digester.Digester;

/**
 *
 * This class imports and digests an exported Yahoo Store XML feed
 * into a site holding its 'Product' objects.
 *
 */
public class YahooDigester {
   public static YahooSite digestSite(String exportName) {
      Digester digester = null;
      YahooSite site = null;
      try {
         digester = new Digester();
         digester.setValidating(false);
         digester.setUseContextClassLoader(true);
         // do not resolve external entities from the export file
         digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
         digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         digester.addObjectCreate("StoreExport",
                 "com.fenvovex.web.importer.YahooSite");
         digester.addObjectCreate("StoreExport/Products/Product",
                 "com.fenvovex.web.importer.YahooItem");
         digester.addSetProperties("StoreExport/Products/Product",
                 "Id", "id");
         digester.addCallMethod("StoreExport/Products/Product/Code",
                 "setCode", 0);
         digester.addCallMethod("StoreExport/Products/Product/Description",
                 "setDescription", 0);
         digester.addCallMethod("StoreExport/Products/Product/Url",
                 "setUrl", 0);
         digester.addCallMethod("StoreExport/Products/Product/Orderable",
                 "setOrderable", 0);
         digester.addCallMethod("StoreExport/Products/Product/Taxable",
                 "setTaxable", 0);
         digester.addCallMethod("StoreExport/Products/Product/Picture",
                 "setPictureUrl", 0);
         digester.addCallMethod("StoreExport/Products/Product/Caption",
                 "setCaption", 0);
         // Each ProductRef's body text overwrites productRef. Its Id attribute is appended to the
         // item's ref id list through setProductRefId, so every ref id is kept but only the last
         // ref text.
         digester.addCallMethod("StoreExport/Products/Product/Path/ProductRef",
                 "setProductRef", 0);
         // there can be several.
         
         digester.addSetProperties("StoreExport/Products/Product/Path/ProductRef",
                 "Id", "productRefId");

         digester.addCallMethod("StoreExport/Products/Product/Pricing/BasePrice",
                 "setBasePrice", 0);
         digester.addCallMethod("StoreExport/Products/Product/Pricing/QuantityPrice",
                 "setQuantityPrice", 0);
         // Quantity breaks pair up by order: the MinimumQuantity attribute is set when
         // QuantityPrice opens, starting a new break. The body text reaches setQuantityPrice when
         // it closes, filling that break's price.
         digester.addSetProperties("StoreExport/Products/Product/Pricing/QuantityPrice",
                 "MinimumQuantity", "minimumQuantity");

         // set the setter
         digester.addSetNext("StoreExport/Products/Product",
                 "addItem",
                 "com.fenvovex.web.importer.YahooItem");
         File exportFile = new File(exportName);
         site = (YahooSite) digester.parse(exportFile);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return site;
   }
}
