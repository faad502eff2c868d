/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ofbiz.entity.GenericEntityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The entity model read from entitymodel XML, and the field types from fieldtype.xml. */
public class ModelReader {
    protected Map entityCache = new ConcurrentHashMap();
    protected Map fieldTypes = new ConcurrentHashMap();
    protected List fieldTypePatterns = new ArrayList();   // Object[] {Pattern, sqlType, javaType}

    public ModelReader() { }

    /** The live map of entity name -> ModelEntity; entities put here at run time are served too. */
    public Map getEntityCache() { return entityCache; }

    public ModelEntity getModelEntity(String entityName) throws GenericEntityException {
        ModelEntity me = entityName == null ? null : (ModelEntity) entityCache.get(entityName);
        if (me == null) throw new GenericEntityException("The entity \"" + entityName + "\" is not in the entity model");
        return me;
    }

    public ModelEntity getModelEntityNoCheck(String entityName) {
        return entityName == null ? null : (ModelEntity) entityCache.get(entityName);
    }

    public Collection getEntityNames() { return new TreeSet(entityCache.keySet()); }

    public ModelFieldType getModelFieldType(String typeName) {
        if (typeName == null) return null;
        ModelFieldType t = (ModelFieldType) fieldTypes.get(typeName);
        if (t != null) return t;
        for (Iterator it = fieldTypePatterns.iterator(); it.hasNext(); ) {
            Object[] p = (Object[]) it.next();
            Matcher m = ((Pattern) p[0]).matcher(typeName);
            if (m.matches()) {
                String sql = (String) p[1];
                for (int i = 1; i <= m.groupCount(); i++) sql = sql.replace("$" + i, m.group(i));
                t = new ModelFieldType(typeName, sql, (String) p[2]);
                fieldTypes.put(typeName, t);
                return t;
            }
        }
        return null;
    }

    /**
     * Keeps only the part after the last dot, and gives "String" when java-type is absent; OFBiz
     * keeps the java-type attribute as written.
     */
    private static String shortJavaType(String javaType) {
        if (javaType == null) return "String";
        int dot = javaType.lastIndexOf('.');
        return dot >= 0 ? javaType.substring(dot + 1) : javaType;
    }

    private static Document parse(InputStream in) throws GenericEntityException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            f.setValidating(false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return f.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new GenericEntityException("Could not read XML", e);
        }
    }

    private static List children(Element parent, String name) {
        List list = new ArrayList();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) list.add(n);
        }
        return list;
    }

    private static String attr(Element e, String name) {
        String v = e.getAttribute(name);
        return (v == null || v.length() == 0) ? null : v;
    }

    /** Reads field-type-def (type, sql-type, java-type) and field-type-pattern (pattern with groups $1.. in sql-type). */
    public void loadFieldTypes(InputStream in) throws GenericEntityException {
        Element root = parse(in).getDocumentElement();
        for (Iterator it = children(root, "field-type-def").iterator(); it.hasNext(); ) {
            Element e = (Element) it.next();
            fieldTypes.put(attr(e, "type"), new ModelFieldType(attr(e, "type"), attr(e, "sql-type"), shortJavaType(attr(e, "java-type"))));
        }
        for (Iterator it = children(root, "field-type-pattern").iterator(); it.hasNext(); ) {
            Element e = (Element) it.next();
            fieldTypePatterns.add(new Object[] { Pattern.compile(attr(e, "pattern")), attr(e, "sql-type"), shortJavaType(attr(e, "java-type")) });
        }
    }

    /** Reads entity and view-entity elements; views are resolved by populateViews. */
    public List loadEntityFile(InputStream in) throws GenericEntityException {
        List loaded = new ArrayList();
        Element root = parse(in).getDocumentElement();
        for (Iterator it = children(root, null).iterator(); it.hasNext(); ) {
            Element e = (Element) it.next();
            ModelEntity me;
            if (e.getTagName().equals("entity")) {
                me = new ModelEntity(attr(e, "entity-name"));
                if (attr(e, "table-name") != null) me.setTableName(attr(e, "table-name"));
                for (Iterator fi = children(e, "field").iterator(); fi.hasNext(); ) {
                    Element f = (Element) fi.next();
                    // Only name, type and col-name are read here, and every field starts as
                    // non-key. OFBiz also reads attributes such as encrypt into the field.
                    me.addField(new ModelField(attr(f, "name"), attr(f, "type"), attr(f, "col-name"), false));
                }
                for (Iterator pi = children(e, "prim-key").iterator(); pi.hasNext(); ) {
                    String pk = attr((Element) pi.next(), "field");
                    ModelField f = me.getField(pk);
                    if (f == null) throw new GenericEntityException("prim-key " + pk + " is not a field of " + me.getEntityName());
                    f.setIsPk(true);
                }
                for (Iterator ii = children(e, "index").iterator(); ii.hasNext(); ) {
                    Element ie = (Element) ii.next();
                    ModelIndex idx = new ModelIndex(me, attr(ie, "name"), "true".equals(attr(ie, "unique")));
                    for (Iterator fi = children(ie, "index-field").iterator(); fi.hasNext(); ) idx.addIndexField(attr((Element) fi.next(), "name"));
                    me.addIndex(idx);
                }
            } else if (e.getTagName().equals("view-entity")) {
                ModelViewEntity ve = new ModelViewEntity(attr(e, "entity-name"));
                me = ve;
                for (Iterator mi = children(e, "member-entity").iterator(); mi.hasNext(); ) {
                    Element m = (Element) mi.next();
                    ve.addMemberModelEntity(attr(m, "entity-alias"), attr(m, "entity-name"));
                }
                for (Iterator ai = children(e, "alias-all").iterator(); ai.hasNext(); ) {
                    Element a = (Element) ai.next();
                    ve.addAliasAll(new ModelViewEntity.ModelAliasAll(attr(a, "entity-alias"), attr(a, "prefix")));
                }
                for (Iterator ai = children(e, "alias").iterator(); ai.hasNext(); ) {
                    Element a = (Element) ai.next();
                    ModelViewEntity.ComplexAliasMember complex = null;
                    List ce = children(a, "complex-alias");
                    if (!ce.isEmpty()) complex = readComplexAlias((Element) ce.get(0));
                    ve.addAlias(new ModelViewEntity.ModelAlias(attr(a, "entity-alias"), attr(a, "name"), attr(a, "field"), attr(a, "col-alias"),
                        attr(a, "prim-key") == null ? null : Boolean.valueOf(attr(a, "prim-key")),
                        Boolean.valueOf("true".equals(attr(a, "group-by"))), attr(a, "function"), complex));
                }
                for (Iterator li = children(e, "view-link").iterator(); li.hasNext(); ) {
                    Element l = (Element) li.next();
                    ve.addViewLink(new ModelViewEntity.ModelViewLink(attr(l, "entity-alias"), attr(l, "rel-entity-alias"),
                        "true".equals(attr(l, "rel-optional")), readKeyMaps(l)));
                }
            } else {
                // This stub skips every other element, extend-entity included; OFBiz adds the
                // fields of an extend-entity to the entity it names.
                continue;
            }
            me.setPackageName(attr(e, "package-name"));
            me.setTitle(attr(e, "title"));
            // This stub reads neither no-auto-stamp nor do-lock, so each entity keeps noAutoStamp
            // true and doLock false. OFBiz reads both attributes.
            me.setNeverCache("true".equals(attr(e, "never-cache")));
            for (Iterator ri = children(e, "relation").iterator(); ri.hasNext(); ) {
                Element r = (Element) ri.next();
                me.addRelation(new ModelRelation(attr(r, "type"), attr(r, "title"), attr(r, "rel-entity-name"), attr(r, "fk-name"), readKeyMaps(r)));
            }
            entityCache.put(me.getEntityName(), me);
            loaded.add(me);
        }
        return loaded;
    }

    private static List readKeyMaps(Element parent) {
        List keyMaps = new ArrayList();
        for (Iterator ki = children(parent, "key-map").iterator(); ki.hasNext(); ) {
            Element k = (Element) ki.next();
            keyMaps.add(new ModelKeyMap(attr(k, "field-name"), attr(k, "rel-field-name")));
        }
        return keyMaps;
    }

    private static ModelViewEntity.ComplexAliasMember readComplexAlias(Element e) {
        ModelViewEntity.ComplexAlias ca = new ModelViewEntity.ComplexAlias(attr(e, "operator"));
        for (Iterator it = children(e, null).iterator(); it.hasNext(); ) {
            Element c = (Element) it.next();
            if (c.getTagName().equals("complex-alias")) ca.addComplexAliasMember(readComplexAlias(c));
            else if (c.getTagName().equals("complex-alias-field")) ca.addComplexAliasMember(new ModelViewEntity.ComplexAliasField(attr(c, "entity-alias"), attr(c, "field"), attr(c, "function")));
            else if (c.getTagName().equals("complex-alias-constant")) ca.addComplexAliasMember(new ModelViewEntity.ComplexAliasConstant(attr(c, "value")));
        }
        return ca;
    }

    /** Resolves every static view entity; a view that cannot be resolved is reported and dropped. */
    public List populateViews() {
        List errors = new ArrayList();
        for (Iterator it = new ArrayList(entityCache.values()).iterator(); it.hasNext(); ) {
            ModelEntity me = (ModelEntity) it.next();
            if (me instanceof ModelViewEntity) {
                try {
                    ((ModelViewEntity) me).populate(this);
                } catch (Exception e) {
                    errors.add("View entity " + me.getEntityName() + ": " + e.getMessage());
                    entityCache.remove(me.getEntityName());
                }
            }
        }
        return errors;
    }
}
