package com.fenvovex.store3;

import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.store.StoreSupport;

/**
 * The store context, its website and shopper of com.fenvovex.store.StoreSupport (one /store
 * context for the whole run), reached from this package.
 */
final class Store extends StoreSupport {

    private Store() {
    }

    /**
     * Puts the item also in a category below the root of the website's catalog (the catalog's items
     * are those of the nodes below its root).
     */
    static void inSubCategory(String itemCode, String urlText) throws Exception {
        org.ofbiz.entity.GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = website();
        GenericValue catalog = delegator.findByPrimaryKey("CartCatalog", org.ofbiz.base.util.UtilMisc.toMap("cartCatalogId", website.get("cartCatalogId")));
        java.util.List l = delegator.findByAnd("CatalogNode", org.ofbiz.base.util.UtilMisc.toMap("urlText", urlText));
        GenericValue node;
        if (l.isEmpty()) {
            Long categoryId = delegator.getNextSeqIdLong("CartCategory");
            delegator.create("CartCategory", org.ofbiz.base.util.UtilMisc.toMap("cartCategoryId", categoryId, "description", urlText.toUpperCase(), "urlText", urlText));
            node = delegator.create("CatalogNode", org.ofbiz.base.util.UtilMisc.toMap("catalogNodeId", delegator.getNextSeqIdLong("CatalogNode"),
                    "cartCategoryId", categoryId, "parentCatalogNodeId", catalog.get("catalogNodeId"), "description", urlText.toUpperCase(),
                    "urlText", urlText, "displayOrder", new Long(1)));
        } else {
            node = (GenericValue) l.get(0);
        }
        GenericValue item = delegator.findByPrimaryKey("Item", org.ofbiz.base.util.UtilMisc.toMap("itemCode", itemCode));
        if (delegator.findByAnd("ItemCategory", org.ofbiz.base.util.UtilMisc.toMap("itemCode", itemCode, "cartCategoryId", node.get("cartCategoryId"))).isEmpty()) {
            delegator.create("ItemCategory", org.ofbiz.base.util.UtilMisc.toMap("itemCategoryId", delegator.getNextSeqIdLong("ItemCategory"),
                    "cartCategoryId", node.get("cartCategoryId"), "itemCode", itemCode, "itemId", item.get("itemId"), "displayOrder", new Long(0)));
        }
    }
}
