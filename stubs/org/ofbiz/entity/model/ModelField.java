/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

/** A field: name, field type name (fieldtype.xml), column name and primary key flag. */
public class ModelField implements java.io.Serializable {
    protected ModelEntity modelEntity;
    protected String name;
    protected String type;
    protected String colName;
    protected boolean isPk;
    protected boolean encrypt;
    protected boolean isNotNull;

    public ModelField() { }

    public ModelField(String name, String type, String colName, boolean isPk) {
        this.name = name;
        this.type = type;
        // A missing col-name gives the lower-cased field name here, unlike OFBiz's upper-case
        // underscore form (ORDER_ID). A given col-name is lower-cased here; OFBiz keeps it as
        // written.
        this.colName = (colName == null || colName.length() == 0) ? ModelEntity.defaultColName(name) : colName.toLowerCase();
        this.isPk = isPk;
    }

    public ModelField(String name, String type, String colName, boolean isPk, boolean encrypt) {
        this(name, type, colName, isPk);
        this.encrypt = encrypt;
    }

    public ModelEntity getModelEntity() { return modelEntity; }
    public void setModelEntity(ModelEntity modelEntity) { this.modelEntity = modelEntity; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getColName() { return colName; }
    public void setColName(String colName) { this.colName = colName; }
    public boolean getIsPk() { return isPk; }
    public void setIsPk(boolean isPk) { this.isPk = isPk; }
    public boolean getEncrypt() { return encrypt; }
    public boolean getIsNotNull() { return isNotNull; }
    public void setIsNotNull(boolean isNotNull) { this.isNotNull = isNotNull; }
    public String toString() { return name; }
}
