/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.condition;

public class EntityComparisonOperator extends EntityOperator {
    public EntityComparisonOperator(int id, String code) { super(id, code); }
}
