package com.fenvovex.rules;

/**
 * Gl transfer value; all behaviour comes from the transaction base class.
 *
 * @see com.fenvovex.rules.GlTransactionValueBase
 */
public class GlTransferValue extends GlTransactionValueBase {
}
