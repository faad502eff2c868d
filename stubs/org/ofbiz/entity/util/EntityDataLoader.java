/*
 * Stands in for the OFBiz seed-data load (org.ofbiz.entity.util.EntityDataLoader with its
 * EntitySaxReader, which the OFBiz install writes entity-engine-xml files into the database with),
 * written for the application's start: ContextFilter calls loadSeedData once it has the delegator.
 * The files are the class-path resources listed in dcs3.seed.data (comma separated) of
 * entityengine.properties, or of the system property of that name. In a file each element under
 * <entity-engine-xml> is a row: the element name is the entity, each attribute a field, its text
 * converted to the field's type. An entity's rows are written only when its table is empty, so a
 * database in use is never changed; each file is written in one transaction.
 */
package org.ofbiz.entity.util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.jdbc.SqlJdbcUtil;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.transaction.TransactionUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityDataLoader {
    public static final String module = EntityDataLoader.class.getName();

    /** Loads every file of dcs3.seed.data; returns the number of rows written. */
    public static int loadSeedData(GenericDelegator delegator) throws GenericEntityException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = EntityDataLoader.class.getClassLoader();
        String list = System.getProperty("dcs3.seed.data");
        if (list == null) {
            Properties props = new Properties();
            try {
                InputStream in = cl.getResourceAsStream("entityengine.properties");
                if (in != null) { props.load(in); in.close(); }
            } catch (java.io.IOException e) {
                throw new GenericEntityException("Cannot read entityengine.properties: " + e.getMessage(), e);
            }
            list = props.getProperty("dcs3.seed.data", "");
        }
        int rows = 0;
        String[] names = list.split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (name.length() == 0) continue;
            URL url = cl.getResource(name);
            if (url == null) throw new GenericEntityException("Seed data file " + name + " is not on the class path");
            rows += loadData(url, delegator);
        }
        return rows;
    }

    /** Writes the rows of the file whose entity's table is empty; returns the number written. */
    public static int loadData(URL url, GenericDelegator delegator) throws GenericEntityException {
        Element root;
        try {
            InputStream in = url.openStream();
            try {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new GenericEntityException("Cannot read " + url + ": " + e.getMessage(), e);
        }
        Map empty = new HashMap();   // entity name -> Boolean, counted before anything is written
        List values = new ArrayList();
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (!(nodes.item(i) instanceof Element)) continue;
            Element row = (Element) nodes.item(i);
            String entityName = row.getTagName();
            ModelEntity me = delegator.getModelEntity(entityName);
            if (me == null) throw new GenericEntityException(url + ": no entity " + entityName);
            if (!empty.containsKey(entityName)) empty.put(entityName, Boolean.valueOf(delegator.findCountByAnd(entityName, null) == 0));
            if (!((Boolean) empty.get(entityName)).booleanValue()) continue;
            GenericValue value = delegator.makeValue(entityName);
            NamedNodeMap attributes = row.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                Node attribute = attributes.item(a);
                ModelField field = me.getField(attribute.getNodeName());
                if (field == null) throw new GenericEntityException(url + ": " + attribute.getNodeName() + " is not a field of " + entityName);
                try {
                    value.set(field.getName(), SqlJdbcUtil.convertValue(delegator.getJavaType(field), attribute.getNodeValue()));
                } catch (IllegalArgumentException e) {
                    throw new GenericEntityException(url + ": " + entityName + "." + field.getName() + ": " + e.getMessage(), e);
                }
            }
            values.add(value);
        }
        boolean began = TransactionUtil.begin();
        try {
            for (int i = 0; i < values.size(); i++) delegator.create((GenericValue) values.get(i));
            TransactionUtil.commit(began);
        } catch (GenericEntityException e) {
            TransactionUtil.rollback(began, "Cannot load " + url, e);
            throw e;
        }
        if (values.size() > 0) Debug.logInfo("Loaded " + values.size() + " rows from " + url, module);
        return values.size();
    }
}
