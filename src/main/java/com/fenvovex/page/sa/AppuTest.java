/*
 * An empty subclass of Page that adds no fields or behavior of its own.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;

public class AppuTest extends Page {
}
