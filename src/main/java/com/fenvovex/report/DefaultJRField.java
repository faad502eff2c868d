/*
 * Serves as a minimal JRField that carries only a name, so report code can build a field object
 * and look up values with it by name; every other JRField method throws.
 */
package com.fenvovex.report;

import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPropertiesHolder;
import net.sf.jasperreports.engine.JRPropertiesMap;

public class DefaultJRField implements JRField {
    private String fieldName = null;


    /**
     * Any exception from super.clone is printed and null is returned instead of a copy.
     */
    public Object clone() {
        Object tmp = null;
        try {
            tmp = super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public JRPropertiesHolder getParentProperties() {
                        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean hasProperties() {
                throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * The name given here is the only state, and getName is the only accessor that returns it; the
     * description, value class and property methods all throw UnsupportedOperationException.
     */
    public DefaultJRField(String fieldName) {
        this.fieldName = fieldName;
    }
   
    public String getName() {
        return fieldName;
    }

    public String getDescription() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setDescription(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public Class getValueClass() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getValueClassName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public JRPropertiesMap getPropertiesMap() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
