/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

/** One field pair of a relation or view link; relFieldName defaults to fieldName. */
public class ModelKeyMap implements java.io.Serializable {
    protected String fieldName;
    protected String relFieldName;

    public ModelKeyMap(String fieldName, String relFieldName) {
        this.fieldName = fieldName;
        this.relFieldName = (relFieldName == null || relFieldName.length() == 0) ? fieldName : relFieldName;
    }

    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public String getRelFieldName() { return relFieldName; }
    public void setRelFieldName(String relFieldName) { this.relFieldName = relFieldName; }
    public String toString() { return fieldName + "=" + relFieldName; }
}
