/*
 * Entity value that takes all its behaviour from BaseValue.
 */
package com.fenvovex.rules;

public class ImageValue extends BaseValue
{
}
