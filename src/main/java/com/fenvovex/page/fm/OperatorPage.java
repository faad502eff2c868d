/*
 * Page that holds one operator record, null until setOperator is called, for callers to read back
 * with getOperator.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Page;
import com.fenvovex.rules.OperatorValue;

public class OperatorPage extends Page
{

    public static final String module = OperatorPage.class.getName();
    public OperatorValue operator = null;

    public OperatorValue getOperator() {
        return operator;
    }

    /**
     * Set the operator
     * @param operator
     */
    public void setOperator(OperatorValue operator) {
        this.operator = operator;
    }
}
