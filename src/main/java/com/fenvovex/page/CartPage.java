/*
 * Page subtype that declares no members and only inherits from Page.
 */
package com.fenvovex.page;

public class CartPage extends Page {
}
