/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.condition;

/** Operators of conditions; comparison and join constants are inherited by both subclasses. */
public abstract class EntityOperator implements java.io.Serializable {
    public static final int ID_EQUALS = 1;
    public static final int ID_NOT_EQUAL = 2;
    public static final int ID_LESS_THAN = 3;
    public static final int ID_GREATER_THAN = 4;
    public static final int ID_LESS_THAN_EQUAL_TO = 5;
    public static final int ID_GREATER_THAN_EQUAL_TO = 6;
    public static final int ID_IN = 7;
    public static final int ID_BETWEEN = 8;
    public static final int ID_NOT = 9;
    public static final int ID_AND = 10;
    public static final int ID_OR = 11;
    public static final int ID_LIKE = 12;
    public static final int ID_NOT_IN = 13;
    public static final int ID_NOT_LIKE = 14;

    public static final EntityComparisonOperator EQUALS = new EntityComparisonOperator(ID_EQUALS, "=");
    public static final EntityComparisonOperator NOT_EQUAL = new EntityComparisonOperator(ID_NOT_EQUAL, "<>");
    public static final EntityComparisonOperator LESS_THAN = new EntityComparisonOperator(ID_LESS_THAN, "<");
    public static final EntityComparisonOperator GREATER_THAN = new EntityComparisonOperator(ID_GREATER_THAN, ">");
    public static final EntityComparisonOperator LESS_THAN_EQUAL_TO = new EntityComparisonOperator(ID_LESS_THAN_EQUAL_TO, "<=");
    public static final EntityComparisonOperator GREATER_THAN_EQUAL_TO = new EntityComparisonOperator(ID_GREATER_THAN_EQUAL_TO, ">=");
    public static final EntityComparisonOperator IN = new EntityComparisonOperator(ID_IN, "IN");
    public static final EntityComparisonOperator NOT_IN = new EntityComparisonOperator(ID_NOT_IN, "NOT IN");
    public static final EntityComparisonOperator BETWEEN = new EntityComparisonOperator(ID_BETWEEN, "BETWEEN");
    public static final EntityComparisonOperator LIKE = new EntityComparisonOperator(ID_LIKE, "LIKE");
    public static final EntityComparisonOperator NOT_LIKE = new EntityComparisonOperator(ID_NOT_LIKE, "NOT LIKE");
    public static final EntityJoinOperator AND = new EntityJoinOperator(ID_AND, "AND");
    public static final EntityJoinOperator OR = new EntityJoinOperator(ID_OR, "OR");

    protected int idInt;
    protected String codeString;

    protected EntityOperator(int id, String code) {
        this.idInt = id;
        this.codeString = code;
    }

    public String getCode() { return codeString; }
    public int getId() { return idInt; }
    public String toString() { return codeString; }
    public int hashCode() { return idInt; }
    public boolean equals(Object o) { return (o instanceof EntityOperator) && ((EntityOperator) o).idInt == idInt; }
}
