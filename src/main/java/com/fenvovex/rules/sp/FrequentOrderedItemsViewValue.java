/*
 * Reuses OrderOrInvoiceDetailValue unchanged under its own type, with no added members.
 */
package com.fenvovex.rules.sp;

import com.fenvovex.rules.OrderOrInvoiceDetailValue;

public class FrequentOrderedItemsViewValue extends OrderOrInvoiceDetailValue {
}
