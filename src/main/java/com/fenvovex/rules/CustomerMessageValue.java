package com.fenvovex.rules;

/**
 *  Value Object for a Customer Message record.
 *  
 */
public class CustomerMessageValue extends BaseValue
{
  
}
