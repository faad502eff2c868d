/*
 * Rebuilds the Lucene index at a directory path from every item and item attribute group of one
 * website. gatherItems loads the website, creates a WebOrderPage that supplies item prices, and
 * reads the rows of the temporary table that website.getAllItems() returns. Each row's entityName
 * and referenceId select an Item or an ItemAttributeGroup, which becomes a Document. That document
 * is merged with its web content fields, given a combined "all" field and written to the index.
 * The writer is then optimized and closed and the temporary table dropped, while entity and I/O
 * errors are logged rather than rethrown.
 */
package com.fenvovex.web.search;

import com.fenvovex.htmlparser.StringExtractorFromString;
import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.ManufacturerValue;
import com.fenvovex.rules.WebContentValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.TempTable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.htmlparser.util.ParserException;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * Builds the Lucene index for a website's items and item attribute groups,
 * including their web content.
 */
public class LuceneDataGathering {

    private GenericDelegator delegator;
    private String path = "";

    public LuceneDataGathering(GenericDelegator delegator, String indexDirectoryPath) {
        this.delegator = delegator;
        this.path = indexDirectoryPath;
    }

    public GenericDelegator getDelegator() {
        return delegator;
    }

    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    /**
     * Set by gatherItems before any document is built; createItemDocument reads cart prices from
     * it, so that method depends on gatherItems running first.
     */
    WebOrderPage webOrderPage = null;

    public void gatherItems(Long websiteId) {
        Document doc = null;
        WebContentValue webContent = null;

        Map mp = new HashMap();
        mp.put("websiteId", websiteId);
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        // get the website
        WebsiteValue website = (WebsiteValue) dbUtil.getJustOne("Website", mp);

        webOrderPage = new WebOrderPage();
        webOrderPage.setDelegator(delegator);
        webOrderPage.setWebsite(website);


        try {
            // The true argument creates a new index, replacing any index already at the path.
            // Fields are unlimited in length and analyzed with the same StandardAnalyzer version
            // that LuceneSearch uses.
            IndexWriter writer = new IndexWriter(new SimpleFSDirectory(new File(this.path)), new StandardAnalyzer(Version.LUCENE_33), true, IndexWriter.MaxFieldLength.UNLIMITED);
            TempTable tb = website.getAllItems();

            // Every row in the temporary table is read at once; each holds an entityName and a
            // referenceId.
            List l = delegator.findAll(tb.getEntityName());

            for (int i = 0; i < l.size(); i++) {
                BaseValue bv = (BaseValue) l.get(i);
                boolean addDocs = true;

                // Any row whose entityName is not "Item" (case-insensitive) is treated as an
                // ItemAttributeGroup reference.
                if (bv.getString("entityName").equalsIgnoreCase("Item")) {
                    ItemValue item = (ItemValue) dbUtil.getJustOne("Item", "itemId", bv.getLong("referenceId"));
                    // Items with status D are skipped, and addDocs stays false for them only.
                    if (!item.getString("status").equalsIgnoreCase("D")) {
                        webContent = item.getWebContent(website);
                        doc = createItemDocument(item);
                    } else {
                        addDocs = false;
                    }
                } else {
                    ItemAttributeGroupValue itemAttrib = (ItemAttributeGroupValue) dbUtil.getJustOne("ItemAttributeGroup", "itemAttributeGroupId", bv.getLong("referenceId"));
                    webContent = itemAttrib.getWebContent(website);
                    doc = createItemAttributeGroupDocument(itemAttrib);
                }

                if (addDocs) {
                    // Web content is merged before addAll runs, so the "all" field also holds the
                    // body, header, title and meta text.
                    addWebContentToDocument(webContent, doc);
                    // add a complete field with all searchable values
                    addAll(doc);
                    writer.addDocument(doc);
                }
            }

            // run clean up and close up
            writer.optimize();
            writer.close();

            tb.drop();

            // The count printed is the number of rows read, so it includes any deleted items that
            // were skipped.
            System.out.println("Successfully indexed " + l.size() + " items");
        } catch (GenericEntityException ex) {
            Logger.getLogger(LuceneDataGathering.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LuceneDataGathering.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Joins the stringValue of every field already in the document, each followed by a space, into
     * one stored, analyzed "all" field. For example, fields "Item" and "42" give "Item 42 ". It
     * runs last, so identifiers such as entityName and referenceId end up in it too.
     */
    private void addAll(Document doc) {
        String strAll = "";
        Field f = null;
        List l = doc.getFields();
        for (int i = 0; i < l.size(); i++) {
            f = (Field) l.get(i);
            strAll = strAll.concat(f.stringValue() + " ");
        }
        doc.add(new Field("all", strAll, Field.Store.YES,Field.Index.ANALYZED));
    }

    // merges the webcontent fields into the respective document
    private void addWebContentToDocument(WebContentValue webContent, Document doc) {
        if (webContent == null) {
            // With no web content, the document keeps only its own fields.
            return;
        }

        try {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);


            String str = dbUtil.getNotNullString(webContent.getString("body"));

            // strip out the html from the body
            StringExtractorFromString se = new StringExtractorFromString(str);
            // A parse failure here happens before any field is added, so the catch below leaves
            // the document with no web content fields at all.
            str = se.extractStrings(true);

            Field field = null;
            field = new Field("body", dbUtil.getNotNullString(str), Field.Store.YES, Field.Index.ANALYZED);
            // All content fields are stored and analyzed with boost 2.0, and metaKeywords uses
            // 3.0, so matches there outweigh unboosted fields at the default of 1.0.
            field.setBoost(2.0f);
            doc.add(field);

            field = new Field("header", dbUtil.getNotNullString(webContent.getString("header")), Field.Store.YES, Field.Index.ANALYZED);
            field.setBoost(2.0f);
            doc.add(field);

            field = new Field("description1", dbUtil.getNotNullString(webContent.getString("description1")), Field.Store.YES, Field.Index.ANALYZED);
            field.setBoost(2.0f);
            doc.add(field);

            field = new Field("description2", dbUtil.getNotNullString(webContent.getString("description2")), Field.Store.YES, Field.Index.ANALYZED);
            field.setBoost(2.0f);
            doc.add(field);

            field = new Field("title", dbUtil.getNotNullString(webContent.getString("title")), Field.Store.YES, Field.Index.ANALYZED);
            field.setBoost(2.0f);
            doc.add(field);

            field = new Field("metaDescription", dbUtil.getNotNullString(webContent.getString("metaDescription")), Field.Store.YES, Field.Index.ANALYZED);
            field.setBoost(2.0f);
            doc.add(field);

            field = new Field("metaKeywords", dbUtil.getNotNullString(webContent.getString("metaKeywords")), Field.Store.YES, Field.Index.ANALYZED);
            field.setBoost(3.0f);
            doc.add(field);

        } catch (ParserException ex) {
            Logger.getLogger(LuceneDataGathering.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private Document createItemDocument(ItemValue item) {
        Document doc = new Document();
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

        // combine description 1 and 2

        String description = dbUtil.getNotNullString(item.getString("description1")) + " " + dbUtil.getNotNullString(item.getString("description2"));

        Field field = null;

        // These fields share one try block. An exception, for example from the image or price
        // lookup, is printed, and the rest of this block is skipped while the remaining fields are
        // still built.
        try {
            doc.add(new Field("entityName", "Item", Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("referenceId", item.getString("itemId"), Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("imageUrl", item.getRelatedDocumentUrl("primary", 100), Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("imageExists", new Boolean(item.getRelatedDocumentExists("primary")).toString(), Field.Store.YES, Field.Index.NOT_ANALYZED));
            // The price is the item's cart price from webOrderPage, formatted as currency text and
            // kept as one unanalyzed term.
            doc.add(new Field("price", JspFunctions.fmtCurrencyD(webOrderPage.getCartPrice(item), delegator), Field.Store.YES, Field.Index.NOT_ANALYZED));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hyphens are stripped so that a code like AB-12-3 is also indexed as AB123.
        field = new Field("itemCodeSearch", item.getString("itemCode").replaceAll("-", ""), Field.Store.YES, Field.Index.ANALYZED);
        doc.add(field);

        field = new Field("itemCode", item.getString("itemCode"), Field.Store.YES, Field.Index.ANALYZED);
        field.setBoost(2.0f);
        doc.add(field);

        field = new Field("itemId", item.getString("itemId"), Field.Store.YES, Field.Index.NOT_ANALYZED);
        doc.add(field);


        // Gives a prefixed form of the code, e.g. item_AB-12-3.
        doc.add(new Field("itemCodeWithPrefix", "item_" + item.getString("itemCode"), Field.Store.YES, Field.Index.ANALYZED));

        doc.add(new Field("status", item.getString("status").trim(), Field.Store.YES, Field.Index.ANALYZED));
        // Holds the same trimmed status as "status" but unanalyzed, so it stays one untokenized
        // term.
        doc.add(new Field("statusSort", item.getString("status").trim(), Field.Store.YES, Field.Index.NOT_ANALYZED));

        field = new Field("description", description, Field.Store.YES, Field.Index.ANALYZED);
        field.setBoost(2.0f);
        doc.add(field);

        if (item.getString("vendorCode") != null && !item.getString("vendorCode").isEmpty()) {
            doc.add(new Field("vendorCode", item.getString("vendorCode"), Field.Store.YES, Field.Index.NOT_ANALYZED));
        }

        if (item.getString("manufacturer") != null && !item.getString("manufacturer").isEmpty()) {
            doc.add(new Field("manufacturer", item.getString("manufacturer"), Field.Store.YES, Field.Index.NOT_ANALYZED));
        }

        ManufacturerValue manufacturer = null;
        long manufacturerId = item.getAsLong("manufacturerId");
        // A manufacturerId of 0 counts as no manufacturer, and manufacturerName is then indexed as
        // an empty string.
        if(manufacturerId != 0) {
            manufacturer = (ManufacturerValue) dbUtil.getJustOne("Manufacturer", "manufacturerId", manufacturerId);
        }
        doc.add(new Field("manufacturerName", manufacturer!=null?manufacturer.getString("manufacturerName"):"", Field.Store.YES, Field.Index.ANALYZED));

        //get the catalog node

        CartCategoryValue cartCategory = item.getCartCategory();
        CatalogNodeValue catalogNode = null;
        // Without a cart category, catalogNode stays null and no catalog or category fields are
        // added.
        if (cartCategory != null) {
            try {
                catalogNode = cartCategory.getFirstCatalogNode();
            } catch (GenericEntityException ex) {
                Logger.getLogger(LuceneDataGathering.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // walk up the parents to the ancestor just below the top-level node
        CatalogNodeValue tempNode = catalogNode;
        CatalogNodeValue prevNode = null;
        boolean foundParent = false;

        // Each pass loads the parent of tempNode. If that parent's own parent id is 0, the walk
        // stops with foundParent true; otherwise the parent becomes prevNode and the walk goes on.
        // For example, with leaf L under A under top-level T, the first pass loads A and sets
        // prevNode to A, and the second loads T and stops. If L sits directly under T, prevNode
        // stays null. A missing row or a lookup error ends the walk with foundParent false.
        while (tempNode != null) {
            List l = new LinkedList();

            try {
                l = getDelegator().findByAnd("CatalogNode", MapMaker.get("catalogNodeId", tempNode.getLong("parentCatalogNodeId")));
            } catch (GenericEntityException ex) {
                ex.printStackTrace();
                l = new LinkedList();
            }

            if (l.size() > 0) {
                tempNode = (CatalogNodeValue) l.get(0);
                if (tempNode.getAsLong("parentCatalogNodeId") == 0) {
                    tempNode = null;
                    foundParent = true;
                } else {
                    prevNode = (CatalogNodeValue) l.get(0);
                }

            } else {
                tempNode = null;
            }
        }

        // The loop exits only when tempNode is null, so this test depends on foundParent alone.
        if (tempNode == null && foundParent) {

            if (prevNode != null) {
                // If the walk broke before reaching a top-level node, or the leaf hangs directly
                // under one, the item's own first catalog node is kept.
                catalogNode = prevNode;
            }

        }

        // catalogNode is only ever set when cartCategory is non-null, so cartCategory can be
        // dereferenced below.
        if (catalogNode != null) {
            doc.add(new Field("catalogNode", catalogNode.getString("catalogNodeId"), Field.Store.YES,
                    Field.Index.ANALYZED));

            doc.add(new Field("cartCategory", cartCategory.getString("cartCategoryId"), Field.Store.YES,
                    Field.Index.ANALYZED));

        }

        // A null searchField is indexed as an empty string.
        doc.add(new Field("searchField", (item.getString("searchField") != null ? item.getString("searchField") : ""), Field.Store.YES,
                Field.Index.ANALYZED));

        doc.add(new Field("websiteUrl", dbUtil.getNotNullString(item.getString("websiteUrl")), Field.Store.YES, Field.Index.NOT_ANALYZED));

        String itemExtendedDescription = item.getExtendedDescription();
        if (itemExtendedDescription != null && !itemExtendedDescription.isEmpty()) {
            // The extended description is stored unanalyzed, so it matches only as a whole value;
            // its text is still analyzed within "all".
            doc.add(new Field("extendedDescription", itemExtendedDescription, Field.Store.YES,
                    Field.Index.NOT_ANALYZED));
        }

        return doc;
    }

    // since this does not have any item codes nor price then keep it to a minimal
    // values are analyzed
    private Document createItemAttributeGroupDocument(ItemAttributeGroupValue itemAttrib) {
        // Item attribute groups get just four fields; here websiteUrl is analyzed, unlike on Item
        // documents.
        Document doc = new Document();
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

        doc.add(new Field("entityName", "ItemAttributeGroup", Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field("referenceId", itemAttrib.getString("itemAttributeGroupId"), Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field("description", dbUtil.getNotNullString(itemAttrib.getString("description")), Field.Store.YES, Field.Index.ANALYZED));
        doc.add(new Field("websiteUrl", dbUtil.getNotNullString(itemAttrib.getString("websiteUrl")), Field.Store.YES, Field.Index.ANALYZED));
        return doc;
    }
}
