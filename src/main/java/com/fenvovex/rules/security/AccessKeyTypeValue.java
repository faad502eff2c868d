/*
 * Subclass of BaseValue adding no members, giving this record its own type.
 */
package com.fenvovex.rules.security;

import com.fenvovex.rules.BaseValue;

public class AccessKeyTypeValue extends BaseValue {
}
