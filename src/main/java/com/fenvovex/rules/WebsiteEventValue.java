/*
 * Declares a BaseValue subtype with no members, so all behaviour is inherited.
 */
package com.fenvovex.rules;

public class WebsiteEventValue extends BaseValue {}
