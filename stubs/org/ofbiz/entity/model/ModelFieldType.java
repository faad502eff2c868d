/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A field type from fieldtype.xml: SQL type and short java type name ("String", "Long", ...). */
public class ModelFieldType implements java.io.Serializable {
    protected String type;
    protected String sqlType;
    protected String javaType;

    public ModelFieldType(String type, String sqlType, String javaType) {
        this.type = type;
        this.sqlType = sqlType;
        this.javaType = javaType;
    }

    public String getType() { return type; }
    public String getSqlType() { return sqlType; }
    public String getJavaType() { return javaType; }

    private static final Pattern LEN = Pattern.compile("\\((\\d+)");

    /** Declared length (VARCHAR(n), DECIMAL(p,s) gives p); TEXT gives 5000; 0 when the type has none. */
    public int stringLength() {
        if (sqlType == null) return 0;
        Matcher m = LEN.matcher(sqlType);
        if (m.find()) return Integer.parseInt(m.group(1));
        if (sqlType.toUpperCase().startsWith("TEXT")) return 5000;
        return 0;
    }

    public String toString() { return type + " " + sqlType + " " + javaType; }
}
