/*
 * Subclass of BaseValue that adds no members of its own.
 */
package com.fenvovex.rules;

 public class WebsiteSessionValue extends BaseValue {


}
