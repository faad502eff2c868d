/*
 * Holds ItemRanking records with no behaviour beyond BaseValue.
 */
package com.fenvovex.rules;

public class ItemRankingValue extends BaseValue {
}
