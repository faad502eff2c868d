/*
 * Customer value that adds nothing to BaseValue beyond a public no-argument constructor.
 */
package com.fenvovex.rules;

public class CustomerCoreValue extends BaseValue
{
    public CustomerCoreValue()
    {
        super();
    }
}
