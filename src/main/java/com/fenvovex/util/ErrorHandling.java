/*
 * Declares an empty class with no members or behavior.
 */
package com.fenvovex.util;

public class ErrorHandling {}
