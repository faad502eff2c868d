package com.fenvovex.rules;

/**
 * A header value for recurring journal entries
 */
public class RecurringJournalValue extends GlTransactionValueBase {

}
