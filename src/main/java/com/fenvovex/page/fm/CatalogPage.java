/*
 * Builds JavaScript that creates a YUI tree of catalog nodes, with one root per CartCatalog row
 * and each node labelled by its CartCategory description. Expanded nodes are remembered in a map
 * keyed by catalogNodeId. getTree starts from each catalog's root node, and buildLevel recurses
 * into children only for nodes in that map. Expanding a node also selects it; collapsing does not
 * change the selection.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class CatalogPage extends Page {

    /**
     * Maps the Long catalogNodeId to the node itself; the tree code checks only whether an id is
     * present.
     */
    Map expandedNodes = new HashMap();
    CatalogNodeValue selectedNode;

    public void addExpandedNode(CatalogNodeValue catalogNode) {
        expandedNodes.put(catalogNode.getLong("catalogNodeId"), catalogNode);
        setSelectedNode( catalogNode);
    }

    public void removeExpandedNode(CatalogNodeValue catalogNode) {
        expandedNodes.get(catalogNode.getLong("catalogNodeId"));
        expandedNodes.remove(catalogNode.getLong("catalogNodeId"));
    }
    
    public Map getExpandedNodeMap() {
        return expandedNodes;
    }

    public String getTree()
            throws GenericEntityException {
        StringBuffer buf = new StringBuffer();
        CatalogNodeValue catalogNode;
        List l = this.getDelegator().findAll("CartCatalog");
        for (int i = 0; i < l.size(); i++) {
            CartCatalogValue cartCatalog = (CartCatalogValue) l.get(i);
            catalogNode = (CatalogNodeValue) cartCatalog.getRelatedOne("CatalogNode");
            buf.append(buildLevel(catalogNode, null, (expandedNodes.get(catalogNode.get("catalogNodeId")) != null)));
        }
        return buf.toString();
    }

    public String buildLevel(CatalogNodeValue catalogNode, CatalogNodeValue parentNode, boolean createChildren)
            throws GenericEntityException {
        StringBuffer buf = new StringBuffer();
        Map m =  new HashMap();
        m.put("cartCategoryId", catalogNode.get("cartCategoryId"));
        List foundValue = (List)this.getDelegator().findByAnd("CartCategory",m);
        // The first matching category supplies the label, and get(0) throws if no CartCategory row
        // has the node's cartCategoryId.
        CartCategoryValue myCat = (CartCategoryValue)foundValue.get(0);
        // escaped for use inside a single-quoted JavaScript string
        Object category = myCat.get("description").toString().trim()
                .replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C");
        String objectDef = "myobj = { label:  '" + category + "' , id: '" + catalogNode.get("catalogNodeId") + "'} ;";
        String nodeDef = "";
        String expand = "";
         
        // The JavaScript variable is named from the node id. For id 7 under parent 3 the output is
        // "var node7= new YAHOO.widget.TextNode(myobj, node3, false);". A node without a parent
        // attaches to a variable named root, which the surrounding script must define.
        if (parentNode == null) {
            nodeDef = "var node" + catalogNode.get("catalogNodeId") + "= new YAHOO.widget.TextNode(myobj, root, false);";
        } else {
            nodeDef = "var node" + catalogNode.get("catalogNodeId") + "= new YAHOO.widget.TextNode(myobj, node" + parentNode.get("catalogNodeId") + ", false);";
        }
        if (expandedNodes.get(catalogNode.getLong("catalogNodeId")) != null) {
            expand = "node" + catalogNode.get("catalogNodeId") + ".expand();";
        }
        buf.append("\n");
        buf.append( objectDef);
        buf.append("\n");
        buf.append( nodeDef);
        buf.append("\n");
        buf.append( expand);
        // Children are appended after their parent's declaration, so the node variable of the
        // parent already exists when each child is created; collapsed nodes emit no children.
        if (createChildren) {
            List myChildren = catalogNode.getRelated("CatalogNode");
            for (int i = 0; i < myChildren.size(); i++) {
                CatalogNodeValue childNode = (CatalogNodeValue) myChildren.get(i);
                buf.append( buildLevel( childNode, catalogNode, (expandedNodes.get( childNode.getLong("catalogNodeId")) != null)));
            }
        }
        return buf.toString();
    }

    /**
     * @return the currentlySelectedNode
     */
    public CatalogNodeValue getSelectedNode() {
        return selectedNode;
    }

    /**
     * @param currentlySelectedNode the currentlySelectedNode to set
     */
    public void setSelectedNode(CatalogNodeValue currentlySelectedNode) {
        this.selectedNode = currentlySelectedNode;
    }
}
