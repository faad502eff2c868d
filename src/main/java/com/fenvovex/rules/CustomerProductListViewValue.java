package com.fenvovex.rules;

/**
 *  Value Object defining specialized queries returning
 *  individual active Customer Product List related information
 *  
 */
public class CustomerProductListViewValue extends BaseValue
{
  // inherits everything from BaseValue
}
