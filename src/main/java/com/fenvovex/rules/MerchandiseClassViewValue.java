/*
 * Inherits every MerchandiseClassValue lookup and GL-description helper, adding no members of its
 * own.
 */
package com.fenvovex.rules;

public class MerchandiseClassViewValue extends MerchandiseClassValue {
    public MerchandiseClassViewValue() {
    }


}
