/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A relation; its name is title + related entity name. */
public class ModelRelation implements java.io.Serializable {
    protected ModelEntity mainEntity;
    protected String type;
    protected String title;
    protected String relEntityName;
    protected String fkName;
    protected List keyMaps = new ArrayList();

    public ModelRelation() { }

    public ModelRelation(String type, String title, String relEntityName, String fkName, List keyMaps) {
        this.type = type;
        this.title = title == null ? "" : title;
        this.relEntityName = relEntityName;
        this.fkName = fkName;
        if (keyMaps != null) this.keyMaps.addAll(keyMaps);
    }

    public String getName() { return (title == null ? "" : title) + relEntityName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getRelEntityName() { return relEntityName; }
    public void setRelEntityName(String relEntityName) { this.relEntityName = relEntityName; }
    public String getFkName() { return fkName; }
    public ModelEntity getModelEntity() { return mainEntity; }
    public void setModelEntity(ModelEntity mainEntity) { this.mainEntity = mainEntity; }
    public Iterator getKeyMapsIterator() { return keyMaps.iterator(); }
    public List getKeyMapsClone() { return new ArrayList(keyMaps); }
    public int getKeyMapsSize() { return keyMaps.size(); }
    public ModelKeyMap getKeyMap(int index) { return (ModelKeyMap) keyMaps.get(index); }
    public void addKeyMap(ModelKeyMap keyMap) { keyMaps.add(keyMap); }
}
